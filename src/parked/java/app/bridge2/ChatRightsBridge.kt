/*
 * Exposes a bridge handler that parses a JSON parameter into a chat id and a cache flag, loads
 * chat rights through ChatBridgeProvider on the IO dispatcher, and delivers the result object or
 * an error to the callback on the main thread. Each call starts its own coroutine scope, which
 * nothing keeps or cancels.
 */
package app.bridge2

import jsbridge.PhotoPickListener
import jsbridge.ResultCallback2
import app.ids.ChatBridgeProvider
import com.lanmerex.TmExtApp.web.js.JSGetChatUserRightsParam
import jsutil.JsBridgeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun createChatRightsHandler(): PhotoPickListener {
    return PhotoPickListener { param, callback ->
        fetchChatRights(param, callback)
    }
}

private fun fetchChatRights(param: String?, callback: ResultCallback2?) {
    try {
        // A null param gives a null cntParam, so the lookup below runs with chatId 0 and onlyCache
        // false; a parse failure lands in the outer catch instead.
        val cntParam = param?.let { JsBridgeHelper.parseJson(it, JSGetChatUserRightsParam::class.java) }
        // Load in the background, report the result on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            val data = try {
                ChatBridgeProvider.getInstance().getChatRights(cntParam?.chatId ?: 0, cntParam?.onlyCache ?: false)
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    callback?.let {
                        JsBridgeHelper.callbackError(it, "Failed: ${e.message}")
                    }
                }
                // Returning here keeps the branch below from sending a second callback after the
                // error.
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (data != null) {
                    callback?.let {
                        JsBridgeHelper.callbackSuccess(it, data)
                    }
                } else {
                    callback?.let {
                        JsBridgeHelper.callbackError(it, "Empty data !")
                    }
                }
            }
        }
    } catch (e: Throwable) {
        callback?.let {
            JsBridgeHelper.callbackError(it, "Failed: ${e.message}")
        }
    }
}
