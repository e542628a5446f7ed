/*
 * Runs at most one load at a time and reports its start and end to one listener. `load` asks the
 * subclass for a coroutine `Job` and reports the end in one of three ways: when the `Job`
 * completes, at once when no `Job` is returned, or with the error if `loadInner` throws. While a
 * load is running, `isLoading` makes any overlapping call return without effect.
 */
package com.lanmerex.mydisk.pager.component

import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExApp.netconfig.CatchException

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

import org.telegram.messenger.AndroidUtilities

abstract class BaseRepositoryV2<P: BaseRepositoryV2.Param> {

    val event = MutableLiveData(0)

    var loadingListener: LoadingListener? = null

    /**
     * True during the synchronous `loadInner` call, and until a returned `Job`'s completion
     * handler clears `currentJob` on the UI thread.
     */
    val isLoading: Boolean
        get() = loading || currentJob != null

    private var loading = false

    var isInited: Boolean = false
        private set(value) {
            field = value
        }
        get() = field

    private var currentJob: Job? = null

    abstract fun isEmpty(): Boolean

    open fun load(param: P) {
        if (isLoading) return
        loading = true
        notifyLoadingStart()
        runCatching {
            val newJob = loadInner(param)
            currentJob = newJob
            // The handler is registered after `currentJob` is set, so its reset to null always
            // comes after the assignment.
            newJob?.invokeOnCompletion { e ->
                AndroidUtilities.runOnUIThread {
                    currentJob = null
                    // cancellation is not reported as the end of a load
                    if (e !is CancellationException) {
                        notifyLoadingEnd(e)
                    }
                }
            }
            newJob
        }.onSuccess {
            // nothing to wait for, so the load ends right away
            if (it == null) {
                notifyLoadingEnd(null)
            }
        }.onFailure {
            // Only exceptions thrown synchronously by `loadInner` land here. Failures of the `Job`
            // itself reach `notifyLoadingEnd` through the completion handler.
            FirebaseCrashlytics.getInstance().recordException(CatchException("request[${this::class.java.name}]-${it}", it))
            notifyLoadingEnd(it)
        }
        loading = false
    }

    protected abstract fun loadInner(param: P): Job?

    protected open fun notifyLoadingStart() {
        loadingListener?.onStartLoading()
    }

    protected open fun notifyLoadingEnd(e: Throwable?) {
        isInited = true
        loadingListener?.onEndLoading(e)
    }

    abstract class Param(@Transient var append: Boolean)

    interface LoadingListener {

        fun onStartLoading()

        fun onEndLoading(e: Throwable?)

    }
}
