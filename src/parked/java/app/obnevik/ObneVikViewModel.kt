/*
 * Loads video messages in a coroutine and publishes them into an observable list that registered
 * adapters watch. The subscribe method keeps the subscription job non-null while a load runs, so
 * only one load is in flight at a time. It reads the start-up preference, then either fetches a
 * page through the VideoSyncer, falling back to a sync when the page is empty, or yields nothing.
 * A paged load appends to the list, while a fresh load replaces it, with the secondary flow
 * message pinned first.
 */
package app.obnevik

import app.data.VideoSyncer
import app.flow.FlowDialogManager
import app.prefs.PpPreferences
import app.users.AbstractCachedLoader
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.ObservableList
import com.lanmerex.explore.feed.WatchStore
import com.lanmerex.tlog.TLog
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.LoadingListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.telegram.messenger.MessageObject

class ObneVikViewModel(
    private val scope: CoroutineScope
) : AbstractCachedLoader<ObneVikViewModel>() {

    /**
     * Built lazily on first use, so the syncer is tied to the scope passed to this view model.
     */
    private val repository: VideoSyncer by lazy {
        createRepository()
    }

    private fun createRepository(): VideoSyncer {
        return VideoSyncer(scope)
    }

    private fun createWatchStore(): WatchStore {
        return WatchStore()
    }

    private val watchStore: WatchStore by lazy {
        createWatchStore()
    }

    /**
     * Holds the date of the first message of the last non-empty result and is passed as the offset
     * on paged loads; it stays null until a load returns something.
     */
    private var lastTimestamp: Int? = null

    private var loading = false

    private var forceReload: Boolean = false

    private var subscription: Job? = null

    private val pendingMessages = ObservableList<MessageObject>()

    override fun getCacheKey(): Any? {
        return null
    }

    /**
     * Registers the adapter as an observer of the pending list so it sees later additions and
     * replacements.
     */
    fun enqueue(param: MultiTypeAdapter?) {
        pendingMessages.addObserver(param)
    }

    fun reset() {
        // Cancels any running load before the list is emptied.
        subscription?.cancel()
        if (pendingMessages.isNotEmpty()) {

            pendingMessages.clear()
        }
    }

    fun getPendingCount(): Int {
        return pendingMessages.size
    }

    fun getForceReload() = forceReload

    fun hasSubscription(): Boolean {
        return subscription != null
    }

    fun isStartUpShown(): Boolean {
        return PpPreferences.getPrefs().getBoolean("is_start_up_show", false)
    }

    fun isStarted() = startedUp

    private var startedUp = false


    val isLoading get() = loading

    fun subscribe(listener: LoadingListener?, errorListener: ErrorListener?, shouldShowDialingLoading: Boolean) {

        // Returns while a load runs, because the job is only set back to null in onEnd.
        if (hasSubscription()) {
            return
        }
        forceReload = shouldShowDialingLoading
        subscription = launchLoad(object : LoadingListener {
            override fun onEnd() {
                // Clearing the job here is what lets the next subscribe call start a new load.
                subscription = null
                listener?.onEnd()
            }

            override fun onStart() {
                listener?.onStart()
            }

        }, errorListener) {
            val startTime = System.currentTimeMillis()
            // If the start-up preference is false, the repository is skipped, startedUp is set and
            // the result is empty.
            var result: List<MessageObject> = if (!PpPreferences.getPrefs()
                    .getBoolean("is_start_up_show", false)
            ) {
                startedUp = true
                emptyList()
            } else {
                repository.prefetchVideos()
                // A fresh load asks for the first page; a paged load passes lastTimestamp as the
                // offset date.
                var result = if (!shouldShowDialingLoading) {
                    repository.loadVideoMessages()
                } else {
                   repository.loadVideoMessages(offsetDate = lastTimestamp)
                }
                startedUp = false
                if (result.isEmpty()) {
                    TLog.d("myl","query result is empty reload watched items")
                    result = repository.syncVideosIfNeeded()
                }
                result
            }
            TLog.d("myl","query waste time:${System.currentTimeMillis() - startTime} result size:${result.size}")
            if (result.isNotEmpty()){
                lastTimestamp = result.first().messageOwner.date
            }
            // List changes run on the main thread because observing adapters react to them.
            withContext(Dispatchers.Main) {
                loading = result.isEmpty()
                if (shouldShowDialingLoading) {

                    // Paged results are appended after what is already shown.
                    pendingMessages.addAll(result)
                }else{
                    val secondFlow = FlowDialogManager.getSecondaryFlow()
                    // Pin the secondary flow message at the top, without duplicating it
                    if (secondFlow != null && !startedUp && result.isNotEmpty()) {
                        // For example, result ids 5, 7, 9 with secondary flow id 7 become the
                        // secondary message followed by 5 and 9.
                        val rows = result.filter { it.id != secondFlow.id }
                        val addition = mutableListOf<MessageObject>()
                        addition.add(secondFlow)
                        addition.addAll(rows)
                        result = addition
                        TLog.d("myl", "add subscribeVideoMessage")
                    }
                    pendingMessages.setData(result)
                }
            }
        }
    }
}
