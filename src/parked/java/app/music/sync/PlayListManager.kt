/*
 * Keeps one playlist manager per account slot, holding that account's music folders and a cache of
 * playlist objects keyed by folder id. A caller asks for a provider by folder id, with null
 * meaning the default folder. The caller gets a fresh MusicRepository wrapper around the cached
 * MusicPlaylist, and the wrapper is also tracked through a weak-reference holder. updateFolders
 * rebuilds both maps whenever the folder list changes. On low memory, playlists that no caller
 * holds and whose adapter is empty are dropped. File operations go through a ready playlist when
 * one is cached and through MusicSyncManager otherwise. Construction registers component callbacks
 * with the application, so release() must be called to unregister them and free the account slot.
 */
package app.music.sync

import android.content.ComponentCallbacks
import android.content.res.Configuration
import app.users.AdapterHelper
import app.util.ResultCallback2
import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.TmExApp.adapter.ObservableList
import com.lanmerex.config.UserConfig
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.MusicListProvider
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.LoadingListener
import java.util.LinkedList
import action.ActionCallback
import org.telegram.messenger.ApplicationLoader
import playlist.MusicPlaylist
import playlist.MusicRepository

class PlayListManager private constructor(val accountId: Int) {
    private val remoteSource: MusicSyncManager = MusicSyncManager(accountId)
    /**
     * Backs dataStore; the adapter is attached in init before any data is set.
     */
    private val folderList: ObservableList<FolderInfo?> = ObservableList(ArrayList())
    private val dataStore: AdapterHelper = AdapterHelper()
    /**
     * Strong cache of playlists by folder id; a var because updateFolders swaps in a new map.
     */
    private var providersByFid: HashMap<String, MusicPlaylist> =
        HashMap<String, MusicPlaylist>()
    /**
     * Holders for the wrappers handed out. An entry counts as live only while providerRef.get()
     * returns non-null.
     */
    private var providerRefs: HashMap<String?, WeakMusicListProvider?> =
        HashMap<String?, WeakMusicListProvider?>()

    /**
     * Only low-memory events act; configuration changes are ignored.
     */
    private val componentCallbacks: ComponentCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
        }

        override fun onLowMemory() {
            releaseIdleProviders()
        }
    }


    /**
     * The adapter must be attached before updateFolders so the first folder data reaches
     * dataStore. getProvider(null) then eagerly creates the default playlist when a default folder
     * exists.
     */
    init {
        folderList.setAdapter(dataStore)
        val st =
            UserConfig.getInstance(accountId).musicSt
        updateFolders(st?.musicList)
        getProvider(null)

        val application = ApplicationLoader.applicationContext
        application.registerComponentCallbacks(componentCallbacks)
    }


    /**
     * Each read may build a new wrapper when the previously returned one is no longer reachable.
     */
    val defaultProvider: MusicListProvider?
        get() = getProvider(null)

    /**
     * Clearing the slot means the next getInstance for this account builds a new manager.
     */
    fun release() {
        val application = ApplicationLoader.applicationContext
        application.unregisterComponentCallbacks(componentCallbacks)
        removeInstance(accountId)
        remoteSource.reset()
    }

    fun fetchFiles(
        folderId: String?,
        fileIds: MutableList<String?>,
        handler: ActionCallback,
        listener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        // create = false: no playlist is created here, though a cached one still gets a new
        // wrapper.
        val provider = findProvider(false, folderId)
        if (provider != null && provider.isReady) {
            provider.startFileTask(fileIds, {
                onFileResultReady(handler, it)
            }, listener, errorListener)
        } else {
            remoteSource.loadMusicFiles(
                folderId,
                fileIds,
                {
                    onFileResultDone(handler, it)
                }, listener, errorListener
            )
        }
    }

    /**
     * Removal is deferred to a second loop because removing keys while iterating entries would
     * throw ConcurrentModificationException. The default playlist is never evicted; it is reset
     * instead.
     */
    fun releaseIdleProviders() {
        val idle = LinkedList<String>()
        var defaultPlaylist: MusicPlaylist? = null
        for (entry in providersByFid.entries) {
            val ref = providerRefs[entry.key]
            val strong: MusicListProvider? = ref?.providerRef?.get()
            val cached = entry.value
            if (strong == null && cached.isAdapterEmpty) {
                // The default playlist is kept and only reset.
                if (PlayListFolders.isDefault(cached.folderInfo)) {
                    defaultPlaylist = cached
                } else {
                    idle.add(entry.key)
                }
            }
        }
        if (defaultPlaylist != null) {
            defaultPlaylist.reset()
        }
        for (key in idle) {
            providersByFid.remove(key)
            providerRefs.remove(key)
        }
    }

    fun loadByName(
        name: String,
        callback: ResultCallback2?,
        listener: LoadingListener? = null,
        errorListener: ErrorListener? = null
    ) {
        remoteSource.createPlaylist(name, callback, listener, errorListener)
    }

    fun loadPage(
        name: String,
        page: Int,
        listener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        var refreshOnEnd = false
        remoteSource.createFolder(name, page, object : LoadingListener {
            override fun onStart() {
                listener?.onStart()
            }

            override fun onEnd() {
                // The caller's onEnd waits until refresh() completes, and refresh errors go to the
                // caller's errorListener.
                if (refreshOnEnd) {
                    this@PlayListManager.refresh(object : LoadingListener {
                        override fun onStart() {
                        }

                        override fun onEnd() {
                            listener?.onEnd()
                        }
                    }, object : ErrorListener {
                        override fun onError(error: Throwable) {
                            errorListener?.onError(error)
                        }
                    })
                } else {
                    listener?.onEnd()
                }
            }
        }, object : ErrorListener {
            override fun onError(error: Throwable) {
                refreshOnEnd = false
                errorListener?.onError(error)
            }
        })
    }

    fun getStoreFor(context: AdapterCallback): AdapterHelper.AdapterResult? {
        return dataStore.getResult(context)
    }

    fun cancelLoading() {
        remoteSource.clearMessages()
    }

    fun pullFolders(
        list: MutableList<FolderInfo?>?,
        listener: LoadingListener? = null,
        errorListener: ErrorListener? = null
    ) {
        // Null or empty lists make no remote call.
        if (list != null && list.isNotEmpty()) {
            remoteSource.deleteMusicInFolders(list, listener, errorListener)
        }
    }

    fun getProvider(folderId: String? = null): MusicListProvider? {
        return findProvider(true, folderId)
    }

    fun loadFilesOrRetry(
        folderId: String?, fileIds: MutableList<String?>,
        handler: ActionCallback,
        listener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        // Same routing as fetchFiles: startTaskForList on a ready cached playlist, otherwise
        // moveMusic on the remote source.
        val provider = findProvider(false, folderId)
        if (provider != null && provider.isReady) {
            provider.startTaskForList(fileIds, {
                runDone(handler)
            }, listener, errorListener)
        } else {
            remoteSource.moveMusic(
                folderId,
                fileIds,
                {
                    runFailed(handler)
                }, listener, errorListener
            )
        }
    }

    fun refresh(listener: LoadingListener? = null, errorListener: ErrorListener? = null) {
        remoteSource.loadMusicSettings(listener, errorListener)
    }

    /**
     * Only the default folder is checked; files in other playlists return false.
     */
    fun containsFile(fileId: String?): Boolean {
        val provider = this.defaultProvider
        return (provider != null && PlayListFolders.isDefault(provider.folderInfo)
                && provider.contains(fileId))
    }

    /**
     * Only folder ids present in the new list survive. Existing playlists keep their objects but
     * receive the new FolderInfo, and wrapper holders are kept only while still live. With cache
     * {a, b} and new list [a, c], the cache becomes {a}, and c's playlist is created on the next
     * getProvider. info!! throws on a null entry, and entries with a null fid are skipped. A null
     * or empty list clears everything.
     */
    fun updateFolders(list: MutableList<FolderInfo?>?) {
        if (list != null && !list.isEmpty()) {
            val updated = HashMap<String, MusicPlaylist>()
            val updatedRefs = HashMap<String?, WeakMusicListProvider?>()
            for (info in list) {
                val fid = info!!.fid
                if (fid == null) {
                    continue
                }
                val existing: MusicPlaylist? = providersByFid[fid]
                if (existing != null) {
                    updated[fid] = existing
                    existing.folderInfo = info
                }
                val ref = providerRefs[fid]
                if (ref != null && ref.providerRef?.get() != null) {
                    updatedRefs[fid] = ref
                }
            }
            providersByFid = updated
            providerRefs = updatedRefs
            folderList.setData(ArrayList<FolderInfo?>(list))
            remoteSource.deleteMusicInFolders(folderList)
        } else {
            providersByFid.clear()
            providerRefs.clear()
            folderList.clear()
        }
    }

    /**
     * First the folder is found. A live wrapper is returned unchanged. Otherwise the cached
     * playlist is used, or a new one when create is true. It is wrapped in a new MusicRepository,
     * and that wrapper is recorded in providerRefs. The result is null when no folder matches, or
     * when create is false and nothing is cached.
     */
    private fun findProvider(create: Boolean, folderId: String?): MusicListProvider? {
        val list = folderList
        // A null folderId selects the default folder.
        val match: FolderInfo? = list.firstOrNull {
            // A null folderId matches the first default folder; it!! throws on a null list entry.
            if (folderId == null) PlayListFolders.isDefault(it!!) else it!!.fid == folderId
        }
        val fid = match?.fid
        if (match == null || fid == null) {
            return null
        }

        val ref = providerRefs[fid]
        val strongRef = ref?.providerRef?.get()
        if (strongRef != null) {
            return strongRef
        }
        var provider: MusicListProvider? = providersByFid[fid]
        if (provider == null && create) {
            val playlist = MusicPlaylist(match, this, remoteSource)
            providersByFid[fid] = playlist
            provider = playlist
        }

        if (provider != null) {
            val repo = MusicRepository(
                provider
            )
            providerRefs[fid] = WeakMusicListProvider(repo)
            return repo
        }
        return provider
    }

    companion object {
        /**
         * Ten slots indexed by account id. getInstance does no bounds check, so ids outside 0..9
         * throw ArrayIndexOutOfBoundsException there.
         */
        private val instances = arrayOfNulls<PlayListManager>(10)

        val currentInstance: PlayListManager
            get() = getInstance(org.telegram.messenger.UserConfig.selectedAccount)

        /**
         * Bounds-checked; it never creates a manager, so it has no effect for accounts without
         * one.
         */
        fun updateFromConfig(accountId: Int, state: UserConfig.MusicSt?) {
            if (accountId < 0 || accountId >= instances.size) {
                return
            }
            val manager = instances[accountId]
            if (manager != null) {
                manager.updateFolders(state?.musicList)
            }
        }

        /**
         * The slot is read once without the lock and again under the class lock, so concurrent
         * first calls construct only one manager per slot.
         */
        fun getInstance(accountId: Int): PlayListManager {
            var instance = instances[accountId]
            if (instance == null) {
                synchronized(PlayListManager::class.java) {
                    instance = instances[accountId]
                    if (instance == null) {
                        instance = PlayListManager(accountId)
                        instances[accountId] = instance!!
                    }
                }
            }
            return instance!!
        }

        private fun removeInstance(accountId: Int) {
            synchronized(PlayListManager::class.java) {
                instances[accountId] = null
            }
        }

        /**
         * Each of these handlers calls the ActionCallback with no arguments; the MusicFileResult
         * is not passed on.
         */
        private fun runDone(handler: ActionCallback) {
            handler.invoke()
        }

        private fun runFailed(handler: ActionCallback) {
            handler.invoke()
        }

        private fun onFileResultDone(handler: ActionCallback, result: MusicFileResult) {
            handler.invoke()
        }

        private fun onFileResultReady(handler: ActionCallback, result: MusicFileResult) {
            handler.invoke()
        }
    }
}
