/*
 * Runs the QR login flow as a singleton over the tgnet request API. exportLoginToken excludes the
 * users of already activated accounts, arms a 30-second timeout on the UI thread and notifies the
 * LoginStateListeners. A new token is turned into a URL-safe login URI for the registered
 * TokenCallback. A successful login hands the authorization to every listener, and a migrate reply
 * re-imports the token through importToDatacenter. currentSession supplies the reporter for
 * errors, refreshCounter marks which timeout is current, and results reach a callback only while
 * it is still the resultListener.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import app.density.ApiCredentials
import app.dialogsync.IssueManager
import com.lanmerex.TmExtApp.web.WebActivity
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

object QrLoginManager {
    /**
     * Ties a session id to the ConnectionsManager it was started for; the reporter is held weakly
     * so the manager does not keep it alive.
     */
    private class LoginSession(
        val sessionId: Long,
        val connectionsManager: ConnectionsManager,
        val reporterRef: WeakReference<LoginFlowReporter>
    )

    @Volatile
    private var currentSession: LoginSession? = null
    private val listeners = ConcurrentLinkedQueue<LoginStateListener>()
    /**
     * Incremented only inside the UI-thread block of exportLoginToken; its value identifies the
     * newest timeout.
     */
    private var refreshCounter = 0L
    private var timeoutTask: Runnable? = null
    /**
     * The single callback allowed to receive token and error results; replies meant for a replaced
     * callback are dropped by the identity checks below.
     */
    private var resultListener: TokenCallback? = null
    private var requestGuid: Int? = null

    fun startSession(reporter: LoginFlowReporter, sessionId: Long, connectionsManager: ConnectionsManager) {
        currentSession = LoginSession(sessionId, connectionsManager, WeakReference(reporter))
    }

    /**
     * Clears the session only when the ids match, so ending an older session leaves a newer one in
     * place.
     */
    fun endSession(sessionId: Long) {
        val session = currentSession ?: return
        if (session.sessionId == sessionId) {
            currentSession = null
        }
    }

    fun setResultListener(listener: TokenCallback?) {
        resultListener = listener
    }

    fun removeResultListener(listener: TokenCallback) {
        // Identity comparison: removing a callback that was already replaced keeps the new one
        // registered.
        if (resultListener === listener) {
            resultListener = null
        }
    }

    fun requestQrLogin(connectionsManager: ConnectionsManager, qrLogin: Boolean) {
        exportLoginToken(connectionsManager, qrLogin)
    }

    fun addListener(listener: LoginStateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: LoginStateListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    fun release() {

    }

    /**
     * The default callback is the resultListener at the moment of the call, not when the reply
     * arrives.
     */
    fun exportLoginToken(
        connectionsManager: ConnectionsManager,
        isRepeatCall: Boolean = false,
        tokenCallback: TokenCallback? = resultListener
    ) {
        // Held weakly so a pending request does not keep the callback alive.
        val callbackRef = tokenCallback?.let { WeakReference(it) }
        // The session is captured now and used only if it was started on this same
        // ConnectionsManager; otherwise errors go unreported and successes carry session id 0.
        val session = currentSession?.takeIf { it.connectionsManager === connectionsManager }
        val flowTag = if (isRepeatCall) "qr_wait" else "qr_popup"

        AndroidUtilities.runOnUIThread {
            // Each call bumps the counter. For example, a second call raises it to 2, and the
            // first call's timeout, which carries 1, is then ignored by onTimeout.
            refreshCounter++
            val thisCount = refreshCounter
            timeoutTask = Runnable { onTimeout(thisCount) }
            AndroidUtilities.runOnUIThread(timeoutTask, 30000L)

            for (listener in listeners) {
                listener?.beginExportLoginToken(isRepeatCall)
            }
        }

        // Only a first, non-repeat request cleans up the connection before sending.
        if (!isRepeatCall) {
            connectionsManager.cleanup(false)
        }

        // Collects the user ids of activated accounts in slots 0 through 9; the list is empty when
        // none is active.
        val exceptSeesions = ArrayList<Long>()
        for (a in 0..9) {
            val userConfig = UserConfig.getInstance(a)
            if (!userConfig.isClientActivated()) {
                continue
            }
            exceptSeesions.add(userConfig.getClientUserId())
        }

        // A fresh guid for each request overwrites the previous one.
        requestGuid = ConnectionsManager.generateClassGuid()

        val req = TLRPC.TL_auth_exportLoginToken()
        req.api_hash = ApiCredentials.apiHash
        req.api_id = ApiCredentials.apiId
        req.except_ids = exceptSeesions

        val reqId = connectionsManager.sendRequest(req, RequestDelegate { response, error ->
            if (error != null) {
                FileLog.e("getQrCodeLoginToken error:" + error.text)
                AndroidUtilities.runOnUIThread {
                    session?.reporterRef?.get()?.setError(session.sessionId, flowTag, error.text, error.code)
                    callbackRef?.get()?.let { callback ->
                        if (resultListener === callback) {
                            callback.onError(error)
                        }
                    }
                }
            }

            if (response is TLRPC.TL_auth_loginToken) {
                val qrCodeString = "tg://login?token=" + encodeUrlSafe(response.token)
                AndroidUtilities.runOnUIThread {
                    callbackRef?.get()?.let { callback ->
                        if (resultListener === callback) {
                            callback.onSuccess(qrCodeString)
                        }
                    }
                }
                FileLog.d("getQrCodeLoginToken TL_auth_loginToken res.token:${response.token}")
            } else if (response is TLRPC.TL_auth_loginTokenSuccess) {
                FileLog.d("getQrCodeLoginToken TL_auth_loginTokenSuccess")
                AndroidUtilities.runOnUIThread {
                    // Cancelling the timeout keeps listeners from also receiving onLoginTimeOut
                    // after a successful login.
                    cancelTimeout()
                    for (listener in listeners) {
                        listener?.onSuccess((response as TLRPC.TL_auth_loginTokenSuccess).authorization as TLRPC.TL_auth_authorization, session?.sessionId ?: 0L)
                    }
                }
            } else if (response is TLRPC.TL_auth_loginTokenMigrateTo) {
                FileLog.d("getQrCodeLoginToken TL_auth_loginTokenMigrateTo res.token:${response.token}")
                // The same callback, session and flow tag are passed on, so the import's results
                // and errors reach the same receivers.
                importToDatacenter(connectionsManager, response.token, response.dc_id, callbackRef, session, flowTag)
            }
        }, 10)

        requestGuid?.let {
            connectionsManager.bindRequestToGuid(reqId, it)
        }
    }

    /**
     * Limited to the store app's package, so the view action does not fall back to a browser.
     */
    fun createPlayStoreIntent(): Intent {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setPackage("com.android.vending")
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger")
        return intent
    }

    fun openQrHelp(activity: Activity) {
        WebActivity.openPage(activity, IssueManager.loginUrl, "",false)
    }

    fun openLoginFaq(activity: Activity?) {
        // A null activity is silently ignored.
        if (activity != null) {
            WebActivity.openPage(activity, IssueManager.registerUrl, "",false)
        }
    }

    fun openProxyHelp(activity: Activity?) {
        if (activity != null) {
            WebActivity.openPage(activity, getProxyHelpUrl(), "", false)
        }
    }

    private fun getProxyHelpUrl(): String {
        return "https://docs.example/proxy-required"
    }

    private fun importToDatacenter(
        connectionsManager: ConnectionsManager,
        token: ByteArray,
        dcId: Int,
        callbackRef: WeakReference<TokenCallback>?,
        session: LoginSession?,
        flowTag: String
    ) {
        FileLog.d("move_to_datacenter:$dcId")
        // Called before the import request is sent on this manager.
        connectionsManager.move_to_datacenter(dcId)
        requestGuid = ConnectionsManager.generateClassGuid()
        val importLoginToken = TLRPC.TL_auth_importLoginToken()
        importLoginToken.token = token
        val reqId = connectionsManager.sendRequest(importLoginToken, { response, error ->
            if (error != null) {
                AndroidUtilities.runOnUIThread {
                    // Errors from the import are also shown to the user as a toast, unlike export
                    // errors.
                    Toast.makeText(ApplicationLoader.applicationContext, error.text, Toast.LENGTH_SHORT).show()
                    session?.reporterRef?.get()?.setError(session.sessionId, flowTag, error.text, error.code)
                    callbackRef?.get()?.let { callback ->
                        if (resultListener === callback) {
                            callback.onError(error)
                        }
                    }
                }
                FileLog.e("importLoginToken error:" + error.text)
            }
            if (response is TLRPC.TL_auth_loginToken) {
                val qrCodeString = "tg://login?token=" + encodeUrlSafe(response.token)
                cancelTimeout()
                AndroidUtilities.runOnUIThread {
                    callbackRef?.get()?.let { callback ->
                        if (resultListener === callback) {
                            callback.onSuccess(qrCodeString)
                        }
                    }
                }
                FileLog.d("importLoginToken TL_auth_loginToken")
            } else if (response is TLRPC.TL_auth_loginTokenSuccess) {
                FileLog.d("importLoginToken TL_auth_loginTokenSuccess")
                AndroidUtilities.runOnUIThread {
                    cancelTimeout()
                    for (listener in listeners) {
                        listener?.onSuccess((response as TLRPC.TL_auth_loginTokenSuccess).authorization as TLRPC.TL_auth_authorization, session?.sessionId ?: 0L)
                    }
                }
            }
        }, 27)
        requestGuid?.let {
            connectionsManager.bindRequestToGuid(reqId, it)
        }
    }

    // Base64 with '+' and '/' swapped for URL-safe characters and padding stripped
    private fun encodeUrlSafe(token: ByteArray): String {
        val base64 = Base64.encodeToString(token, Base64.NO_WRAP)
        // For example, "a+b/c=" becomes "a-b_c" after the three replacements.
        val urlSafe = Regex("\\+").replace(base64, "-")
        val slashSafe = Regex("/").replace(urlSafe, "_")
        return Regex("=").replace(slashSafe, "")
    }

    private fun cancelTimeout() {
        // Only the latest scheduled task is cancelled; older ones are already neutralised by the
        // counter check in onTimeout.
        timeoutTask?.let {
            AndroidUtilities.cancelRunOnUIThread(it)
        }
    }

    // Only the most recently scheduled timeout notifies the listeners
    private fun onTimeout(timeoutID: Long) {
        if (timeoutID != refreshCounter) {
            return
        }
        for (listener in listeners) {
            listener?.onLoginTimeOut()
        }
        // Cleared so a later cancelTimeout has nothing to cancel.
        timeoutTask = null
    }

}
