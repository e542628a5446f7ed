/*
 * Builds a JS bridge handler that ignores its payload, fetches the bot login info string on the IO
 * dispatcher and sends it back to JS on the main thread.
 */
package com.lanmerex.TmExtApp.web.js.bridges

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.lanmerex.TmExtApp.NexusApp
import com.lanmerex.TmExtApp.web.js.onError
import com.lanmerex.TmExtApp.web.js.onResponseString

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bot 登录信息
 */
fun getBotLoginLoginHandler(): BridgeHandler {
    return BridgeHandler { data, function ->
        try {
            CoroutineScope(Dispatchers.IO).launch {
                val botLoginInfo = try {
                    NexusApp.iTgBridger.getAuthLoginInfoString()
                } catch (e: Throwable) {
                    // Any failure from the bridger is reported as "Bad params !" on the main
                    // thread, and the return skips the success path below.
                    withContext(Dispatchers.Main) { function?.onError("Bad params !") }
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    // A null string is sent as "Empty data !" rather than as an empty response.
                    botLoginInfo?.let {
                        function?.onResponseString(it)
                    } ?: function?.onError("Empty data !")
                }
            }
        } catch (e: Throwable) {
            function?.onError("Bad params !")
        }
    }
}
