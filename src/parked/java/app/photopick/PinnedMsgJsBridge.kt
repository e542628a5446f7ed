package app.photopick

import androidx.appcompat.app.AppCompatActivity
import app.botadmin.sdk.BotAdminSdk
import activity.BotAdminListener
import app.webbridge.WebResponses
import com.lanmerex.TmExtApp.web.js.JSPinnedMsgParam
import com.lanmerex.TmExtApp.web.js.JSRetSuccess
import jsbridge.ContactsAdapter
import jsbridge.DownloadManager

/**
 * 置顶消息JS桥接处理器
 */
object PinnedMsgJsBridge {

    fun createHandler(activity: AppCompatActivity): ContactsAdapter {
        return ContactsAdapter { data, callBack ->
            pinMessage(activity, data, callBack)
        }
    }

    fun pinMessage(activity: AppCompatActivity, data: String?, callBack: DownloadManager?) {
        try {
            val param = data?.let { WebResponses.parseJson(it, JSPinnedMsgParam::class.java) }
            
            BotAdminSdk.instance.showRightsDialog(
                activity,
                param?.chatId ?: 0L,
                PinnedMsgAddBotCallback(callBack)
            )
        } catch (error: Throwable) {
            callBack?.let { WebResponses.respondError(it, "Failed: ${error.message}") }
        }
    }

    private class PinnedMsgAddBotCallback(private val callBack: DownloadManager?) : BotAdminListener {
        override fun onAddBotAdminIntoChat(success: Boolean, reason: String?) {
            if (success) {
                callBack?.let { WebResponses.respondSuccess(it, JSRetSuccess()) }
            } else {
                callBack?.let { WebResponses.respondError(it, reason ?: "failed to add bot to chat") }
            }
        }
    }
}
