package app.music.sync

import app.callback.ActionCallback
import app.db.DatabaseManager
import dispatch.AppDispatchers
import app.json.JsonHelper
import app.net.Body
import app.net.Endpoint
import app.scope.ScopeProvider
import app.sync.SyncRegistry
import app.users.AbstractCachedLoader
import com.lanmerex.bean.ImgSt
import com.lanmerex.channel.TimelineDatabase
import com.lanmerex.config.UserConfig.MusicSt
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
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.LoadingListener
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.telegram.messenger.UserConfig
import java.util.LinkedList

class MusicSyncManager(val accountId: Int) : AbstractCachedLoader<MusicSyncManager.MusicApi>() {

    private val pendingQueue = LinkedList<Any>()

    /**
     * The user id is read once, so the database stays bound to the account's user at construction.
     */
    private val userId = UserConfig.getInstance(accountId).clientUserId

    private val database: TimelineDatabase = DatabaseManager.instance.getDatabase(userId)

    private val musicStore = MusicStore(database.musicDao())

    init {
        // The store is registered as soon as the manager is created.
        SyncRegistry.instance.register(musicStore)
    }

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
            // This runs on the default executor, so reset returns before the local rows are
            // deleted.
            clearLocalData()
        }
    }

    private fun clearLocalData() {
        musicStore.deleteAllMusic()
        musicStore.deleteAllMessage()
    }

    fun addMusicsToFolder(folderId: String?, files: List<String>?, handler: (Any?) -> Unit, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, AddMusicsTask(folderId, files, this, handler))

    fun createPlaylist(name: String, callback: ActionCallback?, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, CreatePlaylistTask(name, this, callback))

    fun createTestFullFolder(folderName: String, fileCount: Int, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail) {
        val body = JSONObject()
        body.put("uid", UserConfig.getInstance(accountId).clientUserId)
        body.put("name", folderName)
        // The count is clamped to 0..2000, so 5000 becomes 2000 and -3 becomes 0.
        body.put("fileCount", minOf(2000, maxOf(0, fileCount)))
        body.put("domain", 2)
        // Both a missing api and a null folder surface as NoResultCallbackException.
        apiOrNull()?.getDiskFullFolder(body) ?: throw NoResultCallbackException()
    }

    fun clearMessages() {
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
        // Remote folders with a null fid are skipped. The set is built at call time, before the
        // task runs.
        val folderIds = HashSet<String>().also {
            for (folder in currentFolders) {
                folder.fid?.let {
                    folderId -> it.add(folderId)
                }
            }
        }

        return task(loading, listener) {
            // A null from the store counts as having no local folders.
            val localFolders = musicStore.getAllFolderIds() ?: emptyList()
            val deletedFolders = LinkedList<String>()

            localFolders.forEach { folderId ->
                if (!folderIds.contains(folderId)) {
                    deletedFolders.add(folderId)
                }
            }

            // The store is only called when at least one local folder is gone from the remote
            // list.
            if (deletedFolders.isNotEmpty()) {
                musicStore.deleteAllMusicInFolder(deletedFolders)
            }
        }
    }

    fun removeMusicsInFolders(folderId: List<String>, loading: LoadingListener?, listener: ErrorListener?) = task(loading, listener, RemoveFoldersTask(folderId, this))

    fun removeMusicsFromFolder(folderId: String?, files: List<String>?, handler: () -> Unit, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, RemoveMusicsTask(folderId, files, this, handler))

    fun loadFolderMusics(folderId: String?, failOnLightList: Boolean, handler: (Any?, List<FileInfo>, MutableSet<LightFileInfo>) -> Unit, loading: LoadingListener?, fail: ErrorListener?): Job? {
        // A null id is reported synchronously and no task starts. If fail is also null, the call
        // silently returns null.
        if (folderId == null) {
            fail?.onError(NullPointerException("folder id must not null"))
            return null
        }
        return task(loading, fail) {
            val localMusics = musicStore.getFolderAllMusic(folderId)

            var offset: Any? = null
            val musicList = ArrayList<FileInfo>()
            // LinkedHashSet keeps database order and drops duplicate entries.
            val lightMusics = LinkedHashSet<LightFileInfo>()

            // A null result from the store adds nothing, which ends in NotSyncException below.
            localMusics?.forEach { local ->
                val cover = if (local.coverJson == null) null else JsonHelper.parseObject(local.coverJson!!, ImgSt::class.java)

                // Null columns fall back to "" or 0, so FileInfo gets no nulls for those fields.
                val music = FileInfo(local.fid, local.name, local.size, local.type, local.parentId ?: "",
                        cover, local.pickCode ?: "", local.sha ?: "", local.offset ?: "", local.ownerId, local.kind,
                        local.rank ?: 0, local.flag, local.state ?: 0, local.ctime ?: 0)

                // ct 为 -1 的记录只保存偏移量
                if (music.ct == -1L) {
                    // With failOnLightList set, a marker record whose msgId is -1 aborts the whole
                    // load with LightListException, and the handler is never called.
                    if (failOnLightList && music.msgId == -1) {
                        throw LightListException()
                    }
                    // Marker records are not returned as files. If several exist, the offset of
                    // the last one read wins.
                    offset = local.offset
                } else {
                    musicList.add(music)
                    lightMusics.add(LightFileInfo(local.fid, local.size, local.type, local.name))
                }
            }

            // Having neither a marker nor any file means nothing is stored for this folder. That
            // case is raised as NotSyncException instead of being handed over as an empty list.
            if (offset == null && musicList.isEmpty()) {
                throw NotSyncException()
            } else {
                // The handler runs on the callback scope, not on the thread that read the
                // database.
                ScopeProvider.instance.callbackScope.launch {
                    handler(offset, musicList, lightMusics)
                }
            }
        }
    }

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

            // Unlike loadFolderMusics, an empty result still reaches the handler, and offset may
            // be null.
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

    fun syncFolder(folderId: String?, isAllFiles: Boolean, handler: (Any?) -> Unit, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, FetchMusicListTask(folderId, isAllFiles, this, handler))

    fun loadPlaylists(loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail) {
        // Both a missing api and a null response surface as NoResultCallbackException.
        val playlists = apiOrNull()?.getPlaylists() ?: throw NoResultCallbackException()
        ScopeProvider.instance.callbackScope.launch(block = PlaylistsResultTask(this@MusicSyncManager, playlists))
    }

    fun loadMusicsByIds(refresh: Boolean, folderId: String?, fileIds: List<String>?, offset: String?, handler: (Any?) -> Unit, loading: LoadingListener?, fail: ErrorListener?) = task(loading, fail, MusicPageTask(refresh, fileIds, this, folderId, offset, handler))

    companion object

    interface MusicApi {

        @Endpoint("/music/get_playlists")
        suspend fun getPlaylists(): MusicSt?

        @Endpoint("/music/create_playlist")
        suspend fun createPlaylistRemote(@Body body: JSONObject): FolderInfo

        @Endpoint("/music/delete_playlists")
        suspend fun deletePlaylists(@Body body: JSONObject): SuccessResult

        @Endpoint("/music/add_musics")
        suspend fun addMusics(@Body body: JSONObject): MusicFileResult

        @Endpoint("/music/get_musics")
        suspend fun getMusics(@Body body: JSONObject): GetMusicResult

        @Endpoint("/temp/test/disk_full_folder")
        suspend fun getDiskFullFolder(@Body body: JSONObject): FolderInfo?

        @Endpoint("/music/get_meta_list")
        suspend fun getMetaList(@Body body: JSONObject): MusicListResult

        @Endpoint("/music/get_music_by_fids")
        suspend fun getMusicsByFids(@Body body: GetMusicByFidsParam): MusicListResult

        @Endpoint("/music/remove_musics")
        suspend fun removeMusics(@Body body: JSONObject): SuccessResult
    }

}
