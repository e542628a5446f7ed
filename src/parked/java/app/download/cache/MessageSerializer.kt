/*
 * Room type converters that store a TLRPC.Message as a byte array and rebuild it. Serialization
 * writes into a native buffer sized by objectSize and copies its bytes out, while toFileOwner
 * copies bytes in and reads the constructor id first.
 */
package app.download.cache

import androidx.room.TypeConverter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import exceptions.ConvertException
import org.telegram.messenger.FileLog
import org.telegram.tgnet.NativeByteBuffer
import org.telegram.tgnet.TLRPC

object MessageSerializer {
    @TypeConverter
    fun fromFileOwner(message: TLRPC.Message): ByteArray? {
        var res: ByteArray? = null
        try {
            val data = NativeByteBuffer(message.objectSize)
            try {
                message.serializeToStream(data)
                data.position(0)
                res = data.readData(data.limit(), true)
            } finally {
                data.reuse()
            }
        } catch (e: Throwable) {
            FileLog.e(e)
            FirebaseCrashlytics.getInstance()
                .recordException(ConvertException("fileConvert-$e", e))
        }
        return res
    }

    @TypeConverter
    fun toFileOwner(messageData: ByteArray): TLRPC.Message {
        val data = NativeByteBuffer(messageData.size)
        try {
            data.writeBytes(messageData)
            data.position(0)
            // Unlike fromFileOwner, failures propagate here. The buffer is still reused in finally
            // after the message has been built.
            return TLRPC.Message.TLdeserialize(data, data.readInt32(false), false)
        } finally {
            data.reuse()
        }
    }
}
