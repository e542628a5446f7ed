package app.photopick

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.webbridge.WebResponses
import com.lanmerex.TmExtApp.web.WebActivity
import com.lanmerex.TmExtApp.web.js.JSOpenWebParam
import com.lanmerex.TmExtApp.web.js.JSRetSuccess
import jsbridge.ContactsAdapter
import jsbridge.DownloadManager

/**
 * 打开网页JS桥接处理器
 */
object OpenWebJsBridge {

    fun createHandler(activity: AppCompatActivity): ContactsAdapter {
        return ContactsAdapter { data, callBack ->
            openWeb(activity, data, callBack)
        }
    }

    fun openWeb(activity: AppCompatActivity, data: String?, callBack: DownloadManager?) {
        try {
            val param = data?.let { WebResponses.parseJson(it, JSOpenWebParam::class.java) }
            
            if (param != null && param.isValid()) {
                if (param.openSystemWeb()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(param.url)
                    activity.startActivity(intent)
                } else {
                    WebActivity.launcher.launchWithTitle(
                        activity,
                        param.url!!,
                        param.title,
                        param.isFullScreen
                    )
                }
                callBack?.let { WebResponses.respondSuccess(it, JSRetSuccess()) }
            } else {
                callBack?.let { WebResponses.respondError(it, "Empty url") }
            }
        } catch (error: Throwable) {
            callBack?.let { WebResponses.respondError(it, "err:${error.message}") }
        }
    }
}
