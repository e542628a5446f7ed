package com.lanmerex.music.dao

import org.telegram.messenger.MessageObject

/**
 * A track's message as cached in the message table: the Base64 bytes of the serialized message,
 * keyed by group id and message id written one after the other ("12" and 345 give "12345"); ct is
 * when it was stored or last read, which the size control trims by.
 */
data class Message(
    val groupId: Long,
    val msgId: Int,
    val message: String?,
    val groupMsgId: String,
    val ct: Long = System.currentTimeMillis(),
) {
    companion object {
        @JvmStatic
        fun fromMessageObject(messageObject: MessageObject, data: String?): Message {
            return Message(messageObject.dialogId, messageObject.id, data, "${messageObject.dialogId}${messageObject.id}")
        }
    }
}
