/*
 * Tracks whether the translation backend can be reached by watching the device's default network
 * and posting an empty JSON body to /common/network_probe. Any HTTP response counts as reachable,
 * and any transport failure counts as unreachable. Each network change goes through
 * setNetworkState, which bumps generation, clears the result, cancels the in-flight call and
 * starts a new probe. onProbeFinished keeps a completion only if generation and probeVersion still
 * match. All mutable fields are guarded by lock, and listeners are coalesced into one UI-thread
 * pass per burst of changes.
 */
package com.lanmerex.language.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.SystemClock

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lanmerex.TmExApp.api.bot.data.CyvoRoLocalInfo
import com.lanmerex.tlog.TLog

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import app.httpclient.ApiClient

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig

/**
 * 管理对翻译代理后端的网络可达性探测（POST /common/network_probe）。
 * 收到任何服务器响应即视为可达，请求失败则视为不可达。
 */
object NetworkReachabilityProbe {
    /**
     * Captures the generation at creation so finishAttempt can drop an outcome that arrives after
     * a network change; the fields are volatile so values written on one thread are visible on
     * others.
     */
    class ProbeAttempt(
        val generation: Long,
        val accountIndex: Int,
        val userId: Long
    ) {
        @Volatile
        var completed = false

        @Volatile
        var result: Boolean? = null

        @Volatile
        var reachable = false

        @Volatile
        var statusCode: Int? = null

        @Volatile
        var authInfo: CyvoRoLocalInfo? = null
    }

    /**
     * Guards every var below; listeners and notifyScheduled are thread-safe on their own.
     */
    private val lock = Any()
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    /**
     * True from the moment a UI-thread notify is posted until it starts running, so several state
     * changes in a row produce a single notify.
     */
    private val notifyScheduled = AtomicBoolean(false)
    /**
     * The client is built on the first probe, not at object init.
     */
    private val httpClientLazy = lazy { createHttpClient() }
    private val httpClient by httpClientLazy
    private var receiverRegistered = false

    /**
     * Whether a network is present, with null before the first check; startProbe only runs while
     * this is true.
     */
    private var reachable: Boolean? = null
    /**
     * Null means connected but not yet probed; false means either no network or a failed probe.
     */
    private var lastResult: Boolean? = null
    private var activeNetwork: Any? = null
    private var generation = 0L
    /**
     * Reset to 0 for each generation and bumped by attempts and accepted probe results, so a probe
     * started before any of these sees a mismatch and is discarded.
     */
    private var probeVersion = 0L

    /**
     * Increases on every change to lastResult, letting callers detect whether anything happened
     * since a saved value.
     */
    private var stateVersion = 0L

    private var activeCall: Call? = null
    private var lastProbeTime: Long? = null

    /**
     * The 5 s call timeout covers the whole request; no retries, redirects or cache means every
     * probe hits the network once, and a 3xx still counts as a response.
     */
    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .callTimeout(5, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .followRedirects(false)
            .followSslRedirects(false)
            .cache(null)
            .build()
    }

    /**
     * Cancelling and nulling activeCall makes the cancelled probe's callback fail the identity
     * check in onProbeFinished, so it never overwrites the attempt's outcome.
     */
    fun beginAttempt(accountIndex: Int): ProbeAttempt {
        synchronized(lock) {
            probeVersion++
            activeCall?.cancel()
            activeCall = null
            return ProbeAttempt(generation, accountIndex, UserConfig.getInstance(accountIndex).clientUserId)
        }
    }

    fun addListener(callback: () -> Unit) {
        listeners.addIfAbsent(callback)
    }

    fun retryAfterFailure() {
        startProbe(true)
    }

    /**
     * The flag is set under lock before registering so concurrent callers register only once; it
     * is reset on failure so a later call can try again.
     */
    fun startMonitoring(context: Context) {
        synchronized(lock) {
            if (receiverRegistered) return
            receiverRegistered = true
        }
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager
            if (manager == null) {
                synchronized(lock) { receiverRegistered = false }
                return
            }
            // Seeds the state before any callback arrives.
            checkActiveNetwork(manager)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.registerDefaultNetworkCallback(NetworkChangeCallback())
            } else {
                @Suppress("DEPRECATION")
                context.applicationContext.registerReceiver(
                    ConnectivityChangeReceiver(manager),
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                )
            }
        } catch (e: Exception) {
            synchronized(lock) { receiverRegistered = false }
            FileLog.e(e)
        }
    }

    private fun checkActiveNetwork(manager: ConnectivityManager) {
        val info = manager.activeNetworkInfo
        val connected = info?.isConnected == true
        // The Network object is stored as an identity so onLost can tell whether the lost network
        // is the current one; before API 23 the network type stands in for it.
        val network = if (!connected) null
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) manager.activeNetwork
            else info?.type
        setNetworkState(network, connected)
    }

    private fun setNetworkState(network: Any?, hasNetwork: Boolean) {
        synchronized(lock) {
            // A repeated event with the same network and state is ignored, so duplicate broadcasts
            // do not restart probing.
            if (activeNetwork == network && reachable == hasNetwork) {
                return
            }
            generation++
            probeVersion = 0L
            activeNetwork = network
            reachable = hasNetwork
            lastResult = if (hasNetwork) null else false
            stateVersion++
            activeCall?.cancel()
            activeCall = null
            // Clearing the timestamp lets a new network probe at once, bypassing the 30 s
            // throttle.
            lastProbeTime = null
        }
        scheduleNotify()
        if (hasNetwork) {
            startProbe(false)
        }
    }

    fun currentStateVersion(): Long = synchronized(lock) {
        stateVersion
    }

    /**
     * Example: a caller saves version 4, then a probe succeeds, making stateVersion 5 and
     * lastResult true; this returns true. A later failure returns false.
     */
    fun isReachableSince(version: Long): Boolean = synchronized(lock) {
        lastResult == true && stateVersion > version
    }

    /**
     * The result is stored on the attempt even if stale; the shared state is only updated for the
     * current generation.
     */
    fun finishAttempt(attempt: ProbeAttempt, success: Boolean) {
        attempt.result = success
        synchronized(lock) {
            if (attempt.generation != generation) return
            probeVersion++
            lastResult = success
            stateVersion++
        }
        scheduleNotify()
    }

    /**
     * Still subject to the 30 s throttle and the single-active-call rule.
     */
    fun probeIfStale() {
        startProbe(false)
    }

    fun currentResult(): Boolean? = synchronized(lock) {
        lastResult
    }

    // onlyIfFailed 为 true 时，仅在上次探测结果为不可达时才重新探测
    private fun startProbe(onlyIfFailed: Boolean) {
        var started: Call? = null
        var startGeneration = 0L
        var startVersion = 0L
        try {
            started = synchronized(lock) {
                if (reachable != true || activeCall != null) return

                if (onlyIfFailed && lastResult != false) return

                val now = SystemClock.elapsedRealtime()
                // Example: a probe started at 10,000 ms blocks calls at 35,000 ms (25,000 <
                // 30,000), while a call at 40,001 ms proceeds.
                if (lastProbeTime != null && now - lastProbeTime!! < 30_000L) return

                val baseUrl = ApiClient.getDefaultBaseUrl().trimEnd('/')
                val builder = Request.Builder().url("$baseUrl/common/network_probe")
                builder.header("Cache-Control", "no-cache, no-store")
                builder.post("{}".toRequestBody("application/json".toMediaType()))
                val call = httpClient.newCall(builder.build())
                // Captured under the same lock that sets activeCall, so the callback compares
                // against the state in effect when this call began.
                startGeneration = generation
                startVersion = probeVersion
                activeCall = call
                lastProbeTime = now
                call
            }

            FirebasePerfOkHttpClient.enqueue(started, ProbeCallback(startGeneration, startVersion))
        } catch (e: Exception) {
            // Clears activeCall only if it is still this call, so a probe started concurrently is
            // left alone.
            synchronized(lock) {
                if (activeCall == started) {
                    activeCall?.cancel()
                    activeCall = null
                }
            }
            FileLog.e(e)
        }
    }

    private fun onProbeFinished(
        call: Call,
        callGeneration: Long,
        callVersion: Long,
        result: Boolean
    ) {
        var changed = false
        synchronized(lock) {
            // Only the registered call may finish; a replaced call returns without touching state.
            if (activeCall !== call) return
            activeCall = null
            // activeCall is already cleared at this point, so a stale or cancelled call still
            // frees the slot for the next probe.
            if (call.isCanceled() || generation != callGeneration || probeVersion != callVersion) return
            lastResult = result
            probeVersion++
            stateVersion++
            changed = true
        }
        if (changed) scheduleNotify()
        if (changed && !result) {
            try {
                TLog.w("TranslationProbe", "stage=completed reachable=false generation=$callGeneration")
            } catch (e: Exception) {
            }
        }
    }

    private fun scheduleNotify() {
        // Skipped when there are no listeners; compareAndSet lets only one post be pending.
        if (listeners.isEmpty() || !notifyScheduled.compareAndSet(false, true)) return
        AndroidUtilities.runOnUIThread { notifyListeners() }
    }

    private fun notifyListeners() {
        // Reset before the loop so changes made during callbacks schedule another pass.
        notifyScheduled.set(false)
        for (listener in listeners) {
            try {
                listener()
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }
    }

    private class ProbeCallback(
        private val generation: Long,
        private val probeVersion: Long
    ) : Callback {
        /**
         * Closing releases the connection; the status code is ignored because any reply means the
         * server was reached.
         */
        override fun onResponse(call: Call, response: Response) {
            response.close()
            onProbeFinished(call, generation, probeVersion, true)
        }

        override fun onFailure(call: Call, e: IOException) {
            onProbeFinished(call, generation, probeVersion, false)
        }
    }

    private class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            setNetworkState(network, true)
        }

        override fun onLost(network: Network) {
            // Acts only when the lost network is the current one, so losing an old network after a
            // switch does not wipe the new state; the nested lock is reentrant.
            synchronized(lock) {
                if (activeNetwork == network) {
                    setNetworkState(null, false)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private class ConnectivityChangeReceiver(
        private val manager: ConnectivityManager
    ) : BroadcastReceiver() {
        /**
         * Each broadcast re-reads the active network, and setNetworkState ignores unchanged
         * states.
         */
        override fun onReceive(context: Context, intent: Intent) {
            checkActiveNetwork(manager)
        }
    }
}
