/*
 * Pairs a version with its target list, an optional delta and a generation.
 */
package app.list.diff

internal data class InternalEmission(
    val version: Long,
    val targetSnapshot: List<Any?>,
    val delta: Emission.Delta?,
    val upstreamGeneration: Long?,
)
