/*
 * Keeps one folder's music list in two forms: a full, observable list of FileInfo bound to a
 * RecyclerView adapter, and a lighter LinkedHashSet of LightFileInfo used for lookups and
 * membership checks. The light set is loaded from cache at construction. Full loading goes from
 * database to network and then to a background full-list scan in FileListLoader. Each step
 * replaces data only when the version changed or nothing has been applied yet. Callers that ask
 * while a load is running are queued in listener lists and released by the broadcasters when that
 * job ends or fails. Playback builds MessageObject lists from the loaded items and fetches missing
 * messages first when it has to.
 */
package playlist

import app.users.AdapterHelper
import androidx.recyclerview.widget.RecyclerView
import callback.ResultCallback2
import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.TmExApp.adapter.ObservableList
import com.lanmerex.music.LightFileInfo
import com.lanmerex.music.LightListException
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.MusicListProvider
import com.lanmerex.music.MusicListResult
import com.lanmerex.music.NotSyncException
import com.lanmerex.music.UpdateMessageHandlerWarp
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.LoadingListener
import dispatch.AppDispatchers
import app.translate.TranslationKey
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import media.MessageFileConverter
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import playlist.LightFileInfoConverter
import repository.MusicFolderUtils
import repository.MusicRepository
import repository.PlayListManager
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.LinkedList

/**
 * 音乐列表提供者
 *
 * 管理文件夹内的音乐文件列表与轻量级文件集合，
 * 负责从数据库和网络加载、搜索、增删文件以及发起播放。
 */
class MusicPlaylist(
    private var folderInfo: FolderInfo, // 文件夹信息
    private val playListManager: PlayListManager,
    private val musicRepository: MusicRepository
) : MusicListProvider {
    // 文件管理状态
    private var version: String? = null // 文件版本号
    /**
     * Forces the next database, network or full-scan result to be applied even if its version
     * equals the stored one; the first of these to apply clears it, and reset sets it again.
     */
    private var firstLoad: Boolean = true // 是否首次加载
    /**
     * isFullLoaded treats any value of 1 or more as loaded, so onFilesAdded and onFilesRemoved
     * patch data only after a database or network list has been applied.
     */
    private var loadState: Int = 0 // 文件加载状态 (1: 数据库, 2: 网络)
    /**
     * Reported by getLoadingSource only while loadJob is active and at least one caller is
     * waiting; onEnd of either load resets it to 0.
     */
    private var loadSource: Int = 0 // 加载来源 (0: 未加载, 1: 数据库, 2: 网络)

    // 计数器
    private var listChangeCount: Int = 0 // 列表变更计数
    /**
     * Counts every adapter notification, including the payload updates mapMessages sends for each
     * row it fills in.
     */
    private var dataChangeCount: Int = 0 // 数据变更计数
    /**
     * refreshFileSnapshot compares this with listChangeCount; only structural changes move
     * listChangeCount, so row content updates do not force a new snapshot.
     */
    private var snapshotChangeCount: Int = 0 // 与列表变更计数比较，决定是否刷新快照

    // 轻量级文件管理
    private var lightVersion: String? = null
    /**
     * Set to 1 by cache or database data and to 2 by network data; onDatabaseListLoaded replaces
     * light data only while this is below 2, so database data never overwrites a network result.
     */
    private var lightState: Int = 0 // 轻量级文件加载状态
    /**
     * Lets the first light result apply even when its version matches lightVersion, which starts
     * out null.
     */
    private var lightFirstLoad: Boolean = true

    // 轻量级文件加载状态
    private var loadJobState: Int = 0 //作为lightLoadJob的标记

    /**
     * 播放列表数据容器，使用 ObservableList 提供数据变化观察能力
     */
    private val data = ObservableList<FileInfo>()

    /**
     * 轻量级文件列表数据容器
     */
    private var lightFiles: LinkedHashSet<LightFileInfo> = LinkedHashSet()

    /**
     * 列表适配器，用于数据绑定和通知
     */
    private val adapter: AdapterHelper = AdapterHelper()

    /**
     * 文件列表快照，供搜索使用
     */
    private var fileSnapshot: List<FileInfo> = LinkedList()

    /**
     * 文件列表加载器，负责加载完整文件列表
     */
    private val loader: FileListLoader = FileListLoader()

    /**
     * The database or network full-list job. It is cancelled before a new one starts and set back
     * to null in its onEnd, so getLoadingSource reports 0 once it is done.
     */
    private var loadJob: Job? = null

    /**
     * Shared by the cache load in startLoad and the network load in loadLight; loadJobState
     * records which one, 1 or 2, is running.
     */
    private var lightLoadJob: Job? = null

    /**
     * 播放完整列表
     */
    private var fullPlayListReceipt: MediaController.FullPlayListSynReceipt? = null

    // 加载回调
    private val startEndCallback: StartEndBroadcaster = StartEndBroadcaster()
    /**
     * Passed to the repository as the error sink for full loads; it forwards to every queued
     * errorListener and then empties the queue, so each waiting caller hears about one failure.
     */
    private val errorCallback: ErrorBroadcaster = ErrorBroadcaster()
    /**
     * Callers waiting on the current full load. getLoadingSource also needs this list to be
     * non-empty before it reports a source.
     */
    private val startListeners = LinkedList<LoadingListener>()
    /**
     * Error counterparts of startListeners, filled by the same join paths and released by
     * ErrorBroadcaster.
     */
    private val errorListeners = LinkedList<ErrorListener>()

    // 轻量级文件回调
    private val lightStartListeners = LinkedList<LoadingListener>()
    /**
     * Callers that joined a network light load already in progress. That load's onEnd or onError
     * releases them and clears the lists.
     */
    private val lightErrorListeners = LinkedList<ErrorListener>()

    /**
     * The observer is registered before attachAdapter so the counters see every change from the
     * first setData on; the cache load of light files then starts at once.
     */
    init {
        // 设置适配器数据观察者，监听数据变化
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // A full dataset change counts as structural, so the next search copies the list
            // again.
            override fun onChanged() {
                ++dataChangeCount
                ++listChangeCount
            }

            // Content-only changes leave list membership unchanged, so only dataChangeCount moves
            // and the search snapshot stays valid.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                ++dataChangeCount
            }

            // Insertions change membership, so both counters move.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                ++dataChangeCount
                ++listChangeCount
            }

            // A move reorders the list, and search results follow snapshot order, so it counts as
            // structural.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                ++dataChangeCount
                ++listChangeCount
            }

            // Removals change membership, so both counters move.
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                ++dataChangeCount
                ++listChangeCount
            }

            // Payload variant fired by notifyRangeChangedWithPayload when mapMessages or
            // mapMessagesWithCallback fills in a row.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                ++dataChangeCount
            }
        })
        // From here on, mutations of data notify the adapter and therefore the observer above.
        data.attachAdapter(adapter)

        // 立即从缓存加载轻量级文件列表
        startLoad()
    }

    /**
     * 从缓存加载轻量级文件列表
     */
    private fun startLoad() {
        // Any live light job, whether cache (1) or network (2), makes this return, so a running
        // network light load is never replaced by cached data.
        if (getLoadJobState() >= 1) {
            return
        }
        // Drops the earlier job reference after cancelling it; by this point getLoadJobState has
        // reported it inactive.
        lightLoadJob?.cancel()
        // The cached result is applied without a version check: set, version and state are
        // replaced, then a light-update notification keyed by the folder fid is posted on the
        // account's NotificationCenter.
        lightLoadJob = musicRepository.loadCachedLightFiles(folderInfo.fid, { ver, files ->
            lightFirstLoad = false
            lightVersion = ver
            lightFiles = files
            lightState = 1
            NotificationCenter.getInstance(playListManager.accountId)
                .postNotificationName(
                    NotificationCenter.musicListProviderLightUpdate,
                    folderInfo.fid
                )
        }, object : LoadingListener {
            override fun onStart() {
            }

            override fun onEnd() {
            }
        })
        // The state is recorded only when the repository actually returned a job; otherwise it
        // stays as it was.
        if (null != lightLoadJob) {
            loadJobState = 1
        }
    }

    /**
     * Returns loadJobState only while lightLoadJob is active, so a finished cache load reads as 0
     * even though loadJobState still holds 1.
     */
    fun getLoadJobState(): Int {
        val job = lightLoadJob
        return if (job != null && job.isActive) {
            loadJobState
        } else {
            0
        }
    }

    /**
     * Asks the adapter for its content count, which follows data through attachAdapter.
     */
    val isAdapterEmpty: Boolean
        /**
         * 检查是否为空列表
         */
        get() = adapter.contentCount() == 0

    /**
     * 重置列表状态
     */
    fun reset() {
        // Clears only the full-list state; light files, lightVersion and the counters remain, and
        // data.clear notifies the adapter, which moves listChangeCount.
        firstLoad = true
        version = null
        loadState = 0
        data.clear()
    }

    /**
     * 列表发生变更时刷新文件列表快照
     */
    private fun refreshFileSnapshot() {
        // The snapshot is copied again only when the structural change count differs from
        // snapshotChangeCount.
        if (listChangeCount != snapshotChangeCount) {
            fileSnapshot = copyFileList()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun copyFileList(): List<FileInfo> {
        // When the backing list is an ArrayList or LinkedList, its clone gives a shallow copy, so
        // the FileInfo objects themselves are shared with data; any Throwable falls through to the
        // manual copy below.
        try {
            val source = data.items
            if (source is ArrayList<*>) {
                return (source.clone() as List<FileInfo>)
            }
            if (source is LinkedList<*>) {
                return (source.clone() as List<FileInfo>)
            }
        } catch (ignored: Throwable) {
        }

        // Fallback copy sized to the current item count and filled in iteration order.
        val result = ArrayList<FileInfo>(
            data.items.size
        )
        val iterator: MutableIterator<FileInfo> = data.iterator()
        while (iterator.hasNext()) {
            result.add(iterator.next())
        }
        return result
    }

    fun setFolderInfo(folderInfo: FolderInfo) {
        this.folderInfo = folderInfo
    }

    override fun getFolderInfo(): FolderInfo {
        return folderInfo
    }

    /**
     * Binding is created on the shared AdapterHelper, so every binding sees the same data.
     */
    override fun createBinding(context: AdapterCallback): AdapterHelper.Binding {
        return adapter.createBinding(context)
    }

    /**
     * True once a database (1) or network (2) full list has been applied.
     */
    override fun isFullLoaded(): Boolean {
        return loadState >= 1
    }

    override fun isLightLoaded(): Boolean {
        return lightState >= 1
    }

    /**
     * Returns 0 unless a full-load job is live and someone is waiting; otherwise 1 for database
     * and 2 for network. Both load entry points use this to decide whether to join a running load.
     */
    override fun getLoadingSource(): Int {
        val job = loadJob
        return if (job != null && job.isActive && !startListeners.isEmpty()) loadSource else 0
    }

    /**
     * Play toggles pause if the chosen message is already playing, and otherwise hands
     * MediaController a playlist built from data. If messages are missing, it may first fetch them
     * and call itself again. It returns a Job only when such a fetch starts.
     */
    override fun play(
        fid: String,
        includePermanent: Boolean,
        preferredFile: FileInfo?,
        requestCallBack: LoadingListener?,
        result: ErrorListener?
    ): Job? {
        val count = data.size
        var targetIndex = -1
        var hasAllMessageObject = true
        run {
            var i = 0
            // One pass finds the first index with a matching fid and notes whether any item lacks
            // a messageObject; it stops early once both facts are known.
            while (i < count) {
                val fileInfo = data.get(i)
                if (targetIndex == -1) {
                    if (fileInfo.fid == fid) {
                        targetIndex = i
                    }
                }
                if (fileInfo.messageObject == null) {
                    hasAllMessageObject = false
                }
                if (targetIndex != -1 && !hasAllMessageObject) {
                    break
                }
                ++i
            }
        }
        // The value passed as the report page is chosen by MusicFolderUtils.useAlternatePage for
        // this folder.
        val threadId = if (MusicFolderUtils.useAlternatePage(folderInfo)) 400406 else 400405
        // When the fid is not in data, only preferredFile's message is played, if it has one, and
        // a tips error is reported in both cases. The receipt is cleared so a later scan will not
        // replace that one-item playlist.
        if (targetIndex == -1) {
            val messageObject = preferredFile?.messageObject
            if (messageObject != null) {
                val list = ArrayList<MessageObject>()
                list.add(messageObject)
                MediaController.getInstance().setPlaylistWithReportPage(list, messageObject, updatePlayReceipt(null), threadId)
                result?.onError(MusicListProvider.TipsException("Lost data but have temporary data"))
            } else {
                result?.onError(MusicListProvider.TipsException("Lost data"))
            }
            return null
        }

        // An item with a non-empty data path but no message object cannot be played, so the call
        // stops with an error.
        val fileInfo = data.get(targetIndex)
        val path = fileInfo.data
        if (path != null && path.isNotEmpty() && fileInfo.messageObject == null) {
            result?.onError(MusicListProvider.TipsException("Invalid data"))
            return null
        }

        val list = ArrayList<MessageObject>()
        // Every item has a message, so the whole list is played with the target selected; an
        // already playing, unpaused target is paused instead.
        if (hasAllMessageObject) {
            var selected: MessageObject? = null
            for (info in data) {
                val message = info.messageObject
                if (message != null) {
                    if (info.fid == fid) {
                        selected = message
                    }
                    list.add(message)
                }
            }
            if (MediaController.getInstance().isPlayingMessage(selected) && !MediaController.getInstance().isMessagePaused()) {
                MediaController.getInstance().pauseMessage(selected)
                return null
            }
            MediaController.getInstance().setPlaylistWithReportPage(
                list,
                selected,
                updatePlayReceipt(null),
                threadId
            )
        } else {
            // Not every item has a message, so the list starts from the target's own message, if
            // it has one, and that message gets the same pause toggle.
            val payloadMessage = fileInfo.messageObject
            if (payloadMessage != null) {
                if (MediaController.getInstance().isPlayingMessage(payloadMessage)
                    &&
                    !MediaController.getInstance().isMessagePaused()
                ) {
                    MediaController.getInstance().pauseMessage(payloadMessage)
                    return null
                }
                list.add(payloadMessage)
            }

            if (list.isNotEmpty()) {
                // 从目标位置向两侧扩展，直到遇到没有消息对象的项
                var left = targetIndex - 1
                var right = targetIndex + 1
                // Setting left or right to -1 marks that side as finished; the loop runs while
                // either side can still grow.
                while (left != -1 || right < data.size && right != -1) {
                    if (left >= 0) {
                        val leftMessage = data.get(left).messageObject
                        if (leftMessage == null) {
                            left = -1
                        } else {
                            list.add(0, leftMessage)
                            --left
                        }
                    }
                    if (right < data.size && right != -1) {
                        val rightMessage = data.get(right).messageObject
                        if (rightMessage == null) {
                            right = -1
                        } else {
                            list.add(rightMessage)
                            ++right
                            // Reaching the end also marks the right side finished, so the loop
                            // condition can end.
                            if (right == data.size) {
                                right = -1
                            }
                        }
                    }
                }
                // A fresh receipt is stored so that when the full-list scan ends, syncFullPlayList
                // can give the player every loaded message.
                val full = MediaController.FullPlayListSynReceipt()
                MediaController.getInstance().setPlaylistWithReportPage(list, payloadMessage, updatePlayReceipt(full), threadId)
            } else if (includePermanent) {
                // 收集目标附近最多 100 项中缺少消息对象的文件，加载后重新播放
                val temporary = LinkedList<FileInfo>()
                // The target has no message. It and the message-less items among at most 100
                // neighbouring positions, taken alternately left and right, are collected for
                // fetching. iteration counts positions visited, not items added.
                var left = targetIndex - 1
                var right = targetIndex + 1
                temporary.add(fileInfo)
                var iteration = 1
                while (iteration <= 100 && (left >= 0 || right < data.size)) {
                    if (left >= 0) {
                        val leftInfo = data.get(left)
                        if (leftInfo.messageObject == null) {
                            temporary.add(leftInfo)
                        }
                        --left
                        ++iteration
                    }
                    if (right < data.size) {
                        val rightInfo = data[right]
                        if (rightInfo.messageObject == null) {
                            temporary.add(rightInfo)
                        }
                        ++right
                        ++iteration
                    }
                }
                // Fetched messages are written into data by mapMessages; onEnd then replays with
                // includePermanent false, so a second miss ends in the error branch instead of
                // another fetch.
                return musicRepository.loadMessages(
                    true,
                    getFolderInfo().fid,
                    temporary,
                    version,
                    { result1 ->
                        mapMessages(
                            result1
                        )
                    },
                    object : LoadingListener {
                        override fun onStart() {
                            requestCallBack?.onStart()
                        }

                        override fun onEnd() {
                            requestCallBack?.onEnd()
                            if (includePermanent) {
                                play(fid, false, preferredFile, requestCallBack, result)
                            }
                        }
                    },
                    result
                )
            } else {
                // No playable message and no permission to fetch, so the caller is told the item
                // cannot be played.
                result?.onError(MusicListProvider.TipsException("The data cannot be played"))
            }
            // Reached after a partial playlist or the unplayable error; the scan is started only
            // if one is not already running.
            if (!loader.isJobActive()) {
                loader.load()
            }
        }
        return null
    }

    /**
     * Stores the receipt for syncFullPlayList and returns it, so it can be passed inline to
     * setPlaylistWithReportPage.
     */
    private fun updatePlayReceipt(receipt: MediaController.FullPlayListSynReceipt?): MediaController.FullPlayListSynReceipt? {
        this.fullPlayListReceipt = receipt
        return receipt
    }

    /**
     * Called when a scan ends. Only a stored receipt whose allow() is true receives the messages,
     * in data order, skipping items without one.
     */
    private fun syncFullPlayList() {
        val receipt = fullPlayListReceipt
        if (receipt != null && receipt.allow()) {
            val list = ArrayList<MessageObject>()
            for (fileInfo in data) {
                val messageObject = fileInfo.messageObject
                if (messageObject != null) {
                    list.add(messageObject)
                }
            }
            receipt.setFullPlayList(list)
        }
    }

    /**
     * Null input gives null; otherwise MessageFileConverter builds the FileInfo.
     */
    override fun toFileInfo(messageObject: MessageObject?): FileInfo? {
        MessageObject.getTopicId(UserConfig.selectedAccount, messageObject?.messageOwner, false)
        return if (messageObject != null) MessageFileConverter.convert(messageObject, true) else null
    }

    /**
     * Linear search of the light set by dialog id and message id; the first match is converted
     * through LightFileInfoConverter.
     */
    override fun findLightFile(messageObject: MessageObject?): FileInfo? {
        if (messageObject == null) {
            return null
        }
        val lightFileInfo = lightFiles.firstOrNull {
            it.groupId == messageObject.dialogId && it.msgId == messageObject.id
        }
        return if (lightFileInfo != null) LightFileInfoConverter.toFileInfo(lightFileInfo) else null
    }

    /**
     * Checks the light set rather than data, so it can answer before any full list has loaded; a
     * null fid gives false.
     */
    override fun contains(fid: String?): Boolean {
        if (fid == null) {
            return false
        }
        return lightFiles.any { it.fid == fid }
    }

    /**
     * 从网络加载文件列表
     *
     * @param lightOnly 是否只加载轻量级文件
     * @param requestCallBack 加载回调
     */
    override fun loadFromNetwork(lightOnly: Boolean, requestCallBack: LoadingListener?, result: ErrorListener?) {
        // The public entry is never silent, so callers joining a running network load always get
        // onStart and are queued.
        loadFromNetworkInternal(false, lightOnly, requestCallBack, result)
    }

    /**
     * When a network full load is already running, a non-silent call joins it: onStart fires at
     * once and the callbacks are queued, while a silent call just returns. Otherwise any current
     * loadJob, including a database one, is cancelled and a new network load starts.
     */
    private fun loadFromNetworkInternal(
        silent: Boolean,
        lightOnly: Boolean,
        requestCallBack: LoadingListener?,
        result: ErrorListener?
    ) {
        if (lightOnly) {
            loadLight(requestCallBack, result)
            return
        }

        if (getLoadingSource() == 2) {
            if (!silent) {
                if (requestCallBack != null) {
                    requestCallBack.onStart()
                    if (!startListeners.contains(requestCallBack)) {
                        startListeners.add(requestCallBack)
                    }
                }
                if (result != null && !errorListeners.contains(result)) {
                    errorListeners.add(result)
                }
            }
            return
        }
        loadJob?.cancel()
        // The result goes through onNetworkListLoaded; onStart queues the caller's listeners
        // unless silent and then tells every queued starter.
        loadJob = musicRepository.loadMusicList(folderInfo.fid, false, { result1 ->
            onNetworkListLoaded(result1)
        }, object : LoadingListener {
            override fun onStart() {
                if (!silent) {
                    if (requestCallBack != null && !startListeners.contains(requestCallBack)) {
                        startListeners.add(requestCallBack)
                    }
                    if (result != null && !errorListeners.contains(result)) {
                        errorListeners.add(result)
                    }
                    startEndCallback.onStart()
                }
            }

            // Ending clears the source, releases all waiters, starts a full-list scan with force
            // true and clears loadJob, so getLoadingSource then reports 0.
            override fun onEnd() {
                loadSource = 0
                startEndCallback.onEnd()
                loader.load()
                loadJob = null
            }
        }, errorCallback)
        // Marks the running load as a network one for getLoadingSource.
        if (loadJob != null) {
            loadSource = 2
        }
    }

    /**
     * 从数据库加载文件列表，结束后继续从网络加载
     */
    override fun loadFromDatabase(requestCallBack: LoadingListener?, result: ErrorListener?) {
        // Once a full list is applied this returns at once, without calling either callback.
        if (isFullLoaded()) {
            return
        }
        // Any running load, database or network, is joined rather than restarted; the caller gets
        // onStart at once.
        if (getLoadingSource() >= 1) {
            if (requestCallBack != null) {
                requestCallBack.onStart()
                if (!startListeners.contains(requestCallBack)) {
                    startListeners.add(requestCallBack)
                }
            }
            if (result != null && !errorListeners.contains(result)) {
                errorListeners.add(result)
            }
            return
        }
        loadJob?.cancel()
        // Set by the error listener below and read in onEnd, so it matters only when the
        // repository reports the error before onEnd.
        var needNetwork = false
        loadJob = musicRepository.loadFromDatabase(folderInfo.fid, true, { ver, files, light ->
            onDatabaseListLoaded(ver, files, light)
        }, object : LoadingListener {
            override fun onStart() {
                if (requestCallBack != null && !startListeners.contains(requestCallBack)) {
                    startListeners.add(requestCallBack)
                }
                if (result != null && !errorListeners.contains(result)) {
                    errorListeners.add(result)
                }
                startEndCallback.onStart()
            }

            // loadJob is cleared first so getLoadingSource returns 0 and the network call below is
            // not treated as a join.
            override fun onEnd() {
                loadJob = null
                // The silent network load reuses the same callbacks, and the queued starters are
                // not ended here, so they wait for the network load's onEnd.
                if (needNetwork) {
                    loadFromNetworkInternal(true, false, requestCallBack, result)
                } else {
                    // On normal completion waiters are released and a scan starts; then a network
                    // refresh runs with no new listeners.
                    loadSource = 0
                    startEndCallback.onEnd()
                    loader.load()
                    loadFromNetworkInternal(false, false, null, null)
                }
            }
        }, object : ErrorListener {
            override fun onError(error: Throwable) {
                // LightListException and NotSyncException only switch onEnd to the network path;
                // every other error goes to the waiting error listeners.
                if (error !is LightListException && error !is NotSyncException) {
                    errorCallback.onError(error)
                } else {
                    needNetwork = true
                }
            }
        })
        if (loadJob != null) {
            loadSource = 1
        }
    }

    /**
     * 从网络加载轻量文件
     */
    fun loadLight(requestCallBack: LoadingListener?, result: ErrorListener?) {
        // Joins a running network light load. onStart is called only when the listener is newly
        // queued, and a running cache load (state 1) is cancelled and replaced below rather than
        // joined.
        if (getLoadJobState() == 2) {
            if (requestCallBack != null && !lightStartListeners.contains(requestCallBack)) {
                requestCallBack.onStart()
                lightStartListeners.add(requestCallBack)
            }
            if (result != null && !lightErrorListeners.contains(result)) {
                lightErrorListeners.add(result)
            }
            return
        }

        lightLoadJob?.cancel()
        // Loads the light list only; onNetworkLightLoaded applies it.
        lightLoadJob = musicRepository.loadMusicList(folderInfo.fid, true, { result1 ->
            onNetworkLightLoaded(result1)
        }, object : LoadingListener {
            override fun onStart() {
                requestCallBack?.onStart()
            }

            // Ends the caller's own listener and every joined one, then resets loadJobState so the
            // next loadLight starts a new job.
            override fun onEnd() {
                requestCallBack?.onEnd()
                for (listener in lightStartListeners) {
                    listener.onEnd()
                }
                lightStartListeners.clear()
                loadJobState = 0
            }
        }, object : ErrorListener {
            // The failure goes to the caller and every joined error listener; the joined list is
            // cleared, but loadJobState is reset only in onEnd.
            override fun onError(error: Throwable) {
                result?.onError(error)
                for (listener in lightErrorListeners) {
                    listener.onError(error)
                }
                lightErrorListeners.clear()
            }
        })

        if (null != lightLoadJob) {
            loadJobState = 2
        }
    }

    /**
     * The database result applies only when its version differs or nothing has loaded yet, and
     * sets loadState to 1. Its light set is used only under the same version rule and only while
     * no network light data (state 2) is present.
     */
    private fun onDatabaseListLoaded(ver: String?, files: List<FileInfo>, lightData: LinkedHashSet<LightFileInfo>) {
        if (version != ver || firstLoad) {
            firstLoad = false
            version = ver
            loadState = 1
            data.setData(files)
            if ((lightVersion != ver || lightFirstLoad) && lightState < 2) {
                lightFirstLoad = false
                lightVersion = ver
                lightFiles = lightData
                lightState = 1
                NotificationCenter.getInstance(playListManager.accountId)
                    .postNotificationName(
                        NotificationCenter.musicListProviderLightUpdate,
                        folderInfo.fid
                    )
            }
        }
    }

    /**
     * files is asserted non-null, so a network result without files throws here. Light data is
     * taken whenever it is present and its version is new, whatever lightState holds.
     */
    private fun onNetworkListLoaded(result: MusicListResult) {
        val ver = result.ver
        val files = result.files!!
        if (version != ver || firstLoad) {
            firstLoad = false
            version = ver
            loadState = 2
            data.setData(files)
            val light = result.lightFiles
            if (light != null && (lightVersion != ver || lightFirstLoad)) {
                lightFirstLoad = false
                lightVersion = ver
                lightFiles = light
                lightState = 2
                NotificationCenter.getInstance(playListManager.accountId)
                    .postNotificationName(
                        NotificationCenter.musicListProviderLightUpdate,
                        folderInfo.fid
                    )
            }
        }
    }

    /**
     * Applies only the light part of a network result, under the same version rule as
     * onNetworkListLoaded.
     */
    private fun onNetworkLightLoaded(result: MusicListResult) {
        val ver = result.ver
        val light = result.lightFiles
        if (light != null && (lightVersion != ver || lightFirstLoad)) {
            lightFirstLoad = false
            lightVersion = ver
            lightFiles = light
            lightState = 2
            NotificationCenter.getInstance(playListManager.accountId)
                .postNotificationName(
                    NotificationCenter.musicListProviderLightUpdate,
                    folderInfo.fid
                )
        }
    }

    /**
     * 收藏或取消收藏音乐
     *
     * @param providerKey 目标列表标识
     * @param fileInfo 文件信息
     * @param liked 当前是否已收藏
     * @param requestCallBack 结果回调
     */
    override fun likeMusic(
        providerKey: String?,
        fileInfo: FileInfo?,
        liked: Boolean?,
        requestCallBack: ResultCallback2
    ) {
        // The target list is looked up through the PlayListManager singleton by providerKey. liked
        // false adds the file and liked true removes it; a null liked with a non-null fileInfo
        // throws at the !! check, and a missing provider or file does nothing.
        if (fileInfo != null) {
            val provider = PlayListManager.getInstance().getProvider(providerKey)
            if (provider != null) {
                if (!liked!!) {
                    provider.addFiles(listOf(fileInfo), { _ ->
                        requestCallBack.result("like_music")
                        setMusicStatus(fileInfo, "like_music")
                    })
                } else {
                    provider.removeFiles(listOf(fileInfo.fid), {
                        requestCallBack.result("cancel_music")
                        setMusicStatus(fileInfo, "cancel_music")
                    })
                }
            }
        }
    }

    /**
     * 设置音乐状态
     *
     * @param item 音乐
     * @param status 音乐状态
     */
    private fun setMusicStatus(item: FileInfo, status: String) {
        // Posts updateMusicStatus with the file's group id, message id and status string so
        // observers can update that item.
        NotificationCenter.getInstance(playListManager.accountId)
            .postNotificationName(
                NotificationCenter.updateMusicStatus,
                item.groupId,
                item.msgId,
                status
            )
    }

    override fun addFiles(
        files: List<FileInfo>,
        handler: (MusicFileResult) -> Unit,
        requestCallBack: LoadingListener?,
        result: ErrorListener?
    ): Job? {
        // The repository adds the files to this folder; onFilesAdded updates the local lists
        // before calling the caller's handler.
        return musicRepository.addFiles(folderInfo.fid, files, { result1 ->
            onFilesAdded(handler, result1)
        }, requestCallBack, result)
    }

    /**
     * Existing copies are removed and the files inserted at index 0, so re-added files move to the
     * top instead of appearing twice. In the LinkedHashSet, remove then add moves them to the end
     * of insertion order. The handler runs whether or not either list is loaded.
     */
    private fun onFilesAdded(handler: (MusicFileResult) -> Unit, result: MusicFileResult) {
        if (isFullLoaded()) {
            val files = result.files!!
            data.removeAll(files.toSet())
            data.addAll(0, files)
        }
        if (isLightLoaded()) {
            val addedLightFiles = result.lightFiles
            if (addedLightFiles != null && !addedLightFiles.isEmpty()) {
                lightFiles.removeAll(addedLightFiles)
                lightFiles.addAll(addedLightFiles)
                NotificationCenter.getInstance(playListManager.accountId)
                    .postNotificationName(
                        NotificationCenter.musicListProviderLightUpdate,
                        folderInfo.fid
                    )
            }
        }
        handler(result)
    }

    override fun removeFiles(
        list: List<String>?,
        handler: () -> Unit,
        requestCallBack: LoadingListener?,
        result: ErrorListener?
    ): Job? {
        // A null list returns null without calling the repository or any callback.
        if (list == null) {
            return null
        }
        return musicRepository.removeFiles(folderInfo.fid, list, {
            onFilesRemoved(list, handler)
        }, requestCallBack, result)
    }

    private fun onFilesRemoved(list: List<String>, handler: () -> Unit) {
        // A HashSet of ids gives constant-time lookup during the removal passes below.
        val fileIds = HashSet(list)
        if (isFullLoaded()) {
            val iterator = data.iterator()
            var removed = false
            while (iterator.hasNext()) {
                if (fileIds.contains(iterator.next().fid)) {
                    iterator.remove()
                    removed = true
                }
            }
            // One notifyDataChanged after all removals, sent only if at least one item was
            // removed.
            if (removed) {
                data.notifyDataChanged()
            }
        }
        if (isLightLoaded()) {
            val iterator = lightFiles.iterator()
            var removed = false
            while (iterator.hasNext()) {
                if (fileIds.contains(iterator.next().fid)) {
                    iterator.remove()
                    removed = true
                }
            }
            // The light-update notification is posted only when something was actually removed
            // from the light set.
            if (removed) {
                NotificationCenter.getInstance(playListManager.accountId)
                    .postNotificationName(
                        NotificationCenter.musicListProviderLightUpdate,
                        folderInfo.fid
                    )
            }
        }
        handler()
    }

    /**
     * 搜索文件，按文件名或作者匹配关键字
     *
     * @param query 搜索关键字
     * @param result 搜索结果回调
     * @param requestCallBack 开始/结束回调
     * @param retryPlayback 失败回调
     */
    override fun search(
        query: String?,
        result: (List<FileInfo>) -> Unit,
        requestCallBack: LoadingListener?,
        retryPlayback: ErrorListener?
    ): Job? {
        // Trims characters at or below a space. A null or blank query skips the search and calls
        // the callbacks synchronously with an empty list, returning no job.
        val keyword = query?.trim { it <= ' ' }
        if (keyword != null && keyword.isNotEmpty()) {
            // The snapshot is taken on the calling thread before the search block runs, so the
            // block iterates a copy and not the live list.
            refreshFileSnapshot()
            val snapshot = fileSnapshot
            return musicRepository.runSearch(requestCallBack, retryPlayback) {
                val matched = LinkedList<FileInfo>()
                for (fileInfo in snapshot) {
                    if (!AndroidUtilities.containsIgnoreCase(fileInfo.filename, keyword)
                        && !AndroidUtilities.containsIgnoreCase(fileInfo.author, keyword)
                    ) {
                        continue
                    }
                    matched.add(fileInfo)
                }
                // Results are delivered on the main dispatcher, and runBlocking makes the search
                // block wait until the result callback returns.
                runBlocking(AppDispatchers.getInstance().main()) {
                    result(matched)
                }
            }
        }
        requestCallBack?.onStart()
        result(LinkedList())
        requestCallBack?.onEnd()
        return null
    }

    /**
     * 加载文件对应的消息，并映射到当前数据项
     */
    override fun loadMessages(
        fileInfos: List<FileInfo>,
        handler: (Map<TranslationKey, UpdateMessageHandlerWarp>) -> Unit,
        requestCallBack: LoadingListener?,
        retryPlayback: ErrorListener?
    ) {
        // Fetches messages with the flag false and the current version; results are written into
        // data before the handler sees them.
        musicRepository.loadMessages(false, folderInfo.fid, fileInfos,
            version,
            { files ->
                mapMessagesWithCallback(
                    handler,
                    files
                )
            },
            requestCallBack, retryPlayback
        )
    }

    /**
     * 将Map数据映射到当前数据项
     *
     * @param result 映射回调函数
     * @param files  待回写的数据集合
     */
    private fun mapMessagesWithCallback(
        result: (Map<TranslationKey, UpdateMessageHandlerWarp>) -> Unit,
        files: Map<TranslationKey, UpdateMessageHandlerWarp>
    ) {
        // One key object is reused for every lookup by setting its dialogId and messageId per
        // item. Each matched row is notified with a payload so only that row rebinds, and then the
        // handler receives the full map.
        val key = TranslationKey(0L, 0, 0)
        val iterator = data.listIterator()
        while (iterator.hasNext()) {
            val index = iterator.nextIndex()
            val fileInfo = iterator.next()
            key.dialogId = fileInfo.groupId
            key.messageId = fileInfo.msgId

            val item = files.get(key)
            if (item != null) {
                val messageObject = item.messageObject
                if (messageObject != null) {
                    messageObject.openLink = fileInfo.link
                }
                fileInfo.data = item.data
                fileInfo.messageObject = item.messageObject
                data.notifyRangeChangedWithPayload(index, index, 1)
            }
        }

        result.invoke(files)
    }

    /**
     * Same row mapping as mapMessagesWithCallback but with no caller callback; play's fetch and
     * the full-list scan both use it.
     */
    private fun mapMessages(files: Map<TranslationKey, UpdateMessageHandlerWarp>) {
        val key = TranslationKey(0L, 0, 0)
        val iterator = data.listIterator()
        while (iterator.hasNext()) {
            val index = iterator.nextIndex()
            val fileInfo = iterator.next()

            key.dialogId = fileInfo.groupId
            key.messageId = fileInfo.msgId

            val item = files.get(key)
            if (item != null) {
                val messageObject = item.messageObject
                if (messageObject != null) {
                    messageObject.openLink = fileInfo.link
                }
                fileInfo.data = item.data
                fileInfo.messageObject = item.messageObject
                data.notifyRangeChangedWithPayload(index, index, 1)
            }
        }
    }

    /**
     * 负责加载完整文件列表
     */
    private inner class FileListLoader {
        /**
         * The running scan job; onEnd sets it back to null.
         */
        private var scanJob: Job? = null
        /**
         * The version the current scan was started for; load compares it with the provider's
         * version to decide whether a running scan can be kept.
         */
        private var loadedVersion: String? = null

        /**
         * 判断当前加载任务是否仍在进行
         */
        fun isJobActive(): Boolean {
            val job = scanJob
            return if (job != null) job.isActive else false
        }

        fun setJob(job: Job?) {
            this.scanJob = job
        }

        /**
         * A running scan for the same version is kept; otherwise it is cancelled and restarted.
         * Example: version changes from a to b mid-scan, so the old job is cancelled and a new one
         * starts with loadedVersion b. The scan gets a copy of the current list.
         */
        fun load(force: Boolean = true) {
            if (isJobActive()) {
                if (version == loadedVersion) {
                    return
                }
                scanJob?.cancel()
            }
            loadedVersion = version
            val files = copyFileList()
            scanJob = musicRepository.loadFullList(
                folderInfo.fid,
                loadedVersion,
                force,
                files,
                { result1 -> mapMessages(result1) },
                { result1 -> onFullListLoaded(result1) },
                object : LoadingListener {
                    // Clears the job, passes every message to any pending receipt, and then drops
                    // the receipt so later scans do not change that playlist.
                    override fun onEnd() {
                        setJob(null)
                        syncFullPlayList()
                        fullPlayListReceipt = null
                    }

                    override fun onStart() {
                    }
                },
                object : ErrorListener {
                    override fun onError(error: Throwable) {
                    }
                }
            )
        }

        /**
         * When the version is unchanged and a list is already applied, the scan's files are
         * appended after the existing items; otherwise they replace data and become the new
         * version.
         */
        private fun onFullListLoaded(result: MusicListResult) {
            val ver = result.ver
            val files = result.files!!
            if (version == ver && !firstLoad) {
                data.addAll(files)
            } else {
                firstLoad = false
                version = ver
                data.setData(files)
            }
        }
    }

    /**
     * Used for full loads only; light loads release their own lightErrorListeners.
     */
    private inner class ErrorBroadcaster : ErrorListener {
        override fun onError(error: Throwable) {
            for (listener in errorListeners) {
                listener.onError(error)
            }
            errorListeners.clear()
        }
    }

    /**
     * onStart tells every queued starter but keeps the list; only onEnd empties it, so listeners
     * stay queued until the load finishes.
     */
    private inner class StartEndBroadcaster : LoadingListener {
        override fun onEnd() {
            for (listener in startListeners) {
                listener.onEnd()
            }
            startListeners.clear()
        }

        override fun onStart() {
            for (listener in startListeners) {
                listener.onStart()
            }
        }
    }

    companion object {
    }

}
