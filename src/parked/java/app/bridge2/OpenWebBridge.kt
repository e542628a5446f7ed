/*
 * Exposes a bridge handler that opens a URL taken from a JSON parameter, either in an external
 * viewer through an ACTION_VIEW intent or in WebActivity with a title and full-screen flag. It
 * then reports success synchronously on the calling thread.
 */
package app.bridge2

import jsbridge.PhotoPickListener
import jsbridge.ResultCallback2
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.lanmerex.TmExtApp.web.WebActivity
import com.lanmerex.TmExtApp.web.js.JSOpenWebParam
import com.lanmerex.TmExtApp.web.js.JSRetSuccess
import jsutil.JsBridgeHelper

fun createOpenWebHandler(activity: AppCompatActivity): PhotoPickListener {
    return PhotoPickListener { param, callback ->
        openWeb(activity, param, callback)
    }
}

private fun openWeb(activity: AppCompatActivity, param: String?, callback: ResultCallback2?) {
    try {
        val cntParam = param?.let { JsBridgeHelper.parseJson(it, JSOpenWebParam::class.java) }
        // A null param leaves cntParam null, so this check fails and the caller gets "Empty url".
        if (cntParam?.isValid == true) {
            if (cntParam.openSystemWeb()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(cntParam.url)
                activity.startActivity(intent)
            } else {
                WebActivity.startWithTitle(activity, cntParam.url!!, cntParam.title, cntParam.isFullScreen)
            }
            // Success only means the start call returned; nothing waits for the page to load.
            callback?.let { JsBridgeHelper.callbackSuccess(it, JSRetSuccess()) }
        } else {
            callback?.let {
                JsBridgeHelper.callbackError(it, "Empty url")
            }
        }
    } catch (e: Throwable) {
        callback?.let {
            JsBridgeHelper.callbackError(it, "err:${e.message}")
        }
    }
}
