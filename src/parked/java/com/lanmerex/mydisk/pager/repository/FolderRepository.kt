/*
 * Loads a folder's files from DiskServer in pages of 15 and keeps them in filesModel for a list
 * UI. refresh fetches a first page that replaces the rows, and load appends the page after the
 * stored cursor. loadInner runs the request on the IO dispatcher and builds each file's message
 * object there. It then switches to Main to store the folder id and ownership, either locally or
 * through parentRepository, and to save the paging cursor. Selection queries go to
 * parentRepository, which onConnectTo binds and reads the starting folder from, and selection
 * events redraw every row.
 */
package com.lanmerex.mydisk.pager.repository

import com.lanmerex.TmExApp.adapter.ListModel
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.bean.GetFolderRequest
import com.lanmerex.mydisk.pager.component.BaseRepositoryV2
import com.lanmerex.mydisk.server.DiskServer
import java.util.LinkedList
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.UserConfig

class FolderRepository(
    private val type: Int,
    var folderId: String? = null,
    var isSelf: Boolean? = null,
) : BaseRepositoryV2<GetFolderRequest>(), SubRepository {

    var parentRepository: ParentRepository? = null

    val filesModel = ListModel(LinkedList<FileInfo>())

    /**
     * Paging cursor from the last response, starting with an empty offset and haveNextPager true.
     */
    private val extent = PagerInfo(nextPagerOffset = "")

    /**
     * SupervisorJob keeps one failed load from cancelling the scope, so later loads can still
     * launch.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())
    private val diskServer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DiskServer()
    }

    fun autoSelect(fileInfo: FileInfo) {
        parentRepository?.autoSelect(fileInfo)
    }

    fun isSelect(fileInfo: FileInfo): Boolean {
        return parentRepository?.isSelect(fileInfo) == true
    }

    fun onlySelect(): Boolean {
        return parentRepository?.onlyEnableSelect() == true
    }

    fun refresh() {
        if (isLoading()) {
            return
        }
        val id = folderId ?: ""
        // self is true when folderId is null or isSelf is unknown, and the stored isSelf value is
        // not passed itself: a known id with isSelf true or false both give false.
        var self = folderId == null || isSelf == null
        // append false makes loadInner clear filesModel before adding, and the empty offset
        // restarts paging.
        load(GetFolderRequest(id, self, "", 15, type, false))
    }

    override fun loadInner(request: GetFolderRequest?): Job {
        // Swallows any failure of the launched job, including the RuntimeException for a null
        // result, so a failed load leaves rows and cursor unchanged.
        val folderExceptionHandler = object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // Load failures are ignored
            }
        }
        val context = Dispatchers.IO + folderExceptionHandler
        return coroutineScope.launch(context) {
            val result = diskServer.requestFolderInfo(request!!)
                ?: throw RuntimeException("no result when request folder")
            result.files?.forEach { file ->
                file.buildMessageObject()
            }
            // Folder state, rows and cursor are only changed on the main thread.
            withContext(Dispatchers.Main) {
                result.folderInfo?.let { info ->
                    val repository = parentRepository
                    val currentUid =
                        UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
                    // The user counts as owner if either uid or originUid matches the current
                    // account.
                    val isSelf = (info.uid == currentUid) || (info.originUid == currentUid)
                    // True only for a folder the user owns that is not shared, and it is passed as
                    // the parent's folderIsShared argument.
                    val isOwnUnshared = !info.isShared && info.uid == currentUid
                    // Without a parent, the folder id and ownership are kept here so the next
                    // request uses them.
                    if (repository == null) {
                        folderId = info.fid
                        this@FolderRepository.isSelf = isSelf
                    } else {
                        repository.updateFolderId(info.fid, info.originUsername, isSelf, isOwnUnshared)
                    }
                }

                // A null files list leaves the current rows untouched, even on a refresh.
                result.files?.also {
                    if (!request.append) {
                        filesModel.clear()
                    }
                    filesModel.addAll(it)
                }

                // The cursor and the more-pages flag are updated even when files is null.
                extent.nextPagerOffset = result.nextId
                extent.haveNextPager = result.hasMore
            }
        }
    }

    fun load() {
        val id = folderId ?: ""
        var self = folderId == null || isSelf == null
        // append true keeps the current rows and asks for the page after the stored offset.
        load(GetFolderRequest(id, self, extent.nextPagerOffset, 15, type, true))
    }

    override fun isEmpty(): Boolean {
        return filesModel.isEmpty()
    }

    /**
     * Adopts the parent's current folder and ownership so the next request fetches that folder.
     */
    override fun onConnectTo(parentRepository: ParentRepository?) {
        this.parentRepository = parentRepository
        parentRepository?.run {
            folderId = currentFolderId()
            isSelf = folderIsSelf()
        }
    }

    /**
     * Selection state lives in the parent, so redrawing every row shows the change.
     */
    override fun onFileSelect(fileInfo: FileInfo) {
        filesModel.dispatchUpdateAll()
    }

    override fun onFileUnSelect(fileInfo: FileInfo) {
        filesModel.dispatchUpdateAll()
    }

    override fun refreshList() {
        filesModel.dispatchUpdateAll()
    }

    override fun deleteFile(list: List<FileInfo>) {
        filesModel.removeAll(list)
        // Notifies observers of the inherited event with 1 after the rows are removed locally.
        event.value = 1
    }

    /**
     * Only stores the values and does not reload, so the list still shows the old folder until
     * refresh is called.
     */
    override fun newFolderId(folderId: String?, folderIsSelf: Boolean?) {
        this.folderId = folderId
        this.isSelf = folderIsSelf
    }

    /**
     * Stays true until a response reports no more pages.
     */
    fun haveMore(): Boolean = extent.haveNextPager

    data class PagerInfo(
        var haveNextPager: Boolean = true,
        var nextPagerOffset: String? = null
    )
}
