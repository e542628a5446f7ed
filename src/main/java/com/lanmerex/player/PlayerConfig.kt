/*
 * Holds the settings for one playback (source, container view, speed, mute, start position and
 * optional stats collector); only isLoop can change after creation.
 */
package com.lanmerex.player

import android.view.ViewGroup
import app.analytics4.VideoPlaybackStats

data class PlayerConfig(
    val isAutoPlay:Boolean = false,
    var isLoop:Boolean = false,
    val playUrl:String? = null,
    val playerContainer: ViewGroup? = null,
    val playbackSpeed: Float = 1f,
    val isMute:Boolean = false,
    val extendObject:Any? = null,
    val seekToPos: Long = 0,
    val playbackAnalytics: VideoPlaybackStats? = null
)
