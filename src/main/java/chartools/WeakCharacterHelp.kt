/*
 * Tells which characters carry nothing of a text's content on their own: spaces, line breaks,
 * control and format characters (zero-width joiners, direction marks) and punctuation. Used to
 * trim a text down to what matters, e.g. to see whether a message is a single emoji.
 */
package chartools

object WeakCharacterHelp {

    @JvmStatic
    fun isWeakChar(c: Char): Boolean {
        if (Character.isWhitespace(c) || Character.isSpaceChar(c)) return true
        return when (Character.getType(c)) {
            Character.CONTROL.toInt(),
            Character.FORMAT.toInt(),
            Character.CONNECTOR_PUNCTUATION.toInt(),
            Character.DASH_PUNCTUATION.toInt(),
            Character.START_PUNCTUATION.toInt(),
            Character.END_PUNCTUATION.toInt(),
            Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
            Character.FINAL_QUOTE_PUNCTUATION.toInt(),
            Character.OTHER_PUNCTUATION.toInt() -> true
            else -> false
        }
    }
}
