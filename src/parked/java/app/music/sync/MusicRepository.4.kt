/*
 * Keeps a per-account music cache in a per-user database and runs coroutine jobs that sync it with
 * a Retrofit music API. Every public method starts its work through the inherited launch, with the
 * caller's lifecycle and error listeners. That work is either a job object that is given this
 * repository or an inline block. The inline reads turn cached rows into file sets or lists. A row
 * whose ct is -1 is not a file: it is a marker whose link becomes the next-page cursor. Results go
 * to handlers on NetworkProbeManager's dispatcher. reload cancels running work and wipes the
 * cache, and createValue supplies the API instance.
 */
package app.music.sync

import app.callback.FolderResultCallback
import app.db.migration.TimelineDatabaseHolder
import app.dispatch.AppDispatchers
import app.ids.NetworkProbeManager
import app.json.JsonHelper
import app.list.CoroutineHost
import app.music.model.MusicSizeControl
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.bean.ImgSt
import com.lanmerex.channel.TimelineDatabase
import com.lanmerex.music.GetMusicByFidsParam
import com.lanmerex.music.GetMusicResult
import com.lanmerex.music.LightFileInfo
import com.lanmerex.music.LightListException
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.MusicListResult
import com.lanmerex.music.NotSyncException
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.telegram.messenger.UserConfig
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.LinkedList

/**
 * 音乐文件夹访问处理中心
 */
class MusicRepository(private val currentAccount: Int) : CoroutineHost<MusicRepository.MusicApi>() {

    /**
     * Only reload touches this queue here, emptying it before the running jobs are cancelled.
     */
    private val taskQueue = LinkedList<Runnable>()

    private val userId = UserConfig.getInstance(currentAccount).clientUserId
    /**
     * The database is chosen by the account's client user id, so each user has a separate cache.
     */
    private val timelineDatabase: TimelineDatabase = TimelineDatabaseHolder.getDatabaseForUser(userId)
    private val musicStore = BatchedMusicInfoDao(timelineDatabase.musicDao())

    init {
        // Every repository built registers its own store, so constructing one has this side effect
        // each time.
        MusicSizeControl.register(musicStore)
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
        AppDispatchers.EXECUTOR.execute {
            clearAll()
        }
    }

    fun loadFolderMusic(folderName: String?, pagerList: List<Long>?, handler: (Any?) -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        // The job object receives this repository. The returned Job lets the caller cancel it; the
        // other job-launching methods below follow the same pattern.
        return launch(lifecycleListener, errorListener, FilesSyncJob(folderName, pagerList, this, handler))
    }

    fun createFolder(
        name: String,
        folderResultCallback: FolderResultCallback?,
        lifecycleListener: LifecycleListener?,
        errorListener: ErrorListener?,
    ): Job {
        return launch(lifecycleListener, errorListener, FolderFetch(name, this, folderResultCallback))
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
                    if (it.ct ?: 0 == -1L) {
                        cursor = it.link
                        false
                    } else true
                }
                ?.mapTo(LinkedHashSet()) { LightFileInfo(it.fid, it.groupId, it.unitToken, it.msgId) }
                ?: LinkedHashSet()

            // The handler runs on the probe manager's dispatcher, not in the launched block's own
            // context.
            withContext(NetworkProbeManager.getInstance().dispatcher) {
                handler(cursor, lightFileInfoSet)
            }
        }
    }

    fun deleteMusicInFolders(folderId: List<Long>, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        return launch(lifecycleListener, errorListener, FoldersRemoval(folderId, this))
    }

    val accountId get() = currentAccount

    override fun createValue(): MusicApi {
        // Built through createService, and read back by getValue in loadMusicSettings, which may
        // return null.
        return createService(MusicApi::class.java)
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
            val api = getValue() ?: throw NoResultCallbackException()
            val playlistInfo = api.getPlaylists() ?: throw NoResultCallbackException()

            withContext(NetworkProbeManager.getInstance().dispatcher, SaveMusicStateJob(this@MusicRepository, playlistInfo))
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
                    msgId = file.msgId,
                    groupId = file.groupId,
                    unitToken = file.unitToken,
                    title = file.title ?: "",
                    img = file.imgUrl?.let {
                        JsonHelper.parseObjectAs(it, ImgSt::class.java)
                    },
                    description = file.description ?: "",
                    filename = file.filename ?: "",
                    link = file.link ?: "",
                    author = file.author,
                    message = file.message,
                    msgType = file.msgType ?: 0,
                    ct = file.ct,
                    stat = file.stat ?: 0,
                    sortIdx = file.sortIdx ?: 0,
                )
                if (fileInfo.ct ?: 0 == -1L) {
                    //cursor 下一页
                    nextPage = file.link
                    // With checkOnly set, a marker whose msgId is -1 aborts the load with
                    // LightListException, and the handler is never called.
                    if (checkOnly && fileInfo.msgId == -1) {
                        throw LightListException()
                    }
                } else {
                    sortedFileList.add(fileInfo)
                    lightFileInfoSet.add(LightFileInfo(file.fid, file.groupId, file.unitToken, file.msgId))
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

    fun loadCoverAndPages(folderName: String?, name: String?, recursive: Boolean, pagerList: List<Long>, handler: (Any?) -> Unit, coverHandler: (Any?) -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        // recursive and both handlers go to SyncMusicFolder unchanged, so whether the cover or the
        // pages come back is decided there.
        return launch(lifecycleListener, errorListener, SyncMusicFolder(recursive, pagerList, this, name, folderName, handler, coverHandler))
    }

    fun fetchMetaList(recursive: Boolean, folderId: String?, list: List<LightFileInfo>?, expireTs: String?, handler: (Any?) -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        // expireTs is forwarded as given, so null values are handled, if at all, by
        // SyncMusicFilesCoroutine.
        return launch(lifecycleListener, errorListener, SyncMusicFilesCoroutine(recursive, list, this, folderId, expireTs, handler))
    }

    fun loadFile(folderName: String?, force: Boolean, handler: (Any?) -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        return launch(lifecycleListener, errorListener, SyncFolderJob(folderName, force, this, handler))
    }

    fun loadFolderFiles(folderName: String?, list: List<LightFileInfo>?, handler: () -> Unit, lifecycleListener: LifecycleListener?, errorListener: ErrorListener?): Job {
        return launch(lifecycleListener, errorListener, DeleteFilesJob(folderName, list, this, handler))
    }
}
