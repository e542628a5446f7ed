/*
 * Collects the account's connection state, the app proxy setting and the device's current network
 * info into a snapshot, and logs it as an analytics event and, when logging is enabled, to the
 * debug log. activate registers two NotificationCenter observers, one per account for connection
 * state and one global for network info, and reports right away. Observer callbacks report only
 * when the snapshot differs from the last one sent or a held-back one is waiting. Every send
 * passes a five-minute throttle. The snapshot it holds back is sent only by deactivate, which then
 * removes the observers.
 */
package app.message.summary

import android.net.ConnectivityManager
import android.os.SystemClock
import app.analytics4.EventLogger
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.BuildVars
import org.telegram.messenger.FileLog
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.SharedConfig
import org.telegram.tgnet.ConnectionsManager

class NetworkStateDomain(private val account: Int) {
    /**
     * True between activate and deactivate; observer callbacks that arrive while it is false are
     * ignored.
     */
    private var active = false
    /**
     * Tracked apart from active so observers are never added or removed twice.
     */
    private var registered = false
    /**
     * Last snapshot actually sent; reportIfChanged compares against it by data-class equality.
     */
    private var lastSnapshot: NetworkStateSnapshot? = null
    /**
     * Newest snapshot held back by the throttle; only the latest is kept, and earlier ones are
     * overwritten.
     */
    private var pendingSnapshot: NetworkStateSnapshot? = null
    private var pendingReason: String? = null
    /**
     * Elapsed-realtime time of the last send; 0 means nothing has been sent since creation or
     * since a flush, and then the throttle is skipped.
     */
    private var pendingTimeMs = 0L

    /**
     * Fires on the account's connection state change; the other notification arguments are
     * ignored.
     */
    private val connectionStateObserver = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
        if (id == NotificationCenter.didUpdateConnectionState) {
            reportIfChanged("connection_state_changed")
        }
    }

    private val networkInfoObserver = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
        if (id == NotificationCenter.didUpdateCurrentNetworkInfo) {
            reportIfChanged("current_network_info_changed")
        }
    }

    /**
     * A repeat call while already active still reports, though the throttle may only hold it as
     * pending.
     */
    fun activate() {
        if (active) {
            reportState("onActive")
            return
        }
        active = true
        registerObservers()
        reportState("onActive")
    }

    /**
     * Flushing before unregistering sends any held-back snapshot; a second call returns early and
     * sends nothing.
     */
    fun deactivate() {
        if (!active) {
            return
        }
        active = false
        flushPending()
        unregisterObservers()
    }

    /**
     * Always builds a fresh snapshot, whether or not it changed, unlike the observer path.
     */
    fun reportState(reason: String) {
        throttledReport(buildSnapshot(), reason)
    }

    @Suppress("MaxLineLength")
    private fun buildSnapshot(): NetworkStateSnapshot {
        val connectionStateRaw = ConnectionsManager.getInstance(account).connectionState
        val networkInfo = ApplicationLoader.currentNetworkInfo
        val connectionState = connectionStateName(connectionStateRaw)
        val isNetworkOnline = ApplicationLoader.isNetworkOnlineRealtime()
        val appVpnEnabled = SharedConfig.isProxyEnabled()
        // With no current network info, both device flags are false and all type fields are null.
        val deviceNetworkConnected = networkInfo?.isConnectedOrConnecting == true
        val deviceNetworkAvailable = networkInfo?.isAvailable == true
        val deviceNetworkType = networkInfo?.let { networkTypeName(it.type) }
        return NetworkStateSnapshot(
            connectionState = connectionStateRaw,
            connectionStateName = connectionState,
            isNetworkOnline = isNetworkOnline,
            appVpnEnabled = appVpnEnabled,
            deviceNetworkConnected = deviceNetworkConnected,
            deviceNetworkAvailable = deviceNetworkAvailable,
            deviceNetworkType = deviceNetworkType,
            networkType = networkInfo?.type,
            networkSubtype = networkInfo?.subtype,
            networkState = networkInfo?.state?.name,
        )
    }

    private fun reportIfChanged(reason: String) {
        if (!active) {
            return
        }
        val snapshot = buildSnapshot()
        // A waiting pending snapshot lets an unchanged state through, so the held entry is
        // refreshed or, once the interval is over, replaced by a real send.
        if (snapshot != lastSnapshot || pendingSnapshot != null) {
            throttledReport(snapshot, reason)
        }
    }

    // Reports at most once per interval; a report inside the interval is kept as pending.
    private fun throttledReport(snapshot: NetworkStateSnapshot, reason: String) {
        val now = SystemClock.elapsedRealtime()
        // Example: after a send at 1,000,000 ms, a call at 1,200,000 ms is inside the 300,000 ms
        // window and is held, while one at 1,300,000 ms is sent. elapsedRealtime is monotonic, so
        // wall-clock changes do not affect the window.
        if (pendingTimeMs != 0L && now - pendingTimeMs < NETWORK_STATE_MIN_INTERVAL_MS) {
            pendingSnapshot = snapshot
            pendingReason = reason
            return
        }
        // A direct send drops any older pending snapshot, since the new one supersedes it.
        pendingSnapshot = null
        pendingReason = null
        sendReport(snapshot, reason, now)
    }

    /**
     * Returns without sending if either pending field is null; the two are always set and cleared
     * together.
     */
    private fun flushPending() {
        val snapshot = pendingSnapshot ?: return
        val reason = pendingReason ?: return
        pendingSnapshot = null
        pendingReason = null
        sendReport(snapshot, reason, SystemClock.elapsedRealtime())
        // Reset after sending so the next activate reports at once; when nothing was pending, the
        // previous send time stays and still throttles.
        pendingTimeMs = 0L
    }

    @Suppress("MaxLineLength")
    private fun sendReport(snapshot: NetworkStateSnapshot, reason: String, reportedAt: Long) {
        // Setting both here means direct and flushed sends alike update the change baseline and
        // restart the interval.
        lastSnapshot = snapshot
        pendingTimeMs = reportedAt
        if (BuildVars.LOGS_ENABLED) {
            FileLog.d(
                "NetworkStateDomain account=" + account
                    + " active=" + active
                    + " reason=" + reason
                    + " appVpnEnabled=" + snapshot.appVpnEnabled
                    + " deviceNetworkConnected=" + snapshot.deviceNetworkConnected
                    + " deviceNetworkAvailable=" + snapshot.deviceNetworkAvailable
                    + " deviceNetworkType=" + snapshot.deviceNetworkType
                    + " connectionState=" + snapshot.connectionState + "(" + snapshot.connectionStateName + ")"
                    + " isNetworkOnline=" + snapshot.isNetworkOnline
                    + " currentNetworkInfo=" + describeSnapshot(snapshot),
            )
        }
        // Null string fields are sent as "null" and missing integers as -1, so every key always
        // carries a value.
        EventLogger.logEventWithParams(
            "network_state_android",
            mapOf(
                "reason" to reason,
                "app_vpn_enabled" to snapshot.appVpnEnabled,
                "device_connected" to snapshot.deviceNetworkConnected,
                "device_available" to snapshot.deviceNetworkAvailable,
                "device_net_type" to (snapshot.deviceNetworkType ?: "null"),
                "conn_state" to snapshot.connectionState,
                "conn_state_name" to snapshot.connectionStateName,
                "is_network_online" to snapshot.isNetworkOnline,
                "net_type" to (snapshot.networkType ?: -1),
                "net_subtype" to (snapshot.networkSubtype ?: -1),
                "net_state" to (snapshot.networkState ?: "null"),
            ),
        )
    }

    private fun describeSnapshot(snapshot: NetworkStateSnapshot): String {
        // Prints null only when all three network fields are absent, which happens when no network
        // info was available.
        if (snapshot.networkType == null && snapshot.networkSubtype == null && snapshot.networkState == null) {
            return "null"
        }
        return "{type=" + snapshot.networkType +
            ", subtype=" + snapshot.networkSubtype +
            ", state=" + snapshot.networkState + "}"
    }

    /**
     * Unrecognised codes map to Unknown; the raw number is still logged beside the name.
     */
    private fun connectionStateName(connectionState: Int): String {
        return when (connectionState) {
            ConnectionsManager.ConnectionStateConnecting -> "Connecting"
            ConnectionsManager.ConnectionStateWaitingForNetwork -> "WaitingForNetwork"
            ConnectionsManager.ConnectionStateConnected -> "Connected"
            ConnectionsManager.ConnectionStateConnectingToProxy -> "ConnectingToProxy"
            ConnectionsManager.ConnectionStateUpdating -> "Updating"
            else -> "Unknown"
        }
    }

    /**
     * Types outside this list keep their number, so type 17 becomes TYPE_17.
     */
    private fun networkTypeName(networkType: Int): String {
        return when (networkType) {
            ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            ConnectivityManager.TYPE_WIFI -> "WIFI"
            ConnectivityManager.TYPE_WIMAX -> "WIMAX"
            ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
            ConnectivityManager.TYPE_VPN -> "VPN"
            ConnectivityManager.TYPE_BLUETOOTH -> "BLUETOOTH"
            else -> "TYPE_" + networkType
        }
    }

    /**
     * Connection state is observed on the account's instance, network info on the global one.
     */
    private fun registerObservers() {
        if (registered) {
            return
        }
        NotificationCenter.getInstance(account).addObserver(
            connectionStateObserver,
            NotificationCenter.didUpdateConnectionState,
        )
        NotificationCenter.getGlobalInstance().addObserver(
            networkInfoObserver,
            NotificationCenter.didUpdateCurrentNetworkInfo,
        )
        registered = true
    }

    private fun unregisterObservers() {
        if (!registered) {
            return
        }
        NotificationCenter.getInstance(account).removeObserver(
            connectionStateObserver,
            NotificationCenter.didUpdateConnectionState,
        )
        NotificationCenter.getGlobalInstance().removeObserver(
            networkInfoObserver,
            NotificationCenter.didUpdateCurrentNetworkInfo,
        )
        registered = false
    }

    /**
     * A data class, so equality covers every field; any single change, even in the raw connection
     * code alone, counts as a new state.
     */
    private data class NetworkStateSnapshot(
        val connectionState: Int,
        val connectionStateName: String,
        val isNetworkOnline: Boolean,
        val appVpnEnabled: Boolean,
        val deviceNetworkConnected: Boolean,
        val deviceNetworkAvailable: Boolean,
        val deviceNetworkType: String?,
        val networkType: Int?,
        val networkSubtype: Int?,
        val networkState: String?,
    )

    companion object {
        /**
         * 300,000 ms, which is five minutes.
         */
        private const val NETWORK_STATE_MIN_INTERVAL_MS = 300000L
    }
}
