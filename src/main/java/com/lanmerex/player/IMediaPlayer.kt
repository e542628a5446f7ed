/*
 * Defines the player contract used by the manager layer: data source, playback control and state
 * queries, plus one nested callback interface per event kind. Callbacks are registered one per
 * kind through the set methods, and AbstractMediaPlayer reports events by calling them with itself
 * as the player.
 */
package com.lanmerex.player

import android.net.Uri
import android.view.SurfaceView
import android.view.TextureView
import java.io.FileDescriptor

interface IMediaPlayer {
    fun setDataSource(url: String)

    fun setDataSource(afd: FileDescriptor)

    fun setDataSource(uri: Uri)

    fun setVolume(volume: Float)

    fun setSpeed(speed: Float)

    fun setLooping(loop: Boolean)

    fun setPlayWhenReady(playWhenReady: Boolean)

    /**
     * Duration and position are Int here, while the progress callback reports Long values.
     */
    fun getDuration(): Int

    fun getCurrentPosition(): Int

    fun getDataSource(): Uri?

    fun isPlaying(): Boolean

    fun isLooping(): Boolean

    fun setVideoSurfaceView(videoSurfaceView: SurfaceView?)

    fun setVideoTextureView(videoTextureView: TextureView?)

    fun start()

    fun pause()

    fun stop()

    /**
     * Default arguments belong to the interface and overrides cannot declare their own, so
     * prepare() with no argument passes 0 to every implementation.
     */
    fun prepare(seekToPos: Long = 0L)

    fun seekTo(timeMs: Long)
    fun release()

    fun setOnPreparedListener(onPreparedListener: OnPreparedListener?)

    fun setBufferingUpdateListener(onBufferingUpdateListener: OnBufferingUpdateListener?)

    fun setOnCompletionListener(onCompletionListener: OnCompletionListener?)

    fun setOnVideoSizeChangedListener(onVideoSizeChangedListener: OnVideoSizeChangedListener?)

    fun setOnErrorListener(onErrorListener: OnErrorListener?)

    fun setOnProgressUpdateListener(onProgressUpdateListener: OnProgressUpdateListener?)

    fun setOnPlayStartListener(onPlayStateChangeListener: OnPlayStateChangeListener?)
    fun setBuffingListener(onPlayerBuffingListener: OnPlayerBuffingListener?)

    fun getVideoSize(): VideoSize

    interface OnPreparedListener {
        fun onPrepared(player: IMediaPlayer?)
    }

    interface OnBufferingUpdateListener {
        /**
         * The player parameter defaults to null, so callers may pass only percent, by name.
         */
        fun onBufferingUpdate(player: IMediaPlayer? = null, percent: Float)
    }

    interface OnCompletionListener {
        fun onCompletion(player: IMediaPlayer?)
    }

    interface OnSeekCompleteListener {
        fun onSeekComplete(player: IMediaPlayer)
    }

    /**
     * Unlike the other callbacks, the player argument here is non-nullable.
     */
    interface OnVideoSizeChangedListener {
        fun onVideoSizeChanged(
            player: IMediaPlayer, width: Int, height: Int, rotation: Int, pixelRatio: Float
        )
    }

    interface OnErrorListener {
        fun onError(player: IMediaPlayer?, msg: String)
    }

    interface OnProgressUpdateListener {
        fun onProgressUpdate(player: IMediaPlayer?, played: Long, duration: Long)
    }

    interface OnPlayStateChangeListener{
        fun onPlayStateChanged(player: IMediaPlayer?,play:Boolean)
    }

    interface OnPlayerBuffingListener{
        fun onPlayerBuffing(player: IMediaPlayer?,boolean: Boolean)
    }
}
