/*
 * Search-only subset of message content: text and entities, which default to empty.
 */
package telegram.message

data class TelegramSearchContent(
    val text: String,
    val entities: List<TelegramMessageEntity> = emptyList()
)
