/*
 * Keeps a paged list of shared folders fetched from DiskServer, a selection over that list, and a
 * bulk delete of the selected folders. Requests and deletes run on the IO worker dispatcher inside
 * one scope, and their results are applied to the list on the main thread. refresh asks for the
 * first page and replaces the list. load() asks for the next page and appends it, using the cursor
 * and hasMore stored from the last response. Selection changes send per-row payloads through
 * folderModel.
 */
package com.lanmerex.mydisk.pager.repository

import com.lanmerex.TmExApp.adapter.ListModel
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.GetDiskRequest
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.mydisk.pager.component.BaseRepositoryV2
import com.lanmerex.mydisk.server.DiskServer
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.Schedules

class DiskRepository : BaseRepositoryV2<GetDiskRequest>() {
    companion object

    data class PagerInfo(
        var fromId: String? = null,
        var hasMore: Boolean = true
    )

    /**
     * Starts with the same empty cursor that refresh sends, so calling load() before any response
     * requests the first page.
     */
    private val extent = PagerInfo("")
    private val realModelList = LinkedList<FolderInfo>()
    /**
     * deleteSelectFolder edits realModelList directly and then calls dispatchUpdateAll, while
     * loadInner goes through folderModel.clear and addAll.
     */
    val folderModel = ListModel(realModelList)

    private var selectList = LinkedList<FolderInfo>()

    /**
     * With a SupervisorJob, a failed load or delete does not cancel the scope, so later launches
     * still run.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())

    private val diskServer by lazy { DiskServer() }

    /**
     * Checking contains first keeps select from adding the same folder twice. Both branches return
     * false when the folder is not in folderModel.
     */
    fun autoSelect(folderInfo: FolderInfo): Boolean {
        if (selectList.contains(folderInfo)) {
            return unSelect(folderInfo)
        } else {
            return select(folderInfo)
        }
    }

    /**
     * Stops a second delete from starting while one is running. It is reset on the UI thread
     * whether the delete succeeds or fails.
     */
    private var isDeleting = false
    fun deleteSelectFolder(listener: LoadingListener?) {
        if (isDeleting) {
            return
        }
        isDeleting = true
        // Copies the selection, so changes to it during the request affect neither what is sent
        // nor what is removed.
        val deleteList = ArrayList(selectList)
        listener?.onStartLoading()
        // The empty handler swallows the failure, but it still reaches invokeOnCompletion as the
        // non-null cause.
        coroutineScope.launch(
            context = Schedules.ioWorker.asCoroutineDispatcher() + CoroutineExceptionHandler { coroutineContext, throwable -> },

            ) {
            val result = diskServer.deleteOtherDisk(
                deleteList
            )
            // A false result becomes an exception, so the completion branch reports it through
            // onEndLoading.
            if (!result) {
                throw FailureException()
            }
        }.invokeOnCompletion {
            AndroidUtilities.runOnUIThread {
                isDeleting = false
                if (it == null) {
                    realModelList.removeAll(deleteList)
                    selectList.removeAll(deleteList)
                    folderModel.dispatchUpdateAll()
                    listener?.onEndLoading(null)
                    event.value = 1
                } else {
                    // A cancelled delete calls no listener callback.
                    if (it !is CancellationException) {
                        listener?.onEndLoading(it)
                    }
                }
            }
        }
    }

    override fun loadInner(request: GetDiskRequest?): Job {
        return coroutineScope.launch(
            context = Schedules.ioWorker.asCoroutineDispatcher() + CoroutineExceptionHandler { coroutineContext, throwable -> },
        ) {
            // A null request or a null server result ends the job with an exception, and the list
            // and cursor stay as they were.
            val result = diskServer.requestOtherDiskInfo(request!!)
                ?: throw RuntimeException("no result when request folder")
            withContext(Dispatchers.Main) {
                // If sharedFolders is null, the list is kept even for a non-append request, but
                // the cursor and hasMore are still updated.
                result.sharedFolders?.let {
                    if (!request.append) {
                        this@DiskRepository.folderModel.clear()
                    }
                    this@DiskRepository.folderModel.addAll(it)
                }
                this@DiskRepository.extent.fromId = result.nextId
                this@DiskRepository.extent.hasMore = result.hasMore
            }
        }
    }

    fun unSelectAll() {
        selectList.clear()
        folderModel.dispatchUpdateAll()
    }

    fun select(folderInfo: FolderInfo): Boolean {
        val index = folderModel.indexOf(folderInfo)
        if (index >= 0) {
            selectList.add(folderInfo)
            // payload 1 marks the item as selected
            folderModel.dispatchUpdate(index, index, 1)
            return true
        }
        return false
    }

    fun unSelect(folderInfo: FolderInfo): Boolean {
        val index = folderModel.indexOf(folderInfo)
        if (index >= 0) {
            // A folder that is selected but no longer in the list stays in selectList.
            if (selectList.remove(folderInfo)) {
                // payload 2 marks the item as no longer selected
                folderModel.dispatchUpdate(index, index, 2)
                return true
            }
            return false
        } else {
            return false
        }
    }

    fun isSelect(folderInfo: FolderInfo): Boolean {
        return selectList.contains(folderInfo)
    }

    fun getSelectCount(): Int {
        return selectList.size
    }

    fun refresh() {
        // A refresh asked for during a load is dropped, not queued.
        if (isLoading()) {
            return
        }
        // Requests 30 items from an empty cursor with append false, so the first page replaces the
        // list.
        load(
            GetDiskRequest(
                "", 30, false
            )
        )
    }

    /**
     * For example, after a response with nextId "abc", this requests 30 items from "abc" and
     * appends them.
     */
    fun load() {
        load(
            GetDiskRequest(
                extent.fromId, 30, true
            )
        )
    }

    fun haveMore(): Boolean {
        return extent.hasMore
    }

    override fun isEmpty(): Boolean {
        return folderModel.isEmpty()
    }
}
