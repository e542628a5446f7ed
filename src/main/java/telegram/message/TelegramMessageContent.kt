/*
 * Gathers everything written for a full message: text, entities, media, buttons, restriction
 * reasons, forwarding, reply and grouping state, and raw flags.
 */
package telegram.message

data class TelegramMessageContent(
    val text: String,
    val entities: List<TelegramMessageEntity>,
    val media: List<TelegramMessageMedia>,
    val buttons: List<TelegramMessageButton>,
    val restrictionReasons: List<TelegramRestrictionReason>,
    val isForwarded: Boolean,
    val hasReply: Boolean,
    val isGrouped: Boolean,
    val messageFlags: Long
)
