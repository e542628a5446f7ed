/*
 * Sends analytics events to the Mixpanel client held by ApplicationLoader and buffers them while
 * that client is still null. Every send made after initialization first replays the buffer in
 * insertion order, so buffered events reach the client before the current one. SyncRequestHandler
 * is a separate transport callback that turns responses from the API host into a connectivity
 * signal for NetworkProbeManager.
 */
package app.analytics3

import android.util.Log
import app.analytics2.EventTracker2
import app.httpclient.ApiClient
import app.httpclient.NetworkHelper
import app.ids.NetworkProbeManager
import app.logging3.Transport
import app.bot.auth.RequestHeaders
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog

object MixpanelReporter : EventTracker2 {

    /**
     * The buffer is keyed by enqueue time in milliseconds, moved past any key already in use, and
     * mutableMapOf keeps insertion order.
     */
    private val mPendingEvents = mutableMapOf<Long, Pair<String, Map<String, Any>>>()

    override fun trackEvent(eventName: String, params: Map<String, Any>) {
        sendEvent(eventName, params, false)
    }

    fun getSyncUrl(): String {
        return ApiClient.getDefaultBaseUrl() + "/action/sync"
    }

    fun createCallback(): Transport {
        return SyncRequestHandler()
    }

    /**
     * When flush is true, one more call is made on the client after the event has been handed
     * over.
     */
    fun sendEvent(eventName: String, params: Map<String, Any>, flush: Boolean) {
        // events are queued until Mixpanel is initialized
        if (ApplicationLoader.mMixpanelAPI == null){
            Log.d("mixpanel_report",
                "Pending Data Event: $eventName, Params: ${params.entries.joinToString()}"
            )
            var key = System.currentTimeMillis()
            while (mPendingEvents.containsKey(key)) {
                key++
            }
            mPendingEvents[key] = Pair(eventName, params)
        } else {
            flushPendingEvents()
            ApplicationLoader.mMixpanelAPI.trackMap(eventName, params)
            if (flush) {
                ApplicationLoader.mMixpanelAPI.flush()
            }
            Log.d("mixpanel_report",
                "Event: $eventName, Params: ${params.entries.joinToString()}"
            )
        }
    }

    /**
     * This reads the client directly, so it must only run once mMixpanelAPI is set. Events with
     * empty params use the single-argument call.
     */
    fun flushPendingEvents() {
        mPendingEvents.forEach {
            val eventName = it.value.first
            val params = it.value.second
            if (params.isEmpty()){
                ApplicationLoader.mMixpanelAPI.track(eventName)
            } else {
                ApplicationLoader.mMixpanelAPI.trackMap(eventName, params)
            }
        }
        mPendingEvents.clear()
    }

    class SyncRequestHandler : Transport {

        override fun send(url: String, code: Int, message: String?, body: ByteArray?, flag: Boolean) {
            try {
                // Responses from other hosts are ignored. A null body is checked as an empty
                // array, and any exception is logged and not rethrown.
                if (NetworkHelper.isSameApiHost(url)) {
                    NetworkProbeManager.setConnected(
                        NetworkHelper.looksLikeApiPayload(code, message, body ?: ByteArray(0), flag)
                    )
                    return
                }
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }

        override fun onResponse(apiPath: String, responseCode: Int) {
        }

        override fun getHeaders(): Map<String, String> {
            return RequestHeaders.common()
        }
    }
}
