/*
 * Gives a Telegram BaseFragment its own Lifecycle, driven from the fragment callbacks: creation
 * sends ON_CREATE, resume sends ON_RESUME, pause sends ON_STOP, and destruction sends ON_DESTROY
 * and then cancels scope. Every state change is forwarded to the entries in observers. A
 * per-instance key stays registered in ServerBus from construction until destroy.
 */
package com.lanmerex.TmExApp.maze.life

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.common.AppUtils
import app.list.UniqueIds
import com.lanmerex.TmExApp.adapter.NodeList
import com.lanmerex.life.ServerBus
import java.util.concurrent.CancellationException
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.telegram.ui.ActionBar.BaseFragment

open class LifeCompatFragment : BaseFragment, LifecycleOwner {
    constructor() : super()
    constructor(extras: Bundle?) : super(extras)

    /**
     * observeFlow ties its results to this; onFragmentDestroy passes it a CancellationException.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val observers = NodeList<LifecycleRegistry>()
    /**
     * Allocated once per instance and used both to register and to remove this fragment's
     * ServerBus entry.
     */
    private val serverKey = UniqueIds.allocator.counter.toString()

    init {
        ServerBus.getInstance().putStrong(serverKey, object {})

        // Pushes every state change of this fragment down to the registered child lifecycles
        lifecycleRegistry.addObserver(LifecycleEventObserver { _: LifecycleOwner, _ ->
            observers.forEach { it.currentState = lifecycleRegistry.currentState }
        });
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onFragmentCreate(): Boolean {
        if (super.onFragmentCreate()) {
            // Runs only when super accepts creation, and the DESTROYED check keeps a finished
            // lifecycle from moving forward again.
            if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

            }
            return true
        }
        return false
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        ServerBus.getInstance().remove2(serverKey)

        // Skips ON_DESTROY if the state never left INITIALIZED, as when super.onFragmentCreate()
        // returned false, or if it is already DESTROYED.
        if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED && lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }

        // An IllegalStateException from the cancel goes to AppUtils.checkThrowable instead of
        // escaping the destroy callback.
        try {
            scope.cancel(CancellationException())
        } catch (e: IllegalStateException) {
            AppUtils.checkThrowable(e)
        }
    }

    public override fun onPause() {
        super.onPause()
        if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
            // This sends ON_STOP, not ON_PAUSE, so the state drops to CREATED while paused and
            // ON_RESUME raises it back to RESUMED.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }

    public override fun onResume() {
        super.onResume()
        if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
    }

    fun <T> observeFlow(flow: Flow<T>, action: suspend (T) -> Unit): Job {
        return flow.onEach(action).launchIn(scope)
    }
}
