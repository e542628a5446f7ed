package app.watchvideo

import org.telegram.messenger.MessageObject

/**
 * A page from TelegramVideoSource: its messages in reply order, how many the reply held, the offset
 * id the reply gives for the next request (null for an empty page) and the server's total (null
 * when the reply type carries none).
 */
data class WatchVideoTelegramPage(
    val messages: List<MessageObject>,
    val rawCount: Int,
    val nextOffsetId: Int?,
    val totalCount: Int?,
)
