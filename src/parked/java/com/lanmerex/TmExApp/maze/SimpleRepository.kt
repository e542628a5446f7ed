/*
 * Runs suspend tasks for repositories on a private supervisor scope and reports their lifecycle to
 * optional listeners on the main thread. launch and launchInContext both end in startLaunch, which
 * runs onStart on the start context, then the task, and posts onEnd or onError once the job
 * completes. Uncaught failures in the default IO context go to handleError. Cancelling with
 * CancelWithIgnoreCallback suppresses onEnd, which is how the silent cancel methods differ from
 * cancelJob. A separately created value is cached for getCachedValue.
 */
package com.lanmerex.TmExApp.maze

import com.lanmerex.widget.CompletionListener
import com.lanmerex.widget.StartEndListener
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
import kotlinx.coroutines.runBlocking
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import repository.BaseRepository

abstract class SimpleRepository: BaseRepository() {
    /**
     * SupervisorJob keeps one failed task from cancelling its siblings or the scope itself.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob())
    /**
     * Default context for launch: IO threads, with uncaught exceptions forwarded to handleError.
     */
    private val scopeContext: CoroutineContext = Dispatchers.IO + ExceptionHandler(CoroutineExceptionHandler, this)
    /**
     * create hot data or first data here
     */
    abstract fun createValue(): Any

    /* --------------------------------------------------------- */
    // cancel
    fun cancelJob(job: Job) = job.cancel()
    /**
     * Cancels with the marker exception, so notifyCallbacks skips onEnd for this job.
     */
    fun cancelJobSilently(job: Job) = job.cancel(CancelWithIgnoreCallback())
    /**
     * Cancels only the children and leaves the scope's job active, so later launches still run;
     * every child cancelled this way skips onEnd.
     */
    open fun cancelAll() = scope.coroutineContext.cancelChildren(CancelWithIgnoreCallback())


    /* --------------------------------------------------------- */
    /* launch */
    fun launch(startEnd: StartEndListener?, completion: CompletionListener?, call: suspend CoroutineScope.() -> Unit): Job {
        return launchInContext(scopeContext, startEnd, completion, call)
    }

    /**
     * custom thread
     *
     * @param context task thread
     * @param startEnd start and end notify
     * @param completion error notify
     * @param call task
     */
    fun launchInContext(
        context: CoroutineContext,
        startEnd: StartEndListener?,
        completion: CompletionListener?,
        call: suspend CoroutineScope.() -> Unit
    ): Job = startLaunch(context, Dispatchers.Main, startEnd, completion, call)

    /**
     * Only coroutines whose context carries ExceptionHandler reach here, which the default
     * scopeContext does; subclasses may override to add handling.
     */
    open fun handleError(throwable: Throwable) {
        FileLog.e(throwable)
    }

    // 异常捕获类
    class ExceptionHandler(key: CoroutineExceptionHandler.Key, private val repository: SimpleRepository):
        AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            repository.handleError(exception)
        }
    }

    /**
     * 初始化启动类 (final 的，无法被子类所改变)
     *
     * @param context 线程
     * @param contextOfStart 线程开始
     * @param startEnd 开始结束接口
     * @param call 任务回调
     * @param completion 完成回调
     */
    fun startLaunch(
        context: CoroutineContext,
        contextOfStart: CoroutineContext,
        startEnd: StartEndListener?,
        completion: CompletionListener?,
        call: suspend CoroutineScope.() -> Unit
    ): Job {
        // The task runs in context; with a caller-supplied context from launchInContext,
        // ExceptionHandler is present only if the caller adds it.
        val job = scope.launch(context) {
            // Suspends until onStart has run on contextOfStart, so onStart always
            // finishes before call begins.
            withContext(contextOfStart) {
                startEnd?.onStart()
            }
            call()
        }
        // With no listener, no completion hook is registered; otherwise the hook, which may fire
        // on any thread, is posted to the UI thread.
        if (startEnd != null || completion != null) {
            job.invokeOnCompletion { e ->
                AndroidUtilities.runOnUIThread { notifyCallbacks(e, completion, startEnd) }
            }
        }
        return job
    }

    private fun notifyCallbacks(e: Throwable?, completion: CompletionListener?, startEnd: StartEndListener?) {
        var ignored = false
        // Outcomes: a normal end gives onEnd; a plain cancel gives onEnd but no onError;
        // CancelWithIgnoreCallback gives neither; any other exception gives onError and then
        // onEnd.
        if (e != null) {
            if (e is CancellationException) { // job was cancelled
                ignored = e is CancelWithIgnoreCallback
            } else {
                completion?.onError(e)
            }
        }
        if (!ignored) {
            startEnd?.onEnd()
        }
    }


    private var cachedValue: Any? = null

    /**
     * value
     *
     * @return hot data or other
     */
    fun getCachedValue(): Any = cachedValue ?: createValue().also {
        cachedValue = it
    }

    /**
     * Marker cause checked by type in notifyCallbacks; it carries no message or data.
     */
    class CancelWithIgnoreCallback: CancellationException()
}
