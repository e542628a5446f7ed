/*
 * The device's network state for the video feed: none, Wi-Fi or mobile, read from the
 * ConnectivityManager, and listeners told of every change (they ride on NetworkMonitor's
 * connectivity broadcasts). FeedVideoManager imports it as NetworkStateMonitor.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import com.lanmerex.TmExtApp.network.reveiver.NetworkMonitor
import org.telegram.messenger.ApplicationLoader
import java.util.concurrent.ConcurrentHashMap

object NetworkStateManager {
    const val STATE_NONE = 0
    const val STATE_WIFI = 1
    const val STATE_MOBILE = 2

    fun interface NetworkStateListener {
        fun onNetWorkStateChanged(newState: Int)
    }

    private val bridges = ConcurrentHashMap<NetworkStateListener, NetworkMonitor.OnNetWorkStateChangedListener>()

    /** STATE_NONE, STATE_WIFI or STATE_MOBILE for the active connected network. */
    @JvmStatic
    fun currentState(): Int {
        val cm = ApplicationLoader.applicationContext
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return STATE_NONE
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return STATE_NONE
        }
        return if (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_ETHERNET) STATE_WIFI else STATE_MOBILE
    }

    @JvmStatic
    fun isNetworkAvailable(): Boolean = currentState() != STATE_NONE

    @JvmStatic
    fun isWifi(): Boolean = currentState() == STATE_WIFI

    @JvmStatic
    fun isMobile(): Boolean = currentState() == STATE_MOBILE

    /** Adding the same listener twice keeps one registration. */
    @JvmStatic
    fun addListener(listener: NetworkStateListener) {
        val bridge = NetworkMonitor.OnNetWorkStateChangedListener { listener.onNetWorkStateChanged(currentState()) }
        if (bridges.putIfAbsent(listener, bridge) == null) {
            NetworkMonitor.register(ApplicationLoader.applicationContext)
            NetworkMonitor.listeners.add(bridge)
        }
    }

    @JvmStatic
    fun removeListener(listener: NetworkStateListener) {
        bridges.remove(listener)?.let { NetworkMonitor.listeners.remove(it) }
    }
}
