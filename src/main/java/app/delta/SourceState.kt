/*
 * Pairs a version with its snapshot list, starting at zero and empty.
 */
package app.delta

internal data class SourceState(
    val version: Long = 0L,
    val snapshot: List<Any?> = emptyList()
)
