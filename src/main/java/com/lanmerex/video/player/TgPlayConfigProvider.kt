/*
 * The feed's PlayerConfig for a message: its video file (analyzeUri) as the play url, the message
 * as extendObject, and the point its play history left it at. Subclasses
 * (PlayConfigProvider) add their own speed, loop and analytics.
 */
package com.lanmerex.video.player

import android.net.Uri
import android.view.ViewGroup
import com.lanmerex.player.IPlayConfigProvider
import com.lanmerex.player.PlayerConfig
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MessageObject

open class TgPlayConfigProvider : IPlayConfigProvider {

    override fun getPlayConfig(
        parent: ViewGroup?,
        extendObject: MessageObject,
        isAutoPlay: Boolean,
        needLooper: Boolean,
    ): PlayerConfig {
        return PlayerConfig(
            isAutoPlay = isAutoPlay,
            isLoop = needLooper,
            playUrl = analyzeUri(extendObject).toString(),
            playerContainer = parent,
            extendObject = extendObject,
            seekToPos = getSeekTime(extendObject, false),
        )
    }

    /**
     * Where playback of the message starts, in ms: the point its play history left it at
     * (MessageObject.forceSeekTo, a fraction of the duration), else 0. The same start holds in
     * fullscreen, where the feed reopens the message it was showing.
     */
    open fun getSeekTime(messageObject: MessageObject, fullscreen: Boolean): Long {
        val fraction = messageObject.forceSeekTo
        if (fraction <= 0f || fraction >= 1f) {
            return 0L
        }
        return (fraction * messageObject.duration * 1000).toLong()
    }

    companion object {
        /**
         * The uri the player opens for a message: the file its video is downloaded to (the
         * message's own attach path when it has one, else its document's place in the media folder).
         */
        @JvmStatic
        fun analyzeUri(messageObject: MessageObject): Uri {
            val file = FileLoader.getInstance(messageObject.currentAccount).getPathToMessage(messageObject.messageOwner)
            return Uri.fromFile(file)
        }
    }
}
