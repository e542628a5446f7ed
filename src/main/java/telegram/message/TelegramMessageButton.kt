/*
 * Describes one inline button by grid position, caption, action type and URL.
 */
package telegram.message

data class TelegramMessageButton(
    val row: Int,
    val column: Int,
    val text: String,
    val action: ButtonType,
    val url: String
)
