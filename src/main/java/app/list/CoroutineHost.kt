/*
 * Runs suspend blocks on a shared scope using the Default dispatcher and reports their lifecycle
 * to optional listeners. launch runs onStart in a context taken from the network probe manager's
 * current state, then runs the block. When listeners are given, a completion hook posts the
 * outcome to the UI thread. Failures that no one catches go to onUnhandledError.
 */
package app.list

import app.ids.NetworkProbeManager
import app.repository.BaseRepository
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.maze.CancelWithIgnoreCallback
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog

abstract class CoroutineHost : BaseRepository() {
    private var value: Any? = null

    private val scope = CoroutineScope(SupervisorJob())
    /**
     * Every launch uses this context, so work runs on the Default pool and failures that no one
     * catches reach onUnhandledError through ExceptionHandler.
     */
    private val context: CoroutineContext = Dispatchers.Default + ExceptionHandler()

    fun cancelJob(job: Job) {
        // Cancelling with this exception type makes the completion hook skip both onError and
        // onEnd.
        job.cancel(CancelWithIgnoreCallback())
    }

    open fun cancelAll() {
        scope.coroutineContext[Job]?.cancelChildren(CancelWithIgnoreCallback())
    }

    fun launch(
        onStart: LifecycleListener?,
        onError: ErrorListener?,
        call: suspend CoroutineScope.() -> Unit
    ): Job {
        return launchInContext(context, onStart, onError, call)
    }

    private fun launchOn(
        context: CoroutineContext,
        contextOfStart: CoroutineContext,
        onStart: LifecycleListener?,
        onError: ErrorListener?,
        call: suspend CoroutineScope.() -> Unit
    ): Job {
        // onStart runs in contextOfStart and finishes before the call itself starts in context.
        val job = scope.launch(context) {
            withContext(contextOfStart) {
                onStart?.onStart()
            }

            call()
        }

        // Without listeners no completion hook is registered, so outcomes show only through the
        // returned job and the exception handler.
        if (onStart == null && onError == null) {
            return job
        }

        job.invokeOnCompletion {
            handleCompletion(onError, onStart, it)
        }

        return job
    }

    private fun launchInContext(
        context: CoroutineContext,
        onStart: LifecycleListener?,
        onError: ErrorListener?,
        call: suspend CoroutineScope.() -> Unit
    ): Job {
        val contextOfStart = NetworkProbeManager
            .instance
            .getStateAlias()
            .startContext()

        return launchOn(context, contextOfStart, onStart, onError, call)
    }

    protected open fun onUnhandledError(throwable: Throwable) {
        FileLog.e(throwable)
    }

    protected abstract fun createValue(): Any?

    fun getValue2(): Any? {
        // Caches the first non-null result of createValue; while it returns null, every call
        // invokes it again.
        var oldValue = value
        if (oldValue == null) {
            oldValue = createValue()
            value = oldValue
        }

        return oldValue
    }

    private inner class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            onUnhandledError(exception)
        }

    }

    companion object {
        private fun handleCompletion(
            errorListener: ErrorListener?,
            listener: LifecycleListener?,
            e: Throwable?
        ) {
            // Completion handlers may run on whichever thread finished the job, so the listeners
            // are posted to the UI thread.
            AndroidUtilities.runOnUIThread {
                notifyCompletion(e, errorListener, listener)
            }
        }

        private fun notifyCompletion(
            e: Throwable?,
            errorListener: ErrorListener?,
            listener: LifecycleListener?
        ) {
            var ignored = false
            // A null value (normal end) gives onEnd only. Another exception gives onError then
            // onEnd. A plain cancellation gives onEnd. CancelWithIgnoreCallback gives neither.
            when (e) {
                null -> {}
                is CancellationException -> {
                    ignored = e is CancelWithIgnoreCallback
                }

                else -> {
                    errorListener?.onError(e)
                }
            }

            if (ignored) {
                return
            }

            listener?.onEnd()
        }
    }

    /** launch without an error listener: host hears start and end; failures go to onUnhandledError. */
    fun launch(host: LifecycleListener? = null, call: suspend CoroutineScope.() -> Unit): Job {
        return launch(host, null, call)
    }
    /** The value createValue made (cached by getValue2), typed for the caller. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(): T? = getValue2() as T?

    /** The backend service of the given interface, for createValue. */
    fun <T> createService(serviceClass: Class<T>): T = getService(serviceClass)
}
