/*
 * Sends music-folder requests through the api of a MusicRepository and applies their results:
 * syncing files into a folder, creating a playlist, deleting playlists, or running a plain action.
 * Each request is a small holder class whose run extension is declared inside MusicRepository, so
 * it can only be called with a repository in scope. Follow-up work runs on the NetworkProbeManager
 * dispatcher after the network call returns.
 */
package app.music.sync

import app.analytics4.ClickEvents
import callback.FolderResultCallback
import com.lanmerex.config.UserConfig
import com.lanmerex.music.LightFileInfo
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.dao.Message
import com.lanmerex.music.dao.MusicInfo
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.widget.NoResultCallbackException
import app.json.JsonHelper
import app.ids.NetworkProbeManager
import java.util.LinkedList
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MusicRepository {

    /**
     * A null api, a null result or a null files list all throw NoResultCallbackException before
     * anything is applied.
     */
    suspend fun FilesSyncJob.run() {
        val params = JSONObject()
        params.put("folderId", folderId)
        params.put("files", files)
        val result = musicRepo.api?.addMusics(params) ?: throw NoResultCallbackException()
        val fileInfoList = result.files ?: throw NoResultCallbackException()
        // When the result has no lightFiles, a new insertion-ordered set is attached to it, so
        // batchAction sees the entries added below.
        val filesMessage: MutableSet<LightFileInfo> = result.lightFiles ?: LinkedHashSet<LightFileInfo>().apply {
            result.lightFiles = this
        }
        fileInfoList.forEach {
            filesMessage.add(LightFileInfo(it.fid, it.groupId, it.unitToken, it.msgId))
        }

        // batchAction runs before caching, so it still receives the result if caching later fails.
        withContext(NetworkProbeManager.instance.dispatcher) {
            batchAction.invoke(result)
        }

        // Caching to the local store is best effort; any failure is ignored.
        runCatching {
            // Both lists are filled before any insert, so a null folderId or fid throws here and
            // skips all caching, not just one row.
            val musicList = ArrayList<MusicInfo>(fileInfoList.size)
            val messageList = LinkedList<Message>()
            fileInfoList.forEach { info ->
                musicList.add(
                    MusicInfo(
                        folderId!!,
                        info.fid!!,
                        info.msgId,
                        info.groupId,
                        info.unitToken,
                        info.title,
                        info.imgUrl.let(JsonHelper::toJsonString),
                        info.author,
                        info.description,
                        info.filename,
                        info.link,
                        info.msgType,
                        info.ct,
                        info.stat,
                        info.sortIdx
                    )
                )
                // Only files with non-empty data get a Message. Its key joins groupId and msgId
                // with no separator, so groupId "g1" and msgId 42 give "g142".
                if (!info.data.isNullOrEmpty()) {
                    messageList.add(
                        Message(
                            info.groupId,
                            info.msgId, info.data, "${info.groupId}${info.msgId}"
                        )
                    )
                }
            }
            if (musicList.isNotEmpty()) {
                musicRepo.musicStore.insertAllMusic(musicList)
            }
            if (messageList.isNotEmpty()) {
                musicRepo.musicStore.insertAllMessage(messageList)
            }
        }
    }

    suspend fun FolderFetch.run() {
        val params = JSONObject()
        params.put("name", name)
        val result = musicRepo.api?.createPlaylist(params) ?: throw NoResultCallbackException()
        withContext(NetworkProbeManager.instance.dispatcher) {
            // The new folder is stored in the config of musicRepo.currentAccount before the
            // optional callback is told.
            UserConfig.getInstance(musicRepo.currentAccount).addFolder(result)
            callback?.result(result)
            ClickEvents.reset()
        }
    }

    suspend fun FoldersRemoval.run() {
        val params = JSONObject()
        params.put("folderIds", folderIds)
        val result = musicRepo.api?.deletePlaylists(params) ?: throw NoResultCallbackException()
        // When success is false, FailureException is thrown and the local folders are left as they
        // are. On success, the ids are removed from UserConfig.getInstance().
        if (result.success) {
            withContext(NetworkProbeManager.instance.dispatcher) {
                UserConfig.getInstance().removeFolders(folderIds)
            }
        } else {
            throw FailureException()
        }
    }

    fun ActionInvoker.run() {
        action.invoke()
    }


    class FilesSyncJob(
        val folderId: String?,
        val files: List<FileInfo>,
        val musicRepo: MusicRepository,
        val batchAction: (MusicFileResult) -> Unit
    )

    class FolderFetch(
        val name: String,
        val musicRepo: MusicRepository,
        val callback: FolderResultCallback?
    )

    class FoldersRemoval(
        val folderIds: List<String>,
        val musicRepo: MusicRepository,
    )

    class ActionInvoker(val action: () -> Unit)
}
