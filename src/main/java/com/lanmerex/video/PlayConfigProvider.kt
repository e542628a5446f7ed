/*
 * Builds a message's player configuration from the fragment's playback session and the global
 * speed and loop settings.
 */
package com.lanmerex.video

import android.view.ViewGroup
import com.lanmerex.player.PlayerConfig
import com.lanmerex.video.player.TgPlayConfigProvider
import org.telegram.messenger.MessageObject

class PlayConfigProvider(private val fragment: VideoTgFragment) : TgPlayConfigProvider() {
    override fun getPlayConfig(parent: ViewGroup?, messageObject: MessageObject, needPost: Boolean, fullscreen: Boolean): PlayerConfig {
        val playbackSession = fragment.getPlaybackSession(messageObject)
        // The session is marked as played only when needPost is set and the fragment has a
        // playback entry.
        if (needPost && playbackSession != null) {
            playbackSession.startLoading()
        }
        val speed = VideoSpeedSettingView.getSpeedMultiplier()
        val loop = VideoSettingFragment.isPlayModel()
        val playbackEntry = TgPlayConfigProvider.analyzeUri(messageObject).toString()
        // The start position comes from getSeekTime and depends on fullscreen.
        val playTime = getSeekTime(messageObject, fullscreen)
        return PlayerConfig(
            needPost, loop, playbackEntry, parent, speed, false, messageObject, playTime, playbackSession
        )
    }
}
