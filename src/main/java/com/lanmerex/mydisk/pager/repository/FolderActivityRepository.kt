/*
 * Holds the multi-selection state for one disk folder and passes its changes to connected
 * sub-repositories, which call back only through a weak wrapper. Selection toggles, folder changes
 * and deletions update selectList, notify each SubRepository and then post an integer code from
 * the companion object to event. Adding the current folder as a share runs on Main and reports
 * through a LoadingListener. Deleting the selection runs on the ioWorker dispatcher and reports on
 * the UI thread. The exception handlers silence failures, so each outcome is read from the job's
 * completion cause.
 */
package com.lanmerex.mydisk.pager.repository

import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.MyDiskManager
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.mydisk.pager.component.BaseRepositoryV2
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.Schedules

class FolderActivityRepository(
    folderId: String?,
    folderUserName: String?,
    isSelf: Boolean? = null,
    isSelfCreated: Boolean? = null
) : BaseRepositoryV2<BaseRepositoryV2.Param>(), ParentRepository {

    var folderId: String? = folderId
        private set
    var folderUserName: String? = folderUserName
        private set

    var isSelf: Boolean? = isSelf
        private set
    var isSelfCreated: Boolean? = isSelfCreated
        private set

    /**
     * Files currently selected, in selection order; membership uses FileInfo equality, so an equal
     * object toggles the same entry.
     */
    private val selectList: LinkedList<FileInfo> = LinkedList()

    /**
     * Connected children, kept unique by connectSub and told about every selection, folder and
     * deletion change.
     */
    private val subRepository: LinkedList<SubRepository> = LinkedList()

    private val parentRepositoryWarp: ParentRepository =
        WeakParentQuote(this) // 避免循环引用导致泄漏，顺便当作自己的安全包装

    /**
     * SupervisorJob lets one failed request end without cancelling the other jobs launched in this
     * scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())

    private val api: MyDiskManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MyDiskManager()
    }

    override fun isEmpty(): Boolean {
        return true
    }

    override fun loadInner(param: Param): Job? {
        return null;
    }

    override fun autoSelect(fileInfo: FileInfo) {
        // Selection is allowed only when isSelfCreated is exactly true; null counts as not
        // allowed.
        if (isSelfCreated != true) return
        // Toggle: remove returns true when the file was already selected, so calling twice with
        // the same file leaves it unselected.
        if (selectList.remove(fileInfo)) {
            event.value = ON_SELECT_COUNT_CHANGE
            subRepository.forEach {
                it.onFileUnSelect(fileInfo)
            }
        } else {
            selectList.add(fileInfo)
            event.value = ON_SELECT_COUNT_CHANGE
            subRepository.forEach {
                it.onFileSelect(fileInfo)
            }
        }
    }

    override fun isSelect(fileInfo: FileInfo): Boolean {
        return selectList.contains(fileInfo)
    }

    override fun onlyEnableSelect(): Boolean {
        return selectList.size > 0
    }

    override fun updateFolderId(
        folderId: String?,
        folderUserName: String?,
        isSelf: Boolean?,
        isSelfCreated: Boolean?
    ) {
        // All four fields are set before children and observers are notified, so a child reading
        // back through the wrapper sees the new folder.
        this.folderId = folderId
        this.isSelf = isSelf
        this.folderUserName = folderUserName
        this.isSelfCreated = isSelfCreated
        subRepository.forEach {
            it.newFolderId(folderId, isSelf)
        }
        event.value = ON_UPDATE_FOLDER_ID
    }

    override fun currentFolderId(): String? {
        return folderId
    }

    override fun folderIsSelf(): Boolean? {
        return isSelf
    }

    fun connectSub(folderRepository: SubRepository) {
        // Duplicates are ignored, so a child is never attached or handed the wrapper twice.
        if (!subRepository.contains(folderRepository)) {
            if (subRepository.add(folderRepository)) {
                folderRepository.onConnectTo(parentRepositoryWarp)
            }
        }
    }

    /**
     * 通过 addShareFolder 添加当前文件夹，结果通过 listener 回调
     */
    fun addShareDisk(loadStateListener: LoadingListener?) {
        loadStateListener?.onStartLoading()
        coroutineScope.launch(Dispatchers.Main + AddShareDiskExceptionHandler()) {
            // A null folderId or a result other than true ends the job with FailureException,
            // which the handler swallows and onEndLoading receives.
            val fId = this@FolderActivityRepository.folderId ?: throw FailureException()
            if (api.addShareFolder(fId) != true) {
                throw FailureException()
            }
        }.invokeOnCompletion {
            // A null cause means success; cancellations are not reported, so the listener may see
            // onStartLoading without a matching onEndLoading.
            if (it !is CancellationException) {
                loadStateListener?.onEndLoading(it)
            }
        }
    }

    /**
     * Guards against overlapping deletes; it is set before the launch and cleared only inside the
     * UI-thread completion block.
     */
    private var isDeleting: Boolean = false
    fun deleteAllSelect() {
        if (isDeleting) {
            return
        }
        val fId = folderId
        if (fId.isNullOrEmpty()) return
        isDeleting = true
        // Snapshot of the selection sent to the server and later to the children, so selection
        // changes during the request do not alter it.
        val cache = ArrayList(selectList)
        event.value = ON_DELETE_START
        coroutineScope.launch(Schedules.ioWorker.asCoroutineDispatcher() + DeleteAllSelectExceptionHandler()) {
            val result = api.deleteFile(fId, cache)
            if (!result) {
                throw FailureException()
            }
        }.invokeOnCompletion {
            // Completion can run on the IO worker thread, so state and events are updated on the
            // UI thread.
            AndroidUtilities.runOnUIThread {
                isDeleting = false
                // ON_DELETE_END comes first, then either ON_DELETE_ERROR for a real failure or the
                // cleanup on success.
                event.value = ON_DELETE_END
                if (it != null) {
                    // Cancellation counts as neither error nor success: the selection is kept and
                    // no error is posted.
                    if (it !is CancellationException) {
                        event.value = ON_DELETE_ERROR
                    }
                }else{
                    selectList.clear()
                    subRepository.forEach {
                        it.deleteFile(cache)
                    }
                    event.value = ON_SELECT_COUNT_CHANGE
                }
            }
        }
    }

    fun unSelectAll() {
        // Unlike autoSelect, children get refreshList rather than a per-file unselect callback.
        selectList.clear()
        subRepository.forEach {
            it.refreshList()
        }
        event.value = ON_SELECT_COUNT_CHANGE
    }

    fun getSelectCount(): Int {
        return selectList.size
    }

    companion object {
        const val ON_SELECT_COUNT_CHANGE = 0

        /**
         * 删除事件已开始
         */
        const val ON_DELETE_START = 1

        /**
         * 删除事件已结束
         */
        const val ON_DELETE_END = 2
        const val ON_DELETE_ERROR = 3

        const val ON_UPDATE_FOLDER_ID = 4
    }

    /**
     * 包装一个 ParentRepository 为其提供弱引用接口，防止循环引用
     */
    class WeakParentQuote(parentRepository: ParentRepository) : ParentRepository {

        /**
         * Only a weak reference to the parent, so children holding this wrapper do not keep the
         * repository alive.
         */
        private val quote: WeakReference<ParentRepository> = WeakReference(parentRepository)

        override fun autoSelect(fileInfo: FileInfo) {
            // Once the parent is collected, mutating calls do nothing.
            val weak = quote.get() ?: return
            weak.autoSelect(fileInfo)
        }

        override fun isSelect(fileInfo: FileInfo): Boolean {
            val quote1 = quote.get()
            // Queries answer false or null after collection, so children then treat nothing as
            // selected.
            return quote1?.isSelect(fileInfo) == true
        }

        override fun onlyEnableSelect(): Boolean {
            val quote1 = quote.get()
            return quote1?.onlyEnableSelect() == true
        }

        override fun updateFolderId(
            folderId: String?,
            folderUserName: String?,
            isSelf: Boolean?,
            isSelfCreated: Boolean?
        ) {
            val quote1 = quote.get() ?: return
            quote1.updateFolderId(folderId, folderUserName, isSelf, isSelfCreated)
        }

        override fun currentFolderId(): String? {
            val quote1 = quote.get() ?: return null
            return quote1.currentFolderId()
        }

        override fun folderIsSelf(): Boolean? {
            return quote.get()?.folderIsSelf()
        }
    }
}
