/*
 * Keys a message by dialog id and message id. fromMessage throws IllegalArgumentException unless
 * isValidMessage holds, which requires messageOwner to be present and the id to be non-zero.
 */
package app.watchvideo

import org.telegram.messenger.MessageObject

/**
 * Stable identity for a Telegram chat message.
 */
data class WatchVideoMessageKey(
  val dialogId: Long,
  val messageId: Int
) {
  companion object {
    fun fromMessage(message: org.telegram.messenger.MessageObject): WatchVideoMessageKey {
      require(isValidMessage(message)) { "Message must have a valid identity" }
      return WatchVideoMessageKey(message.dialogId, message.id)
    }

    fun isValidMessage(message: org.telegram.messenger.MessageObject): Boolean {
      return message.messageOwner != null && message.id != 0
    }
  }
}
