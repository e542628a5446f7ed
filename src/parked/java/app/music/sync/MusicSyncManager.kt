package app.music.sync

import app.analytics.ClickStats
import app.dialogsync.IssueManager
import app.json.JsonHelper
import app.util.ResultCallback2
import com.lanmerex.config.UserConfig
import com.lanmerex.music.LightFileInfo
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.dao.Message
import com.lanmerex.music.dao.MusicInfo
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.LinkedList

class MusicSyncManager {
    private val musicStore: MusicDatabase
        get() = MusicDatabase.getInstance()

    suspend fun fetchFolder(name: String, callback: ResultCallback2?) {
        coroutineScope {
            val data = JSONObject()
            data.put("name", name)
            val result = myDisk?.createPlaylistRemote(data)
            if (result != null) {
                // Stores the new folder and notifies the callback on the app dispatcher, waiting until done.
                runBlocking(IssueManager.instance.dispatcher) {
                    val shared: UserConfig = UserConfig.Shared.getInstance(accountId)
                    shared.addFolder(result)
                    callback?.result(result)
                    ClickStats.onClickEmpty()
                }
            } else {
                // A null remote result never reaches the callback.
                throw NoResultCallbackException()
            }
        }
    }

    suspend fun deleteFiles(folderId: String?, fileIds: List<String?>?, callback: () -> Unit) {
        coroutineScope {
            val data = JSONObject()
            data.put("folderId", folderId)
            data.put("fileIds", fileIds)

            val result = myDisk?.removeMusics(data)
            // A null result, including when myDisk is null, counts as success; only an explicit
            // failure throws before the callback runs.
            if (result != null && !result.success) {
                throw FailureException()
            }

            // The callback runs before the local cleanup, so a cache error cannot keep it from
            // firing.
            runBlocking(IssueManager.instance.dispatcher) {
                callback()
            }
            // Local cache cleanup is best effort.
            try {
                if (folderId != null && fileIds != null) {
                    musicStore.deleteByFidsUnderParentFid(folderId, fileIds)
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    suspend fun removeFolders(list: List<String>) {
        coroutineScope {
            runBlocking(IssueManager.instance.dispatcher) {
                val shared: UserConfig = UserConfig.Shared.getInstance()
                shared.removeFolders(list)
            }
        }
    }

    suspend fun loadFiles(folderId: String?, files: List<FileInfo>, callback: (MusicFileResult) -> Unit) {
        coroutineScope {
            val data = JSONObject()
            data.put("folderId", folderId)
            data.put("files", files)

            val result = myDisk?.addMusics(data)
            // With no files returned, this throws before the callback or any caching.
            val remoteFiles: List<FileInfo> = result?.files ?: throw NoResultCallbackException()
            // A missing set is created and attached to the result so the callback always sees it;
            // the set drops duplicate entries and keeps remote order.
            var idMap: LinkedHashSet<LightFileInfo>? = result.lightFiles
            if (idMap == null) {
                idMap = LinkedHashSet<LightFileInfo>()
                result.lightFiles = idMap
            }
            for (name in remoteFiles) {
                idMap.add(LightFileInfo(name.fid, name.groupId, name.unitToken, name.msgId))
            }
            runBlocking(IssueManager.instance.dispatcher) {
                callback(result)
            }

            // Caching the files locally is best effort.
            try {
                val musicInfoList = ArrayList<MusicInfo?>(remoteFiles.size)
                val messageList = LinkedList<Message?>()
                for (fileInfo in remoteFiles) {
                    val imgUrlJson = JsonHelper.toJsonString(fileInfo.imgUrl)

                    // A null folderId or fid throws here and is swallowed below, so the whole
                    // batch is skipped and nothing is cached.
                    val musicInfo = MusicInfo(
                        folderId!!,
                        fileInfo.fid!!,
                        fileInfo.msgId,
                        fileInfo.groupId,
                        fileInfo.unitToken,
                        fileInfo.title,
                        imgUrlJson,
                        fileInfo.author,
                        fileInfo.description,
                        fileInfo.filename,
                        fileInfo.link,
                        fileInfo.msgType,
                        fileInfo.ct,
                        fileInfo.stat,
                        fileInfo.sortIdx
                    )

                    musicInfoList.add(musicInfo)

                    val data1 = fileInfo.data
                    // Only files carrying non-empty data get a Message row.
                    if (data1 != null && data1.isNotEmpty()) {
                        val message = Message(
                            fileInfo.groupId,
                            fileInfo.msgId,
                            fileInfo.data,
                            "" + fileInfo.groupId + fileInfo.msgId
                        )
                        messageList.add(message)
                    }
                }
                // Empty lists skip the insert calls.
                if (musicInfoList.isNotEmpty()) {
                    musicStore.insertAllMusic(musicInfoList)
                }
                if (messageList.isNotEmpty()) {
                    musicStore.insertAllMessage(messageList)
                }
            } catch (ignored: Throwable) {
            }
        }
    }
}
