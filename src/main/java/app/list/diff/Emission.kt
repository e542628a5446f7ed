package app.list.diff

/**
 * Versioned list messages. Snapshot carries the full items. Delta carries the operations from
 * baseVersion to version, plus targetSnapshot as a fallback when the delta can't be applied.
 */
sealed interface Emission {
    val version: Long
    val upstreamGeneration: Long?

    data class Snapshot(
        override val version: Long,
        val items: List<Any?>,
        override val upstreamGeneration: Long?,
    ) : Emission

    data class Delta(
        val baseVersion: Long,
        override val version: Long,
        val operations: List<ListChange>,
        val targetSnapshot: List<Any?>,
        override val upstreamGeneration: Long?,
    ) : Emission
}
