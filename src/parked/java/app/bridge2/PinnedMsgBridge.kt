/*
 * Exposes a bridge handler that parses a chat id from JSON and asks ChatBridgeProvider to add a
 * bot admin to that chat for the given activity. The answer reaches the JS callback later, through
 * the BotAdminCallback, rather than when this function returns.
 */
package app.bridge2

import jsbridge.PhotoPickListener
import jsbridge.ResultCallback2
import androidx.appcompat.app.AppCompatActivity
import app.bridge.botadmin.BotAdminCallback
import app.ids.ChatBridgeProvider
import com.lanmerex.TmExtApp.web.js.JSPinnedMsgParam
import com.lanmerex.TmExtApp.web.js.JSRetSuccess
import jsutil.JsBridgeHelper

fun createPinnedMsgHandler(activity: AppCompatActivity): PhotoPickListener {
    return PhotoPickListener { param, callback ->
        handlePinnedMsg(activity, param, callback)
    }
}

private fun handlePinnedMsg(activity: AppCompatActivity, param: String?, callback: ResultCallback2?) {
    try {
        val cntParam = param?.let { JsBridgeHelper.parseJson(it, JSPinnedMsgParam::class.java) }
        // A null param sends chat id 0; a parse error or a synchronous throw from addBotAdmin is
        // reported by the outer catch.
        ChatBridgeProvider.getInstance()
            .addBotAdmin(activity, cntParam?.chatId ?: 0, object : BotAdminCallback{
                override fun onAddBotAdminIntoChat(success: Boolean, message: String?) {
                    if (success) {
                        callback?.let {
                            JsBridgeHelper.callbackSuccess(it, JSRetSuccess())
                        }
                    } else {
                        callback?.let {
                            // A null message falls back to a fixed text, so the error string
                            // passed on is never null.
                            JsBridgeHelper.callbackError(it, message ?: "failed to add bot to chat")
                        }
                    }
                }
            })
    } catch (e: Throwable) {
        callback?.let {
            JsBridgeHelper.callbackError(it, "Failed: ${e.message}")
        }
    }
}
