/*
 * Records one restriction on a message: its platform, reason and text.
 */
package telegram.message

data class TelegramRestrictionReason(
    val platform: String,
    val reason: String,
    val text: String
)
