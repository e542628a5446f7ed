/*
 * Keeps one account's music playlists and their files in step between a remote music API and a
 * local store. The suspend methods call the API, hand the response to a callback on a dispatcher,
 * and only then mirror the files and their serialized messages into local tables. That local write
 * is wrapped so that its failure never reaches the caller. Each folder also stores a "-" row with
 * ct -1, whose link field carries the folder's list version. The readers skip that row and take
 * only its offset. The public methods wrap their work in task(...) with loading and error
 * listeners and return a Job.
 */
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
import com.lanmerex.music.MusicListResult
import org.telegram.messenger.FileLog
import kotlin.jvm.internal.Ref
import com.google.android.gms.common.util.Base64Utils
import com.lanmerex.music.GetMusicByFidsParam
import com.lanmerex.music.UpdateMessageHandlerWarp
import java.util.HashMap
import app.download.cache.MessageSerializer
import appcore.AppCore
import msgcache.MessageCacheTracker
import app.translate.TranslationKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telegram.messenger.MessageObject
import app.callback.ActionCallback
import app.db.DatabaseManager
import dispatch.AppDispatchers
import app.net.Body
import app.net.Endpoint
import app.scope.ScopeProvider
import app.sync.SyncRegistry
import app.users.AbstractCachedLoader
import com.lanmerex.bean.ImgSt
import com.lanmerex.channel.TimelineDatabase
import com.lanmerex.config.UserConfig.MusicSt
import com.lanmerex.music.GetMusicResult
import com.lanmerex.music.LightListException
import com.lanmerex.music.NotSyncException
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.LoadingListener
import kotlinx.coroutines.Job
import org.telegram.messenger.UserConfig as TelegramUserConfig

/**
 * Bound to one accountId, which selects the shared UserConfig, the client user id and, through it,
 * the per-user database. MusicApi is the API type handed to the cached loader.
 */
class MusicSyncManager(val accountId: Int) : AbstractCachedLoader<MusicSyncManager.MusicApi>() {
    /**
     * Resolved again from the MusicDatabase singleton on every access, so nothing is cached in
     * this field.
     */
    private val musicStore: MusicDatabase
        get() = MusicDatabase.getInstance()

    /**
     * Creates a playlist remotely from the given name. A null response, which includes the case
     * where myDisk is absent, becomes NoResultCallbackException, and nothing is stored locally.
     */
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
                throw NoResultCallbackException()
            }
        }
    }

    /**
     * The remote removal comes first. Only a response that explicitly reports success=false throws
     * FailureException. A null response still goes on to the callback and the local cleanup.
     */
    suspend fun deleteFiles(folderId: String?, fileIds: List<String?>?, callback: () -> Unit) {
        coroutineScope {
            val data = JSONObject()
            data.put("folderId", folderId)
            data.put("fileIds", fileIds)

            val result = myDisk?.removeMusics(data)
            if (result != null && !result.success) {
                throw FailureException()
            }

            // The callback runs before the local delete, so the caller is notified even when the
            // cache cleanup later fails.
            runBlocking(IssueManager.instance.dispatcher) {
                callback()
            }
            // Local cache cleanup is best effort.
            try {
                // With either id missing, the local rows are left untouched.
                if (folderId != null && fileIds != null) {
                    musicStore.deleteByFidsUnderParentFid(folderId, fileIds)
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * This overload only drops the folders from the shared config on the app dispatcher. It makes
     * no remote call and touches no music rows.
     */
    suspend fun removeFolders(list: List<String>) {
        coroutineScope {
            runBlocking(IssueManager.instance.dispatcher) {
                val shared: UserConfig = UserConfig.Shared.getInstance(accountId)
                shared.removeFolders(list)
            }
        }
    }

    /**
     * Adds files to a folder remotely, gives the response to the callback, then caches the
     * returned files. Missing files in the response throw NoResultCallbackException before any
     * callback runs.
     */
    suspend fun loadFiles(folderId: String?, files: List<FileInfo>, callback: (MusicFileResult) -> Unit) {
        coroutineScope {
            val data = JSONObject()
            data.put("folderId", folderId)
            data.put("files", files)

            val result = myDisk?.addMusics(data)
            val remoteFiles: List<FileInfo> = result?.files ?: throw NoResultCallbackException()
            // lightFiles is created and attached to the result when absent, so the callback always
            // sees a non-null set holding one entry per returned file.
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
                // Both the folderId!! and fid!! calls sit inside this try, so a null value ends
                // the caching for the whole batch silently. The callback has already run by then.
                val musicInfoList = ArrayList<MusicInfo?>(remoteFiles.size)
                val messageList = LinkedList<Message?>()
                for (fileInfo in remoteFiles) {
                    val imgUrlJson = JsonHelper.toJsonString(fileInfo.imgUrl)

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

                    // Only files carrying non-empty data get a Message row. Its key is groupId
                    // followed by msgId as text; for example, groupId 12 and msgId 345 give
                    // "12345".
                    val data1 = fileInfo.data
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

    /**
     * Each of these dispatch helpers only forwards its arguments to the given callback.
     */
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

    /**
     * Deletes playlists remotely. A null queue or null response throws NoResultCallbackException
     * and success=false throws FailureException. Only a successful response runs clearConfigJob
     * for the same ids, blocking on the session dispatcher.
     */
    private suspend fun removeFolders(folderIds: MutableList<String>, manager: MusicSyncManager) {
        val params = JSONObject()
        params.put("folderIds", folderIds)
        val result = manager.getPendingQueue()?.deletePlaylists(params) ?: throw NoResultCallbackException()
        if (result.success) {
            runBlocking(IssueManager.getInstance().getSession()) {
                clearConfigJob(folderIds)
            }
        } else {
            throw FailureException()
        }
    }

    /**
     * Fetches a folder's list, fills lightFiles from the files, and delivers the result. It then
     * rewrites the cached folder. With onlyIds the rewrite happens only when the version differs
     * from the stored "-" row; otherwise it happens every time.
     */
    private suspend fun fetchMusicList(folderId:String?, onlyIds:Boolean, manager:MusicSyncManager, callback:(MusicListResult) -> Unit){
        val params = JSONObject()
        params.put("folderId", folderId)
        params.put("onlyIds", onlyIds)
        val result = manager.getPendingQueue()?.getMetaList(params) ?: throw NoResultCallbackException()
        val infoList = result.getFiles() ?: throw NoResultCallbackException()
        // A missing lightFiles set is created and set on the result first, so the callback sees
        // every file added.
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
        // The callback receives the result before anything is written, so a storage failure below
        // cannot stop the delivery.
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
            // Messages are inserted in both modes, even when the onlyIds version check below
            // leaves the music rows as they are.
            if(messageList.isNotEmpty()){
                manager.getMusicStore().insertAllMessage(messageList)
            }
            // The "-" row of a folder keeps the list version in its link field
            if(onlyIds){
                // Example: the stored link is "v1" and the response version is "v2". The folder's
                // rows are cleared, then the file rows are inserted along with a new "-" row
                // carrying "v2". If both versions match, the built musicList is dropped.
                if(manager.getMusicStore().getMusicLink(folderId!!,"-") != result.getVer()){
                    manager.getMusicStore().deleteAllInFolder(folderId)
                    // The ids-only marker gets msgId -1, while the full-list marker below gets 0,
                    // so the two kinds of marker can be told apart by msgId.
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
                // A full fetch always replaces the folder's rows, whatever version is stored.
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
            // Storage errors are only logged. The caller has already been given the result.
            FileLog.e("MusicRepository error : "+e)
        }
    }

// MusicSyncManager.3.kt declared the class as:
// class MusicSyncManager(
//     timeline: CoroutineScope,
//     accountId: Int,
//     onError: (NetServerHandler?, Throwable) -> Unit,
//     private val store: MusicStoreContact,
//     api: MusicApiContact,
//     private val mappingHandlers: List<String?> = listOf(),
//     private val fillInMessage: Boolean? = null
// ) : MusicNetClient(timeline, accountId, onError, store, api, mappingHandlers, fillInMessage) {

    private suspend fun CoroutineScope.syncMusic(
        useLocalCache: Boolean,
        users: List<FileInfo>,
        manager: MusicSyncManager,
        folder: String?,
        folderId: String?,
        onUpdate: ((MutableMap<TranslationKey?, UpdateMessageHandlerWarp?>?) -> Unit)?,
        onList: ((MusicListResult?) -> Unit)?
    ) {
        // Starts as the caller's known version. It is sent as "ver", compared with each page's
        // version, and advanced after every page.
        var correntFolderId: String? = folder
        // The folder marker to write. It is built on pages whose version differs and inserted only
        // after paging ends, so it follows the last deleteAllInFolder.
        var musicFilesStatus: MusicInfo? = null
        // Messages decoded from the local cache, keyed by TranslationKey(dialogId, id, 0).
        val msgQuery = HashMap<TranslationKey?, UpdateMessageHandlerWarp?>()
        if (useLocalCache) {
            // load the cached message data of the files that lack it
            val requireQuery = LinkedList<String?>()
            users.forEach {
                // A file counts as lacking its message when its data is empty or no messageObject
                // is built. It is looked up by its groupId+msgId key.
                if (it.data.isNullOrEmpty() || it.messageObject == null) {
                    requireQuery.add("${it.groupId}${it.msgId}")
                }
            }
            // The cached entries are Base64 strings. Each one is decoded into a MessageObject for
            // this account, and entries that fail to decode are skipped.
            val messageCache = manager.store.getAllMessageData(requireQuery)
            val noneCache = LinkedList<String?>()
            messageCache?.forEach {
                if (it.length > 0) {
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
                        // Collects the keys of entries that decoded successfully, and these are
                        // reported to MessageCacheTracker below.
                        noneCache.add("${message.dialogId}${message.id}")
                    } catch (_: Throwable) {
                    }
                }
            }
            if (msgQuery.isNotEmpty()) {
                // Launched on the callback dispatcher without waiting, so syncing continues while
                // the listener runs.
                launch(AppCore.dispatchers().callbackDispatcher()) {
                    onUpdate?.invoke(msgQuery)
                }
            }
            if (noneCache.isNotEmpty()) {
                MessageCacheTracker.onLoaded(manager.store, noneCache)
            }
        }
        val fids = LinkedList<String?>()
        // A single key object is reused as the lookup key. Its third part is 0, matching the keys
        // in msgQuery, so a hit depends on TranslationKey's equality on dialogId and messageId.
        var unitTemp = TranslationKey(0, 0, 0)
        users.forEach {
            if (!it.data.isNullOrEmpty() && it.messageObject != null) {
                return@forEach
            }
            unitTemp.dialogId = it.groupId
            unitTemp.messageId = it.msgId
            // Only files still lacking a message after the cache lookup, and having a fid, are
            // queued for a remote fetch.
            if (!msgQuery.containsKey(unitTemp)) {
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
            // The first page starts with a null fromId and asks for up to 100 files.
            param.put("folderId", folderId)
            param.put("ver", correntFolderId)
            param.put("fromId", null)
            param.put("limit", 100)
            var result = manager.api?.getMusics(param) ?: throw NoResultCallbackException()
            while (true) {
                // Example: the known version is "a", page one reports "a" and page two reports
                // "b". Page one only refreshes messages, while page two and every page after it
                // rebuild the rows.
                val newVer = result.ver
                val sameVer = correntFolderId == newVer
                if (!sameVer) {
                    changed = true
                }
                if (changed) {
                    // version changed: rebuild the stored music list
                    result.files?.forEach {
                        // Message objects are built and given the file link before the page is
                        // handed to onList.
                        it.buildMessageObject()
                        it.messageObject?.openLink = it.link
                    }
                    val info = MusicListResult(
                        folderId,
                        result.files ?: LinkedList(),
                        newVer
                    )
                    // Each page is delivered separately as its own MusicListResult, carrying that
                    // page's version.
                    launch(AppCore.dispatchers().callbackDispatcher()) {
                        onList?.invoke(info)
                    }
                    result.files?.let {
                        // Maps the page to rows for this folder, with the cover stored through
                        // JsonHelper.formatUrl.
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
                            // Each page with a new version replaces the pending marker, so the
                            // last such page supplies the version that is finally stored.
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
                            // This folder's music rows are cleared only on a page whose version
                            // differs from the one before. Later pages with the same version just
                            // add to the list, so a version change partway through paging drops the
                            // pages stored before it.
                            manager.store.deleteAllInFolder(folderId!!)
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
                    // Launched even when no message decoded, so onUpdate may receive an empty map.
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
                val nextPage = result.nextId
                val next = result.hasMore
                // The version advances before the hasMore check, so the next request sends, and
                // the next comparison uses, this page's version.
                correntFolderId = newVer
                if (!next) {
                    break
                }
                // Follow-up pages continue from nextId with the same limit of 100.
                val next2 = JSONObject()
                next2.put("folderId", folderId)
                next2.put("ver", correntFolderId)
                next2.put("fromId", nextPage)
                next2.put("limit", 100)
                result = manager.api?.getMusics(next2) ?: throw NoResultCallbackException()
            }
            // Written only after every page has been stored, so no later clear in the loop can
            // remove it.
            musicFilesStatus?.let {
                manager.store.insertAllMusic(listOf(it))
            }
            return
        } else {
            // Example: 230 fids are fetched as requests of 100, 100 and 30, each sending the
            // current version.
            fids.chunked(100).forEach {
                // fetch the missing files by fid
                val file = GetMusicByFidsParam(folderId, it.toMutableList(), correntFolderId)
                // A missing api or null response throws NoResultCallbackException, which stops the
                // remaining chunks.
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
                // One onUpdate per chunk, each holding only the messages from that chunk.
                launch(AppCore.dispatchers().callbackDispatcher()) {
                    onUpdate?.invoke(msgUpdate)
                }
                // A failed message insert is logged, and the next chunk still runs.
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

    /**
     * Emptied by reset before the running tasks are cancelled.
     */
    private val pendingQueue = LinkedList<Any>()

    /**
     * Properties initialize in declaration order: the user id, then the database for that user,
     * then the store on its dao, then the init block. Reordering them would read a value that is
     * not yet set.
     */
    private val userId = TelegramUserConfig.getInstance(accountId).clientUserId

    private val database: TimelineDatabase = DatabaseManager.instance.getDatabase(userId)

    private val musicStore = MusicStore(database.musicDao())

    init {
        // Registration happens once, at construction.
        SyncRegistry.instance.register(musicStore)
    }

    /**
     * Looked up through findApi on every access.
     */
    override val musicApi: MusicApi get() = findApi(MusicApi::class.java)

    /**
     * 重置并清除所有缓存
     */
    fun reset() {
        // 清除所有排队中的任务
        pendingQueue.clear()

        // 取消当前正在进行的任务
        cancelAll()

        // 清除本地缓存
        AppDispatchers.defaultExecutor.execute {
            // Clearing runs on the default executor, so reset returns before the local rows are
            // gone.
            clearLocalData()
        }
    }

    /**
     * Music rows are deleted before message rows. Nothing here catches a failure of the first
     * delete.
     */
    private fun clearLocalData() {
        musicStore.deleteAllMusic()
        musicStore.deleteAllMessage()
    }

    /**
     * Each of these one-line methods runs a task object through task(...), passing this manager
     * and the caller's handler.
     */
    fun addMusicsToFolder(folderId: String?, files: List<String>?, handler: (Any?) -> Unit, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, AddMusicsTask(folderId, files, this, handler))

    fun createPlaylist(name: String, callback: ActionCallback?, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, CreatePlaylistTask(name, this, callback))

    fun createTestFullFolder(folderName: String, fileCount: Int, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail) {
        val body = JSONObject()
        body.put("uid", TelegramUserConfig.getInstance(accountId).clientUserId)
        body.put("name", folderName)
        // The file count is clamped to the range 0 to 2000; for example, -5 becomes 0 and 5000
        // becomes 2000.
        body.put("fileCount", minOf(2000, maxOf(0, fileCount)))
        body.put("domain", 2)
        // A null response throws NoResultCallbackException. A non-null folder is not passed back
        // to the caller.
        apiOrNull()?.getDiskFullFolder(body) ?: throw NoResultCallbackException()
    }

    fun clearMessages() {
        // Runs with no loading or error listener attached.
        task(null, null) {
            musicStore.deleteAllMessage()
        }
    }

    /**
     * 删除本地中已不在远程目录列表里的目录的音乐
     *
     * @param currentFolders 远程目录列表
     * @param loading        开始回调
     * @param listener       错误回调
     */
    fun removeDeletedFolders(currentFolders: List<FolderInfo>, loading: LoadingListener? = null, listener: ErrorListener? = null): Job? {
        // The set of remote folder ids is built on the calling thread before the task starts.
        // Folders with a null fid are left out.
        val folderIds = HashSet<String>().also {
            for (folder in currentFolders) {
                folder.fid?.let {
                    folderId -> it.add(folderId)
                }
            }
        }

        return task(loading, listener) {
            val localFolders = musicStore.getAllFolderIds() ?: emptyList()
            val deletedFolders = LinkedList<String>()

            // Example: local folders {a, b, c} and remote folders {a, c} delete the music of b
            // only. An empty remote list deletes every local folder's music.
            localFolders.forEach { folderId ->
                if (!folderIds.contains(folderId)) {
                    deletedFolders.add(folderId)
                }
            }

            if (deletedFolders.isNotEmpty()) {
                musicStore.deleteAllMusicInFolder(deletedFolders)
            }
        }
    }

    fun removeMusicsInFolders(folderId: List<String>, loading: LoadingListener?, listener: ErrorListener?) = task(loading, listener, RemoveFoldersTask(folderId, this))

    fun removeMusicsFromFolder(folderId: String?, files: List<String>?, handler: () -> Unit, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, RemoveMusicsTask(folderId, files, this, handler))

    fun loadFolderMusics(folderId: String?, failOnLightList: Boolean, handler: (Any?, List<FileInfo>, MutableSet<LightFileInfo>) -> Unit, loading: LoadingListener?, fail: ErrorListener?): Job? {
        // A null id is reported to fail right away, and no task is started, so the caller gets a
        // null Job.
        if (folderId == null) {
            fail?.onError(NullPointerException("folder id must not null"))
            return null
        }
        return task(loading, fail) {
            val localMusics = musicStore.getFolderAllMusic(folderId)

            var offset: Any? = null
            val musicList = ArrayList<FileInfo>()
            val lightMusics = LinkedHashSet<LightFileInfo>()

            localMusics?.forEach { local ->
                val cover = if (local.coverJson == null) null else JsonHelper.parseObject(local.coverJson!!, ImgSt::class.java)

                val music = FileInfo(local.fid, local.name, local.size, local.type, local.parentId ?: "",
                        cover, local.pickCode ?: "", local.sha ?: "", local.offset ?: "", local.ownerId, local.kind,
                        local.rank ?: 0, local.flag, local.state ?: 0, local.ctime ?: 0)

                // ct 为 -1 的记录只保存偏移量
                if (music.ct == -1L) {
                    // When failOnLightList is set, a marker with msgId -1 aborts the whole load
                    // with LightListException, and the handler is not called.
                    if (failOnLightList && music.msgId == -1) {
                        throw LightListException()
                    }
                    // Taken from the marker row. If several rows have ct -1, the last one wins.
                    offset = local.offset
                } else {
                    musicList.add(music)
                    lightMusics.add(LightFileInfo(local.fid, local.size, local.type, local.name))
                }
            }

            // NotSyncException is thrown only when there is neither a marker nor any file. A
            // folder with just a marker still delivers its offset with an empty list.
            if (offset == null && musicList.isEmpty()) {
                throw NotSyncException()
            } else {
                // Delivered on the callback scope, separate from the task's own coroutine.
                ScopeProvider.instance.callbackScope.launch {
                    handler(offset, musicList, lightMusics)
                }
            }
        }
    }

    /**
     * Like loadFolderMusics but returns only light entries and never throws NotSyncException, so
     * an unsynced folder delivers a null offset and an empty set.
     */
    fun loadFolderAllMusics(folderId: String?, handler: (Any?, MutableSet<LightFileInfo>) -> Unit, loading: LoadingListener? = null, fail: ErrorListener? = null): Job? {
        if (folderId == null) {
            fail?.onError(NullPointerException("folder id must not null"))
            return null
        }
        return task(loading, fail) {
            val localMusics = musicStore.getFolderAllMusicLight(folderId)

            var offset: Any? = null
            val lightMusics = LinkedHashSet<LightFileInfo>()

            localMusics?.forEach { local ->
                // ct 为 -1 的记录只保存偏移量
                if ((local.ct ?: 0L) == -1L) {
                    offset = local.offset
                } else {
                    lightMusics.add(LightFileInfo(local.fid, local.name, local.size, local.path))
                }
            }

            ScopeProvider.instance.callbackScope.launch {
                handler(offset, lightMusics)
            }
        }
    }

    /**
     * 分页获取音乐文件
     *
     * @param handler       结果回调
     * @param coverHandler  封面回调
     * @param startCallback 开始回调
     * @param fail          错误回调
     */
    fun collectGetMusics(folderId: String?, nativeOffset: String?, covers: Boolean, pagerList: List<*>, handler: (Any?) -> Unit, coverHandler: (Any?) -> Unit, startCallback: LoadingListener?, fail: ErrorListener?) = task(loading = startCallback, fail = fail, MusicSyncContinuation(covers, pagerList, this, nativeOffset, folderId, handler, coverHandler))

    /**
     * FetchMusicListTask gets the folder, the isAllFiles flag, this manager and the handler.
     */
    fun syncFolder(folderId: String?, isAllFiles: Boolean, handler: (Any?) -> Unit, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, FetchMusicListTask(folderId, isAllFiles, this, handler))

    fun loadPlaylists(loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail) {
        // A missing api or null response becomes NoResultCallbackException. A non-null result is
        // handed to PlaylistsResultTask on the callback scope.
        val playlists = apiOrNull()?.getPlaylists() ?: throw NoResultCallbackException()
        ScopeProvider.instance.callbackScope.launch(block = PlaylistsResultTask(this@MusicSyncManager, playlists))
    }

    /**
     * MusicPageTask gets the refresh flag, file ids, this manager, the folder, the offset and the
     * handler.
     */
    fun loadMusicsByIds(refresh: Boolean, folderId: String?, fileIds: List<String>?, offset: String?, handler: (Any?) -> Unit, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, MusicPageTask(refresh, fileIds, this, folderId, offset, handler))

    companion object

    /**
     * Suspend endpoint bindings resolved through findApi. Most take a JSONObject body built by the
     * callers above.
     */
    interface MusicApi {

        @Endpoint("/music/get_playlists")
        suspend fun getPlaylists(): MusicSt?

        @Endpoint("/music/create_playlist")
        suspend fun createPlaylistRemote(@Body body: JSONObject): FolderInfo

        /**
         * The caller treats success=false as a failure and throws.
         */
        @Endpoint("/music/delete_playlists")
        suspend fun deletePlaylists(@Body body: JSONObject): SuccessResult

        /**
         * The response's files and lightFiles are read by loadFiles.
         */
        @Endpoint("/music/add_musics")
        suspend fun addMusics(@Body body: JSONObject): MusicFileResult

        /**
         * Paged by folderId, ver, fromId and limit. The response's ver, files, nextId and hasMore
         * drive the loop in syncMusic.
         */
        @Endpoint("/music/get_musics")
        suspend fun getMusics(@Body body: JSONObject): GetMusicResult

        /**
         * Called from createTestFullFolder. It is the only endpoint here whose return type is
         * nullable.
         */
        @Endpoint("/temp/test/disk_full_folder")
        suspend fun getDiskFullFolder(@Body body: JSONObject): FolderInfo?

        @Endpoint("/music/get_meta_list")
        suspend fun getMetaList(@Body body: JSONObject): MusicListResult

        /**
         * Takes a typed GetMusicByFidsParam instead of a JSONObject.
         */
        @Endpoint("/music/get_music_by_fids")
        suspend fun getMusicsByFids(@Body body: GetMusicByFidsParam): MusicListResult

        /**
         * Sent by deleteFiles with folderId and fileIds, and its success flag is checked there.
         */
        @Endpoint("/music/remove_musics")
        suspend fun removeMusics(@Body body: JSONObject): SuccessResult
    }
}
