/*
 * Turns a bot's web-app URL into one returned by the server by sending a requestWebView call for
 * the bot and blocking until the reply arrives. The network callback writes the URL into a shared
 * reference and counts down a latch. The calling thread waits on that latch, then returns whatever
 * the reference holds.
 */
package app.cyvoro

import app.locale.CyvoRoManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC

class AuthUrlHelper {

    // Blocks the calling thread until the web view request has been answered.
    fun fetchAuthUrl(
        account: Int,
        botUser: TLRPC.User,
        chatId: Long,
        oriUrl: String,
        callback: CyvoRoManager.AuthResult?
    ): String? {
        // A count of one that is released in the finally block, so the wait below ends whether the
        // reply is a URL, an error or throws.
        val latch = CountDownLatch(1)
        val res = Ref.ObjectRef<String>()
        val user: TLRPC.User = botUser
        run {
            val req = TLRPC.TL_messages_requestWebView().apply {
                peer = TLRPC.TL_inputPeerUser().also {
                    it.user_id = user.id
                    it.access_hash = user.access_hash
                }
                bot = MessagesController.getInstance(account).getInputUser(user)
                platform = "android"
                url = oriUrl
                flags = flags or 2
                from_bot_menu = true
            }
            ConnectionsManager.getInstance(account).sendRequest(req) { res2, err ->
                try {
                    if (res2 is TLRPC.TL_webViewResultUrl) {
                        val r2 = res2
                        FileLog.d("jdoe-test-AuthUrlHelper   :    ${r2.url}")
                        // Example: for bot 42 in chat 7, a reply ending in ?t=1 becomes
                        // ?t=1&bot_id=42&chat_id=7, and chat_id is left out when chatId is 0.
                        r2.url = "${r2.url}&bot_id=${user.id}"
                        if (chatId != 0L) {
                            r2.url = "${r2.url}&chat_id=$chatId"
                        }
                        res.element = r2.url
                    } else if (err != null) {
                        callback?.setResult(err.code, err.text)
                        FileLog.e(err.text)
                    }
                } catch (e: Throwable) {
                    callback?.setError(e.message + " " + (UserConfig.getInstance(account).getCurrentUser() == null))
                } finally {
                    latch.countDown()
                }
            }
        }
        latch.await()
        // Returns null whenever no URL was stored, including after an error or exception.
        return res.element
    }
}
