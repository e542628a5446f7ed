/*
 * The calls a screen makes on a video manager (BaseVideoManager and TgVideoManager): prepare a
 * video from its PlayerConfig, read its size and container, download ahead and stop that, release.
 */
package com.lanmerex.player

import android.view.ViewGroup

interface VideoViewBridge {
    fun prepareVideo(playerConfig: PlayerConfig)

    fun getVideoContainer(): ViewGroup?

    fun getVideoSize(): VideoSize

    fun setAutoPlay(autoPlay: Boolean)

    fun releaseMediaPlayer()

    fun cacheVideo(video: Any)

    fun stopCacheVideo(video: Any)
}
