/*
 * Maps a message to a single-message or album identity keyed by dialog. Every message of one album
 * resolves to an equal Album value.
 */
package app.watchvideo

import org.telegram.messenger.MessageObject

sealed interface MessageIdentity {
    data class Single(val dialogId: Long, val messageId: Int) : MessageIdentity
    data class Album(val dialogId: Long, val groupedId: Long) : MessageIdentity

    companion object RESOLVER {
        fun resolve(message: MessageObject): MessageIdentity {
            // Throws IllegalArgumentException when the key check fails, so callers must pass
            // messages that already have a valid identity.
            require(WatchVideoMessageKey.isValidMessage(message)) {
                "Message must have a valid identity"
            }
            // A grouped_id of zero means the message is not part of an album.
            return if (message.messageOwner.grouped_id != 0L) {
                Album(dialogId = message.getDialogId(), groupedId = message.messageOwner.grouped_id)
            } else {
                Single(dialogId = message.getDialogId(), messageId = message.getId())
            }
        }
    }
}
