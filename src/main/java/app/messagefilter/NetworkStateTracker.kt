/*
 * Reports one account's connection state together with the device's current network info as a
 * "network_state_android" analytics event, plus a debug log line when logs are enabled. activate
 * registers two NotificationCenter observers: one for the account's connection state and one for
 * global network info. Each notification builds a fresh snapshot and reports it if it differs from
 * the last one sent or a report is already held back. reportThrottled sends at most one report per
 * five minutes of elapsedRealtime and keeps the newest held-back snapshot as pending. deactivate
 * sends that pending snapshot before removing the observers.
 */
package app.messagefilter

import android.os.SystemClock
import app.analytics.FirebaseEventLogger
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.BuildVars
import org.telegram.messenger.FileLog
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.SharedConfig
import org.telegram.tgnet.ConnectionsManager

/**
 * account selects both the ConnectionsManager and the per-account NotificationCenter instance used
 * below.
 */
class NetworkStateTracker(private val account: Int) {

    /**
     * As a data class, equality compares all ten fields, which is how reportIfChanged decides that
     * something changed.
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
        val networkState: String?
    )

    /**
     * True between activate and deactivate; reportIfChanged ignores notifications while it is
     * false.
     */
    private var active = false
    /**
     * Keeps observers from being added twice or removed when they were never added.
     */
    private var observing = false

    private val connectionObserver = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
        if (id == NotificationCenter.didUpdateConnectionState) {
            reportIfChanged("connection_state_changed")
        }
    }

    private val networkObserver = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
        if (id == NotificationCenter.didUpdateCurrentNetworkInfo) {
            reportIfChanged("current_network_info_changed")
        }
    }

    /**
     * The snapshot most recently sent by dispatchReport.
     */
    private var lastSnapshot: NetworkStateSnapshot? = null
    /**
     * The newest snapshot held back by the throttle; it is set and cleared together with
     * pendingReason.
     */
    private var pendingSnapshot: NetworkStateSnapshot? = null
    /**
     * elapsedRealtime in milliseconds of the last dispatch; 0 means no window is open, so the next
     * report goes out at once.
     */
    private var lastReportTime = 0L
    private var pendingReason: String? = null

    /**
     * Calling this while already active only reports again, and that report still goes through the
     * throttle.
     */
    fun activate() {
        if (active) {
            reportCurrent("onActive")
            return
        }
        // active is set before registering so callbacks arriving right away pass the gate in
        // reportIfChanged.
        active = true
        registerObservers()
        reportCurrent("onActive")
    }

    private fun reportCurrent(reason: String) {
        reportThrottled(createSnapshot(), reason)
    }

    /**
     * Pending data is flushed before unregistering so the last held-back state is still sent.
     */
    fun deactivate() {
        if (!active) return
        active = false
        flushPending()
        unregisterObservers()
    }

    /**
     * Reads live values on each call; when currentNetworkInfo is null, both device flags are false
     * and the type, subtype and state fields are null.
     */
    private fun createSnapshot(): NetworkStateSnapshot {
        val connectionsManager = ConnectionsManager.getInstance(account)
        val connectionState = connectionsManager.getConnectionState()
        val currentNetworkInfo = ApplicationLoader.currentNetworkInfo
        val connectionStateName = describeConnectionState(connectionState)

        return NetworkStateSnapshot(
            connectionState = connectionState,
            connectionStateName = connectionStateName,
            isNetworkOnline = ApplicationLoader.isNetworkOnlineRealtime(),
            appVpnEnabled = SharedConfig.isProxyEnabled(),
            deviceNetworkConnected = currentNetworkInfo?.isConnectedOrConnecting == true,
            deviceNetworkAvailable = currentNetworkInfo?.isAvailable == true,
            deviceNetworkType = currentNetworkInfo?.type?.let(::networkTypeName),
            networkType = currentNetworkInfo?.type,
            networkSubtype = currentNetworkInfo?.subtype,
            networkState = currentNetworkInfo?.state?.name
        )
    }

    /**
     * Codes not listed become "Unknown", while the raw number is still sent alongside it.
     */
    private fun describeConnectionState(state: Int): String {
        return when (state) {
            ConnectionsManager.ConnectionStateConnected -> "Connected"
            ConnectionsManager.ConnectionStateConnecting -> "Connecting"
            ConnectionsManager.ConnectionStateConnectingToProxy -> "ConnectingToProxy"
            ConnectionsManager.ConnectionStateWaitingForNetwork -> "WaitingForNetwork"
            ConnectionsManager.ConnectionStateUpdating -> "Updating"
            else -> "Unknown"
        }
    }

    /**
     * Gives "null" only when type, subtype and state are all null, as happens when no network info
     * was present.
     */
    private fun describeSnapshot(snapshot: NetworkStateSnapshot): String {
        return if (
            snapshot.networkType == null &&
            snapshot.networkSubtype == null &&
            snapshot.networkState == null
        ) {
            "null"
        } else {
            "{type=${snapshot.networkType}, subtype=${snapshot.networkSubtype}, state=${snapshot.networkState}}"
        }
    }

    /**
     * Both the throttled path and flushPending end here, so lastSnapshot and lastReportTime always
     * describe the latest sent report.
     */
    private fun dispatchReport(snapshot: NetworkStateSnapshot, reason: String, time: Long) {
        lastSnapshot = snapshot
        lastReportTime = time

        if (BuildVars.LOGS_ENABLED) {
            FileLog.d(
                "NetworkStateDomain account=$account active=$active reason=$reason " +
                    "appVpnEnabled=${snapshot.appVpnEnabled} " +
                    "deviceNetworkConnected=${snapshot.deviceNetworkConnected} " +
                    "deviceNetworkAvailable=${snapshot.deviceNetworkAvailable} " +
                    "deviceNetworkType=${snapshot.deviceNetworkType} " +
                    "connectionState=${snapshot.connectionState}(${snapshot.connectionStateName}) " +
                    "isNetworkOnline=${snapshot.isNetworkOnline} " +
                    "currentNetworkInfo=${describeSnapshot(snapshot)}"
            )
        }

        // Null fields are replaced with the string "null" or -1 so that every map value is
        // non-null.
        FirebaseEventLogger.logEventWithParams(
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
                "net_state" to (snapshot.networkState ?: "null")
            )
        )
    }

    /**
     * A held-back snapshot also lets an unchanged one through. For example, A is sent, B is held
     * at 60 s, then A returns at 120 s; A equals lastSnapshot but replaces B as pending.
     */
    private fun reportIfChanged(reason: String) {
        if (!active) return
        val snapshot = createSnapshot()
        if (snapshot != lastSnapshot || pendingSnapshot != null) {
            reportThrottled(snapshot, reason)
        }
    }

    // Reports at most once per five minutes; newer states in between are kept as pending.
    private fun reportThrottled(snapshot: NetworkStateSnapshot, reason: String) {
        // Example: with the last report at 1,000,000 ms, a call at 1,200,000 is held because
        // 200,000 < 300,000, while one at 1,300,000 is sent. A held report is sent only by a later
        // call or by deactivate, since no timer is involved.
        val now = SystemClock.elapsedRealtime()
        val last = lastReportTime
        if (last != 0L && now - last < 300000L) {
            pendingSnapshot = snapshot
            pendingReason = reason
            return
        }
        pendingSnapshot = null
        pendingReason = null
        dispatchReport(snapshot, reason, now)
    }

    private fun flushPending() {
        // Nothing is sent unless both the snapshot and its reason are pending.
        val pending = pendingSnapshot ?: return
        val reason = pendingReason ?: return
        pendingSnapshot = null
        pendingReason = null
        dispatchReport(pending, reason, SystemClock.elapsedRealtime())
        // Clearing the time means the report from the next activate is sent immediately rather
        // than throttled.
        lastReportTime = 0L
    }

    private fun registerObservers() {
        if (observing) return
        // Connection state comes from the account's instance, but network info comes from the
        // global one.
        NotificationCenter.getInstance(account).addObserver(connectionObserver, NotificationCenter.didUpdateConnectionState)
        NotificationCenter.getGlobalInstance().addObserver(networkObserver, NotificationCenter.didUpdateCurrentNetworkInfo)
        observing = true
    }

    private fun unregisterObservers() {
        if (!observing) return
        NotificationCenter.getInstance(account).removeObserver(connectionObserver, NotificationCenter.didUpdateConnectionState)
        NotificationCenter.getGlobalInstance().removeObserver(networkObserver, NotificationCenter.didUpdateCurrentNetworkInfo)
        observing = false
    }

    /**
     * Types not listed appear as "TYPE_" followed by the number.
     */
    private fun networkTypeName(type: Int): String {
        return when (type) {
            android.net.ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            android.net.ConnectivityManager.TYPE_WIFI -> "WIFI"
            android.net.ConnectivityManager.TYPE_BLUETOOTH -> "BLUETOOTH"
            android.net.ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
            android.net.ConnectivityManager.TYPE_VPN -> "VPN"
            android.net.ConnectivityManager.TYPE_WIMAX -> "WIMAX"
            else -> "TYPE_$type"
        }
    }

    companion object

}
