/*
 * Holds one media attachment's kind, display flags, duration in seconds and URL.
 */
package telegram.message

data class TelegramMessageMedia(
    val type: MediaType,
    val spoiler: Boolean,
    val animated: Boolean,
    val hasAudio: Boolean,
    val durationSeconds: Double,
    val url: String
)
