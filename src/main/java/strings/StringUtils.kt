/*
 * Text look-ups with a case switch, as the search result cards use them to find the query in a
 * name or description.
 */
package strings

object StringUtils {
    /** Whether text holds part, ignoring case when asked (so "Kotlin Chat" holds "chat"). */
    @JvmStatic
    fun contains(text: CharSequence, part: CharSequence, ignoreCase: Boolean): Boolean =
        text.contains(part, ignoreCase)

    /** Where part first occurs in text at or after from, or -1. */
    @JvmStatic
    fun indexOf(text: CharSequence, part: String, from: Int, ignoreCase: Boolean): Int =
        text.indexOf(part, from, ignoreCase)

    /** Whether text is null, empty or only whitespace (the tag lists drop such tags). */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}
