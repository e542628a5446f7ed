/*
 * Runs one paged request at a time and reports its state to a single PagerListener. load skips
 * while loading, announces loading, then asks fetch for a Job. When one comes back, its
 * completion is posted to the UI thread. Completion with a CancellationException stays silent; any
 * other cause, including null, goes to notifyError, which also sets failed.
 */
package com.lanmerex.mydisk.pager.component

import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.bot.auth.NexusWrapException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import org.telegram.messenger.AndroidUtilities

abstract class PagerLoader
{
	/** 状态监听器 */
	var listener: PagerListener? = null

	/** 正在请求 */
	private var requesting: Boolean = false

	/** 异步任务 */
	private var job: Job? = null

	/** 已收到加载结束通知 */
	private var failed: Boolean = false

	val liveData: MutableLiveData<Int> = MutableLiveData(0)

	/** 是否正在加载 */
	fun isLoading(): Boolean = (requesting or (job != null))

	fun hasFailed(): Boolean = failed

	abstract fun isEmpty(): Boolean

	/** 请求数据 */
	abstract fun fetch(request: PagerRequest): Job?

	/** 请求数据 */
	fun load(request: PagerRequest)
	{
		// Calls made while a load is in progress are dropped without notifying the listener.
		if (isLoading()) return

		requesting = true
		notifyLoading()

		// 请求本身抛出异常时上报，并按空结果结束加载
		val result = try
		{
			fetch(request)?.apply {
				job = this
				invokeOnCompletion(::postCompletion)
			}
		}
		catch (e: Throwable)
		{
			FirebaseCrashlytics.getInstance().recordException(NexusWrapException("request[${this.javaClass.name}]-$e", e))
			null
		}

		// A null from fetch ends the load at once with onError(null).
		if (result == null)
		{
			notifyError(null)
		}

		// Cleared whether fetch returned a value, returned null or threw, so the next load call
		// can proceed.
		requesting = false
	}

	/** 进入加载中状态 */
	open fun notifyLoading()
	{
		listener?.onLoading()
	}

	/** 通知加载结束，失败时 [e] 为原因 */
	open fun notifyError(e: Throwable?)
	{
		failed = true
		listener?.onError(e)
	}

	/** 处理任务结束 */
	private fun handleCompletion(e: Throwable?)
	{
		job = null

		if (e !is CancellationException)
		{
			notifyError(e)
		}
	}

	private fun postCompletion(e: Throwable?)
	{
		// handleCompletion and the listener callbacks it triggers always run on the UI thread,
		// whichever thread calls this.
		AndroidUtilities.runOnUIThread {
			handleCompletion(e)
		}
	}

	/**
	 * [PagerLoader] 状态监听器
	 */
	interface PagerListener
	{
		/** 加载中 */
		fun onLoading()

		/** 加载结束，失败时带异常 */
		fun onError(e: Throwable?)
	}

	/**
	 * [PagerLoader] 请求基类
	 */
	abstract class PagerRequest(
		/** 追加加载 */
		@Transient var append: Boolean
	)

	companion object
}
