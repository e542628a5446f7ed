/*
 * Immutable value pairing a list snapshot with its version and optional upstream generation.
 */
package app.list.diff

internal data class SourceState(
    val version: Long = 0L,
    val snapshot: List<Any?> = emptyList(),
    val upstreamGeneration: Long? = null,
)
