package com.lanmerex.TmExtApp.network.listener

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.EventListener

/**
 * Times each backend call from its start to its end or failure and logs the result with the path.
 * The factory gives every call its own listener.
 */
class HttpEventListener : EventListener() {

    private var startMs = 0L

    override fun callStart(call: Call) {
        startMs = System.currentTimeMillis()
    }

    override fun callEnd(call: Call) {
        Log.d(TAG, "${call.request().url.encodedPath} done in ${System.currentTimeMillis() - startMs} ms")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        Log.d(TAG, "${call.request().url.encodedPath} failed after ${System.currentTimeMillis() - startMs} ms: ${ioe.message}")
    }

    companion object {
        private const val TAG = "HttpEventListener"

        @JvmField
        val factory: EventListener.Factory = EventListener.Factory { HttpEventListener() }
    }
}
