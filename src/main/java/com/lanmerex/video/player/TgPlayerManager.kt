/*
 * Connects a TgMediaPlayer to a display view inside a container. initVideoPlayer configures the
 * player from PlayerConfig, stores the uri, and then sets up a SurfaceView on API 30 and above or
 * a TextureView below that. The display view is created once, reused on later init calls, and
 * moved into whichever container is current.
 */
package com.lanmerex.video.player

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.SurfaceView
import android.view.TextureView
import android.view.ViewGroup

import com.lanmerex.player.ICacheManager
import com.lanmerex.player.IMediaPlayer
import com.lanmerex.player.PlayerConfig

import app.explore2.BasePlayerManager

import app.util2.UiHelper

import org.telegram.ui.Components.LayoutHelper

class TgPlayerManager : BasePlayerManager() {

    /**
     * A single player serves the manager's whole lifetime. release resets its state but keeps the
     * object for the next initVideoPlayer.
     */
    private val tgMediaPlayer by lazy {
        TgMediaPlayer()
    }

    private var videoContainer: ViewGroup? = null

    private var videoTextureView: TextureView? = null
    private var videoSurfaceView: SurfaceView? = null
    private var iCacheManager: ICacheManager? = null

    private var context: Context? = null
    private var isAutoPlay = false

    companion object {
        /**
         * True from API 30 (R) upward, which selects SurfaceView over TextureView.
         */
        private val ALLOW_USE_SURFACE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Each view is removed from its old parent before being added, because a View can have only
     * one parent. The view fills the container, and nothing is added while the container is null.
     */
    private fun addDisplayViewToContainer() {
        videoTextureView?.let {
            // Scaling or rotation applied to the texture view pivots around its top-left corner.
            it.pivotX = 0f
            it.pivotY = 0f
            it.isOpaque = false
            UiHelper.removeFromParent(it)
            videoContainer?.addView(it, LayoutHelper.createFrame(-1, -1, Gravity.CENTER))
        }

        videoSurfaceView?.let {
            UiHelper.removeFromParent(it)
            videoContainer?.addView(it, LayoutHelper.createFrame(-1, -1, Gravity.CENTER))
        }
    }

    private var usedSurfaceView = false

    private fun initDisplay(context: Context) {
        if (ALLOW_USE_SURFACE) {
            if (videoSurfaceView == null) {
                videoSurfaceView = SurfaceView(context)
            }
            tgMediaPlayer.setVideoSurfaceView(videoSurfaceView)
            usedSurfaceView = true
        } else {
            if (videoTextureView == null) {
                videoTextureView = TextureView(context)
            }
            tgMediaPlayer.setVideoTextureView(videoTextureView)
        }
        addDisplayViewToContainer()
    }

    override fun addPlayerToContainer(videoContainer: ViewGroup?) {
        // A null container is ignored, so the previous container stays in use.
        if (videoContainer != null) {
            this.videoContainer = videoContainer
            addDisplayViewToContainer()
        }
    }

    override fun getMediaPlayer(): IMediaPlayer {
        return tgMediaPlayer
    }

    override fun getVideoContainer(): ViewGroup? {
        return videoContainer
    }

    override fun initVideoPlayer(context: Context, config: PlayerConfig, iCacheManager: ICacheManager) {
        this.iCacheManager = iCacheManager
        this.context = context
        isAutoPlay = config.isAutoPlay

        // The analytics are replaced first because that releases the player. setLooping then
        // creates a fresh player, which picks up the kept or new analytics.
        tgMediaPlayer.replacePlaybackAnalytics(config.playbackAnalytics)
        tgMediaPlayer.setLooping(config.isLoop)
        tgMediaPlayer.setPlayWhenReady(isAutoPlay)
        videoContainer = config.playerContainer

        val uri = Uri.parse(config.playUrl)
        // This only stores the uri, and prepare loads it later.
        tgMediaPlayer.setDataSource(uri)

        // Runs after videoContainer is taken from config, so the display view lands in the
        // configured container.
        initDisplay(context)
    }

    override fun release() {
        tgMediaPlayer.release()
    }
}
