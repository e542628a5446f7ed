/*
 * Keeps one manager per account, holding that account's folder list and a music provider for each
 * folder. Callers never receive the stored MusicListProviderImpl. Each request is given a
 * DelegatingMusicListProvider proxy, tracked only through a weak reference, so a collected proxy
 * marks its provider as unused. Low-memory callbacks and setFolders use this to prune or carry
 * providers over. Track changes go to a provider only when it already exists and is playing;
 * otherwise they go straight to the repository.
 */
package app.music.sync

import android.content.ComponentCallbacks
import android.content.res.Configuration
import app.callback.FolderResultCallback
import app.list.CompositeAdapter
import app.music.provider.DelegatingMusicListProvider
import app.music.provider.MusicListProviderImpl
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.config.UserConfig
import com.lanmerex.music.MusicListProvider
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import org.telegram.messenger.ApplicationLoader
import java.util.LinkedList

class MusicManager private constructor(val accountId: Int) {

    private val musicRepository: MusicRepository = MusicRepository(accountId)

    /**
     * Attached to listenerHub in init, so child adapters from createAdapterSettings follow every
     * setData and clear.
     */
    private val folderAdapter: NotifyingList<FolderInfo> = NotifyingList(ArrayList<FolderInfo>())
    private val listenerHub: CompositeAdapter = CompositeAdapter()
    /**
     * Registered on the application context in init and only removed in release.
     */
    private val componentCallbacks: ComponentCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {

        }

        override fun onLowMemory() {
            releaseUnusedProviders()
        }
    }

    /**
     * Holds the strong references to providers, all of them MusicListProviderImpl because
     * findProvider creates only that type.
     */
    private var providersById: HashMap<String, MusicListProvider> = HashMap()
    /**
     * Holds weak wrappers around the proxies handed out; a cleared reference means no caller holds
     * that proxy.
     */
    private var providerRefs: HashMap<String, WeakMusicListProvider> = HashMap()

    init {
        // Runs before setFolders so listeners attached to the hub see the initial folders.
        folderAdapter.attach(listenerHub)
        val config = UserConfig.getInstance(accountId)
        setFolders(config.getMusicSt2()?.musicList)
        // Creates a provider for the first available folder right away, if any folder exists.
        getProvider()

        ApplicationLoader.applicationContext.registerComponentCallbacks(componentCallbacks)
    }

    fun release() {
        ApplicationLoader.applicationContext.unregisterComponentCallbacks(componentCallbacks)
        // Clearing the slot makes the next getInstance build a fresh manager for this account.
        removeInstance(accountId)
        musicRepository.reload()
    }

    // Drops providers nobody references any more; the last unused available one is only reset.
    private fun releaseUnusedProviders() {
        // Only providers whose proxy was collected and whose adapter is empty are candidates.
        // Unavailable ones are removed from both maps. Available ones are kept, and only the last
        // one met in HashMap order is reset. With available A and B both idle, one is reset and
        // the other is left untouched.
        val idsToRemove = LinkedList<String>()
        var lastEmpty: MusicListProviderImpl? = null
        for ((key, value) in providersById) {
            val delegateWeak = providerRefs[key]
            val delegate = delegateWeak?.providerRef?.get()
            if (delegate == null && (value as MusicListProviderImpl).isAdapterEmpty()) {
                if (value.folderInfo.isAvailable()) {
                    lastEmpty = value
                } else {
                    idsToRemove.add(key)
                }
            }
        }
        lastEmpty?.resetState()
        for (key in idsToRemove) {
            providersById.remove(key)
            providerRefs.remove(key)
        }
    }

    fun removePlayLists(list: List<String>?, lifecycle: LifecycleListener? = null, errorListener: ErrorListener? = null) {
        // A null or empty list returns without calling the repository.
        if (list.isNullOrEmpty()) return
        musicRepository.deleteMusicInFolders(list, lifecycle, errorListener)
    }

    fun refresh(lifecycle: LifecycleListener? = null, errorListener: ErrorListener? = null) {
        musicRepository.loadMusicSettings(lifecycle, errorListener)
    }

    fun createAdapterSettings(context: DomainContext): CompositeAdapter.ChildAdapter {
        return listenerHub.createChildAdapter(context)
    }

    /**
     * Defaults to create = true, so a provider is built on the first request for a known folder.
     */
    fun getProvider(fid: String? = null): MusicListProvider? {
        return findProvider(true, fid)
    }

    // A null fid selects the first available folder.
    private fun findProvider(create: Boolean, fid: String?): MusicListProvider? {
        var targetFolder: FolderInfo? = null

        // Scans folders in adapter order and stops at the first match.
        for (folder in folderAdapter.data as List<FolderInfo>) {
            if (fid == null) {
                if (folder.isAvailable()) {
                    targetFolder = folder
                    break
                }
            } else {
                if (folder.fid == fid) {
                    targetFolder = folder
                    break
                }
            }
        }

        if (targetFolder != null) {
            val targetFid = targetFolder.fid
            // A folder with a null fid yields null.
            if (targetFid != null) {
                var delegate: MusicListProvider? = null
                val weakRef = providerRefs[targetFid]
                if (weakRef != null) {
                    delegate = weakRef.providerRef?.get()
                }
                // A live proxy is returned as is, so all current holders share one proxy.
                if (delegate != null) return delegate

                var provider = providersById[targetFid]
                // With create false and no stored provider, the method returns null.
                if (provider == null && create) {
                    provider = MusicListProviderImpl(targetFolder, this, musicRepository)
                    providersById[targetFid] = provider
                }

                if (provider != null) {
                    // A new proxy is made only after the previous one was collected, and it
                    // replaces the weak entry.
                    val proxy = DelegatingMusicListProvider(provider)
                    providerRefs[targetFid] = WeakMusicListProvider(proxy)
                    return proxy
                }
                return provider
            }
        }
        return null
    }

    fun containsFile(fid: String?): Boolean {
        // Only the default folder, the first available one, is checked.
        val provider = getProvider() ?: return false
        return provider.folderInfo.isAvailable() && provider.contains(fid)
    }

    fun getDefaultProvider(): MusicListProvider? {
        return getProvider(null)
    }

    fun downloadFiles(fid: String?, fileIds: List<FileInfo>, handler: () -> Unit, lifecycle: LifecycleListener?, errorListener: ErrorListener?) {
        // No provider is created here; findProvider can still wrap an existing one in a proxy.
        val provider = findProvider(false, fid)
        if (provider != null && provider.isPlaying) {
            // A playing provider takes the ids directly; in every other case the repository loads
            // them for the fid.
            provider.addMusics(fileIds, { handler.invoke() }, lifecycle, errorListener)
        } else {
            musicRepository.loadFolderMusic(fid, fileIds, { handler.invoke() }, lifecycle, errorListener)
        }
    }

    fun downloadFilesAsync(fid: String?, fileIds: List<String>, handler: () -> Unit, lifecycle: LifecycleListener?, errorListener: ErrorListener?) {
        val provider = findProvider(false, fid)
        // Like downloadFiles, a playing provider receives removeMusics, and otherwise the
        // repository's loadFolderFiles is called.
        if (provider != null && provider.isPlaying) {
            provider.removeMusics(fileIds, { handler.invoke() }, lifecycle, errorListener)
        } else {
            musicRepository.loadFolderFiles(fid, fileIds, { handler.invoke() }, lifecycle, errorListener)
        }
    }

    fun addPlayList(name: String, callback: FolderResultCallback?, lifecycle: LifecycleListener? = null, errorListener: ErrorListener? = null) {
        musicRepository.createFolder(name, callback, lifecycle, errorListener)
    }

    fun setFolders(list: List<FolderInfo>?) {
        // A null or empty list drops all providers and folders, so later lookups return null until
        // folders arrive.
        if (list.isNullOrEmpty()) {
            providersById.clear()
            providerRefs.clear()
            folderAdapter.clear()
        } else {
            val newProviderMap = HashMap<String, MusicListProvider>()
            val newRefMap = HashMap<String, WeakMusicListProvider>()

            // Providers and live proxy references are carried over only for fids still present;
            // everything else is dropped with the old maps. Folders with a null fid are still
            // shown but get no map entries.
            for (newFolder in list) {
                val fid = newFolder.fid ?: continue
                val existingProvider = providersById[fid] as MusicListProviderImpl?
                if (existingProvider != null) {
                    newProviderMap[fid] = existingProvider
                    // An existing provider gets the new folder object, so its availability follows
                    // the new stat.
                    existingProvider.folderInfo = newFolder
                }
                val existingWeakRef = providerRefs[fid]
                if (existingWeakRef != null && existingWeakRef.providerRef?.get() != null) {
                    newRefMap[fid] = existingWeakRef
                }
            }

            providersById = newProviderMap
            providerRefs = newRefMap
            // Copies the list, so later changes to the caller's list do not reach the adapter.
            folderAdapter.setData(ArrayList(list))
            musicRepository.deleteStaleFolders(list)
        }
    }

    companion object {
        /**
         * Ten slots, so account indexes must be 0 to 9; getInstance throws
         * ArrayIndexOutOfBoundsException outside that range.
         */
        private val instances = arrayOfNulls<MusicManager>(10)

        fun getInstance(): MusicManager {
            return getInstance(org.telegram.messenger.UserConfig.selectedAccount)
        }

        fun getInstance(currentAccount: Int): MusicManager {
            // Reading and constructing under the lock keeps two threads from both constructing and
            // from seeing a manager before its construction has finished.
            return synchronized(MusicManager::class.java) {
                instances[currentAccount] ?: MusicManager(currentAccount).also {
                    instances[currentAccount] = it
                }
            }
        }

        private fun removeInstance(currentAccount: Int) {
            synchronized(MusicManager::class.java) {
                instances[currentAccount] = null
            }
        }

        /**
         * Out-of-range indexes are ignored, and only an existing instance is updated; none is
         * created.
         */
        fun updateMusicSt(i: Int, mySt: UserConfig.MusicSt?) {
            if (i < 0 || i >= instances.size) return
            instances[i]?.setFolders(mySt?.musicList)
        }
    }
}
