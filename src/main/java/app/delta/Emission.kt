package app.delta

/**
 * A delta carries its target snapshot so a receiver can fall back to a full replace.
 */
sealed interface Emission {

    /**
     * Represents an incremental update.
     */
    data class Delta(
        val baseVersion: Long,
        val version: Long,
        val operations: List<ListOperation>,
        val targetSnapshot: List<Any?>
    ) : Emission

    /**
     * Represents a complete state replacement.
     */
    data class Snapshot(
        val version: Long,
        val items: List<Any?>
    ) : Emission
}
