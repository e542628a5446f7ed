/*
 * Accepts videos and live photos, and rejects round videos, GIFs and animated stickers.
 */
package app.watchvideo

import org.telegram.messenger.MessageObject

internal object VideoMessageFilter {
  fun isWatchableVideo(msg: MessageObject): Boolean {
    return (msg.isVideo || msg.isLivePhoto) &&
        !msg.isRoundVideo &&
        !msg.isGif &&
        !msg.isAnimatedSticker
  }
}
