/*
 * Tracks the device's current transport (wifi, cellular, none or unknown), whether a VPN with
 * internet is present, and which kind of proxy is configured, and exposes them as volatile fields
 * any thread can read. Network callbacks and a coroutine refresh that queries ConnectivityManager
 * both publish through publishSnapshot. A generation counter under one lock lets publishSnapshot
 * drop a refresh result that a newer callback has overtaken. start must run first: it loads the
 * proxy list, sets the proxy type, registers for notifications and runs the first refresh. A small
 * array of 0/1 flags is kept alongside.
 */
package app.analytics4

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.ids.NetworkProbeManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.SharedConfig

@SuppressLint("MissingPermission")
internal class NetworkProxyMonitor: NotificationCenter.NotificationCenterDelegate {

   /**
    * Refresh coroutines run here, on the dispatcher supplied by NetworkProbeManager.
    */
   private val scope = CoroutineScope(Job() + NetworkProbeManager.instance.getStateAlias().getDispatcher())

    /**
     * Guards generation, activeNetwork, networkAvailable, refreshRunning and pendingRefresh, and
     * makes the check-then-write in publishSnapshot atomic.
     */
    private val lock = Any()

    /**
     * Always replaced whole by publishSnapshot, so a reader sees a matching type and vpn pair.
     */
    @Volatile
    var networkSnapshot: Snapshot = Snapshot("unknown", false)
        private set

    @Volatile
    var proxyType: String = "none"
        private set

    /**
     * Ten slots, each holding 0 or 1; written by updateState and read by isStateActive.
     */
    private val observedStates = AtomicIntegerArray(10)

    private var started = false

    /**
     * True while a refresh coroutine is in flight, so scheduleRefresh never launches a second one.
     */
    private var refreshRunning = false

    /**
     * Records a refresh request that arrived during a running refresh, so the running loop makes
     * one more pass.
     */
    private var pendingRefresh = false

    /**
     * Raised by every accepted network callback. For example, a refresh captures 4, onLost raises
     * it to 5 and publishes "none", and the refresh's later publish with 4 is discarded.
     */
    private var generation = 0L

    /**
     * Set by onAvailable; onCapabilitiesChanged and onLost ignore events for any other network.
     */
    private var activeNetwork: Network? = null

    /**
     * Nothing in this class sets it back to false, so after the first onAvailable, network-info
     * notifications no longer schedule refreshes.
     */
    private var networkAvailable = false

    fun start() {
        if (started) {
            return
        }
        started = true
        // The list must be loaded before updateProxyType reads SharedConfig.currentProxy.
        SharedConfig.loadProxyList()
        updateProxyType()
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.proxySettingsChanged)
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.didUpdateCurrentNetworkInfo)
        scheduleRefresh()
    }

    fun isStateActive(index: Int): Boolean {
        // An index outside 0..9 returns false instead of throwing.
        return index in 0 until observedStates.length() && observedStates.get(index) == 1
    }

    private fun isVpn(capabilities: NetworkCapabilities?): Boolean {
        return capabilities?.let {
            it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } ?: false
    }

    private fun describeTransport(capabilities: NetworkCapabilities?): String {
        if (capabilities == null) {
            return "unknown"
        }
        val hasWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        val hasCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Both transports or neither yields "unknown", as does any other transport alone.
        return when {
            hasWifi && !hasCellular -> "wifi"
            hasCellular && !hasWifi -> "cellular"
            else -> "unknown"
        }
    }

     fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        synchronized(lock) {
            if (activeNetwork != network) {
                return
            }
            // Bumping the generation invalidates any refresh in flight, and clearing the pending
            // flag drops a queued pass, because this callback carries fresher data.
            generation += 1
            pendingRefresh = false
            publishSnapshot(describeTransport(capabilities), isVpn(capabilities), generation)
        }
    }

     fun onAvailable(network: Network) {
        synchronized(lock) {
            networkAvailable = true
            activeNetwork = network
            // Nothing is published here; the snapshot changes on the next onCapabilitiesChanged
            // for this network.
            generation += 1
            pendingRefresh = false
        }
    }

     fun onLost(network: Network) {
        synchronized(lock) {
            if (activeNetwork != network) {
                return
            }
            activeNetwork = null
            generation += 1
            // The lock is reentrant, so publishSnapshot sees this same generation and the "none"
            // snapshot is written.
            val lostGeneration = generation
            pendingRefresh = false
            publishSnapshot("none", false, lostGeneration)
        }
    }

    private fun publishSnapshot(type: String, vpn: Boolean, expectedGeneration: Long) {
        synchronized(lock) {
            if (generation != expectedGeneration) {
                return
            }
            val current = networkSnapshot
            // Unchanged values keep the existing Snapshot instance.
            if (current.type == type && current.vpn == vpn) {
                return
            }
            networkSnapshot = Snapshot(type, vpn)
        }
    }

    private fun scheduleRefresh() {
        synchronized(lock) {
            if (refreshRunning) {
                pendingRefresh = true
                return
            }
            refreshRunning = true
        }
        scope.launch {
            while (isActive) {
                // Captured before querying, so a callback that arrives during the query makes this
                // pass's result stale.
                val expectedGeneration = synchronized(lock) { generation }
                try {
                    val connectivityManager = ApplicationLoader.applicationContext
                        ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    connectivityManager?.let { refreshActiveNetwork(it, expectedGeneration) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    FileLog.e(e)
                }
                // Loops again only if another refresh was requested during this pass.
                val shouldContinue = synchronized(lock) {
                    if (pendingRefresh) {
                        pendingRefresh = false
                        true
                    } else {
                        false
                    }
                }
                if (!shouldContinue) {
                    return@launch
                }
            }
        }.invokeOnCompletion {
            // A request that lands after the loop's last check but before this handler would
            // otherwise be lost, so it relaunches here.
            val pending = synchronized(lock) {
                refreshRunning = false
                val pendingNow = pendingRefresh
                pendingRefresh = false
                pendingNow
            }
            if (pending && scope.isActive) {
                scheduleRefresh()
            }
        }
    }

    private fun refreshActiveNetwork(
        connectivityManager: ConnectivityManager,
        expectedGeneration: Long
    ) {
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        publishSnapshot(
            type = if (network == null) "none" else describeTransport(capabilities),
            vpn = isVpn(capabilities),
            expectedGeneration = expectedGeneration
        )
    }

    fun updateState(index: Int, state: Int) {
        if (index in 0 until observedStates.length()) {
            // Only state 3 counts as active; any other value stores 0.
            val newState = if (state == 3) 1 else 0
            observedStates.set(index, newState)
        }
    }

    private fun updateProxyType() {
        val currentProxy = SharedConfig.currentProxy
        val type = when {
            // A disabled proxy, no current proxy or an empty address gives "none"; an address
            // without a secret gives "socks5"; an address with a secret gives "mtproxy".
            !SharedConfig.isProxyEnabled() || currentProxy == null -> "none"
            currentProxy.settings.address.isNullOrEmpty() -> "none"
            currentProxy.settings.secret.isNullOrEmpty() -> "socks5"
            else -> "mtproxy"
        }
        proxyType = type
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.proxySettingsChanged) {
            updateProxyType()
            return
        }
        // Network-info notifications trigger a refresh only until a network callback has reported
        // availability.
        val available = synchronized(lock) { networkAvailable }
        if (!available) {
            scheduleRefresh()
        }
    }

    data class Snapshot(
        val type: String,
        val vpn: Boolean
    )
}
