/*
 * Wraps a MusicListProvider in a weak reference, so holding this wrapper does not keep the wrapped
 * provider reachable. Each interface call reads the reference again and passes the call on if the
 * provider is still alive. Once the provider has been collected, calls with no result do nothing
 * and Job or FileInfo results become null. Counts and flags fall back to 0 or false. Only
 * getFolderInfo and createPlayListAdapter still build real objects without a provider; the adapter
 * comes from a CompositeAdapter kept on the wrapper.
 */
package app.music.sync

import app.list.CompositeAdapter
import app.callback.FolderResultCallback
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.music.MusicListProvider
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import org.telegram.messenger.MessageObject
import kotlinx.coroutines.Job
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.UpdateMessageHandlerWarp
import app.translate2.MessageKey
import java.lang.ref.WeakReference

class WeakMusicListProvider(
    provider: MusicListProvider
) : MusicListProvider {

    /**
     * The reference is read again on every call, so the provider can vanish between two calls. For
     * example, isPlaying may return true and a later getMusicCount may return 0.
     */
    @JvmField
    val providerRef: WeakReference<MusicListProvider> = WeakReference(provider)

    // Created lazily when the wrapped provider is gone or supplies no adapter
    @JvmField
    var fallbackHelper: CompositeAdapter? = null

    override fun updateFileState(
        type: String?,
        fileInfo: FileInfo?,
        lyric: Boolean?,
        requestCallBack: FolderResultCallback
    ) {
        // If the provider is gone, requestCallBack is never invoked, so code waiting on it gets no
        // reply.
        providerRef.get()?.updateFileState(type, fileInfo, lyric, requestCallBack)
    }

    override fun addMusicFile(
        fid: String,
        active: Boolean,
        caller: FileInfo?,
        handler: LifecycleListener?,
        onComplete: ErrorListener?
    ): Job? {
        // A null result means either that the provider is gone or that the provider itself
        // returned no Job.
        return providerRef.get()?.addMusicFile(fid, active, caller, handler, onComplete)
    }

    override fun addMusics(
        files: List<FileInfo>,
        handler: (MusicFileResult) -> Unit,
        caller: LifecycleListener?,
        onComplete: ErrorListener?
    ): Job? {
        return providerRef.get()?.addMusics(files, handler, caller, onComplete)
    }

    override val folderInfo: FolderInfo get() {
        // Returns a new default FolderInfo when the provider is gone, so this result is never
        // null.
        return providerRef.get()?.folderInfo ?: FolderInfo()
    }

    override fun updatePlayList(error: Boolean, handler: LifecycleListener?, onComplete: ErrorListener?) {
        providerRef.get()?.updatePlayList(error, handler, onComplete)
    }

    override fun addFileToFolder(
        path: String?,
        result: (List<FileInfo>) -> Unit,
        handler: LifecycleListener?,
        onComplete: ErrorListener?
    ): Job? {
        return providerRef.get()?.addFileToFolder(path, result, handler, onComplete)
    }

    override fun createPlayListAdapter(context: DomainContext): CompositeAdapter.ChildAdapter {
        // Reading the reference once into a local means the null check and the call use the same
        // object.
        val targetProvider = providerRef.get()
        return targetProvider?.createPlayListAdapter(context) ?: run {
            // The CompositeAdapter is made on first need and then reused, so every fallback child
            // adapter comes from that one instance.
            val helper = fallbackHelper ?: CompositeAdapter().also { fallbackHelper = it }
            helper.createChildAdapter(context)
        }
    }

    override fun removeMusics(
        files: List<String>?,
        handler: () -> Unit,
        caller: LifecycleListener?,
        onComplete: ErrorListener?
    ): Job? {
        return providerRef.get()?.removeMusics(files, handler, caller, onComplete)
    }

    override fun insertMusics(
        fileInfos: List<FileInfo>,
        handler: (Map<MessageKey, UpdateMessageHandlerWarp>) -> Unit,
        caller: LifecycleListener?,
        onComplete: ErrorListener?
    ) {
        providerRef.get()?.insertMusics(fileInfos, handler, caller, onComplete)
    }

    override fun getMusicCount(): Int {
        // Returns 0 when the provider is gone, which callers cannot tell apart from an empty list.
        return providerRef.get()?.getMusicCount() ?: 0
    }

    override fun parseFileInfo(messageObject: MessageObject?): FileInfo? {
        return providerRef.get()?.parseFileInfo(messageObject)
    }

    override val isPlaying: Boolean get() {
        return providerRef.get()?.isPlaying ?: false
    }

    override val isLoading: Boolean get() {
        return providerRef.get()?.isLoading ?: false
    }

    override fun getFileInfoFromMessage(messageObject: MessageObject?): FileInfo? {
        return providerRef.get()?.getFileInfoFromMessage(messageObject)
    }

    override fun refresh(handler: LifecycleListener?, onComplete: ErrorListener?) {
        providerRef.get()?.refresh(handler, onComplete)
    }

    /**
     * Returns the same reference object as providerRef, so callers can check whether the provider
     * is still alive.
     */
    fun getProviderRef(): WeakReference<MusicListProvider> = providerRef

    override fun contains(musicUid: String?): Boolean {
        // Returns false when the provider is gone, whatever musicUid is.
        return providerRef.get()?.contains(musicUid) ?: false
    }
}
