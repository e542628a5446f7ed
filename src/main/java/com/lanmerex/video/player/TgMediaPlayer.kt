/*
 * Adapts the app's VideoPlayer to the AbstractMediaPlayer interface. It creates the player lazily
 * on the first call that needs one and turns the player's delegate events into notify callbacks.
 * Every callback and scheduled runnable first checks that its captured instance is still the
 * current videoPlayer, so events from a detached or released player are dropped. A creation or
 * prepare failure is latched, so later calls do not build a new player, and a creation error is
 * held back until prepare reports it. Analytics objects pass between players through
 * replacePlaybackAnalytics and initVideoPlayer, and release resets all of this state.
 */
package com.lanmerex.video.player

import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.Log
import android.view.SurfaceView
import android.view.TextureView

import androidx.media3.common.Player

import com.lanmerex.player.AbstractMediaPlayer
import com.lanmerex.player.VideoSize
import com.lanmerex.tlog.TLog

import java.io.FileDescriptor

import app.analytics4.VideoPlaybackStats
import app.analytics4.VideoPlaybackReporter

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.ui.Components.VideoPlayer

class TgMediaPlayer : AbstractMediaPlayer() {

    private var uri: Uri? = null

    private var videoPlayer: VideoPlayer? = null

    private var playbackAnalytics: VideoPlaybackStats? = null

    /**
     * The object last passed to replacePlaybackAnalytics. It is compared by identity to decide
     * whether the running analytics survive a player reset.
     */
    private var configuredPlaybackAnalytics: VideoPlaybackStats? = null

    /**
     * Once set, ensureVideoPlayer returns null without retrying until release clears the flag.
     */
    private var initializationFailed = false

    /**
     * Set only when constructing VideoPlayer throws. prepare reports it once through notifyOnError
     * and then clears it.
     */
    private var pendingInitializationError: String? = null

    private var isPlaying = false

    /**
     * Makes notifyOnCompletion fire once per end of playback. It is reset when playback starts
     * again.
     */
    private var isFinishedPlay = false

    /**
     * The last size from onVideoSizeChanged. getVideoSize falls back on it when the player reports
     * no size.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    private var bufferingRunnable: Runnable? = null

    /**
     * Buffering posts a check that runs after 500 ms, so only stalls that last that long are
     * reported, while ready clears the buffering indicator at once. The play/stop transitions
     * below run only when the state actually changes, tracked by isPlaying.
     */
    private fun updatePlayerState(playerInstance: VideoPlayer, state: Int) {
        if (videoPlayer !== playerInstance) {
            return
        }
        when (state) {
            Player.STATE_BUFFERING -> bufferingRunnable?.let { AndroidUtilities.runOnUIThread(it, 500) }
            Player.STATE_READY -> {
                notifyPlayerBuffing(false)
                // Listener code run by notifyPlayerBuffing may replace or release the player, so
                // the identity is checked again before continuing.
                if (videoPlayer !== playerInstance) {
                    return
                }
            }
        }
        // On entering playback, the progress loop is restarted. That loop stops reposting itself
        // once isPlaying is false.
        if (playerInstance.isPlaying && state != Player.STATE_ENDED) {
            if (!isPlaying) {
                isFinishedPlay = false
                isPlaying = true
                notifyPlayState(true)
                if (videoPlayer === playerInstance) {
                    updateProgressRunnable?.let {
                        AndroidUtilities.cancelRunOnUIThread(it)
                        AndroidUtilities.runOnUIThread(it)
                    }
                }
            }
        } else if (isPlaying || state == Player.STATE_ENDED) {
            // This branch runs when leaving playback, and also on STATE_ENDED even if playback was
            // never marked as started. At the end it reports completion instead of a pause.
            isPlaying = false
            if (isPlayEnd(playerInstance) && !isFinishedPlay) {
                isFinishedPlay = true
                notifyOnCompletion()
                return
            }
            notifyPlayState(false)
        }
    }

    private var updateProgressRunnable: Runnable? = null

    /**
     * Returns true when the position is at least 99% of the duration, e.g. 9,950 of 10,000 ms
     * gives 0.995. Zero position with zero duration gives NaN, which compares false.
     */
    private fun isPlayEnd(player: VideoPlayer): Boolean {
        val current = player.currentPosition.toFloat()
        val total = player.duration.toFloat()
        return current / total >= .99F
    }

    // Clears the current player and its scheduled callbacks without releasing it.
    private fun detachVideoPlayer(): VideoPlayer? {
        val playerInstance = videoPlayer
        videoPlayer = null
        updateProgressRunnable?.let { AndroidUtilities.cancelRunOnUIThread(it) }
        bufferingRunnable?.let { AndroidUtilities.cancelRunOnUIThread(it) }
        updateProgressRunnable = null
        bufferingRunnable = null
        isPlaying = false
        isFinishedPlay = false
        videoWidth = 0
        videoHeight = 0
        return playerInstance
    }

    /**
     * Accepts null. An exception is logged by class name only, so the caller's release sequence
     * still completes.
     */
    private fun releaseVideoPlayer(player: VideoPlayer?) {
        if (player != null) {
            try {
                player.releasePlayer(true)
            } catch (e: Exception) {
                TLog.e("TgMediaPlayer", "release failed: " + e.javaClass.simpleName)
            }
        }
    }

    /**
     * Ends both the analytics attached to the current player and the stored copy with the same
     * reason. A shared object is ended once.
     */
    fun finishPlaybackAnalytics(reason: String) {
        val attached = videoPlayer?.playbackAnalytics
        videoPlayer?.finishPlaybackAnalytics(reason)
        if (playbackAnalytics !== attached) {
            playbackAnalytics?.finish(reason, null)
        }
    }

    fun replacePlaybackAnalytics(configuredPlaybackAnalytics: VideoPlaybackStats?) {
        val analytics: VideoPlaybackStats?
        if (configuredPlaybackAnalytics != null && configuredPlaybackAnalytics === this.configuredPlaybackAnalytics) {
            // Same configuration: keep the running analytics across the player reset.
            analytics = videoPlayer?.playbackAnalytics ?: this.playbackAnalytics
            // Both holders drop the reference, so the release below does not see it through
            // playbackAnalytics. It is stored again afterwards.
            videoPlayer?.playbackAnalytics = null
            this.playbackAnalytics = null
        } else {
            // A different or null configuration ends the old analytics with reason "switch" and
            // adopts the new object.
            finishPlaybackAnalytics("switch")
            videoPlayer?.playbackAnalytics = null
            this.playbackAnalytics = null
            analytics = configuredPlaybackAnalytics
        }
        // release clears both analytics fields, so they are assigned after it. The next player
        // built by ensureVideoPlayer receives playbackAnalytics in initVideoPlayer.
        release()
        this.configuredPlaybackAnalytics = configuredPlaybackAnalytics
        this.playbackAnalytics = analytics
    }

    fun reportPlaybackSeek() {
        videoPlayer?.playbackAnalytics?.onSeek()
    }

    override fun getCurrentPosition(): Int {
        return videoPlayer?.currentPosition?.toInt() ?: 0
    }

    override fun getDataSource(): Uri? {
        return uri
    }

    override fun getDuration(): Int {
        return videoPlayer?.duration?.toInt() ?: 0
    }

    override fun getVideoSize(): VideoSize {
        // The let runs even when the player is null, so a VideoSize is always built. After a
        // detach, both fallbacks are zero, giving 0x0.
        return videoPlayer?.videoSize.let {
            VideoSize(
                it?.width ?: videoWidth,
                it?.height ?: videoHeight,
            )
        }
    }

    override fun isLooping(): Boolean {
        return videoPlayer?.isLooping ?: false
    }

    override fun isPlaying(): Boolean {
        return videoPlayer?.isPlaying ?: false
    }

    override fun pause() {
        videoPlayer?.pause()
    }

    override fun prepare(cacheFileSize: Long) {
        // prepare does nothing until setDataSource(Uri) has stored a uri.
        val uri = uri ?: return
        val playerInstance = ensureVideoPlayer()

        if (playerInstance == null) {
            // The creation error is reported only once. Later prepare calls return silently,
            // because initializationFailed stops any new creation attempt.
            val error = pendingInitializationError ?: return
            pendingInitializationError = null
            playbackAnalytics?.finish("error", null)
            notifyOnError(error)
            return
        }

        try {
            playerInstance.preparePlayer(uri, "other", cacheFileSize)
        } catch (e: Exception) {
            // If a callback during preparePlayer already replaced this player, the failure belongs
            // to a stale instance and is only logged.
            if (videoPlayer !== playerInstance) {
                FileLog.e(e)
                return
            }
            // The failure is latched so later setters do not recreate a player. The player is
            // detached before it is released, so its late callbacks fail the identity checks.
            initializationFailed = true
            playerInstance.playbackAnalytics?.finish("error", null)
            val detached = detachVideoPlayer()
            TLog.e("TgMediaPlayer", "prepare failed: " + e.javaClass.simpleName)
            releaseVideoPlayer(detached)
            notifyOnError(e.message ?: "")
            return
        }

        if (videoPlayer === playerInstance) {
            Log.d("myl", "videoPlayer preparePlayer : ${playerInstance.hashCode()}")
        }
    }

    override fun release() {
        val playerInstance = detachVideoPlayer()
        // Analytics are finished with "exit" only when no player was attached.
        if (playerInstance == null) {
            playbackAnalytics?.finish("exit", null)
        }
        playbackAnalytics = null
        configuredPlaybackAnalytics = null
        initializationFailed = false
        pendingInitializationError = null
        // The base class is released before the detached player, which is released last.
        super.release()
        releaseVideoPlayer(playerInstance)
    }

    override fun seekTo(positionMs: Long) {
        videoPlayer?.seekTo(positionMs)
    }

    override fun setDataSource(fd: FileDescriptor) {

    }

    override fun setDataSource(path: String) {

    }

    override fun setDataSource(uri: Uri) {
        this.uri = uri
    }

    override fun setLooping(value: Boolean) {
        // Called before prepare by the manager, so it creates the player on demand.
        val playerInstance = ensureVideoPlayer() ?: return
        playerInstance.isLooping = value
    }

    override fun setPlayWhenReady(autoPlay: Boolean) {
        val playerInstance = ensureVideoPlayer() ?: return
        playerInstance.setPlayWhenReady(autoPlay)
    }

    fun setPlaybackDrag(isDragging: Boolean) {
        videoPlayer?.getPlaybackAnalytics()?.setPaused(isDragging)
    }

    override fun setSpeed(speed: Float) {
        videoPlayer?.setPlaybackSpeed(speed)
    }

    override fun setVideoSurfaceView(view: SurfaceView?) {
        // A non-null view creates the player if needed. A null view only reaches an existing
        // player and never creates one.
        val player = view?.let { ensureVideoPlayer() } ?: videoPlayer ?: return
        player.setSurfaceView(view)
    }

    override fun setVideoTextureView(view: TextureView?) {
        val player = view?.let { ensureVideoPlayer() } ?: videoPlayer ?: return
        player.setTextureView(view)
    }

    override fun setVolume(volume: Float) {
        videoPlayer?.setVolume(volume)
    }

    override fun start() {
        videoPlayer?.play()
    }

    override fun stop() {

    }

    private fun ensureVideoPlayer(): VideoPlayer? {
        videoPlayer?.let { return it }
        // After a failed creation or prepare, no new player is built until release resets the
        // flag.
        if (initializationFailed) {
            return null
        }
        val player = try {
            VideoPlayer()
        } catch (e: Exception) {
            initializationFailed = true
            pendingInitializationError = e.message ?: ""
            TLog.e("TgMediaPlayer", "create failed: " + e.javaClass.simpleName)
            return null
        }
        // The field is assigned before initVideoPlayer, because the runnables and delegate built
        // there compare against videoPlayer.
        videoPlayer = player
        initVideoPlayer(player)
        return player
    }

    private fun initVideoPlayer(instance: VideoPlayer) {
        instance.setTelemetrySource(VideoPlaybackReporter.TG_PLAYER)
        instance.playbackAnalytics = playbackAnalytics
        // Reports progress and reposts itself every 17 ms while this instance is current and
        // playing.
        updateProgressRunnable = object : Runnable {
            override fun run() {
                if (videoPlayer !== instance) {
                    return
                }
                notifyOnProgressUpdate(instance.currentPosition, instance.duration)
                if (videoPlayer === instance && isPlaying) {
                    AndroidUtilities.runOnUIThread(this, 17)
                }
            }
        }
        // Reports buffering only if the player is still buffering when the delayed check runs.
        bufferingRunnable = Runnable {
            if (videoPlayer === instance && instance.playbackState == Player.STATE_BUFFERING) {
                notifyPlayerBuffing(true)
            }
        }
        // Each delegate captures its own instance, so the identity checks in its callbacks ignore
        // players that have since been detached.
        instance.setDelegate(object : VideoPlayer.VideoPlayerDelegate {
            override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
                updatePlayerState(instance, playbackState)
            }

            override fun onError(player: VideoPlayer?, e: Exception?) {
                if (videoPlayer === instance) {
                    notifyOnError(e?.message ?: "")
                }
            }

            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                if (videoPlayer !== instance) {
                    return
                }
                videoWidth = width
                videoHeight = height
                notifyOnVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
            }

            // Prepared is signalled on the first rendered frame rather than on the ready state.
            override fun onRenderedFirstFrame() {
                if (videoPlayer === instance) {
                    notifyOnPrepared()
                }
            }

            // Returns false for a destroyed surface texture.
            override fun onSurfaceDestroyed(player: SurfaceTexture?): Boolean = false

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) = Unit
        })
    }
}
