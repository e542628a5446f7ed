/*
 * Runs feed video playback for one account with a pool of three TgVideoManager players. One player
 * is current and the others are pre-rendered for upcoming messages. It also keeps a bounded queue
 * of background file downloads. prepareVideo chooses the player pre-rendered for a message id, or
 * else the last player that is not current, then pauses all players and prepares the chosen one;
 * the other playback calls go to whichever player is current. At most MAX_CACHE_COUNT downloads
 * run at once in cacheIngMap and the rest wait in pendingList, and file-load notifications free a
 * slot and start the next one. init must run before use, and release undoes what init registered.
 */
package com.lanmerex.video.player

import android.net.Uri
import android.view.ViewGroup
import app.disk.api.getFileName2
import app.explore.callback.FeedPlayerPresenter
import com.lanmerex.player.BaseVideoManager
import com.lanmerex.player.IPlayListener
import com.lanmerex.player.PlayerConfig
import com.lanmerex.player.VideoSize
import com.lanmerex.tlog.TLog
import com.lanmerex.video.VideoSettingFragment
import network.NetworkStateManager as NetworkStateMonitor
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig

/**
 * Listens to network changes so it can stop downloads when the video setting disallows the current
 * network type. It also listens to file-load notifications so it can move the download queue
 * forward.
 */
class FeedVideoManager : NetworkStateMonitor.NetworkStateListener, NotificationCenter.NotificationCenterDelegate {
    private val tgPlayConfigProvider = TgPlayConfigProvider()

    /**
     * The player that receives all single-player calls, and the one through which background
     * downloads are issued. It starts as the first pool entry and is reassigned only in
     * prepareVideo.
     */
    private var curTgVideoManager: TgVideoManager = TgVideoManager()
    private val tgVideoManagerList = ArrayList<TgVideoManager>()

    /**
     * Downloads in flight, keyed by getFileName2 of the message; realCache keeps its size at or
     * below MAX_CACHE_COUNT.
     */
    private val cacheIngMap = HashMap<String, MessageObject>()
    /**
     * Messages waiting for a free download slot; beginNewDownload takes them oldest first.
     */
    private val pendingList = ArrayList<MessageObject>()

    /**
     * File names handed off as done, meaning loaded, failed or past PRE_LOAD_PERCENT; realCache
     * skips them, and only release clears this list.
     */
    private val cacheFinishList = ArrayList<String>()

    /**
     * Message id each player was last prepared for, which prepareVideo uses to reuse a
     * pre-rendered player.
     */
    private val pendingManagerMap = HashMap<TgVideoManager, Int>()
    /**
     * Saved resume positions, keyed by FeedPlayerPresenter.keyFactory.
     */
    private val playHistoryPosMap = LinkedHashMap<String,Long>()

    fun init() {
        // Once the pool of three exists, repeated calls do nothing, so the listeners are
        // registered only once; after release empties the list, init registers them and fills the
        // pool again.
        if (tgVideoManagerList.size < 3) {
            registerNetworkChange()
            registerNotification()
            tgVideoManagerList.add(curTgVideoManager)
            tgVideoManagerList.add(TgVideoManager())
            tgVideoManagerList.add(TgVideoManager())
            tgVideoManagerList.forEach {
                it.init()
            }
        }
    }

    /**
     * This only stops downloads; new ones start on the next cacheVideos or prepareVideo call.
     */
    override fun onNetWorkStateChanged(state: Int) {
        val isWifiEnable = VideoSettingFragment.isWifiVideoHeader()
        val isMobileEnable = VideoSettingFragment.isVideoHeader()
        if (NetworkStateMonitor.isWifi() && !isWifiEnable || NetworkStateMonitor.isMobile() && !isMobileEnable) {
            stopAllCache()
        }
    }

    private fun registerNetworkChange() {
        NetworkStateMonitor.addListener(this)
    }

    private var registeredAccount = UserConfig.selectedAccount

    private fun registerNotification() {
        registeredAccount = UserConfig.selectedAccount
        val accountInstance = AccountInstance.getInstance(registeredAccount)
        accountInstance?.notificationCenter?.addObserver(this, NotificationCenter.fileLoaded)
        accountInstance?.notificationCenter?.addObserver(this, NotificationCenter.fileLoadProgressChanged)
        accountInstance?.notificationCenter?.addObserver(this, NotificationCenter.fileLoadFailed)

    }

    private fun unRegisterNotification() {
        val accountInstance = AccountInstance.getInstance(registeredAccount)
        accountInstance?.notificationCenter?.removeObserver(this, NotificationCenter.fileLoaded)
        accountInstance?.notificationCenter?.removeObserver(this, NotificationCenter.fileLoadProgressChanged)
        accountInstance?.notificationCenter?.removeObserver(this, NotificationCenter.fileLoadFailed)
    }

    /**
     * For all three events, args[0] is the attach file name; for progress events, args[1] and
     * args[2] are the loaded and total sizes.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.fileLoadProgressChanged) {
            val cacheAttachFileName = args[0] as String
            if (cacheIngMap.containsKey(cacheAttachFileName)) {
                val finishSize = args[1] as Long
                val totalSize = args[2] as Long
                // For example, 3 MB loaded of 10 MB gives 0.3, which meets PRE_LOAD_PERCENT, so
                // the slot passes to the next pending message.
                val percent = finishSize.toFloat() / totalSize
                if (percent >= PRE_LOAD_PERCENT) {
                    beginNewDownload(cacheAttachFileName)
                }
            }
        }
        // Names that are not in cacheIngMap are ignored inside beginNewDownload, so loads started
        // elsewhere leave the queue alone.
        if (id == NotificationCenter.fileLoaded || id == NotificationCenter.fileLoadFailed) {
            beginNewDownload(args[0] as String)
        }
    }

    /**
     * For a tracked file, marks it done, has the current player stop caching it, and starts the
     * oldest pending message in the freed slot.
     */
    private fun beginNewDownload(cacheAttachFileName: String) {
        if (cacheIngMap.containsKey(cacheAttachFileName)) {
            cacheFinishList.add(cacheAttachFileName)
            stopCache(cacheAttachFileName)
            if (pendingList.isNotEmpty()) {
                val next = pendingList.removeAt(0)
                cacheIngMap[next.getFileName2()] = next
                curTgVideoManager.cacheVideo(next)
            }
        }
    }

    private fun getMsgId(playerConfig: PlayerConfig):Int{
        return (playerConfig.extendObject as MessageObject).id
    }

    /**
     * Prepares each non-current player, paused and without looping, for the messages in list
     * order. With three players only the first two messages are used and the rest are ignored.
     * Each player's message id is recorded in pendingManagerMap so prepareVideo can find it.
     */
    fun preRenderVideo(messageObjectList: List<MessageObject>) {
        val unusedList = ArrayList<TgVideoManager>()
        tgVideoManagerList.forEach {
            if (it != curTgVideoManager) {
                unusedList.add(it)
            }
        }
        unusedList.forEachIndexed { index, tgVideoManager ->
            if (index < messageObjectList.size) {
                val messageObject = messageObjectList[index]
                val playerConfig = tgPlayConfigProvider.getPlayConfig(extendObject = messageObject, isAutoPlay = false, needLooper = false)
                tgVideoManager.prepareVideo(playerConfig)
                TLog.d("myl", "preRenderVideo tgVideoManager:$tgVideoManager preRenderVideo url:${messageObject.getFileName2()}")
                this.pendingManagerMap[tgVideoManager] = getMsgId(playerConfig)
            }
        }
    }

    /**
     * The order of steps matters. The new current player is chosen first, the previous player's
     * analytics are finished with reason switch, the listener is attached, every player is paused,
     * the message's file is queued for download, and only then is the current player prepared.
     */
    fun prepareVideo(playerConfig: PlayerConfig, iPlayListener: IPlayListener) {
        val preCurTgVideoManager: BaseVideoManager = curTgVideoManager

        // Finds a player already pre-rendered for this message id; for example, if preRenderVideo
        // gave message 42 to player B, a call for message 42 makes B current.
        val targetTgVideoManager = pendingManagerMap.entries.firstOrNull {
            it.value == getMsgId(playerConfig)
        }?.key
        if(targetTgVideoManager == null){
            // No pre-rendered manager for this message: take the last one that is not playing now
            val idleTgVideoManager = tgVideoManagerList.lastOrNull {
                it != curTgVideoManager
            }
            if (idleTgVideoManager != null) {
                // Records the reused player against the new id, so a later call for the same
                // message finds it.
                pendingManagerMap[idleTgVideoManager] = getMsgId(playerConfig)
                curTgVideoManager = idleTgVideoManager
            } else {
                TLog.w("FeedVideoManager", "No available TgVideoManager in list")
            }
        }
        if (targetTgVideoManager != null && targetTgVideoManager != curTgVideoManager) {
            curTgVideoManager = targetTgVideoManager
        }

        // Uses an identity comparison; when the same player is kept, its analytics session
        // continues.
        if (preCurTgVideoManager !== curTgVideoManager) {
            (preCurTgVideoManager.getPlayManager()?.getMediaPlayer() as? TgMediaPlayer)?.finishPlaybackAnalytics("switch")
        }


        curTgVideoManager.addPlayListener(iPlayListener)

        // Pauses every player, the new current one included, before it is prepared, so only the
        // prepared video plays after a switch.
        tgVideoManagerList.forEach { tgVideoManager ->
            tgVideoManager.getPlayManager()?.pause()
        }
        playerConfig.extendObject?.let {
            if (it is MessageObject) {
                // Calls realCache directly, so the current message is downloaded without the
                // network-setting check that cacheVideos applies.
                realCache(listOf(it))
            }
        }
        curTgVideoManager.prepareVideo(playerConfig)

        TLog.d("myl", "prepareVideo curTgVideoManager:${targetTgVideoManager.toString()} prepareVideo url:${(playerConfig.extendObject as MessageObject).getFileName2()}")

    }




    fun seekTo(progress: Float) {
        curTgVideoManager.getPlayManager()?.seekTo(progress)
    }

    /**
     * Returns 0 when there is no play manager or media player.
     */
    fun getCurrentPosition():Int{
        return curTgVideoManager.getPlayManager()?.getMediaPlayer()?.getCurrentPosition() ?: 0
    }

    fun cancelAllLoad() {
        tgVideoManagerList.forEach { tgVideoManager ->
            tgVideoManager.cancelLoad()
        }
    }

    fun releasePlayer() {
        tgVideoManagerList.forEach { tgVideoManager ->
            tgVideoManager.releaseMediaPlayer()
        }
    }

    fun start() {
        curTgVideoManager.getPlayManager()?.start()
    }

    fun setSpeed(speed: Float) {
        curTgVideoManager.getPlayManager()?.setSpeed(speed)
    }

    fun setLooperForCurrent(looper: Boolean) {
        curTgVideoManager.setLooper(looper)
    }

    /**
     * Applies to every pooled player, unlike setSpeed, which changes only the current one.
     */
    fun changeAllSpeed(speed: Float) {
        tgVideoManagerList.forEach { tgVideoManager ->
            tgVideoManager.getPlayManager()?.setSpeed(speed)
        }
    }

    fun setAutoPlay(autoPlay: Boolean) {
        curTgVideoManager.setAutoPlay(autoPlay)
    }

    /**
     * Applies to every pooled player, so pre-rendered players start with the same mute state.
     */
    fun setMute(mute: Boolean) {
        tgVideoManagerList.forEach { tgVideoManager ->
            tgVideoManager.getPlayManager()?.setNeedMute(mute)
        }
    }

    fun setVolume(volume: Float) {
        curTgVideoManager.getPlayManager()?.setVolume(volume)
    }

    /**
     * Unregisters both listeners, cancels downloads, releases all players, and empties the pool,
     * the done list and pendingManagerMap; playHistoryPosMap is kept.
     */
    fun release() {
        NetworkStateMonitor.removeListener(this)
        unRegisterNotification()
        stopAllCache()
        tgVideoManagerList.forEach { tgVideoManager ->
            tgVideoManager.releaseMediaPlayer()
        }
        tgVideoManagerList.clear()
        cacheFinishList.clear()
        pendingManagerMap.clear()
    }

    fun pause() {
        curTgVideoManager.getPlayManager()?.pause()
    }

    fun isPlaying(): Boolean {
        return curTgVideoManager.getPlayManager()?.getMediaPlayer()?.isPlaying() ?: false
    }

    fun getVideoSize(): VideoSize {
        return curTgVideoManager.getVideoSize()
    }

    fun getVideoContainer(): ViewGroup? {
        return curTgVideoManager.getVideoContainer()
    }

    fun getDuration(): Int {
        return curTgVideoManager.getPlayManager()?.getMediaPlayer()?.getDuration() ?: 0
    }

    fun addPlayListener(iPlayListener: IPlayListener) {
        curTgVideoManager.addPlayListener(iPlayListener)
    }

    fun removePlayListener(iPlayListener: IPlayListener) {
        curTgVideoManager.removePlayListener(iPlayListener)
    }

    fun addPlayerToContainer(container: ViewGroup) {
        curTgVideoManager.getPlayManager()?.addPlayerToContainer(container)
    }

    fun getCurPlaySource(): Uri? {
        return curTgVideoManager.getPlayManager()?.getMediaPlayer()?.getDataSource()
    }

    fun cacheVideo(video: Any) {
        curTgVideoManager.cacheVideo(video)
    }

    /**
     * Starts downloads only when the video setting for the current network type is on; otherwise
     * the list is dropped, not queued.
     */
    fun cacheVideos(msgList: List<MessageObject>) {
        val isWifiEnable = VideoSettingFragment.isWifiVideoHeader()
        val isMobileEnable = VideoSettingFragment.isVideoHeader()
        if (NetworkStateMonitor.isWifi() && isWifiEnable || NetworkStateMonitor.isMobile() && isMobileEnable) {
            realCache(msgList)
        }
    }

    /**
     * Skips files already done and looks at no more than the first MAX_CACHE_COUNT of the rest.
     * Free slots are filled before any message goes to pendingList; for example, with 2 slots in
     * use and 4 new messages, 2 start and 2 wait.
     */
    private fun realCache(msgList: List<MessageObject>) {
        val list = ArrayList<MessageObject>()
        msgList.forEach {
            if (!cacheFinishList.contains(it.getFileName2())) {
                list.add(it)
            }
        }
        list.take(MAX_CACHE_COUNT).forEach { video ->
            if (cacheIngMap.containsKey(video.getFileName2())) {
                return@forEach
            }
            if (video.getFileName2().isEmpty()) {
                return@forEach
            }
            if (cacheIngMap.size < MAX_CACHE_COUNT) {
                val msg = video
                cacheIngMap[msg.getFileName2()] = msg
                curTgVideoManager.cacheVideo(video)
            } else if (pendingList.none { it.getFileName2() == video.getFileName2() }) {
                pendingList.add(video)
            }
        }
    }

    /**
     * Names that are not in cacheIngMap are ignored.
     */
    fun stopCache(attachFileName: String) {
        if (cacheIngMap.containsKey(attachFileName)) {
            val messageObject = cacheIngMap.remove(attachFileName)
            messageObject?.let {
                curTgVideoManager.stopCacheVideo(it)
            }
            if (pendingList.contains(messageObject)) {
                pendingList.remove(messageObject)
            }
        }
    }

    /**
     * Stops every in-flight download through the current player and empties both the active map
     * and the waiting queue; cacheFinishList is kept.
     */
    fun stopAllCache() {
        cacheIngMap.forEach {
            curTgVideoManager.stopCacheVideo(it.value)
        }
        cacheIngMap.clear()
        pendingList.clear()
    }

    fun setPlaybackDrag(dragging: Boolean) {
        (curTgVideoManager.getPlayManager()?.getMediaPlayer() as? TgMediaPlayer)?.setPlaybackDrag(dragging)
    }

    fun reportPlaybackSeek() {
        (curTgVideoManager.getPlayManager()?.getMediaPlayer() as? TgMediaPlayer)?.reportPlaybackSeek()
    }

    /**
     * Returns 0 for messages that were never saved.
     */
    fun getPlayPos(messageObject: MessageObject): Long {
        val id = FeedPlayerPresenter.buildKey(messageObject)
        return playHistoryPosMap[id] ?: 0L
    }

    fun savePlayPos(messageObject: MessageObject, playPos: Long) {
        val currentPos = playPos
        // Scales duration by 1000 to match playPos; positions at 99% or more are stored as 0. For
        // example, 59500 of a 60-unit duration gives about 0.992, which is saved as 0.
        val duration = messageObject.duration * 1000
        val progress = currentPos.toFloat() / duration
        val finalPos = if (progress >= 0.99) 0L else currentPos
        val id = FeedPlayerPresenter.buildKey(messageObject)
        playHistoryPosMap[id] = finalPos
    }


    companion object {
        const val PRE_RENDER_COUNT = 2

        /**
         * Limits both the number of concurrent downloads and the number of messages one realCache
         * call looks at.
         */
        private const val MAX_CACHE_COUNT = 4

        /**
         * Fraction of a file loaded after which its download slot goes to the next pending
         * message.
         */
        private const val PRE_LOAD_PERCENT = 0.3

        private val feedVideoManagerInstances = arrayOfNulls<FeedVideoManager>(10)

        fun getCurrentAccountInstance(): FeedVideoManager {
            return getInstance(UserConfig.selectedAccount)
        }

        /**
         * Creates one manager per account index lazily with double-checked locking; the first
         * check skips the lock once an instance exists.
         */
        fun getInstance(account: Int): FeedVideoManager {
            var localInstance = feedVideoManagerInstances[account]
            if (localInstance != null) {
                return localInstance
            }
            synchronized(FeedVideoManager::class.java) {
                localInstance = feedVideoManagerInstances[account]
                if (localInstance == null) {
                    localInstance = FeedVideoManager()
                    feedVideoManagerInstances[account] = localInstance
                }
            }
            return localInstance!!
        }
    }
}
