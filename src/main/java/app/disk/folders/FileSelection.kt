/*
 * Keeps a user's selection of files for one target folder and removes it from that folder through
 * MyDiskSaver. onFileSelected toggles entries in an ordered list, and registered FileListListeners
 * hear of each change. Each listener only holds a weak proxy of this object. reload copies the
 * selection, removes it on the IO dispatcher and applies the result on the UI thread. validatePath
 * registers the folder path in the background and reports the outcome to a PagerListener. Integer
 * codes posted to liveData mark each change of state.
 */
package app.disk.folders

import app.disk.api.MyDiskSaver
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.mydisk.pager.component.PagerLoader
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.CancellationException
import org.telegram.messenger.AndroidUtilities

class FileSelection(
    private var path: String?,
    var title: String?,
    var allowDownload: Boolean? = null,
    var multiSelectEnabled: Boolean? = null,
) : PagerLoader(), FileInfoCallback {
    private var loading = false

    override fun getPath(): String? = path

    /**
     * Holds no duplicates, because onFileSelected removes an entry that is already there instead
     * of adding it again.
     */
    private val selectedFiles = LinkedList<FileInfo>()
    private val listeners = LinkedList<FileListListener>()
    /**
     * Listeners get this proxy, so holding one does not keep the selection object reachable.
     */
    private val weakSelf = WeakRepository(this)

    /**
     * The scope has no dispatcher of its own, so each launch adds one.
     */
    private val scope = CoroutineScope(SupervisorJob())

    private val repository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MyDiskSaver(Dispatchers.IO, scope)
    }

    override fun isReady(): Boolean {
        return selectedFiles.isNotEmpty()
    }

    override fun getEnabled(): Boolean? {
        return allowDownload
    }

    override fun canOpen(fileInfo: FileInfo): Boolean {
        return selectedFiles.contains(fileInfo)
    }

    override fun onFileSelected(fileInfo: FileInfo) {
        // Both null and false turn selection off; only an explicit true lets clicks change the
        // list.
        if (multiSelectEnabled != true) {
            return
        }

        // Selecting A and then selecting A again leaves the list as it was, and listeners hear
        // onFileAdded and then onFileRemoved.
        if (selectedFiles.remove(fileInfo)) {
            liveData.value = 0

            for (listener in listeners) {
                listener.onFileRemoved(fileInfo)
            }
        } else {
            selectedFiles.add(fileInfo)
            liveData.value = 0

            for (listener in listeners) {
                listener.onFileAdded(fileInfo)
            }
        }
    }

    override fun updateFile(path: String?, title: String?, allowDownload: Boolean?, multiSelectEnabled: Boolean?) {
        this.path = path
        this.allowDownload = allowDownload
        this.title = title
        this.multiSelectEnabled = multiSelectEnabled

        // Listeners are told before the code 4 reaches liveData.
        for (listener in listeners) {
            listener.onFolderChanged(path, allowDownload)
        }

        liveData.value = 4
    }

    fun getSelectedCount(): Int {
        return selectedFiles.size
    }

    fun clearSelection() {
        selectedFiles.clear()

        for (listener in listeners) {
            listener.refresh()
        }

        liveData.setValue(0)
    }

    /**
     * A null path or a result other than true ends the coroutine with FailureException.
     * notifyError then forwards every outcome except cancellation to onError, and on success that
     * outcome is null.
     */
    fun validatePath(listener: PagerListener?) {
        listener?.onLoading()

        scope.launch(Dispatchers.Default + PrefetchExceptionHandler(CoroutineExceptionHandler)) {
            val folderPath = path ?: throw FailureException()
            val result = repository.addShareFolder(folderPath)
            if (result != true) {
                throw FailureException()
            }
        }.invokeOnCompletion {
            notifyError(listener, it)
        }
    }

    /**
     * The pager has nothing to page: it always reports empty and fetch always returns null.
     */
    override fun isEmpty(): Boolean {
        return true
    }

    override fun fetch(request: PagerRequest): Job? {
        return null
    }

    fun reload() {
        // The flag blocks a second removal until finishLoad clears it on the UI thread.
        if (loading) {
            return
        }

        val downloadPath = path ?: return
        if (downloadPath.isEmpty()) {
            return
        }

        loading = true

        // The copy fixes which files belong to this batch, so selection changes made during the
        // removal do not affect what is sent or reported.
        val list = ArrayList(selectedFiles)

        liveData.setValue(1)

        scope.launch(Dispatchers.IO + ReloadExceptionHandler(CoroutineExceptionHandler)) {
            val result = repository.addFilesToFolder(downloadPath, list)
            if (!result) {
                throw FailureException()
            }
        }.invokeOnCompletion {
            // invokeOnCompletion may run on a worker thread, so postResult moves the work to the
            // UI thread before state is touched.
            postResult(list, it)
        }
    }

    fun attachRepository(folderRepository: FileListListener) {
        // A listener that is already registered is ignored, so it is not told twice and
        // setListener is not called again.
        if (listeners.contains(folderRepository)) {
            return
        }

        if (listeners.add(folderRepository)) {
            folderRepository.setListener(weakSelf)
        }
    }

    private fun notifyError(listener: PagerListener?, error: Throwable?) {
        if (error is CancellationException) {
            return
        }

        listener?.onError(error)
    }

    private fun postResult(list: ArrayList<FileInfo>, error: Throwable?) {
        AndroidUtilities.runOnUIThread {
            finishLoad(error, list)
        }
    }

    /**
     * Any outcome posts 2 and clears the flag. A failure other than cancellation also posts 3, and
     * a failure keeps the selection for a retry. Success removes the sent files from the
     * selection, passes the sent copy to listeners and then posts 0.
     */
    private fun finishLoad(error: Throwable?, list: ArrayList<FileInfo>) {
        loading = false

        liveData.setValue(2)

        if (error != null) {
            if (error !is CancellationException) {
                liveData.setValue(3)
            }

            return
        }

        selectedFiles.removeAll(list)

        for (listener in listeners) {
            listener.onFilesLoaded(list)
        }

        liveData.setValue(0)
    }

    /**
     * After the owner has been collected, the queries answer false or null and the commands do
     * nothing.
     */
    private class WeakRepository(parentRepository: FileInfoCallback) : FileInfoCallback {
        private val ref = WeakReference(parentRepository)

        override fun isReady(): Boolean {
            val fileInfo = ref.get()
            return fileInfo != null && fileInfo.isReady()
        }

        override fun getEnabled(): Boolean? {
            val callback = ref.get() ?: return null
            return callback.getEnabled()
        }

        override fun canOpen(fileInfo: FileInfo): Boolean {
            val callback = ref.get()
            return callback != null && callback.canOpen(fileInfo)
        }

        override fun onFileSelected(fileInfo: FileInfo) {
            ref.get()?.onFileSelected(fileInfo)
        }

        override fun getPath(): String? {
                val callback = ref.get() ?: return null
                return callback.path
            }

        override fun updateFile(path: String?, title: String?, allowDownload: Boolean?, multiSelectEnabled: Boolean?) {
            ref.get()?.updateFile(path, title, allowDownload, multiSelectEnabled)
        }
    }

    /**
     * The empty handler keeps a thrown FailureException away from the default uncaught-exception
     * handling, so the completion callback can report it.
     */
    private class ReloadExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Failures are handled in invokeOnCompletion.
        }
    }

    private class PrefetchExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Failures are handled in invokeOnCompletion.
        }
    }

    companion object
}
