/*
 * Exposes a bridge handler that ignores its parameter, reads a display name from the
 * ChatBridgeProvider singleton on the IO dispatcher, and reports it back on the main thread. The
 * handler lambda only forwards to fetchAsync, and a null callback makes the whole call a silent
 * no-op.
 */
package app.bridge2

import jsbridge.PhotoPickListener
import jsbridge.ResultCallback2
import app.ids.ChatBridgeProvider
import jsutil.JsBridgeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun createAsyncDataHandler(): PhotoPickListener {
    return PhotoPickListener { param, callback ->
        fetchAsync(param, callback)
    }
}

private fun fetchAsync(param: String?, callback: ResultCallback2?) {
    try {
        // Load in the background, report the result on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // Any Exception while reading becomes null, so a failed read and a null name both end
            // in "Empty data !".
            val data = try {
                ChatBridgeProvider.getInstance().getDisplayName()
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) {
                if (data != null) {
                    callback?.let {
                        JsBridgeHelper.callbackSuccessString(it, data)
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
            JsBridgeHelper.callbackError(it, "Bad params !")
        }
    }
}
