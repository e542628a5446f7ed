/*
 * Owns one media player and the view it draws into: initVideoPlayer configures the player from a
 * PlayerConfig, the control calls go to that player (BasePlayerManager), and the display view can be
 * moved into another container.
 */
package com.lanmerex.player

import android.content.Context
import android.view.ViewGroup

interface IPlayerManager {
    fun initVideoPlayer(context: Context, config: PlayerConfig, iCacheManager: ICacheManager)

    fun getMediaPlayer(): IMediaPlayer

    fun getVideoContainer(): ViewGroup?

    fun addPlayerToContainer(videoContainer: ViewGroup?)

    fun start()

    fun pause()

    fun setSpeed(speed: Float)

    fun setVolume(volume: Float)

    fun setAutoPlay(autoPlay: Boolean)

    fun setNeedMute(needMute: Boolean)

    fun seekTo(positionMs: Long)

    /** Seeks to a fraction (0..1) of the duration. */
    fun seekTo(percent: Float)

    fun release()
}
