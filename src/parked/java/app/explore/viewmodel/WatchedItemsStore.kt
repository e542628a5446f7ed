/*
 * Loads video messages in a background coroutine and publishes them to a list that attached
 * adapters observe. Only one load runs at a time, and ForwardingListener clears loadJob when the
 * load ends so that later loads are accepted. A preference decides whether to query at all. On a
 * first load the results replace the items, with the subscribed video moved to the front; on a
 * refresh they are appended.
 */
package app.explore.viewmodel

import app.cache.settings.VideoFeedRepository
import app.explore.callback.ServiceLocator
import app.flow.FlowManager
import app.list.CoroutineHost
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.telegram.messenger.MessageObject
import lanmerex.prefs.LanmerexPrefs

class WatchedItemsStore(
    private val externalScope: CoroutineScope
) : CoroutineHost()
{
	private val items: NotifyingList<Any> = NotifyingList()
	
	private val helper: ServiceLocator by lazy { ServiceLocator() }
	private val lazyRepository by lazy { VideoFeedRepository(externalScope) }
	private var loadJob: Job? = null
	
	// true when start-up loading is disabled and no query was made
	var startUpHidden = false
		private set
	
	private var lastDate: Int? = null
	
	var resultEmpty: Boolean = false
		private set
	
	/**
	 * Clears loadJob before passing onEnd to the caller's listener; otherwise hasJob would stay
	 * true and every later load would return early.
	 */
	private class ForwardingListener(
		private val session: LifecycleListener?,
		private val store: WatchedItemsStore,
	) : LifecycleListener
	{
		override fun onStart() {
			session?.onStart()
		}
		
		override fun onEnd() {
			store.loadJob = null
			session?.onEnd()
		}
	}
	
	fun addItem(obj: MultiTypeAdapter)
	{
		items.attach(obj)
	}
	
	val repository: VideoFeedRepository
		get() = lazyRepository
	
	override val value: Unit?
		get() = null
	
	fun clear()
	{
		loadJob?.cancel()
		if (items.isNotEmpty()) items.clear()
	}
	
	fun getItemCount() = items.size
	
	val hasJob: Boolean get() = loadJob != null
	
	fun isStartUpShown(): Boolean
	{
		return LanmerexPrefs.videoPrefs().getBoolean("is_start_up_show", false)
	}
	
	var refreshing = false
		private set
	
	fun load(
		session: LifecycleListener?,
		listener: ErrorListener?,
		refresh: Boolean,
	)
	{
		// A second call while a job is running is ignored, even if it asks for a refresh and the
		// running job does not.
		if (hasJob) return
		refreshing = refresh
		loadJob = launch(ForwardingListener(session, this), listener) {
			val start = System.currentTimeMillis()
			val result = if (isStartUpShown())
			{
				//冷启动默认加载一页
				repository.loadFirstPage()
				val list =  if (!refresh) /**首次加载*/repository.loadVideoMessages()
				else /** 下拉刷新加载最新消息*/repository.loadVideoMessages(beforeDate = lastDate)
				
				startUpHidden = false
				
				if (list.isEmpty())
				{
					TLog.d("myl", "query result is empty reload watched items")
					// When the query is empty, the job's result is whatever refreshVideos returns.
					repository.refreshVideos()
				}
				else list
			} else
			{
				emptyList<MessageObject>()
				.also {
					startUpHidden = true
				}
			}
			
			TLog.d("myl", "query waste time:${System.currentTimeMillis() - start} result size:${result.size}")
			
			if (result.isNotEmpty())
			{
				// The date of the first message becomes beforeDate for the next refresh query.
				lastDate = result.first().messageOwner.date
			}
			
			// resultEmpty and items are written on the main thread, after the query has finished.
			withContext(Dispatchers.Main) {
				resultEmpty = result.isEmpty()
				
				if (refresh)
				{
					items.addAll(result)
				}
				else
				{
					//将订阅消息至于首位
					val message = FlowManager.SyncChannelSettings.videoFlow
					
					// If the results are [a, b, c] and the subscribed message has b's id, they
					// become [b, a, c]. An empty or hidden result is left unchanged.
					val arrangedResult = if (message != null && !startUpHidden && result.isNotEmpty())
					{
						val subscribeVideoMessage = message
						val filterVideo = result.filter { it.id != subscribeVideoMessage.id }
						
						mutableListOf<MessageObject>().apply {
							add(subscribeVideoMessage)
							addAll(filterVideo)
						}.also {
							TLog.d("myl", "add subscribeVideoMessage")
						}
					}
					else
					{
						result
					}
					
					items.setData(arrangedResult)
				}
			}
		}
	}
}
