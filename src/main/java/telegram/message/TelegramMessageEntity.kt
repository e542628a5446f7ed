/*
 * Marks a span of text by type, UTF-16 offset and length, plus a URL.
 */
package telegram.message

data class TelegramMessageEntity(
    val type: EntityType,
    val offsetUtf16: Int,
    val lengthUtf16: Int,
    val url: String
)
