/*
 * Builds a JS bridge handler that requests the pinned messages of a chat from NexusApp.iTgBridger
 * and forwards the answer given to an IChatPinnedRet callback. A non-empty list is wrapped with
 * its chat id in ChatPingMsgRet and returned to JS. An empty or null list, a failure callback or a
 * thrown exception each become an error.
 */
package com.lanmerex.TmExtApp.web.js.bridges

import android.util.Log

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.lanmerex.TmExtApp.NexusApp
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatPingMsgRet
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatPinnedMsg
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IChatPinnedRet
import com.lanmerex.TmExtApp.web.js.JSPinnedMsgParam
import com.lanmerex.TmExtApp.web.js.onError
import com.lanmerex.TmExtApp.web.js.onResponse
import com.lanmerex.TmExtApp.web.js.parseObj

/**
 * 获取置顶消息
 */
fun getPinnedMsgHandler(): BridgeHandler {
    return BridgeHandler { data, function ->
        try {
            val param = if (data != null) {
                data.parseObj(JSPinnedMsgParam::class.java)
            } else {
                null
            }
            // Logs the parsed chat id under a debug tag, and with no payload it logs "null".
            Log.d("alex-test-pinned_param", param?.chatId.toString())
            (NexusApp.iTgBridger
                .getChatPinnedMsgById(param?.chatId ?: 0, object : IChatPinnedRet {
                    override fun onGePinnedMsgList(chatId: Long?, msgList: List<ChatPinnedMsg>?) {
                        if (!msgList.isNullOrEmpty()) {
                            val msgRet = ChatPingMsgRet(chatId, msgList)
                            function?.onResponse(msgRet)
                        } else {
                            function?.onError("Empty data !")
                        }
                    }

                    // The bridger's failure message is passed through, with a fixed fallback when
                    // it is null.
                    override fun onFailed(msg: String?) {
                        function?.onError(msg ?: "Call onFailed !")
                    }
                }))
        } catch (e: Throwable) {
            function?.onError("Bad params !")
        }
    }
}
