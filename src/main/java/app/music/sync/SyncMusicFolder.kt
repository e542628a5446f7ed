/*
 * Brings a music folder's local cache in line with the server and hands the decoded messages to
 * the batch and notify actions. When loaderMessage is set, it first restores stored payloads for
 * files that lack data or a message object, decodes them, launches a coroutine with the results
 * and deletes those stored rows. Fids of files that are still unresolved then decide the path:
 * more than half missing pages through the whole folder by version, otherwise only the missing
 * fids are fetched in slices of 100. Each page or slice is written to musicStore, and its results
 * go to a coroutine launched on the probe manager's dispatcher. A missing musicApi or a null
 * response throws NoResultCallbackException.
 */
package app.music.sync

import com.lanmerex.music.GetMusicByFidsParam
import com.lanmerex.music.GetMusicResult
import com.lanmerex.music.MusicListResult
import com.lanmerex.music.UpdateMessageHandlerWarp
import com.lanmerex.music.dao.Message
import com.lanmerex.music.dao.MusicInfo
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.widget.NoResultCallbackException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.build.Base64Utils
import app.cache.format.MessageByteConverter
import app.ids.NetworkProbeManager
import app.json.JsonHelper
import app.music.model.MusicSizeControl
import app.translate2.MessageKey
import org.json.JSONObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject

suspend fun CoroutineScope.syncMusicFolder(
    loaderMessage: Boolean,
    fileList: List<FileInfo>,
    repository: MusicRepository,
    ver: String?,
    folderId: String,
    batchAction : (Map<MessageKey, UpdateMessageHandlerWarp>) -> Unit,
    notifyAction : (MusicListResult) -> Unit
) {
    // Version sent with each page request; it is replaced by the returned version after every
    // page.
    var ver1: String? = ver
    // Placeholder folder record, built only on a page whose version differs from the one sent, and
    // stored once paging ends.
    var info: MusicInfo? = null
    // Once a page reports a changed version this stays true, so every later page is also stored as
    // full music rows.
    var b = false
    val callbacks = HashMap<MessageKey, UpdateMessageHandlerWarp>()
    // Reused lookup key for the second loop; only dialogId and messageId change, so its third
    // field stays 0, matching the keys stored in callbacks.
    val mut1 = MessageKey(0, 0, 0)
    if (loaderMessage) {
        val needers = LinkedList<String>()
        for (fileInfo in fileList) {
            val hasData = !fileInfo.data.isNullOrEmpty()
            if (!hasData || fileInfo.messageObject == null) {
                // Store key is the group id text followed by the message id text, e.g. groupId
                // -100 and msgId 5 give "-1005".
                needers.add(fileInfo.groupId.toString() + fileInfo.msgId.toString())
            }
        }
        // A null result skips decoding entirely, so nothing is dispatched or deleted.
        val datas = repository.musicStore.getAllMessageData(needers)
        val needDelete = LinkedList<String>()
        datas?.let { data ->
            for (byteText in data) {
                if (byteText.isNotEmpty()) {
                    try {
                        // Base64 decoding, conversion and construction all sit in the try, so any
                        // failing entry is dropped without stopping the rest.
                        val msgObject = MessageObject(
                            repository.currentAccount,
                            MessageByteConverter.toFileOwner(Base64Utils.decode(byteText)),
                            null as MessageObject?, false, false
                        )
                        callbacks[MessageKey(msgObject.dialogId, msgObject.id, 0)] =
                            UpdateMessageHandlerWarp(byteText, msgObject)
                        needDelete.add(msgObject.dialogId.toString() + msgObject.id.toString())
                    } catch (ex: Throwable) {
                        // Entries that cannot be decoded are skipped.
                    }
                }
            }
        }
        if (callbacks.isNotEmpty()) {
            launch(NetworkProbeManager.instance.getStateAlias().getDispatcher()) { batchAction(callbacks) }
        }
        if(needDelete.isNotEmpty()){
            repository.musicStore.deleteAllMessageIn(needDelete)
        }
    }
    // Collects fids of files that still have no payload or message object after the store lookup.
    val fidDismissList = LinkedList<String>()
    for (i in fileList.indices) {
        val fileInfo = fileList[i]
        val hasData = !fileInfo.data.isNullOrEmpty()
        if (hasData && fileInfo.messageObject != null) {
            continue
        }
        mut1.dialogId = fileInfo.groupId
        mut1.messageId = fileInfo.msgId
        if (!callbacks.containsKey(mut1)) {
            val fid = fileInfo.fid
            // Files without a fid cannot be requested by fid and do not raise the ratio.
            if (fid != null) {
                fidDismissList.add(fid)
            }
        }
    }
    // When more than half of the files are missing, the whole folder is reloaded instead of fetching by fid.
    val status = fidDismissList.size.toFloat() / fileList.size
    // E.g. 6 of 10 missing gives 0.6 and a full reload, while 5 of 10 gives 0.5 and a fetch by
    // fid; an empty fileList gives NaN, which fails the test and leads to an empty fid loop.
    if (status > 0.5f) {
        b = false
        // Null on the first page; putting a null value into a JSONObject removes the key, so the
        // first request carries no fromId.
        var nextId: Any? = null
        val params = JSONObject()
            params.put("folderId", folderId)
            params.put("ver", ver1)
            params.put("fromId", nextId)
            params.put("limit", 100)
        var response: GetMusicResult? = repository.api?.getMusics(params) ?: throw NoResultCallbackException()
        while (true) {
            if (response == null) {
                throw NoResultCallbackException()
            }
            val ver2 = response.ver
            // Compares the version that was sent with the one the server returned for this page.
            val same = ver1 == ver2
            if (!same) {
                b = true
            }
            if (b) {
                // Each file builds its message object and has its link copied to openLink before
                // the list is dispatched.
                response.files?.forEach {
                    it.buildMessageObject()
                    it.messageObject?.openLink = it.link
                }
                val files = response.files ?: LinkedList()
                val listResult = MusicListResult(
                    folderId,
                    files,
                    ver2
                )
                launch(NetworkProbeManager.instance.getStateAlias().getDispatcher()) { notifyAction(listResult) }
                response.files?.let { s ->
                    val list = ArrayList<MusicInfo>(s.size)
                    val messages = LinkedList<Message>()
                    s.forEach {
                        val id = folderId
                        val imgUrlStr = JsonHelper.toJsonString(it.imgUrl)
                        val fid = it.fid ?: return@forEach
                        val groupId = it.groupId
                        val msgId = it.msgId
                        val unitToken = it.unitToken
                        val title = it.title
                        val author = it.author
                        val description = it.description
                        val filename = it.filename
                        val link = it.link
                        val msgType = it.msgType
                        val ct = it.ct
                        val stat = it.stat
                        val sortIdx = it.sortIdx
                        // The image URL is stored as a JSON string.
                        val music = MusicInfo(
                            id,
                            fid,
                            msgId,
                            groupId,
                            unitToken,
                            title,
                            imgUrlStr,
                            author,
                            description,
                            filename,
                            link,
                            msgType,
                            ct,
                            stat,
                            sortIdx,
                        )
                        list.add(music)
                        if (!it.data.isNullOrEmpty()) {
                            messages.add(Message(it.groupId, it.msgId, it.data, "" + it.groupId + it.msgId))
                        }
                    }
                    if (!same) {
                        // Title "-" and the new version mark the folder record; a later page with
                        // another version change replaces it.
                        info = MusicInfo(
                            folderId,
                            "-",
                            0,
                            0L,
                            0L,
                            null, null, null, null, null,
                            response.ver,
                            0, -1L, 0, 0L
                        )

                    }
                    if (messages.isNotEmpty()) {
                        repository.musicStore.insertAllMessage(messages)
                    }
                    if (!same) {
                        // Runs before this page is inserted, so rows inserted by earlier pages of
                        // this run are cleared as well.
                        repository.musicStore.deleteAllInFolder(folderId)
                    }
                    if (list.isNotEmpty()) {
                        repository.musicStore.insertAllMusic(list)
                    }
                }
            } else {
                // The version is unchanged, so only the message payloads are decoded, stored and
                // dispatched for this page.
                val pageCallbacks = HashMap<MessageKey, UpdateMessageHandlerWarp>()
                val messages = LinkedList<Message>()
                response.files?.forEach {
                    val data = it.data
                    if (!data.isNullOrEmpty()) {
                        try {
                            val msgObject = MessageObject(
                                repository.currentAccount,
                                MessageByteConverter.toFileOwner(Base64Utils.decode(data)),
                                null as MessageObject?, false, false
                            )
                            messages.add(Message.fromMessageObject(msgObject, data))
                            pageCallbacks[MessageKey(msgObject.dialogId, msgObject.id, 0)] =
                                UpdateMessageHandlerWarp(data, msgObject)

                        } catch (ex: Throwable) {
                            // Entries that cannot be decoded are skipped.
                        }
                    }
                }
                launch(NetworkProbeManager.instance.getStateAlias().getDispatcher()) { batchAction(pageCallbacks) }
                // An insert failure is logged and not rethrown, so paging goes on.
                try {
                    if (messages.isNotEmpty()) {
                        repository.musicStore.insertAllMessage(messages)
                    }
                } catch (ex: Throwable) {
                    FileLog.e("MusicRepository error : $ex")
                }
            }
            // The cursor and version advance before hasMore is checked, so the next request
            // continues from this page.
            nextId = response.nextId
            val hasMore = response.hasMore
            ver1 = ver2
            if (!hasMore) {
                break
            }
            val nextParams = JSONObject()
            nextParams.put("folderId", folderId)
            nextParams.put("ver", ver1)
            nextParams.put("fromId", nextId)
            nextParams.put("limit", 100)
            // A null API or null response ends the sync with an exception.
            response = repository.api?.getMusics(nextParams) ?: throw NoResultCallbackException()
        }
        info?.let {
            // Written only after all pages, so the placeholder is added after the deleteAllInFolder
            // call.
            repository.musicStore.insertAllMusic(listOf(it))
        }
    } else {
        // Slices of at most 100 fids, e.g. 250 fids give offsets 0, 100 and 200 with slices of
        // 100, 100 and 50.
        var offset = 0
        while (offset < fidDismissList.size) {
            val endIndex = (offset + 100).coerceAtMost(fidDismissList.size)
            val batch = LinkedList<String>()
            for (i in offset until endIndex) {
                batch.add(fidDismissList[i])
            }
            // Uses the caller's ver; on this path ver1 is never changed, so the two are equal.
            val param = GetMusicByFidsParam(folderId, batch, ver)
            var result = repository.api?.getMusicByFids(param) ?: throw NoResultCallbackException()
            // The break at the end means this loop body runs exactly once per slice.
            while (true) {
                val batchCallbacks = HashMap<MessageKey, UpdateMessageHandlerWarp>()
                val batchMessages = LinkedList<Message>()
                result.files?.forEach {
                    val data = it.data
                    if (!data.isNullOrEmpty()) {
                        try {
                            val msgObject = MessageObject(
                                repository.currentAccount,
                                MessageByteConverter.toFileOwner(Base64Utils.decode(data)),
                                null as MessageObject?, false, false
                            )
                            batchMessages.add(Message.fromMessageObject(msgObject, data))
                            batchCallbacks[MessageKey(msgObject.dialogId, msgObject.id, 0)] =
                                UpdateMessageHandlerWarp(data, msgObject)

                        } catch (ex: Throwable) {
                            // Entries that cannot be decoded are skipped.
                        }
                    }
                }
                // Each slice gets its own callback map and its own launched coroutine.
                launch(NetworkProbeManager.instance.getStateAlias().getDispatcher()) { batchAction(batchCallbacks) }
                // As on the paging path, a failed insert is only logged and the next slice is
                // still fetched.
                try {
                    if (batchMessages.isNotEmpty()) {
                        repository.musicStore.insertAllMessage(batchMessages)
                    }
                } catch (ex: Throwable) {
                    FileLog.e("MusicRepository error : $ex")
                }
                break
            }
            // endIndex is clamped to the list size, so stepping past the end on the final slice
            // ends the loop.
            offset += 100
        }
    }
}
