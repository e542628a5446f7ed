/*
 * Sends music-folder requests through the api of a MusicRepository and applies their results:
 * syncing files into a folder, creating a playlist, deleting playlists, or running a plain action.
 * Each request is a small holder class whose run extension is declared inside MusicRepository, so
 * it can only be called with a repository in scope. Follow-up work runs on the NetworkProbeManager
 * dispatcher after the network call returns.
 */
package app.music.sync

import app.analytics4.ClickEvents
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
import com.lanmerex.music.MusicListResult
import java.util.HashMap
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telegram.messenger.FileLog
import com.lanmerex.music.GetMusicByFidsParam
import com.lanmerex.music.UpdateMessageHandlerWarp
import java.util.ArrayList
import app.build.Base64Utils
import app.cache.format.MessageByteConverter
import app.music.model.MusicSizeControl
import app.translate2.MessageKey
import org.telegram.messenger.MessageObject
import app.callback.FolderResultCallback
import app.db.migration.TimelineDatabaseHolder
import app.dispatch.AppDispatchers
import app.list.CoroutineHost
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.bean.ImgSt
import com.lanmerex.channel.TimelineDatabase
import com.lanmerex.music.GetMusicResult
import com.lanmerex.music.LightListException
import com.lanmerex.music.NotSyncException
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.SuccessResult
import kotlinx.coroutines.Job
import com.lanmerex.music.dao.MusicInfoDao
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 音乐文件夹访问处理中心
 */
class MusicRepository(@get:JvmName("currentAccountId") val currentAccount: Int) : CoroutineHost() {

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
        // are. On success, the ids are removed from UserConfig.getInstance(musicRepo.currentAccount).
        if (result.success) {
            withContext(NetworkProbeManager.instance.dispatcher) {
                UserConfig.getInstance(musicRepo.currentAccount).removeFolders(folderIds)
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

/*
 * Fetches folder metadata and removes files through the remote api on an IO coroutine, reports
 * results to callbacks on the main thread, and mirrors what the server returned into the
 * per-account MusicStore. syncFolder hands its result to the callback before writing any rows, and
 * deleteFilesJob likewise calls back before deleting local rows. Each folder keeps a marker row
 * with fid "-" whose link holds the server ver, and that value decides whether an onlyIds sync
 * rewrites the folder. The suspend helpers only switch to the main dispatcher to deliver a value
 * or save the music state.
 */

    /**
     * Read on each call, so store lookups follow whichever account is selected at that moment.
     */
    fun getCurrentAccount() = org.telegram.messenger.UserConfig.selectedAccount

    val api: MusicApi? get() = getValue2() as MusicApi?

    /**
     * Resolved per call, so a change of account between calls targets the new account's store.
     */
    private fun getMusicStore(repository: MusicRepository = this) : MusicInfoDao {
        return repository.musicStore
    }

    // 真正得更新文件夹信息
    suspend fun syncFolder(
        folderId: String?,
        onlyIds: Boolean,
        callback: (MusicListResult) -> Unit
    ) = withContext(Dispatchers.IO) {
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
            UserConfig.getInstance(currentAccount).setMusicSt2(musicSt)
        }
    }

    suspend fun notifyHashMapJob(
        callback: (Any?) -> Unit,
        result: HashMap<Any, Any?>
    ) {
        withContext(Dispatchers.Main) {
            callback.invoke(result);
        }
    }

    suspend fun deleteFilesJob(
        folderId: String?,
        fileIds: List<String>?,
        callback: () -> Unit
    ) = withContext(Dispatchers.IO) {
        val json = JSONObject().apply {
            put("folderId", folderId)
            put("fileIds", fileIds)
        }
        // A null api or null response throws NoResultCallbackException, and an explicit success of
        // false throws FailureException, both before the callback.
        val result = api?.removeMusics(json) ?: throw NoResultCallbackException()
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
        callback: (Any?) -> Unit,
        result: HashMap<Any, Any?>,
    ) {
        withContext(Dispatchers.Main) {
            callback.invoke(result);
        }
    }

/*
 * Resolves music file entries into decoded message objects. It first tries the local message store
 * and otherwise fetches the files by id from the music API. Each stored or fetched payload is
 * Base64-decoded, built into a MessageObject and put in a map keyed by dialog and message id. That
 * map is handed to the callback on the dispatcher supplied by NetworkProbeManager. Network results
 * are then written back to the store, while cache hits only trigger a size refresh through
 * MusicSizeControl.
 */

    /**
     * Runs as an extension on the caller's scope, so the callback launches become children of that
     * scope. The function returns after scheduling the callback and doing any store work.
     */
    private suspend fun CoroutineScope.syncMusicFiles(
        isCache: Boolean,
        files: List<FileInfo>?,
        musicRepository: MusicRepository,
        clientID: String,
        source: String,
        onBatchFinished: (Map<MessageKey, UpdateMessageHandlerWarp>) -> Unit
        ) {

        // Answer from the local message store when every requested file is found there.
        if (isCache) {
            val hashMap = HashMap<MessageKey, UpdateMessageHandlerWarp>()
            val needDomSync: LinkedList<String> = LinkedList<String>()

            // Only files lacking payload data or a message object are looked up. The key is
            // groupId followed directly by msgId with no separator, so groupId 12 and msgId 345
            // give "12345".
            files?.forEach { file ->
                if (file.data.isNullOrEmpty() || file.messageObject == null) {
                    needDomSync.add("${file.groupId}${file.msgId}")
                }
            }

            val allMessageData = getMusicStore(musicRepository).getAllMessageData(needDomSync)
            val update = LinkedList<String>()
            if (allMessageData != null) {
                for (data in allMessageData) {
                    if (data.isNotEmpty()) {
                        try {
                            val messageObject = MessageObject(
                                musicRepository.currentAccount,
                                MessageByteConverter.toFileOwner(Base64Utils.decode(data)),
                                null as MessageObject?,
                                false,
                                false
                            )
                            // Payloads that decode to the same dialog and message id overwrite
                            // each other, so the map counts distinct messages rather than rows.
                            hashMap[MessageKey(
                                messageObject.dialogId,
                                messageObject.id,
                                0
                            )] =
                                UpdateMessageHandlerWarp(data,messageObject)
                            update.add("${messageObject.dialogId}${messageObject.id}")
                        } catch (_: Throwable) {

                        }
                    }
                }
            }

            // The cache answers only when the count of decoded messages equals the count of
            // looked-up keys. When no file needed a lookup, both counts are zero, so the method
            // returns here without invoking the callback or calling the network.
            if (hashMap.size == needDomSync.size) {
                if (hashMap.isNotEmpty()) {
                    launch(NetworkProbeManager.instance.getStateAlias().getDispatcher()) {
                        onBatchFinished.invoke(hashMap)
                    }
                }

                if(update.isNotEmpty()) {
                    MusicSizeControl.scheduleRefreshCt(getMusicStore(musicRepository), update)
                }

                return
            }
        }

        // Every file is requested by its fid, including files that already carry data.
        val ids: ArrayList<String> = ArrayList<String>(files?.size ?: 0)
        files?.forEach { file ->
            ids.add("${file.fid}")
        }

        val param = GetMusicByFidsParam(
            folderId = clientID,
            fileIds = ids,
            ver = source,
        )
        // A missing API or a null response ends the call with NoResultCallbackException before any
        // callback is scheduled.
        val musicApi = musicRepository.api ?: throw NoResultCallbackException()
        val musicResult = musicApi.getMusicByFids(param) ?: throw NoResultCallbackException()

        val resultFileMap: HashMap<MessageKey, UpdateMessageHandlerWarp> =
            HashMap<MessageKey, UpdateMessageHandlerWarp>()

        val insertList: LinkedList<Message> = LinkedList<Message>()

        musicResult.files?.forEach { file ->
            val data = file.data
            if (!data.isNullOrEmpty()) {
                try {

                    val messageObject = MessageObject(
                        musicRepository.currentAccount,
                        MessageByteConverter.toFileOwner(Base64Utils.decode(data)),
                        null as MessageObject?,
                        false,
                        false
                    )

                    insertList.add(
                        Message.fromMessageObject(
                            messageObject,
                            data
                        )
                    )

                    resultFileMap[MessageKey(
                        messageObject.dialogId,
                        messageObject.id,
                        0
                    )] =  UpdateMessageHandlerWarp(data,messageObject)
                } catch (_: Throwable) {

                }
            }
        }

        // The callback is scheduled before the store insert, so it may run while the insert is
        // still in progress. It receives an empty map when no payload decoded.
        launch(
            context = NetworkProbeManager.instance.getStateAlias().getDispatcher()
        ) {
            onBatchFinished.invoke(resultFileMap)
        }

        // Store write failures are only logged and never reach the caller or the callback.
        try {
            if (insertList.isNotEmpty()) {
                getMusicStore(musicRepository).insertAllMessage(insertList)
            }
        } catch (e: Throwable) {
            FileLog.e("MusicRepository error : $e")
        }
    }

/*
 * Keeps a per-account music cache in a per-user database and runs coroutine jobs that sync it with
 * a Retrofit music API. Every public method starts its work through the inherited launch, with the
 * caller's lifecycle and error listeners. That work is either a job object that is given this
 * repository or an inline block. The inline reads turn cached rows into file sets or lists. A row
 * whose ct is -1 is not a file: it is a marker whose link becomes the next-page cursor. Results go
 * to handlers on NetworkProbeManager's dispatcher. reload cancels running work and wipes the
 * cache, and createValue supplies the API instance.
 */

    /**
     * Only reload touches this queue here, emptying it before the running jobs are cancelled.
     */
    private val taskQueue = LinkedList<Runnable>()

    private val userId = org.telegram.messenger.UserConfig.getInstance(currentAccount).clientUserId
    /**
     * The database is chosen by the account's client user id, so each user has a separate cache.
     */
    private val timelineDatabase: TimelineDatabase = TimelineDatabaseHolder.getDatabaseForUser(userId)
    internal val musicStore = BatchedMusicInfoDao(timelineDatabase.musicDao())

    init {
        // Every repository built registers its own store, so constructing one has this side effect
        // each time.
        MusicSizeControl.scheduleTrim(musicStore)
    }

    private fun clearAll() {
        musicStore.deleteAllMusic()
        musicStore.deleteAllMessage()
    }

    /**
     * Pending tasks are dropped and running jobs cancelled before the wipe is queued, and the
     * delete itself runs on EXECUTOR, off the caller's thread.
     */
    fun reload() {
        taskQueue.clear()
        cancelAll()
        AppDispatchers.scopeExecutor.execute {
            clearAll()
        }
    }

    fun loadFolderMusic(folderName: String?, pagerList: List<FileInfo>, handler: (MusicFileResult) -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        // The job object receives this repository. The returned Job lets the caller cancel it; the
        // other job-launching methods below follow the same pattern.
        return launch(lifecycleListener, errorListener) { FilesSyncJob(folderName, pagerList, this@MusicRepository, handler).run() }
    }

    fun createFolder(
        name: String,
        folderResultCallback: FolderResultCallback?,
        lifecycleListener: LifecycleListener?,
        errorListener: ErrorListener?,
    ): Job {
        return launch(lifecycleListener, errorListener) { FolderFetch(name, this@MusicRepository, folderResultCallback).run() }
    }

    fun deleteStaleFolders(
        currentFolders: List<FolderInfo>,
        lifecycleListener: LifecycleListener? = null,
        errorListener: ErrorListener? = null
    ): Job {
        // The set of valid ids is built on the caller's thread before launch. Folders with a null
        // fid add nothing, so their local rows count as stale.
        val validFolderNameSet = HashSet<String>()
        currentFolders.forEach {
            it.fid?.let(validFolderNameSet::add)
        }
        return launch(lifecycleListener, errorListener) {
            // A null result from the store is treated as no local folders. Example: local [a, b,
            // c] and server [a, c] delete only b. An empty currentFolders deletes every local
            // folder.
            val localFolders = musicStore.allFolderIds ?: emptyList()
            val invalidFolders = LinkedList<String>()
            localFolders.forEach {
                if (it !in validFolderNameSet) {
                    invalidFolders.add(it)
                }
            }
            if (invalidFolders.isNotEmpty()) {
                musicStore.deleteAllMusicInFolder(invalidFolders)
            }
        }
    }

    /**
     * 加载文件夹轻量级文件信息
     */
    fun loadFolderLightList(
        folderName: String?, handler: (String?, MutableSet<LightFileInfo>) -> Unit,
        lifecycleListener: LifecycleListener? = null, errorListener: ErrorListener? = null
    ): Job? {
        // A null folder id is reported to errorListener when there is one, and the method returns
        // null either way because let always yields null, so nothing is launched.
        folderName ?: return errorListener?.onError(NullPointerException("folder id must not null")).let { null }
        return launch(lifecycleListener, errorListener) {
            val cachedFileInfoList = musicStore.getFolderAllMusicLight(folderName)
            var cursor: String? = null
            val lightFileInfoSet = cachedFileInfoList
                ?.filter {
                    // Marker rows are dropped from the set and their link becomes the cursor; if
                    // several exist, the last one wins. Example: rows [A(ct=5), M(ct=-1, link=x)]
                    // give cursor x and set {A}.
                    if ((it.ct ?: 0L) == -1L) {
                        cursor = it.link
                        false
                    } else true
                }
                ?.mapTo(LinkedHashSet()) { LightFileInfo(it.fid, it.group_id, it.unit_token, it.msg_id) }
                ?: LinkedHashSet()

            // The handler runs on the probe manager's dispatcher, not in the launched block's own
            // context.
            withContext(NetworkProbeManager.getInstance().dispatcher) {
                handler(cursor, lightFileInfoSet)
            }
        }
    }

    fun deleteMusicInFolders(folderId: List<String>, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        return launch(lifecycleListener, errorListener) { FoldersRemoval(folderId, this@MusicRepository).run() }
    }

    val accountId get() = currentAccount

    override fun createValue(): Any? {
        // Built through createService, and read back by getValue in loadMusicSettings, which may
        // return null.
        return getCachedService(MusicApi::class.java)
    }

    /**
     * Each call posts a JSON body, except getMusicByFids, which posts a typed parameter object,
     * and getPlaylists, which sends no body.
     */
    interface MusicApi {
        @POST("/music/get_musics")
        suspend fun getMusics(@Body body: JSONObject): GetMusicResult

        @POST("/music/create_playlist")
        suspend fun createPlaylist(@Body body: JSONObject): FolderInfo

        @POST("/music/delete_playlists")
        suspend fun deletePlaylists(@Body body: JSONObject): SuccessResult

        @POST("/music/get_music_by_fids")
        suspend fun getMusicByFids(@Body params: GetMusicByFidsParam): MusicListResult

        @POST("/music/remove_musics")
        suspend fun removeMusics(@Body body: JSONObject): SuccessResult

        @POST("/music/add_musics")
        suspend fun addMusics(@Body body: JSONObject): MusicFileResult

        @POST("/music/get_playlists")
        suspend fun getPlaylists(): com.lanmerex.config.UserConfig.MusicSt?

        @POST("/music/get_meta_list")
        suspend fun getMetaList(@Body body: JSONObject): MusicListResult

    }

    fun loadMusicSettings(lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        return launch(lifecycleListener, errorListener) {
            // Both a missing API and a null playlist response end the block with
            // NoResultCallbackException before SaveMusicStateJob is reached.
            val api = this@MusicRepository.api ?: throw NoResultCallbackException()
            val playlistInfo = api.getPlaylists() ?: throw NoResultCallbackException()

            saveMusicStateJob(playlistInfo)
        }
    }

    fun loadFolderMusicChecked(
        folderName: String?,
        checkOnly: Boolean,
        handler: (cursor: String?, sortedFileList: MutableList<FileInfo>, lightFileInfoSet: MutableSet<LightFileInfo>) -> Unit,
        lifecycleListener: LifecycleListener?,
        errorListener: ErrorListener?
    ): Job? {
        // Same null-id handling as loadFolderLightList: the error is reported and null is returned
        // without launching.
        folderName ?: return errorListener?.onError(NullPointerException("folder id must not null")).let { null }
        return launch(lifecycleListener, errorListener) {
            val files = musicStore.getFolderAllMusic(folderName)
            val sortedFileList = ArrayList<FileInfo>()
            val lightFileInfoSet = LinkedHashSet<LightFileInfo>()

            var nextPage: String? = null

            // Null text fields default to an empty string, and msgType, stat and sortIdx default
            // to 0. imgUrl is parsed from JSON into ImgSt, and img stays null when imgUrl is null.
            files?.forEach { file ->
                val fileInfo = FileInfo(
                    fid = file.fid,
                    msgId = file.msg_id,
                    groupId = file.group_id,
                    unitToken = file.unit_token,
                    title = file.title ?: "",
                    imgUrl = file.img_url?.let {
                        JsonHelper.parseObjectAs(it, ImgSt::class.java)
                    },
                    description = file.description ?: "",
                    filename = file.filename ?: "",
                    link = file.link ?: "",
                    author = file.author,
                    data = file.message,
                    msgType = file.msg_type ?: 0,
                    ct = file.ct,
                    stat = file.stat ?: 0,
                    sortIdx = file.sortIdx ?: 0,
                )
                if ((fileInfo.ct ?: 0L) == -1L) {
                    //cursor 下一页
                    nextPage = file.link
                    // With checkOnly set, a marker whose msgId is -1 aborts the load with
                    // LightListException, and the handler is never called.
                    if (checkOnly && fileInfo.msgId == -1) {
                        throw LightListException()
                    }
                } else {
                    sortedFileList.add(fileInfo)
                    lightFileInfoSet.add(LightFileInfo(file.fid, file.group_id, file.unit_token, file.msg_id))
                }
            }

            // A cache with neither a marker nor any files counts as never synced. A marker with no
            // files still passes and reaches the handler with an empty list.
            if (nextPage == null && sortedFileList.isEmpty()) {
                //cursor = null，文件列表为空，没有进行同步
                throw NotSyncException()
            }

            withContext(NetworkProbeManager.getInstance().dispatcher) {
                handler(nextPage, sortedFileList, lightFileInfoSet)
            }
        }
    }

    companion object

    fun loadCoverAndPages(folderName: String?, name: String?, recursive: Boolean, pagerList: List<FileInfo>, handler: (Map<MessageKey, UpdateMessageHandlerWarp>) -> Unit, coverHandler: (MusicListResult) -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        // recursive and both handlers go to SyncMusicFolder unchanged, so whether the cover or the
        // pages come back is decided there.
        return launch(lifecycleListener, errorListener) { syncMusicFolder(recursive, pagerList, this@MusicRepository, name, folderName ?: throw NullPointerException("folder id must not null"), handler, coverHandler) }
    }

    fun fetchMetaList(recursive: Boolean, folderId: String?, list: List<FileInfo>?, expireTs: String?, handler: (Map<MessageKey, UpdateMessageHandlerWarp>) -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        // expireTs is forwarded as given, so null values are handled, if at all, by
        // SyncMusicFilesCoroutine.
        return launch(lifecycleListener, errorListener) { syncMusicFiles(recursive, list, this@MusicRepository, folderId ?: "", expireTs ?: "", handler) }
    }

    fun loadFile(folderName: String?, force: Boolean, handler: (MusicListResult) -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        return launch(lifecycleListener, errorListener) { syncFolder(folderName, force, handler) }
    }

    fun loadFolderFiles(folderName: String?, list: List<String>?, handler: () -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        return launch(lifecycleListener, errorListener) { deleteFilesJob(folderName, list, handler) }
    }
}
