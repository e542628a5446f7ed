/*
 * Holds a paged list of liked videos plus a user selection, and fetches pages or removes likes
 * through a suspend service that the coroutine host creates. loadVideos is guarded by the job
 * reference: it fetches in the coroutine, then switches to Dispatchers.Main to replace or extend
 * the notifying list and store the paging cursor. The selection lives in its own linked list, and
 * toggling, clearing and removal each notify the single change listener. cancelLikes sends the
 * selection's ids and, only on a successful result, drops those entries on the main thread.
 */
package com.lanmerex.explore

import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.explore.bean.CancelLikesParamsRequest
import com.lanmerex.explore.bean.VideoParamsRequest
import com.lanmerex.explore.bean.VideoParamsResult
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import retrofit2.http.Body
import retrofit2.http.POST
import app.list.CoroutineHost
import java.util.LinkedList

class LikedVideosViewModel : CoroutineHost() {


    var loading: Boolean = false
        private set
    private var job: Job? = null

    /**
     * Paging cursor: null asks for the first page, reset by an initial load and replaced by each
     * result's nextId.
     */
    private var nextId: String? = null
    private var listener: OnChangeListener? = null

    // 1 while loading from the start, -1 while loading more, 0 when idle
    var loadDirection: Int = 0
        private set

    private val adapter: NotifyingList<FileInfo> = NotifyingList<FileInfo>()

    var hasMore = true
        private set

    /**
     * Entries are matched with equals, so indexOf and contains depend on how FileInfo defines
     * equality.
     */
    private val selected = LinkedList<FileInfo>()

    val selectedCount: Int get() = selected.size

    override fun createValue(): LikesApi = createService<LikesApi>(LikesApi::class.java)

    fun toggleSelection(file: FileInfo) {
        // Toggling the same file twice leaves the selection unchanged, since the second call finds
        // it at index >= 0 and removes it.
        val existIndex = selected.indexOf(file)
        if (existIndex >= 0) {
            selected.removeAt(existIndex)
        } else {
            selected.add(file)
        }
        listener?.onChanged()
    }

    fun clearSelection() {
        selected.clear()
        listener?.onChanged()
    }

    fun setOnChangeListener(listener: OnChangeListener?) {
        this.listener = listener
    }

    fun isSelected(file: FileInfo): Boolean {
        return selected.contains(file)
    }

    fun cancelLikes(
        life: LifecycleListener?,
        error: ErrorListener?
    ) {
        if (selected.isEmpty()) {
            return
        }
        // Files whose fid is null or empty are left out of the request.
        val fids = LinkedList<String>()
        for (info in selected) {
            val id = info.fid
            if (!id.isNullOrEmpty()) {
                fids.add(id)
            }
        }
        val requested = LinkedList<FileInfo>(selected)
        launch(life, error) {
            val list = getValue<LikesApi>()!!
            val result = list.cancelLikes(CancelLikesParamsRequest(fids))
            if (result == null) {
                throw NoResultCallbackException()
            }
            if (!result.success) {
                throw FailureException()
            }
            // The list notifies its attached observer, so the mutation is done on the main thread.
            withContext(Dispatchers.Main) {
                adapter.removeAll(requested)
                selected.removeAll(requested)
                listener?.onChanged()
            }
        }
    }

    fun isJobActive(): Boolean {
        // The job stays non-null from launch until the lifecycle's onEnd clears it.
        return job != null
    }

    fun loadVideos(
        initLoad: Boolean,
        life: LifecycleListener?,
        error: ErrorListener?
    ) {
        // A call made while a page is in flight is dropped, not queued.
        if (isJobActive()) {
            return
        }
        if (initLoad) {
            nextId = null
        }
        // The request is built before launch, so it captures the cursor as it is now, asking for
        // 15 items.
        val callback = VideoParamsRequest(nextId, 15)
        job = this.launch(
            object : LifecycleListener {
                override fun onStart() {
                    loading = true
                    loadDirection = if (initLoad) 1 else -1
                    life?.onStart()
                }

                override fun onEnd() {
                    // Clearing the job here is what allows the next loadVideos call to run.
                    job = null
                    loadDirection = 0
                    life?.onEnd()
                }
            },
            error
        ) {
            val api = getValue<LikesApi>()!!
            val result = api.fetchVideos(callback)
            if (result == null) {
                throw NoResultCallbackException()
            }

            // A result without a file list fails the same way as no result.
            val files = result.files ?: throw NoResultCallbackException()
            for (file in files) {
                file.buildMessageObject(true)
            }
            withContext(Dispatchers.Main) {
                // An initial load returning 15 files leaves exactly those 15; a later load appends
                // them after the existing ones.
                if (initLoad) {
                    adapter.clear()
                }
                adapter.addAll(files)
                hasMore = result.hasMore
                nextId = result.nextId
            }
        }
    }

    fun removeSelected() {
        // Every selected entry is removed from the list and the selection emptied, then the
        // listener is told.
        adapter.removeAll(selected)
        selected.clear()
        listener?.onChanged()
    }

    fun addObserver(observer: MultiTypeAdapter?) {
        adapter.attach(observer)
    }

    companion object

    interface OnChangeListener {
        fun onChanged()
    }

    interface LikesApi {
        @POST("/message/get_likes")
        suspend fun fetchVideos(@Body params: VideoParamsRequest): VideoParamsResult?

        @POST("/message/cancel_likes")
        suspend fun cancelLikes(@Body params: CancelLikesParamsRequest): SuccessResult?
    }
}
