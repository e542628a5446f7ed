/*
 * Pairs a version and its target snapshot with an optional delta.
 */
package app.delta

internal data class InternalEmission(
    val version: Long,
    val targetSnapshot: List<Any?>,
    val delta: Emission.Delta?
)
