/*
 * Watches the network for one context (the video feed's activity): while started, each change of
 * the connection (Wi-Fi, mobile, none; NetworkStateManager's states) reaches the listener, which
 * re-checks what it shows for it. Bound to the context it was made with; start and stop may be
 * called repeatedly.
 */
package watcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import network.NetworkStateManager

class ContextWatcher(private val context: Context) {

    fun interface Listener {
        fun onStateChanged(type: Int)
    }

    private var listener: Listener? = null
    private var registered = false
    private var lastState = -1

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = NetworkStateManager.currentState()
            if (state != lastState) {
                lastState = state
                listener?.onStateChanged(state)
            }
        }
    }

    fun getBoundContext(): Context = context

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    @Suppress("DEPRECATION")
    fun start() {
        if (registered) {
            return
        }
        registered = true
        lastState = NetworkStateManager.currentState()
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun stop() {
        if (!registered) {
            return
        }
        registered = false
        context.unregisterReceiver(receiver)
    }
}
