/*
 * Base for repositories that run suspend calls in one shared supervisor scope on an IO worker
 * dispatcher and report progress and failures to optional listeners on the UI thread instead of
 * rethrowing. Subclasses supply the service through createService, which service() creates once
 * and caches. destroy cancels pending calls without firing their end callbacks.
 */
package com.lanmerex.contact.repository

import com.lanmerex.TmExtApp.api.repository.BaseRepository
import app.ui2.ErrorListener
import com.lanmerex.widget.ProcessListener
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.ui.Schedules

/**
 * 不对外发射异常了
 */
abstract class SimpleRepository<S> : BaseRepository() {

    /**
     * Used as the cancellation cause that marks a job whose end callback must be skipped; doCall
     * checks for it when the job completes.
     */
    class CancelWithIgnoreCallback : Throwable()

    private var service: S? = null

    /**
     * SupervisorJob lets one failed call end without cancelling the other calls launched in this
     * scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())

    /**
     * Default context for doCall: failures not caught inside a call launched with it go to
     * onErrorThrowable instead of the thread's uncaught handler.
     */
    private val context =
        Schedules.ioWorker.asCoroutineDispatcher() + object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                onErrorThrowable(exception)
            }
        }

    fun doCall(
        processListener: ProcessListener?,
        errorListener: ErrorListener?,
        call: suspend CoroutineScope.() -> Unit,
    ): Job {
        return doCall(context, processListener, errorListener, call)
    }

    /**
     * onStart runs on the caller's thread before launch. When the caller passes its own context,
     * the handler above is not added, so that context must carry any failure handling it needs.
     */
    fun doCall(
        context: CoroutineContext,
        processListener: ProcessListener?,
        errorListener: ErrorListener?,
        call: suspend CoroutineScope.() -> Unit,
    ): Job {
        processListener?.onStart()
        val job = coroutineScope.launch(context) {
            call()
        }

        // Completion is watched only when a listener exists, and the result is posted to the UI
        // thread. A failure calls onError and then onEnd, a plain cancel calls only onEnd, and
        // cancelNoCallback calls neither.
        if (processListener != null || errorListener != null) {
            job.invokeOnCompletion { throwable ->
                AndroidUtilities.runOnUIThread {
                    var ignoreEnd = false
                    if (throwable != null) {
                        if (throwable is CancellationException) {
                            if (throwable.cause is CancelWithIgnoreCallback) {
                                ignoreEnd = true
                            }
                        } else {
                            errorListener?.onError(throwable)
                        }
                    }
                    if (!ignoreEnd) {
                        processListener?.onEnd()
                    }
                }
            }
        }
        return job
    }

    /**
     * job.cancel wraps this cause in a CancellationException, and the completion check in doCall
     * reads it back to skip onEnd.
     */
    fun cancelNoCallback(job: Job) {
        job.cancel("ignore call back", CancelWithIgnoreCallback())
    }

    /**
     * Receives failures caught by the default context's handler; subclasses may override it, and
     * this version only logs them.
     */
    open fun onErrorThrowable(throwable: Throwable) {
        FileLog.e(throwable)
    }

    abstract fun createService(): S

    /**
     * Only the children are cancelled and the scope's own job stays active, so doCall still works
     * after destroy.
     */
    fun destroy() {
        coroutineScope.coroutineContext[Job]?.children?.forEach { cancelNoCallback(it) }
    }

    /**
     * Creates the service on first use and returns the same instance afterwards.
     */
    fun service(): S {
        return service ?: createService().also {
            service = it
        }
    }
}
