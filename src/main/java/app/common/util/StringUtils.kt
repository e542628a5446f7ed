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
}
