/*
 * Implements MusicListProvider by forwarding every call to the provider held in instance, with the
 * arguments unchanged and in the same order. It keeps no state of its own. Results, nulls and
 * callbacks come straight from the wrapped object, so the playing, loading, count and folder
 * values are whatever instance reports at the moment of the call.
 */
package app.music.provider

import app.list.CompositeAdapter
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.music.MusicListProvider
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import app.callback.FolderResultCallback
import app.translate2.MessageKey
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.UpdateMessageHandlerWarp
import kotlinx.coroutines.Job
import org.telegram.messenger.MessageObject

class DelegatingMusicListProvider(@JvmField val instance: MusicListProvider) : MusicListProvider {

    override fun updateFileState(
        fid: String?,
        info: FileInfo?,
        status: Boolean?,
        requestCallBack: FolderResultCallback
    ) {
        // Nullable fid, info and status pass through without checks, so instance decides how null
        // arguments are handled.
        instance.updateFileState(fid, info, status, requestCallBack)
    }

    override fun addMusicFile(
        fid: String,
        isLike: Boolean,
        info: FileInfo?,
        lifecycle: LifecycleListener?,
        errorListener: ErrorListener?
    ): Job? {
        // The Job result, including null, is returned exactly as instance gives it. The
        // other methods that return this type behave the same way.
        return instance.addMusicFile(fid, isLike, info, lifecycle, errorListener)
    }

    override fun addMusics(
        files: List<FileInfo>,
        actionCallback: (MusicFileResult) -> Unit,
        lifecycle: LifecycleListener?,
        errorListener: ErrorListener?
    ): Job? {
        return instance.addMusics(files, actionCallback, lifecycle, errorListener)
    }

    override val folderInfo: FolderInfo get() {
        return instance.folderInfo
    }

    override fun updatePlayList(
        open: Boolean,
        lifecycle: LifecycleListener?,
        errorListener: ErrorListener?
    ) {
        instance.updatePlayList(open, lifecycle, errorListener)
    }

    override fun addFileToFolder(
        folderId: String?,
        addItems: (List<FileInfo>) -> Unit,
        lifecycle: LifecycleListener?,
        errorListener: ErrorListener?
    ): Job? {
        return instance.addFileToFolder(folderId, addItems, lifecycle, errorListener)
    }

    override fun createPlayListAdapter(context: DomainContext): CompositeAdapter.ChildAdapter {
        return instance.createPlayListAdapter(context)
    }

    override fun removeMusics(
        ids: List<String>?,
        actionCallback: () -> Unit,
        lifecycle: LifecycleListener?, errorListener: ErrorListener?
    ): Job? {
        return instance.removeMusics(ids, actionCallback, lifecycle, errorListener)
    }

    override fun insertMusics(
        fileInfos: List<FileInfo>,
        actionCallback: (Map<MessageKey, UpdateMessageHandlerWarp>) -> Unit,
        lifecycle: LifecycleListener?, errorListener: ErrorListener?
    ) {
        instance.insertMusics(fileInfos, actionCallback, lifecycle, errorListener)
    }

    /**
     * The count and the playing and loading flags are read from instance on every call and are
     * never cached here.
     */
    override fun getMusicCount(): Int {
        return instance.getMusicCount()
    }

    override fun parseFileInfo(message: MessageObject?): FileInfo? {
        return instance.parseFileInfo(message)
    }

    override val isPlaying: Boolean get() {
        return instance.isPlaying
    }

    override val isLoading: Boolean get() {
        return instance.isLoading
    }

    override fun getFileInfoFromMessage(message: MessageObject?): FileInfo? {
        return instance.getFileInfoFromMessage(message)
    }

    override fun refresh(lifecycle: LifecycleListener?, errorListener: ErrorListener?) {
        instance.refresh(lifecycle, errorListener)
    }

    /**
     * A null fid is passed on as it is, so instance decides the answer for that case.
     */
    override fun contains(fid: String?): Boolean {
        return instance.contains(fid)
    }
}
