/*
 * Opens bot web pages in the app's web activity once the selected account has bot authorization
 * info, requesting that info first when it is absent. Work starts on the object's shared IO scope
 * and then switches to the main thread to report through WebAppCallback and launch the page.
 */
package app.cyvoro

import android.app.Activity
import app.locale.CyvoRoManager
import com.lanmerex.TmExtApp.web.WebActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.ChatObject
import org.telegram.messenger.FileLog
import org.telegram.tgnet.TLRPC

object WebAppManager {

    val TAG = "Nexus-OpenAuthWebManager"
    val scope = CoroutineScope(Dispatchers.IO)

    fun buildChatParams(chat: TLRPC.Chat?): String? {
        if (chat != null) {
            // Example: a megagroup gives &isChannel=false&isMegaGroup=true&isGigaGroup=false, and
            // only a channel that is not a megagroup reports isChannel=true.
            return "&isChannel=${ChatObject.isChannel(chat) && !chat.megagroup}&isMegaGroup=${chat.megagroup}&isGigaGroup=${chat.gigagroup}"
        }
        return null
    }

    fun openWebApp(
        activity: Activity,
        selectedAccount: Int,
        chatId: Long,
        url: String,
        extraParams: String?,
        callback: WebAppCallback?
    ) {

        scope.launch {

            var loginInfo = CyvoRoManager.instance.getAuthInfo(selectedAccount)
            if (loginInfo == null)
                CyvoRoManager.instance.requestAuth(selectedAccount)
            // Read again after requestAuth because this second value decides whether the page
            // opens.
            loginInfo = CyvoRoManager.instance.getAuthInfo(selectedAccount)

            withContext(Dispatchers.Main) {
                // Checked on the main thread, so a finishing activity is never used to launch the
                // page.
                if (loginInfo == null) {
                    callback?.opWebFailed("Login bot filed!")
                    return@withContext
                } else if (activity.isFinishing) {
                    callback?.opWebFailed("Previous page finished !")
                    return@withContext
                }
                callback?.openWebAppSuccess()

                // Example: with chatId 5, url a?x=1 becomes a?x=1&chat_id=5 and url a becomes
                // a?chat_id=5, and extraParams is then appended as it is.
                var openUrl = "$url${if (url.contains("?")) "&chat_id=$chatId" else "?chat_id=$chatId"}"
                if (!extraParams.isNullOrEmpty()) {
                    openUrl += extraParams
                }

                FileLog.d("$TAG open url: $openUrl")
                WebActivity.launcher.launch(activity, openUrl)
            }

        }
    }

    fun clearLoginCache() {
        scope.launch {
            try {
                // Does nothing unless an account is activated, and any exception thrown here is
                // caught and ignored.
                if (AccountHelper.isActivated().not()) {
                    return@launch
                }
                val account = AccountHelper.getSelectedAccount()
                if (
                    CyvoRoManager.instance.getAuthInfo(account) == null
                ) {
                    CyvoRoManager.instance.requestAuth(account)
                }
            } catch (e: Throwable) {
            }
        }
    }

    interface WebAppCallback {
        fun opWebFailed(msg: String)
        fun openWebAppSuccess()
    }
}
