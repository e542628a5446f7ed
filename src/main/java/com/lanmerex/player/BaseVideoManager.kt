/*
 * Sits between callers and the player layer: prepareVideo stores a PlayerConfig and, on the main
 * dispatcher, builds the player through the lazily created IPlayerManager, registers itself as
 * every listener, and applies the config. Player events then arrive at its IMediaPlayer listener
 * methods and are fanned out to each registered IPlayListener, with progress turned into a
 * fraction. Listeners are kept in a concurrent queue, so adding or removing one while events are
 * being delivered does not throw. destroy empties that queue, while releaseMediaPlayer releases
 * only the player.
 */
package com.lanmerex.player

import android.content.Context
import android.view.ViewGroup
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

abstract class BaseVideoManager(private val context: Context) : VideoViewBridge,
    IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnProgressUpdateListener,
    IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPlayStateChangeListener,
    IMediaPlayer.OnPlayerBuffingListener, IMediaPlayer.OnErrorListener {
    private var mPlayerManager: IPlayerManager? = null
    private var mCacheManager: ICacheManager? = null
    var playerConfig: PlayerConfig? = null
    /**
     * Duplicates are allowed: adding the same listener twice delivers every event to it twice, and
     * one remove drops one copy.
     */
    private val playListener = ConcurrentLinkedQueue<IPlayListener>()

    /**
     * Runs only on the main dispatcher via prepareVideo. The cache manager must be non-null here,
     * since the !! throws otherwise; if the play manager yields no player, setup is skipped but
     * listeners still get the 0 progress reset.
     */
    private fun prepareVideoPlayer(config: PlayerConfig) { // 初始化VideoPlayer配置
        val mgr = getPlayManager()
        mgr?.initVideoPlayer(context, config, getCacheManager()!!)

        val player = getPlayManager()?.getMediaPlayer()
        player?.let {
            // 设置事件监听器
            it.setOnCompletionListener(this) // 播放完成事件
            it.setOnPreparedListener(this) // 准备完成事件
            it.setOnVideoSizeChangedListener(this) // 视频尺寸改变事件
            it.setOnProgressUpdateListener(this) // 播放进度事件
            it.setBufferingUpdateListener(this) // 缓冲进度事件
            it.setOnPlayStartListener(this) // 播放状态事件
            it.setBuffingListener(this)
            it.setOnErrorListener(this) // 错误处理事件


            // 配置播放器参数
            it.setLooping(config.isLoop) // 设置是否循环播放
            it.setPlayWhenReady(config.isAutoPlay) // 设置是否自动播放
            it.prepare(config.seekToPos) // 开始准备
            it.setSpeed(config.playbackSpeed) // 设置播放速度
            // 设置静音状态
            getPlayManager()?.setNeedMute(config.isMute)
        }

        playListener.forEach {
            it.onProgressUpdate(0f)
        }
    }

    override fun onError(player: IMediaPlayer?, msg: String) {
        // 错误处理事件
        playListener.forEach {
            it.onPlayError(msg)
        }
    }

    override fun onPlayerBuffing(player: IMediaPlayer?, buffing: Boolean) {
        playListener.forEach {
            it.onPlayerBuffering(buffing)
        }
    }

    override fun getVideoContainer(): ViewGroup? {
        return getPlayManager()?.getVideoContainer()
    }

    override fun getVideoSize(): VideoSize {
        val player = getMediaPlayer()
        return player?.getVideoSize() ?: VideoSize(0, 0)
    }

    override fun prepareVideo(playerConfig: PlayerConfig) {
        this.playerConfig = playerConfig
        // The launch only queues the work, so prepareVideo returns before the player exists;
        // because the same config object is read later, a setLooper call in between still changes
        // isLoop before it is applied.
        runInMain {
            prepareVideoPlayer(playerConfig)
        }
    }

    override fun setAutoPlay(autoPlay: Boolean) {
        getPlayManager()?.setAutoPlay(autoPlay)
    }

    fun setLooper(loop: Boolean) {
        playerConfig?.isLoop = loop

        val player = getPlayManager()?.getMediaPlayer()
        player?.let {
            // 配置播放器参数
            it.setLooping(loop) // 设置是否循环播放
        }
    }

    override fun onProgressUpdate(player: IMediaPlayer?, position: Long, duration: Long) {
        // Example: position 30000 and duration 120000 give 0.25; a duration of 0 gives NaN or
        // Infinity, which is passed on as is.
        val process = position.toFloat() / duration.toFloat()
        playListener.forEach {
            it.onProgressUpdate(process)
        }
    }

    override fun onBufferingUpdate(player: IMediaPlayer?, percent: Float) {
        playListener.forEach {
            it.onBufferingUpdate(percent)
        }
    }

    override fun onPlayStateChanged(player: IMediaPlayer?, playing: Boolean) {
        playListener.forEach {
            it.onPlayStateChange(playing)
        }
    }

    override fun onCompletion(player: IMediaPlayer?) {
        playListener.forEach {
            it.onPlayEnd()
        }
    }

    override fun onPrepared(player: IMediaPlayer?) {
        playListener.forEach {
            it.onFirstFrameRender()
        }
    }

    /**
     * If the player is an AbstractMediaPlayer, release also drops its listeners, so this manager
     * stops getting events until prepareVideo registers it again.
     */
    override fun releaseMediaPlayer() {
        val player = getPlayManager()?.getMediaPlayer()
        player?.release()

    }

    open fun destroy() {
        mainScope.coroutineContext.cancelChildren()
        playListener.clear()
    }

    private val mainScope = CoroutineScope(Dispatchers.Main)

    fun addPlayListener(listener: IPlayListener) {
        playListener.add(listener)
    }

    fun removePlayListener(listener: IPlayListener) {
        playListener.remove(listener)
    }

    private fun getMediaPlayer(): IMediaPlayer? {
        return getPlayManager()?.getMediaPlayer()
    }

    open fun getCacheManager(): ICacheManager? {
        if (mCacheManager == null) mCacheManager = CacheFactory.getCacheManager()
        return mCacheManager
    }

    open fun getPlayManager(): IPlayerManager? {
        if (mPlayerManager == null) mPlayerManager = PlayerFactory.getPlayManager()
        return mPlayerManager
    }

    private fun runInMain(action: () -> Unit) {
        mainScope.launch {
            action()
        }
    }
}
