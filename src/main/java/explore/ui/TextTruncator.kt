/*
 * Shortens text longer than maxLength to its first maxLength characters plus "...".
 */
package explore.ui

object TextTruncator {

    fun truncate(maxLength: Int, text: String): String {
        return if (text.length > maxLength) {
            text.substring(0, maxLength) + "..."
        } else {
            text
        }
    }
}
