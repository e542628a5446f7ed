/*
 * Holds a value tied to the range from start up to, but not including, endExclusive.
 */
package app.search2

internal data class GalvoToRangeResult(
    val start: Int,
    val endExclusive: Int,
    val value: Any?,
)
