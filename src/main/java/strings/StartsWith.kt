/*
 * A prefix test with a case switch, as the locale checks use it ("zh_CN" starts with "zh").
 */
package strings

fun startsWithIgnoreCase(text: String, prefix: String, ignoreCase: Boolean): Boolean =
    text.startsWith(prefix, ignoreCase)
