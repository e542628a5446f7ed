/*
 * Turns a textual UUID into a 22-character Base64 token, since 16 bytes need no padding; encode
 * just forwards to encodeUuidToBase64.
 */
package app.search2

import android.util.Base64
import java.nio.ByteBuffer
import java.util.UUID

fun encode(uuid: String) = encodeUuidToBase64(uuid)

// Packs the UUID's 16 bytes and encodes them as unpadded, URL-safe Base64 on a single line.
fun encodeUuidToBase64(uuidString: String): String {
    // Malformed input makes UUID.fromString throw IllegalArgumentException.
    val uuid: UUID = UUID.fromString(uuidString)
    val byteBuffer = ByteBuffer.allocate(16)
    // ByteBuffer is big-endian by default, so the most significant bits come first.
    byteBuffer.putLong(uuid.mostSignificantBits)
    byteBuffer.putLong(uuid.leastSignificantBits)
    return Base64.encodeToString(byteBuffer.array(), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
}
