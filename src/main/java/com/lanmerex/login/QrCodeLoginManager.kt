package com.lanmerex.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import com.lanmerex.TmExtApp.web.WebActivity
import java.util.concurrent.ConcurrentLinkedQueue
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.BuildVars
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC.TL_auth_authorization
import org.telegram.tgnet.TLRPC.TL_auth_exportLoginToken
import org.telegram.tgnet.TLRPC.TL_auth_importLoginToken
import org.telegram.tgnet.TLRPC.TL_auth_loginToken
import org.telegram.tgnet.TLRPC.TL_auth_loginTokenMigrateTo
import org.telegram.tgnet.TLRPC.TL_auth_loginTokenSuccess
import org.telegram.tgnet.TLRPC.TL_error

/**
 * Process-wide state for QR login; a new request overwrites the single timeout and guid.
 */
object QrCodeLoginManager {

    private var qrCodeRequestListener: QrCodeRequestListener? = null
    private var classGuid: Int? = null
    private var timeOutRunnable: Runnable? = null

    fun setQrCodeRequestListener(qrCodeRequestListener: QrCodeRequestListener?) {
        this.qrCodeRequestListener = qrCodeRequestListener
    }

    /**
     * Callbacks iterate this from the UI and network threads, and listeners may add or remove
     * themselves meanwhile without a ConcurrentModificationException.
     */
    private val qrCodeLoginList = ConcurrentLinkedQueue<QrCodeLoginListener>()

    fun addQrLoginListener(listener: QrCodeLoginListener) {
        qrCodeLoginList.add(listener)
    }

    fun removeQrLoginListener(listener: QrCodeLoginListener) {
        qrCodeLoginList.remove(listener)
    }

    fun clearQrLoginListener() {
        qrCodeLoginList.clear()
    }

    fun clearQrRequestListener() {
        qrCodeRequestListener = null
    }

    fun goToLoginGuide(activity: Activity) {
        WebActivity.startWebActivity(activity, loginGuideUrl, "", false)
    }

    fun goToRegisterGuide(activity: Activity) {
        WebActivity.startWebActivity(activity, registerGuideUrl, "", false)
    }

    /**
     * Built on each read, so the language follows the current locale.
     */
    private val loginGuideUrl: String
        get() {
            val lang = LocaleController.getInstance().currentLocale.language
            return "https://www.guide.example/issue/login?lang=$lang"
        }

    private val registerGuideUrl: String
        get() {
            val lang = LocaleController.getInstance().currentLocale.language
            return "https://www.guide.example/issue/register?lang=$lang"
        }

    /**
     * The timeout and the listener notice are posted to the UI thread, while the export request is
     * sent from the calling thread.
     */
    fun getQrCodeLoginToken(connectsManager: ConnectionsManager, forWeb: Boolean = false) {
        AndroidUtilities.runOnUIThread {
            cancelRunnable()
            timeOutRunnable = Runnable {
                for (listener in qrCodeLoginList) {
                    listener?.onLoginTimeOut()
                }
                timeOutRunnable = null
            }
            // After 30 seconds without a success result, every listener gets onLoginTimeOut.
            AndroidUtilities.runOnUIThread(timeOutRunnable, 30000L)
            for (listener in qrCodeLoginList) {
                listener?.beginExportLoginToken(forWeb)
            }
        }
        // A web login keeps the current connection state.
        if (!forWeb) {
            connectsManager.cleanup(false)
        }
        // Accounts already signed in on this device are excluded from the token
        val id = ArrayList<Long>()
        // Checks account slots 0 to 3 inclusive, four in all.
        for (a in 0..3) {
            val u: UserConfig = UserConfig.getInstance(a)
            if (!u.isClientActivated) continue
            id.add(u.getClientUserId())
        }
        // A fresh guid for each request, so binding ties only this request to it.
        classGuid = ConnectionsManager.generateClassGuid()
        val req = TL_auth_exportLoginToken().apply {
            api_hash = BuildVars.APP_HASH
            api_id = BuildVars.APP_ID
            except_ids = id
        }
        val reqId: Int =  connectsManager.sendRequest(req, RequestDelegate { response: TLObject?, error: TL_error? ->
            if (error != null) {
                FileLog.e("getQrCodeLoginToken error:" + error.text)
            }
            // A plain token becomes a QR string; a migrate result must be imported on the given
            // datacenter.
            if (response is TL_auth_loginToken) {
                val token = base64UrlEncode(response.token)
                val qrCodeString = "tg://login?token=$token"
                AndroidUtilities.runOnUIThread {
                    qrCodeRequestListener?.onSuccess(qrCodeString)
                }
                FileLog.d("getQrCodeLoginToken TL_auth_loginToken res.token:" + response.token)
            } else if (response is TL_auth_loginTokenSuccess) {
                FileLog.d("getQrCodeLoginToken TL_auth_loginTokenSuccess")
                // The timeout is cancelled before listeners hear of the success, so they never get
                // both.
                AndroidUtilities.runOnUIThread {
                    cancelRunnable()
                    for (listener in qrCodeLoginList) {
                        listener?.onSuccess(response.authorization as TL_auth_authorization)
                    }
                }
            } else if (response is TL_auth_loginTokenMigrateTo) {
                FileLog.d("getQrCodeLoginToken TL_auth_loginTokenMigrateTo res.token:" + response.token)
                importLoginToken(connectsManager, response.token, response.dc_id)
            }
        }, 10)
        classGuid?.let {
            connectsManager.bindRequestToGuid(reqId, it)
        }
    }

    /**
     * This only unschedules the pending timeout; the field keeps its reference.
     */
    private fun cancelRunnable() {
        if (timeOutRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(timeOutRunnable)
        }
    }

    fun cancelRequest() {
    }

    /**
     * The datacenter switch must come first so that the import request goes to the datacenter that
     * issued the token.
     */
    private fun importLoginToken(connectsManager: ConnectionsManager, token: ByteArray, dcId: Int) {
        FileLog.d("move_to_datacenter:${dcId}")
        connectsManager.move_to_datacenter(dcId)
        classGuid = ConnectionsManager.generateClassGuid()
        val req = TL_auth_importLoginToken().apply {
            this.token = token
        }
        val requestId: Int = connectsManager.sendRequest(req, RequestDelegate { response: TLObject?, error: TL_error? ->
            if (error != null) {
                // After an error the response is still checked, so nothing further happens unless
                // a known result type arrives.
                AndroidUtilities.runOnUIThread {
                    Toast.makeText(ApplicationLoader.applicationContext, error.text, Toast.LENGTH_SHORT).show()
                }
                FileLog.e("importLoginToken error:" + error.text)
            }
            if (response is TL_auth_loginToken) {
                val token = base64UrlEncode(response.token)
                val qrCodeString = "tg://login?token=$token"
                // Unlike the export path, a fresh token here also cancels the timeout.
                cancelRunnable()
               AndroidUtilities.runOnUIThread {
                   qrCodeRequestListener?.onSuccess(qrCodeString)
               }
                FileLog.d("importLoginToken TL_auth_loginToken")
            } else if (response is TL_auth_loginTokenSuccess) {
                FileLog.d("importLoginToken TL_auth_loginTokenSuccess")
                AndroidUtilities.runOnUIThread {
                    cancelRunnable()
                    for (listener in qrCodeLoginList) {
                        listener?.onSuccess(response.authorization as TL_auth_authorization)
                    }
                }
            }
        }, 27)
        classGuid?.let {
            connectsManager.bindRequestToGuid(requestId, it)
        }
    }

    // Turns standard Base64 into the URL-safe alphabet and strips the padding
    private fun base64UrlEncode(bytes: ByteArray?): String {
        // For example, "+/8=" becomes "-_8".
        var enc = Base64.encodeToString(bytes, Base64.NO_WRAP)
        // "+" is escaped because the pattern is a regex, where a bare "+" is a quantifier.
        enc = enc.replace("\\+".toRegex(), "-")
        enc = enc.replace("/".toRegex(), "_")
        enc = enc.replace("=".toRegex(), "")
        return enc
    }

    /**
     * The package pins the Play Store app, so starting this fails if that app is absent.
     */
    fun getTgMarketIntent(): Intent {
        val intent = Intent()
        intent.setAction("android.intent.action.VIEW")
        intent.setPackage("com.android.vending")
        val uri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger")
        intent.setData(uri)
        return intent
    }


}
