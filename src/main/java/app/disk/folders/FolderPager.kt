/*
 * Loads pages of shared folders from SharedFolderRepository into a NotifyingList adapter built
 * over the folders list, and tracks a selection of those folders. fetch hands each request to
 * launchRequest, which queries on the IO dispatcher and then, on Main, fills the adapter and
 * stores the next cursor in pagerInfo. loadMore sends the selected folders to removeSharedFolders,
 * and its completion is routed to the UI thread. There applyLoadResult clears the loading flag
 * and, on success, drops those folders locally and bumps liveData.
 */
package app.disk.folders

import app.disk.folder.SharedFolderRepository
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.GetDiskRequest
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.mydisk.pager.component.PagerLoader
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.AndroidUtilities

class FolderPager : PagerLoader() {

    companion object {

        fun repositoryOf(pager: FolderPager): SharedFolderRepository {
            return pager.repository
        }

        fun getPagerInfo(pager: FolderPager): FolderPager.PagerInfo {
            return pager.pagerInfo
        }

        /**
         * The completion callback can run on a background thread, so the result is posted to the
         * UI thread before touching the adapter.
         */
        fun handleLoadResult(pager: FolderPager, listener: PagerListener?, e: Throwable?, removed: List<FolderInfo>) {
            AndroidUtilities.runOnUIThread {
                applyLoadResult(pager, e, listener, removed)
            }
        }

        /**
         * loading is reset on every outcome, and cancellation reaches no listener. On success,
         * onError(null) is the signal sent.
         */
        fun applyLoadResult(pager: FolderPager, e: Throwable?, listener: PagerListener?, removed: List<FolderInfo>) {
            pager.loading = false
            if (e != null) {
                if (e !is CancellationException) {
                    listener?.onError(e)
                }
                return
            }

            // Removes the folders the request sent from folders, the list the adapter was built
            // from, and from the selection, then notifies so the rows disappear.
            pager.folders.removeAll(removed)
            pager.selectedFolders.removeAll(removed)

            pager.adapter.notifyDataChanged()
            listener?.onError(null)
            pager.liveData.value = 1
        }

    }

    override fun isEmpty(): Boolean {
        return adapter.isEmpty()
    }

    override fun fetch(request: PagerRequest): Job {
        return launchRequest(request as GetDiskRequest)
    }

    /**
     * Returns false when the folder is not found in the adapter, because both branches check its
     * index first.
     */
    fun toggleFolder(folderInfo: FolderInfo): Boolean {
        return when {
            selectedFolders.contains(folderInfo) -> unselectFolder(folderInfo)
            else -> selectFolder(folderInfo)
        }
    }


    fun launchRequest(request: GetDiskRequest): Job {
        // Exceptions are swallowed here; the caller observes the job's completion instead.
        return scope.launch(Dispatchers.IO + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
        }) {

            val repository = repositoryOf(this@FolderPager)
            // A null result throws, but the handler above discards it, so the job simply completes
            // exceptionally and the adapter and cursor stay unchanged.
            val result = repository.getSharedFolders(request) ?: throw RuntimeException("no result when request folder")

            withContext(Dispatchers.Main) {
                result.sharedFolders?.let {
                    // A refresh (append false) replaces the items, while a next-page request adds
                    // to them. If sharedFolders is null, the items stay as they were but the
                    // cursor and hasMore are still updated.
                    if (!request.append) {
                        adapter.clear()
                    }
                    adapter.addAll(it)
                }
                getPagerInfo(this@FolderPager).fromId = result.nextId
                getPagerInfo(this@FolderPager).hasMore = result.hasMore

            }
        }
    }

    var loading = false

    // Removes the currently selected folders remotely, then drops them from the local list.
    fun loadMore(listener: PagerListener?) {
        // Calls made while a removal is running are dropped. The flag is cleared only in
        // applyLoadResult.
        if (loading) return
        loading = true
        // Copies the selection so that selections changed while the request runs do not alter what
        // is sent.
        val folders = ArrayList(selectedFolders)
        listener?.onLoading()

        val launchTask = scope.launch(Dispatchers.IO + object : AbstractCoroutineContextElement(
            CoroutineExceptionHandler
        ), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
        }) {
            val deleted = repositoryOf(this@FolderPager).removeSharedFolders(folders)
            // A false result becomes a FailureException, which reaches listener.onError.
            if (!deleted) throw FailureException()
        }

        launchTask.invokeOnCompletion {
            handleLoadResult(this, listener, it, folders)
        }
    }

    data class PagerInfo(var fromId: String? = null, var hasMore: Boolean = true)

    val pagerInfo = PagerInfo("")
    val folders = LinkedList<FolderInfo>()

    var selectedFolders = LinkedList<FolderInfo>()

    val scope = CoroutineScope(SupervisorJob())
    private val repository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharedFolderRepository()
    }

    fun hasMore(): Boolean {
        return pagerInfo.hasMore
    }

    fun getSelectedCount() = selectedFolders.size

    fun isSelected(folderInfo: FolderInfo): Boolean = selectedFolders.contains(folderInfo)

    /**
     * Continues from the stored cursor, 30 items per page, adding to the current list.
     */
    fun loadNextPage() {
        load(GetDiskRequest(pagerInfo.fromId, pageSize = 30, append = true))
    }

    fun clearSelection() {
        selectedFolders.clear()
        adapter.notifyDataChanged()
    }

    fun selectFolder(folderInfo: FolderInfo): Boolean {
        val index = adapter.indexOf(folderInfo)
        if (index >= 0) {
            selectedFolders.add(folderInfo)
            // Selecting notifies only this row, with payload 1. Unselecting uses payload 2.
            adapter.notifyItemRangeChangedWithPayload(index, index, 1)
            return true
        }
        return false
    }

    fun refresh() {
        // Skipped while a load is running, so two first-page loads never race to clear and fill
        // the adapter.
        if (isLoading()) return

        load(GetDiskRequest("", pageSize = 30, append = false))
    }

    fun unselectFolder(folderInfo: FolderInfo): Boolean {
        val index = adapter.indexOf(folderInfo)
        // Succeeds only if the folder is both shown and selected. Otherwise no row is notified.
        if (index >= 0 && selectedFolders.remove(folderInfo)) {
            adapter.notifyItemRangeChangedWithPayload(index, index, 2)
            return true
        }
        return false
    }

    val adapter = NotifyingList(folders)
}
