/*
 * The app backend connection's settings and health, as NetworkProbeManager uses them: the time
 * limit for the backend's domain, the delay of the last good probe, and the pooled connections,
 * which are dropped when the app goes to the background or the proxy settings change (they were
 * opened on the old route).
 */
package com.lanmerex.config

import com.lanmerex.TmExtApp.network.NexusHttpEngine

object ConfigHelper {

    /**
     * Time limit in milliseconds for requests to the backend's domain.
     */
    @JvmStatic
    @Volatile
    var domainTimeout: Long = 10_000L

    /**
     * The delay recorded by the last successful probe, -1 while there is none (or after the
     * route changed).
     */
    @JvmStatic
    @Volatile
    var lastDelay: Long = -1L
        private set

    @JvmStatic
    fun recordDelay(delay: Long) {
        lastDelay = delay
    }

    @JvmStatic
    fun onAppBackground() {
        NexusHttpEngine.client.connectionPool.evictAll()
    }

    @JvmStatic
    fun reloadProxy() {
        lastDelay = -1L
        NexusHttpEngine.client.connectionPool.evictAll()
    }
}
