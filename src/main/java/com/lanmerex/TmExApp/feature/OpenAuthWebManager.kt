/*
 * Loads per-account auth info on an IO coroutine scope, then opens a full-screen web activity with
 * the chat id and optional extra parameters added to the URL. preCyvoRo warms that info early for
 * the active account. openAuthedWebApp loads it when it is missing, then switches to the main
 * thread to report through IOpenWebRet and start the activity.
 */
package com.lanmerex.TmExApp.feature

import android.app.Activity

import com.lanmerex.TmExApp.feature.tg.AuthServer
import com.lanmerex.TmExtApp.web.WebActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.telegram.messenger.ChatObject
import org.telegram.messenger.FileLog
import org.telegram.tgnet.TLRPC

object OpenAuthWebManager {

    internal val TAG = "Nexus-OpenAuthWebManager"

    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Any exception is swallowed, so a failed preload leaves no trace, and openAuthedWebApp tries
     * the load again.
     */
    fun preCyvoRo() {
        ioScope.launch {
            try {
                if (TGAccount.isAccountActivated()) {
                    val currentAccount = TGAccount.currentAccount
                    if (AuthServer.getAuthInfo(currentAccount) == null) {
                        AuthServer.loadAuthInfo(currentAccount)
                    }
                }
            } catch (ignore: Throwable) {
            }
        }
    }

    fun openAuthedWebApp(
        activity: Activity,
        currentUserId: Int,
        chatId: Long,
        url: String, extParams: String?,
        ret: IOpenWebRet?
    ) {
        ioScope.launch {
            if (AuthServer.getAuthInfo(currentUserId) == null) {
                AuthServer.loadAuthInfo(currentUserId)
            }
            // The info is read again after the load, so a load that still yields nothing reports
            // the "Login bot filed!" failure.
            val finalAuthInfo = AuthServer.getAuthInfo(currentUserId)
            withContext(Dispatchers.Main) {
                if (finalAuthInfo == null) {
                    ret?.opWebFailed("Login bot filed!")
                } else if (activity.isFinishing) {
                    ret?.opWebFailed("Previous page finished !")
                } else {
                    ret?.openWebAppSuccess()
                    // A url with no "?" gains "?chat_id=7" for chatId 7, while one already holding
                    // "?" gains "&chat_id=7". extParams are appended as given, as with the
                    // "&"-prefixed output of getSuperGroupParams.
                    var openUrl = url + if (url.contains("?")) "&chat_id=${chatId}" else "?chat_id=${chatId}"
                    if (!extParams.isNullOrEmpty()) {
                        openUrl += extParams
                    }
                    FileLog.d("$TAG open url: $openUrl")
                    WebActivity.startFullScreenWebActivity(activity, openUrl)
                }
            }
        }
    }

    interface IOpenWebRet {

        fun openWebAppSuccess()

        fun opWebFailed(reason: String)

    }

    /**
     * A null chat gives null. isChannel is true only for channels that are not megagroups.
     */
    fun getSuperGroupParams(chat: TLRPC.Chat?): String? {
        return chat?.let {
            "&isChannel=${ChatObject.isChannel(chat) && !chat.megagroup}&isMegaGroup=${chat.megagroup}&isGigaGroup=${chat.gigagroup}"
        }
    }
}
