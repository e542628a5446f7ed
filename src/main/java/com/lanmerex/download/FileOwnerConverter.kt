/*
 * Converts a stored message between its TL-serialized byte form and a TLRPC.Message through a
 * pooled NativeByteBuffer.
 */
package com.lanmerex.download

import org.telegram.messenger.FileLog
import org.telegram.tgnet.NativeByteBuffer
import org.telegram.tgnet.TLRPC

object FileOwnerConverter {
	fun toFileOwner(messageData: ByteArray): TLRPC.Message? {
		val buffer = NativeByteBuffer(messageData.size)
		buffer.writeBytes(messageData)
		buffer.position(0)
		// The finally returns the buffer even when deserialization throws; unlike in
		// fromFileOwner, that exception reaches the caller.
		return try { TLRPC.Message.TLdeserialize(buffer, buffer.readInt32(false), false) } finally { buffer.reuse() }
	}

	fun fromFileOwner(message: TLRPC.Message): ByteArray? {
		try {
			val buffer = NativeByteBuffer(message.objectSize)
			try {
				message.serializeToStream(buffer)
				buffer.position(0)
				return buffer.readData(buffer.limit(), true)
			} finally {
				buffer.reuse()
			}
		} catch (e: Throwable) {
			FileLog.e(e)
		}
		return null
	}
}
