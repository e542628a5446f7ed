/*
 * The pages of the dialog video feed (VideoTgFragment): the videos of one dialog (or forum topic),
 * read through messages.search with the video filter, one page of PAGE_SIZE at a time in either
 * direction, and kept in the list the attached adapter shows. The list starts with the messages
 * the feed was opened with. "Next" is the bottom of the list: older videos when the newest are at
 * the top (recentInTop), newer ones otherwise. The dialog feed's own filter (the "dialog" tag's
 * VideoFilterStore: duration, orientation, size) is applied to every page. A load that brings
 * videos before the one shown keeps that one in view through startPosition.
 */
package videofeed

import app.explore.callback.MessageSearcher
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import app.videofilter.VideoFilterStore
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import feedrepo.FeedRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

class VideoFeedDataSource(private val params: VideoFeedParams) {

    /** A list index the feed scrolls to after a load. */
    class StartPosition(private val position: Int) {
        fun index(): Int = position
    }

    private val items = ArrayList<Any>()
    private var adapter: MultiTypeAdapter? = null
    private val filter: VideoFilterStore = VideoFilterStore.FACTORY.getStore(FILTER_TAG)
    private val searcher = MessageSearcher()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val account = UserConfig.selectedAccount

    private var state = STATE_IDLE
    private var noMoreNext = false
    private var noMorePrevious = false
    private var start: StartPosition? = null
    private var job: Job? = null

    init {
        seed()
    }

    /** The opening messages, and the one shown first. */
    private fun seed() {
        val opening = params.messages.orEmpty()
        items.addAll(opening)
        if (opening.isNotEmpty()) {
            start = StartPosition(if (params.currentIndex in opening.indices) params.currentIndex else 0)
        }
    }

    fun setAdapter(adapter: MultiTypeAdapter?) {
        this.adapter = adapter
        adapter?.setData(items)
        adapter?.notifyDataSetChanged()
    }

    /** STATE_IDLE, or the direction being loaded: STATE_PREVIOUS (top) or STATE_NEXT (bottom). */
    fun loadState(): Int = state

    /** True when the given side (next: the bottom) has nothing more to load. */
    fun isNoMoreData(next: Boolean): Boolean = if (next) noMoreNext else noMorePrevious

    fun hasData(): Boolean = items.isNotEmpty()

    fun hasStartPosition(): Boolean = start != null

    fun startPosition(): StartPosition = start ?: StartPosition(0)

    fun getMessage(index: Int): MessageObject? = items.getOrNull(index) as? MessageObject

    /** Empties the feed and starts over from the opening messages (after a filter change). */
    fun reset() {
        job?.cancel()
        state = STATE_IDLE
        items.clear()
        noMoreNext = false
        noMorePrevious = false
        start = null
        seed()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Loads one page on the given side. position is the page shown now (null or -1: none); when
     * videos come in above it, startPosition moves with it. A load that is already running makes
     * this call do nothing.
     */
    fun load(callback: LifecycleListener?, errorListener: ErrorListener?, next: Boolean, position: Int?) {
        if (state != STATE_IDLE) {
            return
        }
        state = if (next) STATE_NEXT else STATE_PREVIOUS
        callback?.onStart()
        val older = next == params.recentInTop
        val ids = items.mapNotNull { (it as? MessageObject)?.id }
        // Older than the oldest loaded, or newer than the newest; with nothing loaded, the newest.
        val maxId = if (older) ids.minOrNull() ?: 0 else 0
        val minId = if (older) 0 else ids.maxOrNull() ?: 0
        val firstLoad = ids.isEmpty()
        job = scope.launch {
            var failure: Throwable? = null
            val page = ArrayList<MessageObject>()
            var reachedEnd = false
            try {
                val messages = searcher.searchMessage(params.dialogId, PAGE_SIZE, maxId, minId, FILTER_VIDEO, params.topicId)
                val fresh = messages.filter { it.id !in ids && (minId == 0 || it.id > minId) }
                reachedEnd = fresh.isEmpty()
                for (message in fresh) {
                    val obj = MessageObject(account, message, false, true)
                    if (obj.isVideo && FeedRepository.matchesFilter(obj, filter.filterValue)) {
                        page.add(obj)
                    }
                }
            } catch (e: Throwable) {
                failure = e
            }
            // The search does not stop when reset or release cancels the load, so it stops here.
            ensureActive()
            // Newest first; the list runs that way when the newest are at the top.
            page.sortWith(compareByDescending<MessageObject> { it.id })
            if (!params.recentInTop) {
                page.reverse()
            }
            if (next) {
                items.addAll(page)
            } else {
                items.addAll(0, page)
            }
            if (reachedEnd) {
                if (next) noMoreNext = true else noMorePrevious = true
            }
            if (firstLoad && failure == null) {
                // The newest video is shown first: at the top, or at the bottom of an oldest-first list.
                if (params.recentInTop) noMorePrevious = true else noMoreNext = true
                start = if (items.isEmpty()) null else StartPosition(if (params.recentInTop) 0 else items.size - 1)
            } else if (!next && position != null && position >= 0) {
                start = StartPosition(position + page.size)
            } else if (position != null && position >= 0) {
                start = StartPosition(position)
            }
            state = STATE_IDLE
            adapter?.notifyDataSetChanged()
            failure?.let { errorListener?.onError(it) }
            callback?.onEnd()
        }
    }

    /** Stops a running load; the feed is closing. */
    fun release() {
        scope.cancel()
        state = STATE_IDLE
    }

    companion object {
        const val PAGE_SIZE = 20
        const val STATE_IDLE = 0
        const val STATE_PREVIOUS = 1
        const val STATE_NEXT = -1

        /** The video filter of the dialog feed (the feed fragment's VideoFilterStore tag). */
        const val FILTER_TAG = "dialog"

        /** MessageSearcher's filter index for videos. */
        const val FILTER_VIDEO = 7
    }
}
