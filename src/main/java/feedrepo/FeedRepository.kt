/*
 * The video feed's data: the videos posted in the groups the user picked (GroupStore), read page by
 * page through messages.search with the video filter, newest first across all groups, and kept in
 * one list that the attached FeedAdapter shows. The feed filter (VideoFilterStore: duration,
 * orientation, size) is applied to every page. A first load starts every group from its newest
 * video and replaces the list; a next-page load continues each group below its oldest loaded
 * video and appends.
 */
package feedrepo

import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import app.videofilter.VideoFilterStore
import com.lanmerex.TmExApp.adapter.FeedAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import videogroup.GroupStore

class FeedRepository(private val scope: CoroutineScope) {

    private val items = ArrayList<Any>()
    private var adapter: FeedAdapter? = null

    /** The groups of the last load and, per group, the oldest message id loaded (0: none yet). */
    private var groups: List<Long> = emptyList()
    private val cursors = HashMap<Long, Int>()
    private val exhausted = HashSet<Long>()

    private var refreshing = false
    private var loadingMore = false
    private var lastLoadAdded = -1

    fun attachAdapter(adapter: FeedAdapter) {
        this.adapter = adapter
        adapter.setData(items)
        adapter.notifyDataSetChanged()
    }

    /**
     * Loads one page. nextPage false starts over from the newest videos of the groups selected now
     * and replaces the list; true continues where the last load stopped and appends. A load that is
     * already running makes this call do nothing.
     */
    fun load(callback: LifecycleListener?, errorListener: ErrorListener?, nextPage: Boolean) {
        if (refreshing || loadingMore) {
            return
        }
        if (nextPage) loadingMore = true else refreshing = true
        callback?.onStart()
        val account = UserConfig.selectedAccount
        if (!nextPage) {
            groups = GroupStore.getInstance().getSelectedGroups()
        }
        val from = HashMap<Long, Int>()
        for (chatId in groups) {
            if (!nextPage) {
                from[chatId] = 0
            } else if (chatId !in exhausted) {
                from[chatId] = cursors[chatId] ?: 0
            }
        }
        val filter = VideoFilterStore.getInstance()
        scope.launch {
            val page = ArrayList<MessageObject>()
            val reachedEnd = HashSet<Long>()
            val oldest = HashMap<Long, Int>()
            var failure: Throwable? = null
            for ((chatId, offsetId) in from) {
                try {
                    val messages = searchVideos(account, -chatId, offsetId)
                    if (messages.size < PAGE_SIZE) {
                        reachedEnd.add(chatId)
                    }
                    messages.minOfOrNull { it.id }?.let { oldest[chatId] = it }
                    for (message in messages) {
                        val obj = MessageObject(account, message, false, true)
                        if (obj.isVideo && matchesFilter(obj, filter.filterValue)) {
                            page.add(obj)
                        }
                    }
                } catch (e: Throwable) {
                    failure = e
                }
            }
            // Newest first over all groups, as one feed.
            page.sortWith(compareByDescending<MessageObject> { it.messageOwner.date }.thenByDescending { it.id })
            withContext(Dispatchers.Main) {
                if (!nextPage) {
                    items.clear()
                    cursors.clear()
                    exhausted.clear()
                }
                cursors.putAll(oldest)
                exhausted.addAll(reachedEnd)
                items.addAll(page)
                lastLoadAdded = page.size
                refreshing = false
                loadingMore = false
                adapter?.notifyDataSetChanged()
                failure?.let { errorListener?.onError(it) }
                callback?.onEnd()
            }
        }
    }

    private suspend fun searchVideos(account: Int, dialogId: Long, offsetId: Int): List<TLRPC.Message> =
        suspendCoroutine { cont ->
            val controller = MessagesController.getInstance(account)
            val req = TLRPC.TL_messages_search()
            req.peer = controller.getInputPeer(dialogId)
            req.q = ""
            req.filter = TLRPC.TL_inputMessagesFilterVideo()
            req.limit = PAGE_SIZE
            req.offset_id = offsetId
            ConnectionsManager.getInstance(account).sendRequest(req) { response, error ->
                if (error != null) {
                    cont.resumeWithException(Exception(error.text))
                } else {
                    val res = response as? TLRPC.messages_Messages
                    if (res != null) {
                        controller.putUsers(res.users, false)
                        controller.putChats(res.chats, false)
                    }
                    cont.resume(res?.messages?.let { ArrayList(it) } ?: emptyList())
                }
            }
        }

    /** Empties the feed; the next load starts over. */
    fun clear() {
        items.clear()
        cursors.clear()
        exhausted.clear()
        lastLoadAdded = -1
        adapter?.notifyDataSetChanged()
    }

    fun size(): Int = items.size

    /** True when the last load had no group to read from (none selected). */
    fun isGroupEmpty(): Boolean = groups.isEmpty()

    /** True when every group of the last load has no older videos left. */
    fun isLastPage(): Boolean = groups.all { it in exhausted }

    /** True when the last finished load brought no video. */
    fun isNoMoreData(): Boolean = lastLoadAdded == 0

    fun isRefreshing(): Boolean = refreshing

    fun isLoadingMore(): Boolean = loadingMore

    companion object {
        const val PAGE_SIZE = 10

        /**
         * The feed filter's bits: duration 1 (up to a minute), 8 (1 to 5 minutes), 2 (5 to 30
         * minutes), 4 (over 30 minutes), the first set one in that order deciding; 64 landscape
         * only, 128 portrait only (64 wins); 256 no file over 1000 MB.
         */
        fun matchesFilter(obj: MessageObject, flags: Int): Boolean {
            val document = obj.document ?: return false
            var duration = 0.0
            var width = 0
            var height = 0
            for (attribute in document.attributes) {
                if (attribute is TLRPC.TL_documentAttributeVideo) {
                    duration = attribute.duration
                    width = attribute.w
                    height = attribute.h
                }
            }
            val range = when {
                flags and 1 != 0 -> 0.0..60.0
                flags and 8 != 0 -> 60.0..300.0
                flags and 2 != 0 -> 300.0..1800.0
                flags and 4 != 0 -> 1800.0..Double.MAX_VALUE
                else -> null
            }
            if (range != null && duration !in range) {
                return false
            }
            if (flags and 64 != 0 && height > width) {
                return false
            } else if (flags and 64 == 0 && flags and 128 != 0 && width > height) {
                return false
            }
            if (flags and 256 != 0 && document.size > 1024L * 1024 * 1000) {
                return false
            }
            return true
        }
    }
}
