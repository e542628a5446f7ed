/*
 * Builds a JS bridge handler that asks NexusApp.iTgBridger to add a bot as admin into a chat,
 * taking the chat id from the JSON payload parsed as JSPinnedMsgParam. The result arrives later
 * through IAddBotToChatRetCallBack and is passed to the JS callback as JSRetSuccess or an error
 * message. Exceptions thrown before the callback fires are reported as errors too.
 */
package com.lanmerex.TmExtApp.web.js.bridges

import androidx.appcompat.app.AppCompatActivity

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.lanmerex.TmExtApp.NexusApp
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChatRetCallBack
import com.lanmerex.TmExtApp.web.js.JSPinnedMsgParam
import com.lanmerex.TmExtApp.web.js.JSRetSuccess
import com.lanmerex.TmExtApp.web.js.onError
import com.lanmerex.TmExtApp.web.js.onResponse
import com.lanmerex.TmExtApp.web.js.parseObj

/**
 * 添加 Bot 到聊天
 */
fun getAddBotIntoChatHandler(activity: AppCompatActivity): BridgeHandler {
    return BridgeHandler { data, function ->
        try {
            // A null payload gives a null param, so the chat id below falls back to 0.
            val param = if (data != null) {
                data.parseObj(JSPinnedMsgParam::class.java)
            } else {
                null
            }

            NexusApp.iTgBridger
                .addBotAdminIntoGroup(activity, param?.chatId
                    ?: 0, object : IAddBotToChatRetCallBack {
                    override fun onAddBotAdminIntoChat(succeed: Boolean, msg: String?) {
                        if (succeed) {
                            function?.onResponse(JSRetSuccess())
                        } else {
                            function?.onError(msg ?: "failed to add bot to chat")
                        }
                    }
                })
        } catch (e: Throwable) {
            function?.onError("Failed: ${e.message}")
        }
    }
}
