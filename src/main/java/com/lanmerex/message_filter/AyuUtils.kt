/*
 * Hides or reveals a message's content in place by adding or removing spoiler entities on its text
 * and toggling the spoiler flag on its media. blurify and removeBlur mirror each other, and both
 * return early when the message or its owner is null.
 */
package com.lanmerex.message_filter

import android.text.TextUtils
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

object AyuUtils {
    private val alphabet = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray()

    @JvmStatic
    fun blurify(messageObject: MessageObject?) {
        if (messageObject?.messageOwner == null) return
        if (!TextUtils.isEmpty(messageObject.messageOwner.message)) {
            val spoilerEntity = TLRPC.TL_messageEntitySpoiler()
            spoilerEntity.offset = 0
            // A single spoiler spans the whole text, from offset 0 to the message's full length.
            spoilerEntity.length = messageObject.messageOwner.message.length
            messageObject.messageOwner.entities.add(spoilerEntity)
        }
        if (messageObject.messageOwner.media != null) {
            messageObject.messageOwner.media.spoiler = true
        }
    }

    @JvmStatic
    fun removeBlur(messageObject: MessageObject?) {
        if (messageObject?.messageOwner == null) return
        if (!TextUtils.isEmpty(messageObject.messageOwner.message)) {
            // Every spoiler entity is removed, including any the message carried before blurify
            // ran.
            messageObject.messageOwner.entities.removeAll { it is TLRPC.TL_messageEntitySpoiler }
        }
        if (messageObject.messageOwner.media != null) {
            messageObject.messageOwner.media.spoiler = false
        }
    }

}
