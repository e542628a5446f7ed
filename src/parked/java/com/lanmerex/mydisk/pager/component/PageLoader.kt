/*
 * Runs at most one request at a time: load returns early while a previous call or its job is
 * active, notifies the listener, then takes a coroutine Job from the subclass's startRequest. The
 * job is held until its completion handler clears it on the UI thread.
 */
package com.lanmerex.mydisk.pager.component

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import exception.ConvertException
import kotlinx.coroutines.Job
import org.telegram.messenger.AndroidUtilities
import java.util.concurrent.CancellationException

/**
 *加载管理器
 *
 * 用作数据加载完成封装和控制
 * */
@SuppressLint("NullSafeMutableLiveData")
abstract class PageLoader {
	private var loading = false
	private var job: Job? = null
	private var failed = false
	val loadingState = MutableLiveData(0)
	/**
	 * True during the synchronous part of load, and until the UI-thread completion handler clears
	 * job.
	 */
	val isLoading: Boolean get() = loading || job != null
	val isFailed get() = failed
	private var listener: LoadListener? = null
	open fun load(request: LoadRequest?) {
		if (isLoading) {
			return
		}
		loading = true
		notifyLoadStart()
		// Stays true when startRequest throws, so that error is only recorded to Crashlytics; a
		// null return makes it false and reports a failure.
		var jsRequestJob = true
		try {
			val requestJob = startRequest(request)?.also {
				job = it
				it.invokeOnCompletion { throwable ->
					// Completion is handled on the UI thread
					AndroidUtilities.runOnUIThread {
						job = null
						// Cancellation is not reported; any other completion, including a null
						// throwable, reaches notifyLoadFailed.
						if (throwable !is CancellationException) {
							notifyLoadFailed(throwable)
						}
					}
				}
			}
			jsRequestJob = requestJob != null
		} catch (e: Throwable) {
			FirebaseCrashlytics.getInstance().recordException(ConvertException(
			"request[${this::class.java.name}]-$e", e))
		}
		if (!jsRequestJob) {
			notifyLoadFailed(null)
		}
		loading = false
	}

	protected open fun notifyLoadStart() {
		listener?.onLoadStart()
	}

	protected open fun notifyLoadFailed(error: Throwable?) {
		failed = true
		listener?.onLoadFailed(error)
	}

	/**
	 * 构建请求任务
	 * */
	protected abstract fun startRequest(reloadRequest: LoadRequest?): Job?

	fun setListener(listener: LoadListener?) {
		this.listener = listener
	}


	interface LoadListener {

		fun onLoadStart()

		fun onLoadFailed(throwable: Throwable?)
	}

	abstract class LoadRequest(
		@Transient
		var append: Boolean,
	)

	abstract fun isReloading(): Boolean


	private companion object DEFAULT
}
