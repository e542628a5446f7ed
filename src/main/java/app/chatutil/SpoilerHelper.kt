/*
 * Changes spoiler marking on a message in place. applySpoiler adds one spoiler entity spanning the
 * whole text and sets the media spoiler flag. removeSpoiler strips every spoiler entity and clears
 * that flag.
 */
package app.chatutil

import android.text.TextUtils
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.TLRPC.TL_messageEntitySpoiler

object SpoilerHelper {

    private val ALPHABET: CharArray = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray()

    private fun isSpoilerEntity(entity: TLRPC.MessageEntity): Boolean {
        return entity is TL_messageEntitySpoiler
    }

    /**
     * 支持任何类型的媒体加入spoiler标记
     */
    fun applySpoiler(messageObject: MessageObject?) {
        if (messageObject?.messageOwner == null) return
        // 文字消息加入spoiler标记
        if (!TextUtils.isEmpty(messageObject.messageOwner.message)) {
            val spoiler = TL_messageEntitySpoiler()
            spoiler.offset = 0
            // The length is counted in UTF-16 units of the message. Calling applySpoiler twice
            // adds a second, identical entity.
            spoiler.length = messageObject.messageOwner.message.length
            messageObject.messageOwner.entities.add(spoiler)
        }
        // 媒体加入spoiler标记
        messageObject.messageOwner.media?.spoiler = true
    }

    /**
     * 移除Spoiler标记
     */
    fun removeSpoiler(messageObject: MessageObject?) {
        if (messageObject?.messageOwner == null) return
        // 移除文字消息的spoiler标记
        if (!TextUtils.isEmpty(messageObject.messageOwner.message)) {
            // Entities are cleared only when the message has text, and this removes every spoiler
            // entity, not just one.
            messageObject.messageOwner.entities.removeAll(::isSpoilerEntity)
        }
        // 媒体移除spoiler标记
        messageObject.messageOwner.media?.spoiler = false
    }

}
