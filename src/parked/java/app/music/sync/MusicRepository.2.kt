/*
 * Fetches folder metadata and removes files through the remote api on an IO coroutine, reports
 * results to callbacks on the main thread, and mirrors what the server returned into the
 * per-account MusicStore. syncFolder hands its result to the callback before writing any rows, and
 * deleteFilesJob likewise calls back before deleting local rows. Each folder keeps a marker row
 * with fid "-" whose link holds the server ver, and that value decides whether an onlyIds sync
 * rewrites the folder. The suspend helpers only switch to the main dispatcher to deliver a value
 * or save the music state.
 */
package app.music.sync

import app.json.JsonHelper
import com.lanmerex.config.UserConfig
import com.lanmerex.music.LightFileInfo
import com.lanmerex.music.MusicListResult
import com.lanmerex.music.dao.Message
import com.lanmerex.music.dao.MusicInfo
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.widget.NoResultCallbackException
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.telegram.messenger.FileLog

class MusicRepository {

    /**
     * Read on each call, so store lookups follow whichever account is selected at that moment.
     */
    fun getCurrentAccount() = UserConfig.selectedAccount

    val api = RetrofitClient.apiService

    /**
     * Resolved per call, so a change of account between calls targets the new account's store.
     */
    private fun getMusicStore() : MusicStore {
        return MusicStore.getInstance(getCurrentAccount())
    }

    // 真正得更新文件夹信息
    fun syncFolder(
        folderId: String?,
        onlyIds: Boolean,
        callback: BatchAction
    ) = CoroutineScope(Dispatchers.IO).launch {
        val json = JSONObject().apply {
            put("folderId", folderId)
            put("onlyIds", onlyIds)
        }
        val result = api?.getMetaList(json)
        if (result == null || result.files == null) {
            throw NoResultCallbackException()
        }
        val files = result.files
        // When the server sent no light set, a fresh ordered set is created and stored back on
        // result, so the callback reads the same set that is filled below.
        val lights = result.lightFiles ?: run {
            val set = LinkedHashSet<LightFileInfo>()
            result.lightFiles = set
            set
        }
        // Each file contributes its fid, groupId, unitToken and msgId, in server order.
        for (file in files) {
            lights.add(
                LightFileInfo(
                    file.fid,
                    file.groupId,
                    file.unitToken,
                    file.msgId
                )
            )
        }
        // The callback runs on the main thread before any local writes, so failures in the store
        // phase below never reach it and are only logged.
        withContext(Dispatchers.Main) {
            callback.invoke(result)
        }
        try {
            val musicList = ArrayList<MusicInfo>(files.size)
            val messages = LinkedList<Message>()
            for (item in files) {
                val imgUrl = JsonHelper.toJsonString(item.imgUrl)
                val fid = item.fid!!
                val msgId = item.msgId
                val groupId = item.groupId
                val unitToken = item.unitToken
                val title = item.title
                val author = item.author
                val desc = item.description
                val filename = item.filename
                val link = item.link
                val msgType = item.msgType
                val ct = item.ct
                val stat = item.stat
                val sortIdx = item.sortIdx

                musicList.add(
                    MusicInfo(
                        folderId!!,
                        fid,
                        msgId,
                        groupId,
                        unitToken,
                        title,
                        imgUrl,
                        author,
                        desc,
                        filename,
                        link,
                        msgType,
                        ct,
                        stat,
                        sortIdx
                    )
                )
                // Only items with a non-empty data payload produce a Message, keyed by groupId and
                // msgId joined as text; for example, groupId 12 and msgId 345 give "12345".
                if (!item.data.isNullOrEmpty()) {
                    messages.add(
                        Message(
                            item.groupId,
                            item.msgId,
                            item.data,
                            "${item.groupId}${item.msgId}"
                        )
                    )
                }
            }
            if (messages.isNotEmpty()) {
                getMusicStore().insertAllMessage(messages)
            }
            // In onlyIds mode the folder is rewritten only when the stored marker's link differs
            // from result.ver, and an equal version leaves the music rows untouched, though
            // messages were already inserted above.
            if (onlyIds) {
                val old =
                    getMusicStore().getMusicLink(folderId!!, "-")
                if (old != result.ver) {
                    // Deleting before inserting lets the new items and marker fully replace the
                    // old folder contents.
                    getMusicStore().deleteAllInFolder(folderId)
                    // Marker row with fid "-", msgId -1 and link set to ver, which getMusicLink
                    // reads back on the next onlyIds sync.
                    musicList.add(
                        MusicInfo(
                            folderId,
                            "-",
                            -1,
                            0,
                            0,
                            null,
                            null,
                            null,
                            null,
                            null,
                            result.ver,
                            0,
                            -1L,
                            0,
                            0
                        )
                    )
                    getMusicStore().insertAllMusic(musicList)
                }
            } else {
                // A full sync replaces the folder whatever the version, writing a marker with
                // msgId 0.
                getMusicStore().deleteAllInFolder(folderId!!)
                musicList.add(
                    MusicInfo(
                        folderId,
                        "-",
                        0,
                        0,
                        0,
                        null,
                        null,
                        null,
                        null,
                        null,
                        result.ver,
                        0,
                        -1L,
                        0,
                        0
                    )
                )
                getMusicStore().insertAllMusic(musicList)
            }
        } catch (e: Throwable) {
            // Store failures end here after logging, once the caller has already received the
            // server result.
            FileLog.e("MusicRepository error : " + e)
        }
    }

    suspend fun saveMusicStateJob(
        musicSt: UserConfig.MusicSt
    ) {
        // setMusicSt2 is invoked on the main dispatcher, and the caller suspends until it returns.
        withContext(Dispatchers.Main) {
            UserConfig.getInstance(getCurrentAccount()).setMusicSt2(musicSt)
        }
    }

    suspend fun notifyHashMapJob(
        callback: BatchAction,
        result: HashMap<Any, Any?>
    ) {
        withContext(Dispatchers.Main) {
            callback.invoke(result);
        }
    }

    fun deleteFilesJob(
        folderId: String?,
        fileIds: MutableList<String>?,
        callback: ActionCallback
    ) = CoroutineScope(Dispatchers.IO).launch {
        val json = JSONObject().apply {
            put("folderId", folderId)
            put("fileIds", fileIds)
        }
        // A null api or null response skips the failure check, so the callback still runs, and
        // only an explicit success of false stops before it.
        val result = api?.removeMusics(json)
        if (result != null) {
            if (!result.success) {
                throw FailureException()
            }
        }

        withContext(Dispatchers.Main) {
            // runCatching discards any exception the callback throws, so the local delete below
            // still runs.
            runCatching {
                callback.invoke()
            }
        }

        try {
            // Local rows are removed only when both ids are present, and store errors are ignored.
            if (folderId != null && fileIds != null) {
                getMusicStore().deleteByFidsUnderParentFid(folderId, fileIds)
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Delivers the result and the light file set together on the main dispatcher.
     */
    suspend fun notifyLightFilesJob(
        callback: (Any?, LinkedHashSet<LightFileInfo?>) -> Unit,
        result: Any?,
        lightFiles: LinkedHashSet<LightFileInfo?>
    ) {
        withContext(Dispatchers.Main) {
            callback.invoke(result, lightFiles);
        }
    }

    /**
     * Main-thread delivery identical to notifyHashMapJob.
     */
    suspend fun notifyHashMapResultJob(
        callback: BatchAction,
        result: HashMap<Any, Any?>,
    ) {
        withContext(Dispatchers.Main) {
            callback.invoke(result);
        }
    }
}
