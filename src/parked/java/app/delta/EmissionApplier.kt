/*
 * Keeps a caller-owned list in step with emissions and reports the SyncMode used. Deltas apply
 * only when their base version matches the last applied one and their operations fit. Any
 * mismatch, found before or after applying, falls back to overwriting the list with the target
 * snapshot.
 */
package app.delta

import java.util.Collections

/**
 * Applies snapshot and delta emissions to a target [MutableList], tracking the applied version
 * and falling back to the target snapshot when a delta cannot be applied.
 */
class EmissionApplier(
    private val mutableItems: MutableList<Any?>,
) {

    private val itemsView: List<Any?> =
        Collections.unmodifiableList(mutableItems)

    /**
     * Starts at -1, so a delta that arrives before any snapshot falls back to a full overwrite
     * unless its base version is -1.
     */
    private var version: Long = -1L

    fun apply(emission: Emission): SyncMode =
        when (emission) {
            is Emission.Snapshot -> applySnapshot(emission.version, emission.items)
            is Emission.Delta -> applyDelta(emission)
        }

    private fun applySnapshot(
        emissionVersion: Long,
        items: List<Any?>
    ): SyncMode {
        ListDeltas.replaceContents(mutableItems, items)
        version = emissionVersion
        return SyncMode.SNAPSHOT
    }

    private fun applyDelta(delta: Emission.Delta): SyncMode {

        if (version != delta.baseVersion ||
            !ListDeltas.isApplicable(mutableItems.size, delta.operations)
        ) {
            return applySnapshot(delta.version, delta.targetSnapshot)
        }

        // When the list already equals the target, the operations are skipped, so a replayed delta
        // only advances the version.
        if (mutableItems == delta.targetSnapshot) {
            version = delta.version
            return SyncMode.ALREADY_APPLIED
        }

        delta.operations.forEach { ListDeltas.apply(mutableItems, it) }

        return if (mutableItems != delta.targetSnapshot) {
            applySnapshot(delta.version, delta.targetSnapshot)
        } else {
            version = delta.version
            SyncMode.DELTA
        }
    }

    private companion object
}
