/*
 * Prefix test with a case switch, as the video feed's router checks the language code of the
 * current locale ("zh_CN" starts with "zh").
 */
package strings

/** Whether text begins with prefix, ignoring case when asked; a null text begins with nothing. */
fun startsWithIgnoreCase(text: String?, prefix: String, ignoreCase: Boolean): Boolean =
    text != null && text.startsWith(prefix, ignoreCase)
