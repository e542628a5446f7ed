/*
 * What a video manager tells the screens that play through it: progress and buffered part as
 * fractions of the duration, play/pause changes, buffering stalls, the first frame, the end and
 * errors (BaseVideoManager fans its player's events out to these).
 */
package com.lanmerex.player

interface IPlayListener {
    fun onProgressUpdate(curPercent: Float)

    fun onBufferingUpdate(bufferedPercent: Float)

    fun onPlayStateChange(playWhenReady: Boolean)

    fun onPlayerBuffering(isBuffering: Boolean)

    fun onFirstFrameRender()

    fun onPlayEnd()

    fun onPlayError(error: String)
}
