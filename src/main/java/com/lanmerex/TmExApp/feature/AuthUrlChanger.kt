/*
 * Asks the server for a bot web view URL for the given account and bot. It appends the bot id and,
 * when set, the chat id, then returns the result synchronously by waiting on a latch.
 */
package com.lanmerex.TmExApp.feature

import java.util.concurrent.CountDownLatch

import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class AuthUrlChanger {

    // Blocks the calling thread until the web view request has answered.
    fun getAuthWebUrlBlock(account: Int, botUser: TLRPC.User, chatId: Long, oriUrl: String): String? {
        val countDownLatch = CountDownLatch( 1)
        var authUrl: String? = null
        val req = TLRPC.TL_messages_requestWebView()
        val peer = TLRPC.TL_inputPeerUser()
        peer.user_id = botUser.id
        peer.access_hash = botUser.access_hash
        req.peer = peer
        req.bot  = MessagesController.getInstance(account).getInputUser(botUser)
        req.platform = "android"
        req.url = oriUrl
        req.flags = req.flags or 2
        req.from_bot_menu = true
        ConnectionsManager.getInstance(account).sendRequest(req) { res: TLObject?, err: TLRPC.TL_error? ->
            try {
                if (res is TLRPC.TL_webViewResultUrl) {
                    FileLog.d("wu-test-AuthUrlHelper   :    " + res.url)
                    // For bot id 5 and chat id 9 the returned URL gains "&bot_id=5&chat_id=9",
                    // while chatId 0 adds only the bot_id part.
                    res.url += "&bot_id=${botUser.id}"
                    if (chatId != 0L) {
                        res.url += "&chat_id=${chatId}"
                    }
                    authUrl = res.url
                } else if (err != null) {
                    FileLog.e(err.text)
                }
            } catch (e: Throwable) {
            }
            // The countdown runs after the try/catch whatever the response, so an error, a non-URL
            // result or a thrown exception still releases the waiting thread, which then returns
            // null.
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return authUrl
    }

}
