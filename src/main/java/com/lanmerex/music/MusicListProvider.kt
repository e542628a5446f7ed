/*
 * Contract for a music playlist backend: adding, removing, inserting and refreshing FileInfo
 * items, reporting count, loading and playing state, building a list adapter and turning Telegram
 * messages into FileInfo. Most mutating calls return a Job and report their outcome through a
 * LifecycleListener and ErrorListener pair.
 */
package com.lanmerex.music

import app.list.CompositeAdapter
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import app.callback.FolderResultCallback
import app.translate2.MessageKey
import kotlinx.coroutines.Job
import org.telegram.messenger.MessageObject

interface MusicListProvider {
    fun addMusicFile(folderId: String, wrapModel: Boolean, file: FileInfo?, successCallback: LifecycleListener?, failCallback: ErrorListener?): Job?

    /**
     * Listeners default to null, so the ActionCallback alone may carry the result.
     */
    fun removeMusics(model: List<String>?, callback: () -> Unit, successCallback: LifecycleListener? = null, failCallback: ErrorListener? = null): Job?

    fun addMusics(model: List<FileInfo>, callback: (MusicFileResult) -> Unit, successCallback: LifecycleListener? = null, failCallback: ErrorListener? = null): Job?
    /**
     * Unlike addMusics, this returns no Job and requires both listeners.
     */
    fun insertMusics(model: List<FileInfo>, callback: (Map<MessageKey, UpdateMessageHandlerWarp>) -> Unit, successCallback: LifecycleListener?, failCallback: ErrorListener?)
    fun addFileToFolder(folderId: String?, callback: (List<FileInfo>) -> Unit, successCallback: LifecycleListener?, failCallback: ErrorListener?): Job?

    fun refresh(successCallback: LifecycleListener?, failCallback: ErrorListener?)

    fun getMusicCount(): Int
    fun createPlayListAdapter(adapterContext: DomainContext): CompositeAdapter.ChildAdapter
    val isLoading: Boolean
    /**
     * currentSelect may be null, and the outcome arrives through FolderResultCallback rather than
     * a Job.
     */
    fun updateFileState(folderId: String?, fileInfo: FileInfo?, currentSelect: Boolean?, successCallback: FolderResultCallback)
    val isPlaying: Boolean

    val folderInfo: FolderInfo

    fun contains(string: String?): Boolean


    /**
     * Every argument has a default, so a bare call uses starIt false with no listeners.
     */
    fun updatePlayList(starIt: Boolean = false, successCallback: LifecycleListener? = null, failCallback: ErrorListener? = null)

    /**
     * Returns null when the message yields no FileInfo.
     */
    fun getFileInfoFromMessage(message: MessageObject?): FileInfo?

    fun parseFileInfo(message: MessageObject?): FileInfo?

    class TipsException(msg: String):Exception(msg)
}
