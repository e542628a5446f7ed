/*
 * Toggles spoiler marking on a message. addSpoiler appends a spoiler entity covering the whole
 * text unless one exists, and sets the media spoiler flag. removeSpoiler passes the entity list to
 * OooOo0o_2.Oooo00o with isSpoilerEntity as the predicate, then clears the flag. Both return at
 * once on a null message or messageOwner, and skip entity work when the text is empty.
 */
package app.tools

import android.text.TextUtils
import o0ooOOO0.OooOo0o_2
import o0ooOOO0.OooOoO_2
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

object SpoilerUtils {
    @JvmField
    val alphabet = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray()

    @JvmStatic
    fun addSpoiler(messageObject: MessageObject?) {
        if (messageObject?.messageOwner == null) {
            return
        }
        if (!TextUtils.isEmpty(messageObject.messageOwner.message)) {
            val length = messageObject.messageOwner.message.length
            val entities = messageObject.messageOwner.entities
            val first = OooOoO_2.Oooooo0(entities)
            val lastEntity = first as? TLRPC.TL_messageEntitySpoiler
            // If the result of OooOoO_2.Oooooo0 is already a spoiler from offset 0 over the full
            // length, the scan is skipped. Otherwise the whole list is searched, so a full spoiler
            // at any position still prevents a duplicate. For "hello" with a spoiler at offset 0,
            // length 3, a new spoiler at offset 0, length 5 is added.
            if (lastEntity == null || lastEntity.offset != 0 || lastEntity.length != length) {
                // Only add a spoiler covering the whole text if none exists yet
                var hasFullSpoiler = false
                for (entity in entities) {
                    if (entity is TLRPC.TL_messageEntitySpoiler) {
                        if (entity.offset == 0 && entity.length == length) {
                            hasFullSpoiler = true
                            break
                        }
                    }
                }
                if (!hasFullSpoiler) {
                    val spoilerEntity = TLRPC.TL_messageEntitySpoiler()
                    spoilerEntity.offset = 0
                    spoilerEntity.length = length
                    entities.add(spoilerEntity)
                }
            }
        }
        // The media flag is set even when the text is empty.
        val media = messageObject.messageOwner.media
        if (media != null) {
            media.spoiler = true
        }
    }

    @JvmStatic
    fun removeSpoiler(messageObject: MessageObject?) {
        if (messageObject?.messageOwner == null) {
            return
        }
        if (!TextUtils.isEmpty(messageObject.messageOwner.message)) {
            OooOo0o_2.Oooo00o(messageObject.messageOwner.entities) { entity: TLRPC.MessageEntity ->
                isSpoilerEntity(entity)
            }
        }
        val media = messageObject.messageOwner.media
        if (media != null) {
            media.spoiler = false
        }
    }

    @JvmStatic
    fun isSpoilerEntity(entity: TLRPC.MessageEntity): Boolean {
        return entity is TLRPC.TL_messageEntitySpoiler
    }
}
