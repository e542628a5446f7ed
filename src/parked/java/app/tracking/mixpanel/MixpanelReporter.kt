/*
 * Sends analytics events to the Mixpanel API held on ApplicationLoader and buffers them in
 * mPendingEvents while that API is null. Once the API exists, the next trackEvent or
 * trackSimpleEvent call replays the buffer before sending its own event, so buffered events go out
 * first. With flush set, OooO0oo is then called on the API. track routes the EventReporter
 * interface into trackEvent with flush off.
 */
package app.tracking.mixpanel

import app.diagnostics.EventReporter
import app.server.ServerUrls
import com.google.android.exoplayer2.util.Log
import org.telegram.messenger.ApplicationLoader

internal object MixpanelReporter : EventReporter {

    // 缓存区：在 MixpanelAPI 初始化之前到达的事件，以到达时间为键。
    private val mPendingEvents: MutableMap<Long, Pair<String, Map<String, Any>>> = mutableMapOf()

    /**
     * Bumps the key until it is free. Example: two events arriving in the same millisecond 1000
     * get keys 1000 and 1001.
     */
    private fun nextPendingKey(): Long {
        var key = System.currentTimeMillis()
        while (mPendingEvents.containsKey(key)) key++
        return key
    }

    /**
     * 按插入顺序重放 [mPendingEvents] 中缓存的事件，然后清空。
     */
    private fun flushPendingEvents() {
        // mutableMapOf keeps insertion order, so replay follows arrival order.
        for (e in mPendingEvents.entries) {
            val name = e.value.first
            val info = e.value.second
            // Entries queued with empty params, including any trackEvent call made with an empty
            // map, are replayed through OooOoo; all others go through Oooo000.
            if (info.isEmpty()) {
                ApplicationLoader.mMixpanelAPI.OooOoo(name)
            } else {
                ApplicationLoader.mMixpanelAPI.Oooo000(name, info)
            }
        }
        // Clearing only after the loop means every buffered entry is sent exactly once on this
        // path.
        mPendingEvents.clear()
    }

    /** 同步接口地址，每次读取时拼接。 */
    val syncUrl: String
        get() = ServerUrls.getBaseUrl() + "/action/sync"

    /**
     * 回调转发，打 `flush = false`。
     */
    override fun track(eventName: String, params: Map<String, Any>) {
        trackEvent(eventName, params, flush = false)
    }

    fun trackEvent(eventName: String, params: Map<String, Any>, flush: Boolean) {
        // 当 MixapanelAPI 还未初始化时, 对所有事件存入 pending queue
        if (ApplicationLoader.mMixpanelAPI == null) {
            Log.d("mixpanel_report", "Pending Data Event: $eventName, Params: ${params.entries.joinToString()}")
            mPendingEvents[nextPendingKey()] = Pair(eventName, params)
            return
        }
        // 1. 先将之前攒下的event批量发送出去
        flushPendingEvents()

        // 2. 发送当前event
        ApplicationLoader.mMixpanelAPI.Oooo000(eventName, params)

        // 3. 当有需要的时候，立即执行flush操作
        if (flush) {
            ApplicationLoader.mMixpanelAPI.OooO0oo()
        }

        // 4. 打印日志到logcat
        Log.d("mixpanel_report", "Event: $eventName, Params: ${params.entries.joinToString()}")
    }

    /**
     * 发送一个不带 props 的 Mixpanel 事件。
     */
    fun trackSimpleEvent(eventName: String, flush: Boolean) {
        // 当 MixapanelAPI 还未初始化时，所有事件存入pending queue
        if (ApplicationLoader.mMixpanelAPI == null) {
            Log.d("mixpanel_report", "Pending Data Event: $eventName")
            mPendingEvents[nextPendingKey()] = Pair(eventName, emptyMap())
            return
        }
        // 1. 先将之前攒下的event批量发送出去
        flushPendingEvents()

        // 2. 发送当前event
        ApplicationLoader.mMixpanelAPI.OooOoo(eventName)

        // 3. 当有需要的时候，立即执行flush操作
        if (flush) {
            ApplicationLoader.mMixpanelAPI.OooO0oo()
        }

        // 4. 打印日志到logcat
        Log.d("mixpanel_report", "Event: $eventName")
    }
}
