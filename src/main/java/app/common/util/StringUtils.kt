package app.common.util

object StringUtils {
    /** The text without surrounding blanks, cut to at most [max] characters. */
    fun trimToLength(text: String, max: Int): String {
        val trimmed = text.trim()
        if (trimmed.length <= max) return trimmed
        // never split a surrogate pair
        val end = if (Character.isHighSurrogate(trimmed[max - 1])) max - 1 else max
        return trimmed.substring(0, end)
    }

    /** The text without surrounding whitespace (AddSearchServiceDialog's fields). */
    fun trimmed(text: CharSequence): CharSequence = text.trim()

    /** The text without one leading [c], e.g. "@bot" -> "bot". */
    fun removeLeadingChar(text: String, c: Char): String = if (text.startsWith(c)) text.substring(1) else text

    /** The text cut to at most [max] characters (never splitting a surrogate pair). */
    fun limitLength(text: String, max: Int): String = trimToLength(text, max)
}
