/*
 * Sends named analytics events with their parameter maps to one optional listener. The performance
 * helpers build a "performance_time" map holding duration, a PerfType value and the scene, then
 * pass it to track. While listener is null, every event is silently dropped.
 */
package app.analytics2

import android.os.Bundle

object EventTracker {

    var listener: EventTracker2? = null

    fun track(eventName: String, params: Map<String, Any>) {
        val bundle = Bundle()
        params.keys.forEach {
            bundle.putString(it, params[it].toString())
        }
        listener?.track(eventName, params)
    }

    /**
     * 页面inflate耗时
     */
    fun trackViewInflate(duration: Long, scene: String) {
        val params = mapOf(
            "duration" to duration,
            "type" to PerfType.VIEW_INFLATE.value(),
            "scene" to scene
        )
        track("performance_time", params)
    }

    /**
     * 页面初始化耗时
     */
    fun trackInit(duration: Long, scene: String) {
        val params = mapOf(
            "duration" to duration,
            "type" to PerfType.Init.value(),
            "scene" to scene
        )
        track("performance_time", params)
    }

    fun trackNetworkTime(params: Map<String, Any>) {
        track("network_time", params)
    }


    /** The tracker, as callers reach it: EventTracker.instance. */
    @JvmStatic
    val instance: EventTracker
        get() = this
}
