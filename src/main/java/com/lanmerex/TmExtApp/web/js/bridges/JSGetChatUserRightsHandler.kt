/*
 * Builds a JS bridge handler that parses a JSGetChatUserRightsParam from the payload, looks up the
 * user's rights in that chat through NexusApp.iTgBridger on the IO dispatcher, and returns the
 * result to JS on the main thread. Parse errors are caught before the coroutine starts, and lookup
 * errors are caught inside it.
 */
package com.lanmerex.TmExtApp.web.js.bridges

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.lanmerex.TmExtApp.NexusApp
import com.lanmerex.TmExtApp.web.js.JSGetChatUserRightsParam
import com.lanmerex.TmExtApp.web.js.onError
import com.lanmerex.TmExtApp.web.js.onResponse
import com.lanmerex.TmExtApp.web.js.parseObj

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 获取用户在频道中权限
 */
fun getChatUserRightsHandler(): BridgeHandler {
    return BridgeHandler { data, function ->
        try {
            val param = if (data != null) {
                data.parseObj(JSGetChatUserRightsParam::class.java)
            } else {
                null
            }

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // With no payload, chat id 0 and onlyCache false are passed, and a null result
                    // is sent as "Empty data !".
                    val rightsInfo = NexusApp.iTgBridger
                        .getUserRightsInChat(param?.chatId ?: 0, param?.onlyCache ?: false)
                    withContext(Dispatchers.Main) {
                        rightsInfo?.let {
                            function?.onResponse(it)
                        } ?: function?.onError("Empty data !")
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        function?.onError("Failed: ${e.message}")
                    }
                }
            }
        } catch (e: Throwable) {
            function?.onError("Failed: ${e.message}")
        }
    }
}
