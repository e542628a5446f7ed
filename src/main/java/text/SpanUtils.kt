package text

/** Helpers for building spanned texts. */
object SpanUtils {
    /** The last character of text, or null when it is null or empty. */
    @JvmStatic
    fun lastChar(text: CharSequence?): Char? = if (text.isNullOrEmpty()) null else text[text.length - 1]
}
