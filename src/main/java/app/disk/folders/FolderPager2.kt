/*
 * Loads a folder's files page by page from SharedFolderRepository into a NotifyingList that
 * observers watch. Each request goes through fetch, which launches a coroutine on the IO
 * dispatcher; the response is prepared there and then applied on the main thread. On the main
 * thread, folder ownership goes to the callback or is stored locally, the list is replaced or
 * extended, and the paging cursor is saved. The stored folder id and owner flag decide whether the
 * next request also asks for folder info.
 */
package app.disk.folders

import app.disk.folder.SharedFolderRepository
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.bean.GetFolderRequest
import com.lanmerex.mydisk.pager.component.PagerLoader
import java.util.LinkedList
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

class FolderPager2(
    private val folderId: Int,
    // 当前目录的id
    var currentFid: String? = null,
    // 当前目录是否是自己创建的
    var isOwner: Boolean? = null,
) : PagerLoader(), FileListListener {

    // 修改列表时会通知监听者
    val fileList: NotifyingList<FileInfo> = NotifyingList(LinkedList())
    private var listener2: FileInfoCallback? = null
    /**
     * Starts with an empty offset and haveNextPager true, so hasMorePages reports true before any
     * load.
     */
    private val pagerInfo = PagerInfo(nextPagerOffset = "")
    private val scope = CoroutineScope(SupervisorJob())
    /**
     * Built once, on first use; the lock matters because that first use happens on an IO thread.
     */
    private val repository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createRepository() }

    override fun refresh() {
        fileList.notifyDataChanged()
    }

    override fun onFileAdded(fileInfo: FileInfo) {
        fileList.notifyDataChanged()
    }


    override fun onFileRemoved(fileInfo: FileInfo) {
        fileList.notifyDataChanged()
    }

    fun isFileSelected(fileInfo: FileInfo): Boolean {
        // A missing callback gives false.
        return listener2?.canOpen(fileInfo) == true
    }

    override fun onFilesLoaded(list: MutableList<FileInfo>) {
        // Takes the given files out of fileList, then sets liveData to 1.
        fileList.removeAll(list)
        liveData.value = 1
    }

    fun onFileSelected(fileInfo: FileInfo) {
        listener2?.onFileSelected(fileInfo)
    }

    override fun setListener(callback: FileInfoCallback?) {
        this.listener2 = callback
        if (callback != null) {
            // Seeding the folder from the callback lets later requests skip fetching folder info.
            currentFid = callback.getPath()
            isOwner = callback.getEnabled()
        }
    }

    override fun onFolderChanged(fid: String?, owner: Boolean?) {
        currentFid = fid
        isOwner = owner
    }

    override fun isEmpty(): Boolean {
        return fileList.isEmpty()
    }

    override fun fetch(request: PagerLoader.PagerRequest): Job {
        // Any request that is not a GetFolderRequest throws ClassCastException here.
        return launchFolderRequest(request as GetFolderRequest)
    }

    fun launchFolderRequest(request: GetFolderRequest): Job {
        return scope.launch(Dispatchers.IO + FolderExceptionHandler()) {
            // A null response throws; FolderExceptionHandler drops the exception, so the list and
            // cursor keep their old values.
            val resp = repository.getFolderInfo(request)
                ?: throw RuntimeException("no result when request folder")
            // 为每个文件构建消息对象
            val files = resp.files
            if (files != null) {
                for (fileInfo in files) {
                    fileInfo.buildMessageObject()
                }
            }
            // 数据整合完成后在主线程更新
            withContext(Dispatchers.Main) {
                val fileInfo = resp.folderInfo
                if (fileInfo != null) {
                    val listener = listener2
                    val isCurrentUser = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
                    // For example, a shared folder whose originUid is the user gives isOwner true
                    // but canUpload false, while the user's own unshared folder gives true for
                    // both.
                    val isOwner = fileInfo.uid == isCurrentUser || fileInfo.originUid == isCurrentUser
                    val canUpload = !fileInfo.isShared && fileInfo.uid == isCurrentUser
                    // With a callback set, the folder data goes only to it, and currentFid and
                    // isOwner here stay unchanged.
                    if (listener != null) {
                        listener.updateFile(fileInfo.fid, fileInfo.originUsername, isOwner, canUpload)
                    } else {
                        currentFid = fileInfo.fid
                        this@FolderPager2.isOwner = isOwner
                    }
                }
                val loadedFiles = resp.files
                if (loadedFiles != null) {
                    // A non-append request clears first, so its page replaces the list; a null
                    // file list leaves the list untouched.
                    if (!request.append) {
                        fileList.clear()
                    }
                    fileList.addAll(loadedFiles)
                }
                // The cursor is saved even when the response has no files.
                pagerInfo.nextPagerOffset = resp.nextId
                pagerInfo.haveNextPager = resp.hasMore
            }
        }
    }

    fun canLoadMore(): Boolean {
        return listener2?.isReady() == true
    }

    fun loadFirstPage() {
        // Appends the page at the stored offset; a null fid is sent as empty, and folder info is
        // requested while the fid or the owner flag is unknown.
        val request = GetFolderRequest(
            fileId = currentFid.orEmpty(),
            fetchFolderInfo = currentFid == null || isOwner == null,
            pagerOffset = pagerInfo.nextPagerOffset,
            pageSize = PAGE_SIZE,
            currentFolderId = folderId,
            append = true,
        )
        load(request)
    }

    fun hasMorePages(): Boolean {
        return pagerInfo.haveNextPager
    }

    fun loadNextPage() {
        // Returns early while a load is running; otherwise it requests from an empty offset with
        // append false, replacing the list with the first page.
        if (isLoading()) return
        val request = GetFolderRequest(
            fileId = currentFid.orEmpty(),
            fetchFolderInfo = currentFid == null || isOwner == null,
            pagerOffset = "",
            pageSize = PAGE_SIZE,
            currentFolderId = folderId,
            append = false,
        )
        load(request)
    }

    private class PagerInfo(var haveNextPager: Boolean = true, var nextPagerOffset: String? = null) {
        /**
         * Equality and hash cover both fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PagerInfo) return false
            if (haveNextPager != other.haveNextPager) return false
            if (nextPagerOffset != other.nextPagerOffset) return false
            return true
        }

        override fun hashCode(): Int {
            var result = haveNextPager.hashCode()
            result = 31 * result + (nextPagerOffset?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "PagerInfo(haveNextPager=$haveNextPager, nextPagerOffset=$nextPagerOffset)"
        }
    }

    // 忽略请求中抛出的异常
    private class FolderExceptionHandler : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {
        /**
         * Empty, so every failure in a folder request is discarded.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {

        }
    }

    companion object {
        /**
         * Number of files asked for per request.
         */
        private const val PAGE_SIZE = 15

        private fun createRepository(): SharedFolderRepository {
            return SharedFolderRepository()
        }
    }
}
