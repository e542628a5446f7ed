package app.music.sync

import app.dialogsync.IssueManager
import app.json.JsonHelper
import com.lanmerex.music.LightFileInfo
import com.lanmerex.music.MusicListResult
import com.lanmerex.music.dao.Message
import com.lanmerex.music.dao.MusicInfo
import com.lanmerex.mydisk.pager.FailureException
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.telegram.messenger.FileLog
import java.util.LinkedHashSet
import java.util.LinkedList
import kotlin.jvm.internal.Ref

class MusicSyncManager {

    private fun dispatchSetCallback(callback: (Any?, LinkedHashSet<*>) -> Unit, ref: Ref.ObjectRef<*>, set: LinkedHashSet<*>) {
        callback.invoke(ref.element, set)
    }

    private fun dispatchListCallback(callback: (Any?, java.util.ArrayList<*>, LinkedHashSet<*>) -> Unit, ref: Ref.ObjectRef<*>, list: java.util.ArrayList<*>, set: LinkedHashSet<*>) {
        callback.invoke(ref.element, list, set)
    }

    private fun dispatchResultCallback(callback: (MusicListResult) -> Unit, result: MusicListResult) {
        callback.invoke(result)
    }

    private fun dispatchMapCallback(callback: (HashMap<*, *>) -> Unit, map: HashMap<*, *>) {
        callback.invoke(map)
    }

    private fun dispatchMapSecondary(callback: (HashMap<*, *>) -> Unit, map: HashMap<*, *>) {
        callback.invoke(map)
    }

    private suspend fun removeFolders(folderIds: MutableList<String>, manager: MusicSyncManager) {
        val params = JSONObject()
        params.put("folderIds", folderIds)
        // A null queue throws before any request is sent.
        val result = manager.getPendingQueue()?.deletePlaylists(params) ?: throw NoResultCallbackException()
        // Config is cleared only after the delete succeeds; on failure it stays and
        // FailureException is thrown.
        if (result.success) {
            runBlocking(IssueManager.getInstance().getSession()) {
                clearConfigJob(folderIds)
            }
        } else {
            throw FailureException()
        }
    }

    private suspend fun fetchMusicList(folderId:String?, onlyIds:Boolean, manager:MusicSyncManager, callback:(MusicListResult) -> Unit){
        val params = JSONObject()
        params.put("folderId", folderId)
        params.put("onlyIds", onlyIds)
        val result = manager.getPendingQueue()?.getMetaList(params) ?: throw NoResultCallbackException()
        // A missing file list throws before the callback, so the caller gets nothing.
        val infoList = result.getFiles() ?: throw NoResultCallbackException()
        // If the result has no light-file set, a new one is attached to it so the callback sees
        // these entries. The set keeps insertion order and drops equal entries.
        val lightFiles = result.getLightFiles() ?: LinkedHashSet<LightFileInfo>().also { result.setLightFiles(it) }
        infoList.forEach {
            lightFiles.add(
                LightFileInfo(
                    it.fid,
                    it.groupId,
                    it.unitToken,
                    it.msgId,

                )
            )
        }
        // The callback gets the result here, before anything is stored, so the caller still sees
        // it if the store writes below fail. runBlocking holds this thread until the callback
        // returns on the session context.
        runBlocking(IssueManager.getInstance().getSession()) {
            callback.invoke(result)
        }
        try {
            val musicList = ArrayList<MusicInfo>(infoList.size)
            val messageList = LinkedList<Message>()
            infoList.forEach {
                val thumb = JsonHelper.toJsonString(it.imgUrl)
                musicList.add(
                    MusicInfo(
                        folderId!!,
                        it.fid!!,
                        it.msgId,
                        it.groupId,
                        it.unitToken,
                        it.title,
                        thumb,
                        it.author,
                        it.description,
                        it.filename,
                        it.link,
                        it.msgType,
                        it.ct,
                        it.stat,
                        it.sortIdx,
                    )
                )
                val dat = it.data
                // Only entries with non-empty data get a Message row. Its key joins groupId and
                // msgId, so 12 and 345 give "12345".
                if(!dat.isNullOrEmpty()){
                    messageList.add(
                        Message(
                            it.groupId,
                            it.msgId,
                            it.data,
                            "${it.groupId}${it.msgId}"
                        )
                    )
                }
            }
            if(messageList.isNotEmpty()){
                manager.getMusicStore().insertAllMessage(messageList)
            }
            // The "-" row of a folder keeps the list version in its link field
            if(onlyIds){
                // With onlyIds, the folder is rewritten only when the stored "-" version differs
                // from the server version; if they match, nothing is written.
                if(manager.getMusicStore().getMusicLink(folderId!!,"-") != result.getVer()){
                    manager.getMusicStore().deleteAllInFolder(folderId)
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
                            result.getVer(),
                            0,
                            -1,
                            0,
                            0,
                        )
                    )
                    manager.getMusicStore().insertAllMusic(musicList)
                }
            }else{
                // A full fetch always clears the folder and rewrites it, along with a fresh "-"
                // row.
                manager.getMusicStore().deleteAllInFolder(folderId!!)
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
                        result.getVer(),
                        0,
                        -1,
                        0,
                        0,
                    )
                )
                manager.getMusicStore().insertAllMusic(musicList)
            }
        } catch (e:Throwable){
            // Every store error ends here and is only logged.
            FileLog.e("MusicRepository error : "+e)
        }
    }
}
