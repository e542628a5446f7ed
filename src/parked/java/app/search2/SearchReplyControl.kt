/*
 * Describes one control by its action, label text, row and column position and raw callback bytes.
 */
package app.search2

data class SearchReplyControl(
    val action: SearchReplyAction,
    val text: String,
    val rowIndex: Int,
    val columnIndex: Int,
    val callbackData: ByteArray,
)
