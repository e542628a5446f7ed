/*
 * Adapts the shared BaseVideoManager to Telegram messages. When the current PlayerConfig carries a
 * MessageObject, download progress for its file is taken from the selected account's
 * NotificationCenter and fed to onBufferingUpdate as a fraction. Video size changes resize an
 * AspectRatioFrameLayout container. init() must be called before progress events arrive, and
 * destroy() releases the player and unregisters. Caching goes to whatever cache manager the base
 * class holds.
 */
package com.lanmerex.video.player

import app.disk.api.getFileName2
import com.lanmerex.player.BaseVideoManager
import com.lanmerex.player.CacheFactory
import com.lanmerex.player.IMediaPlayer
import com.lanmerex.player.PlayerConfig
import com.lanmerex.player.PlayerFactory
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.ui.AspectRatioFrameLayout

class TgVideoManager : BaseVideoManager(ApplicationLoader.applicationContext), NotificationCenter.NotificationCenterDelegate {

    /**
     * Runs after the BaseVideoManager constructor, so the Telegram player and cache manager
     * classes are installed in the factories each time an instance is built.
     */
    init {
        PlayerFactory.setPlayManager(TgPlayerManager::class.java)
        CacheFactory.setCacheManager(TgCacheManager::class.java)
    }

    private var registeredAccount = UserConfig.selectedAccount

    private fun registerNotification()
    {
        registeredAccount = UserConfig.selectedAccount
        val account = AccountInstance.getInstance(registeredAccount)
        account?.notificationCenter?.addObserver(this, NotificationCenter.fileLoadProgressChanged)
        account?.notificationCenter?.addObserver(this, NotificationCenter.fileLoaded)
    }

    private fun unRegisterNotification() {
        val account = AccountInstance.getInstance(registeredAccount)
        account?.notificationCenter?.removeObserver(this, NotificationCenter.fileLoadProgressChanged)
        account?.notificationCenter?.removeObserver(this, NotificationCenter.fileLoaded)
    }

    /**
     * Does nothing when no cache manager is set; stopCacheVideo behaves the same way.
     */
    override fun cacheVideo(video: Any) {
        getCacheManager()?.cacheVideo(video)
    }

    /**
     * Only a MessageObject payload has a document to cancel, and the download is cancelled on the
     * account selected at call time.
     */
    fun cancelLoad() {
        val config = playerConfig
        val mObject = config?.extendObject
        if (mObject is MessageObject)
            FileLoader.getInstance(UserConfig.selectedAccount).cancelLoadFile(mObject.document)
    }

    override fun destroy() {
        super.destroy()
        getPlayManager()?.release()
        unRegisterNotification()
    }

    /**
     * Progress arrives as the file name, then loaded and total bytes, and only events whose name
     * matches the current message's file are reported. For example, 500 of 2000 bytes gives 0.25,
     * and fileLoaded reports 1.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.fileLoadProgressChanged) {
            val filePath = args[0] as String
            val config = playerConfig
            val mObject = config?.extendObject
            if (mObject is MessageObject) {
                val fileName = mObject.getFileName2()
                if (filePath == fileName) {
                    val loaded = (args[1] as Long).toFloat()
                    val total = (args[2] as Long).toFloat()
                    onBufferingUpdate(null, loaded / total)
                }
            }
        } else if (id == NotificationCenter.fileLoaded) {
            val filePath = args[0] as String
            val config = playerConfig
            val mObject = config?.extendObject
            if (mObject is MessageObject) {
                val fileName = mObject.getFileName2()
                if (filePath == fileName) {
                    onBufferingUpdate(null, 1F)
                }
            }
        }
    }

    fun init() {
        registerNotification()
    }

    override fun onVideoSizeChanged(
        mp: IMediaPlayer,
        width: Int,
        height: Int,
        sarNum: Int,
        sarDen: Float
    ) {
        val view = playerConfig?.playerContainer
        if (view is AspectRatioFrameLayout)
        {
            // When sarNum is 90 or 270, width and height are swapped before the ratio is taken.
            // For example, 1920x1080 with sarNum 90 and sarDen 1 gives 1080/1920 = 0.5625. A zero
            // height falls back to a ratio of 1.
            val mWidth = if (sarNum != 90 && sarNum != 270) width else height
            val mHeight = if (sarNum != 90 && sarNum != 270) height else width
            val displayRatio = if (mHeight == 0) 1.0f else mWidth * sarDen / (mHeight*1.0F)
            view.setAspectRatio(displayRatio, sarNum)
        }
    }

    override fun prepareVideo(playerConfig: PlayerConfig) {
        super.prepareVideo(playerConfig)
    }

    override fun stopCacheVideo(video: Any) {
        getCacheManager()?.stopCache(video)
    }
}
