/*
 * Room type converter that stores a message as its serialized bytes and rebuilds it on read.
 * Serialization goes through a NativeByteBuffer sized to the object, which is always released
 * afterwards. Failures while writing are logged and reported, and turn into a null column value;
 * failures while reading propagate to the caller.
 */
package app.cache.format

import androidx.room.TypeConverter

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.bot.auth.NexusWrapException

import org.telegram.messenger.FileLog
import org.telegram.tgnet.NativeByteBuffer
import org.telegram.tgnet.TLRPC

object MessageByteConverter {
    @TypeConverter
    fun fromFileOwner(message: TLRPC.Message): ByteArray? {
        return try {
            val buffer = NativeByteBuffer(message.getObjectSize())
            try {
                message.serializeToStream(buffer)
                // Rewinds so readData copies everything written, up to the limit.
                buffer.position(0)
                buffer.readData(buffer.limit(), true)
            } finally {
                buffer.reuse()
            }
        } catch (e: Throwable) {
            FileLog.e(e)
            FirebaseCrashlytics.getInstance()
                .recordException(NexusWrapException("fileConvert-$e", e))
            null
        }
    }

    @TypeConverter
    fun toFileOwner(messageData: ByteArray): TLRPC.Message? {
        val buffer = NativeByteBuffer(messageData.size)
        try {
            buffer.writeBytes(messageData)
            buffer.position(0)
            // The first int32 selects the message constructor, matching how loadMessage
            // deserializes its blobs.
            return TLRPC.Message.TLdeserialize(buffer, buffer.readInt32(false), false)
        } finally {
            buffer.reuse()
        }
    }
}
