package app.music.sync

import com.google.android.gms.common.util.Base64Utils
import com.lanmerex.music.GetMusicByFidsParam
import com.lanmerex.music.MusicListResult
import com.lanmerex.music.UpdateMessageHandlerWarp
import com.lanmerex.music.dao.Message
import com.lanmerex.music.dao.MusicInfo
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.widget.NoResultCallbackException

import java.util.HashMap
import java.util.LinkedList

import app.download.cache.MessageSerializer

import appcore.AppCore

import app.json.JsonHelper

import msgcache.MessageCacheTracker

import app.translate.TranslationKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject

class MusicSyncManager(
    timeline: CoroutineScope,
    accountId: Int,
    onError: (NetServerHandler?, Throwable) -> Unit,
    private val store: MusicStoreContact,
    api: MusicApiContact,
    private val mappingHandlers: List<String?> = listOf(),
    private val fillInMessage: Boolean? = null
) : MusicNetClient(timeline, accountId, onError, store, api, mappingHandlers, fillInMessage) {

    /**
     * Fills message data for files that lack it. It first reads the local cache when useLocalCache
     * is set, then asks the server. The server step either resyncs the whole folder page by page
     * or fetches the missing fids in chunks of 100.
     */
    private suspend fun CoroutineScope.syncMusic(
        useLocalCache: Boolean,
        users: List<FileInfo>,
        manager: MusicSyncManager,
        folder: String?,
        folderId: String?,
        onUpdate: ((MutableMap<TranslationKey?, UpdateMessageHandlerWarp?>?) -> Unit)?,
        onList: ((MusicListResult?) -> Unit)?
    ) {
        var correntFolderId: String? = folder
        var musicFilesStatus: MusicInfo? = null
        val msgQuery = HashMap<TranslationKey?, UpdateMessageHandlerWarp?>()
        if (useLocalCache) {
            // load the cached message data of the files that lack it
            val requireQuery = LinkedList<String?>()
            users.forEach {
                if (it.data.isNullOrEmpty() || it.messageObject == null) {
                    // The key is groupId followed by msgId with no separator, e.g. 12 and 345 give
                    // "12345".
                    requireQuery.add("${it.groupId}${it.msgId}")
                }
            }
            val messageCache = manager.store.getAllMessageData(requireQuery)
            val noneCache = LinkedList<String?>()
            messageCache?.forEach {
                if (it.length > 0) {
                    // A string that fails to decode is dropped silently. Its file then has no
                    // msgQuery entry and is counted as missing below.
                    try {
                        val message = MessageObject(
                            manager.accountId,
                            MessageSerializer.toFileOwner(Base64Utils.decode(it)),
                            null,
                            false,
                            false
                        )
                        msgQuery[TranslationKey(message.dialogId, message.id, 0)] =
                            UpdateMessageHandlerWarp(it, message)
                        noneCache.add("${message.dialogId}${message.id}")
                    } catch (_: Throwable) {
                    }
                }
            }
            if (msgQuery.isNotEmpty()) {
                launch(AppCore.dispatchers().callbackDispatcher()) {
                    onUpdate?.invoke(msgQuery)
                }
            }
            if (noneCache.isNotEmpty()) {
                MessageCacheTracker.onLoaded(manager.store, noneCache)
            }
        }
        val fids = LinkedList<String?>()
        // One key object is reused for lookups only and is never stored. Its third field stays 0
        // to match the keys put into msgQuery.
        var unitTemp = TranslationKey(0, 0, 0)
        users.forEach {
            if (!it.data.isNullOrEmpty() && it.messageObject != null) {
                return@forEach
            }
            unitTemp.dialogId = it.groupId
            unitTemp.messageId = it.msgId
            if (!msgQuery.containsKey(unitTemp)) {
                // Files without a fid cannot be fetched by fid, but they still count toward
                // users.size in the ratio.
                if (it.fid != null) {
                    fids.add(it.fid)
                }
            }
        }
        // when most files miss their message data, resync the whole folder; otherwise fetch the missing ones by fid
        if (fids.size.toFloat() / users.size > 0.5f) {
            // once a page reports a new version, all following pages are stored as well
            var changed = false
            //get music files by incremental update
            val param = JSONObject()
            param.put("folderId", folderId)
            param.put("ver", correntFolderId)
            // org.json removes a key whose value is null, so the first page is sent without
            // fromId.
            param.put("fromId", null)
            param.put("limit", 100)
            // A null api or response throws NoResultCallbackException out of the sync. Pages
            // already stored stay stored.
            var result = manager.api?.getMusics(param) ?: throw NoResultCallbackException()
            while (true) {
                val newVer = result.ver
                val sameVer = correntFolderId == newVer
                if (!sameVer) {
                    changed = true
                }
                if (changed) {
                    // version changed: rebuild the stored music list
                    result.files?.forEach {
                        // The messageObject is built first so openLink can be copied from link
                        // onto it.
                        it.buildMessageObject()
                        it.messageObject?.openLink = it.link
                    }
                    val info = MusicListResult(
                        folderId,
                        result.files ?: LinkedList(),
                        newVer
                    )
                    // Each page is reported separately and holds only that page's files.
                    launch(AppCore.dispatchers().callbackDispatcher()) {
                        onList?.invoke(info)
                    }
                    result.files?.let {
                        // folderId and every fid must be non-null here; a null one throws and ends
                        // the sync.
                        val files = it.mapTo(
                            mutableListOf<MusicInfo>(),
                        ) { file ->
                            MusicInfo(
                                folderId!!,
                                file.fid!!,
                                file.msgId,
                                file.groupId,
                                file.unitToken,
                                file.title,
                                JsonHelper.formatUrl(file.imgUrl),
                                file.author,
                                file.description,
                                file.filename,
                                file.link,
                                file.msgType,
                                file.ct,
                                file.stat,
                                file.sortIdx
                            )
                        }
                        val messageData = LinkedList<Message>()
                        it.forEach { file ->
                            if (file.data.isNullOrEmpty()) return@forEach
                            messageData.add(
                                Message(
                                    file.groupId,
                                    file.msgId,
                                    file.data,
                                    "${file.groupId}${file.msgId}"
                                )
                            )
                        }
                        if (!sameVer) {
                            // Marker row with fid "-" that carries the new version. It is stored
                            // only after the last page, so a page that throws leaves it unstored.
                            // A later page with a different version replaces it.
                            musicFilesStatus = MusicInfo(
                                folderId!!,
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
                                -1,
                                0,
                                0
                            )
                        }
                        if (messageData.isNotEmpty()) {
                            manager.store.insertAllMessage(messageData)
                        }
                        if (!sameVer) {
                            // Music rows are cleared only on a page whose version differs from the
                            // one before. Later pages with the same version just add to the list,
                            // so a version change partway through paging drops the pages stored
                            // before it.
                            manager.store.deleteAllMusic()
                        }
                        if (files.isNotEmpty()) {
                            manager.store.insertAllMusic(files)
                        }
                    }
                } else {
                    //update message only
                    val msgUpdate = HashMap<TranslationKey?, UpdateMessageHandlerWarp?>()
                    val requireQuery = LinkedList<Message>()
                    result.files?.forEach {
                        val source = it.data
                        if (source.isNullOrEmpty()) {
                            return@forEach
                        }
                        try {
                            val message = MessageObject(
                                manager.accountId,
                                MessageSerializer.toFileOwner(Base64Utils.decode(source)),
                                null,
                                false,
                                false
                            )
                            requireQuery.add(Message.from(message, source))
                            msgUpdate[TranslationKey(message.dialogId, message.id, 0)] =
                                UpdateMessageHandlerWarp(source, message)
                        } catch (_: Throwable) {
                        }
                    }
                    // This is called even when msgUpdate is empty, unlike the cache step above.
                    launch(AppCore.dispatchers().callbackDispatcher()) {
                        onUpdate?.invoke(msgUpdate)
                    }
                    // Store failures here are logged and swallowed, whereas in the changed branch
                    // they propagate.
                    try {
                        if (requireQuery.isNotEmpty()) {
                            manager.store.insertAllMessage(requireQuery)
                        }
                    } catch (e: Throwable) {
                        FileLog.e("MusicRepository error : $e")
                    }
                }
                val nextPage = result.nextId
                val next = result.hasMore
                // The next request sends this page's version, and the next page is compared with
                // it rather than with the starting value.
                correntFolderId = newVer
                if (!next) {
                    break
                }
                val next2 = JSONObject()
                next2.put("folderId", folderId)
                next2.put("ver", correntFolderId)
                next2.put("fromId", nextPage)
                next2.put("limit", 100)
                result = manager.api?.getMusics(next2) ?: throw NoResultCallbackException()
            }
            musicFilesStatus?.let {
                manager.store.insertAllMusic(listOf(it))
            }
            // onList is never called when every page kept the starting version.
            return
        } else {
            // This branch is taken when at most half the files miss data. For example, 5 of 10
            // gives 0.5, which is not above 0.5. An empty users list also lands here, since 0/0 is
            // NaN and NaN > 0.5 is false, so nothing is fetched.
            fids.chunked(100).forEach {
                // fetch the missing files by fid
                val file = GetMusicByFidsParam(folderId, it.toMutableList(), correntFolderId)
                val result = manager.api?.getMusicByFids(file) ?: throw NoResultCallbackException()
                val msgUpdate = HashMap<TranslationKey?, UpdateMessageHandlerWarp?>()
                val requireQuery = LinkedList<Message>()
                result.files?.forEach {
                    val source = it.data
                    if (source.isNullOrEmpty()) {
                        return@forEach
                    }
                    try {
                        val message = MessageObject(
                            manager.accountId,
                            MessageSerializer.toFileOwner(Base64Utils.decode(source)),
                            null,
                            false,
                            false
                        )
                        requireQuery.add(Message.from(message, source))
                        msgUpdate[TranslationKey(message.dialogId, message.id, 0)] =
                            UpdateMessageHandlerWarp(source, message)
                    } catch (_: Throwable) {
                    }
                }
                launch(AppCore.dispatchers().callbackDispatcher()) {
                    onUpdate?.invoke(msgUpdate)
                }
                try {
                    if (requireQuery.isNotEmpty()) {
                        manager.store.insertAllMessage(requireQuery)
                    }
                } catch (e: Throwable) {
                    FileLog.e("MusicRepository error : $e")
                }
            }
        }
    }
}
