/*
 * Stores one feed video as a Room row keyed by message id and channel id, holding watch state,
 * date, duration, dimensions, orientation and size. Building the object runs the init block. It
 * turns the saved message bytes, or a lookup by id when no bytes exist, into a MessageObject for
 * the selected account. That MessageObject is kept outside the table. Equality and hashing use
 * only the two key fields, so copies with different watch state or size still compare equal.
 */
package com.lanmerex.feed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import app.cache.format.MessageByteConverter
import app.cache.format.MessageDbUtils
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig

@Entity(tableName = "feed_video_data",
    primaryKeys = ["mid", "channelId"])
data class FeedVideoData(
    val mid: Int,
    val channelId: Long,
    val isWatched: Boolean,
    val date: Int = -1,
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    val messageData: ByteArray?,
    val durations: Long,
    val width: Int,
    val height: Int,
    val isVertical: Boolean,
    @ColumnInfo(name = "size", defaultValue = "0")
    var size: Long = 0L,
) {
    /**
     * This field is not persisted, and it stays null when neither the bytes nor the id lookup
     * yield a message.
     */
    @Ignore
    var messageObject: MessageObject? = null

    init {
        // Build the message from the stored bytes, or look it up by id when no bytes were saved
        if (messageData != null) {
            val message =  MessageByteConverter.toFileOwner(messageData)
            if (message != null) {
                messageObject = MessageObject(UserConfig.selectedAccount, message, false,  false)
            }
        } else {
            val message = MessageDbUtils.loadMessage(mid, channelId)
            if (message != null) {
                messageObject = MessageObject(UserConfig.selectedAccount, message, false, false)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is FeedVideoData) {
            return false
        }
        return mid == other.mid && channelId == other.channelId
    }

    /**
     * For example, mid 5 gives 155 plus the hash of channelId, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        val result = mid
        var tmp = result * 31
        tmp += channelId.hashCode()
        return tmp
    }

    override fun toString(): String {
        // This prints the contents of the message bytes rather than the array reference.
        return "FeedVideoData(mid=$mid, channelId=$channelId, isWatched=$isWatched, date=$date, messageData=${messageData.contentToString()}, durations=$durations, width=$width, height=$height, isVertical=$isVertical, size=$size)"
    }
}
