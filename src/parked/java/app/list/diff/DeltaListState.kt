/*
 * Keeps a mutable item list in step with versioned emissions, applying a delta in place only when
 * it directly follows the last applied version and otherwise rebuilding from the emission's full
 * snapshot. Local moves mark the list dirty so the next delta rebuilds, and commitPending is the
 * one path that rebuilds and clears that flag.
 */
package app.list.diff

import java.util.Collections

internal class DeltaListState {
    private val items = ArrayList<Any?>()
    private val readOnlyItems = Collections.unmodifiableList(items)

    /**
     * Both start at -1 so any version of 0 or more is accepted first; version is the newest
     * accepted emission, appliedVersion the one the items actually reflect.
     */
    private var version: Long = -1L
    private var appliedVersion: Long = -1L

    private var pendingSnapshot: List<Any?> = emptyList()
    private var dirty: Boolean = false

    fun applyEmission(emission: Emission): EmissionType {
        // Repeated and stale versions return NO_OP: with version 5, emissions numbered 4 or 5 are
        // dropped.
        if (emission.version <= version) {
            return EmissionType.NO_OP
        }

        return when (emission) {
            is Emission.Snapshot -> applySnapshot(emission.version, emission.items)
            is Emission.Delta -> applyDelta(emission)
        }
    }

    fun applyDelta(emission: Emission.Delta): EmissionType {
        // Example: version 3, appliedVersion 3, base 3 and target 4 applies in place; target 5, or
        // a prior moveItem, rebuilds instead.
        val canApplyInPlace =
            !dirty &&
                version == emission.baseVersion &&
                appliedVersion == emission.baseVersion &&
                emission.version == emission.baseVersion + 1L &&
                canApplyAt(items.size, emission.operations)

        // Stored before branching so a later refreshIfDirty or commitPending after an in-place
        // delta rebuilds from this delta's target.
        pendingSnapshot = emission.targetSnapshot
        version = emission.version

        if (!canApplyInPlace) {
            commitPending()
            return EmissionType.FULL_REFRESH
        }

        for (change in emission.operations) {
            applyChange(items, change)
        }
        appliedVersion = emission.version
        return EmissionType.DELTA
    }

    fun applySnapshot(newVersion: Long, snapshot: List<Any?>): EmissionType {
        pendingSnapshot = snapshot
        version = newVersion
        commitPending()
        return EmissionType.FULL_REFRESH
    }

    internal fun refreshIfDirty(): Boolean {
        if (!dirty) return false
        commitPending()
        return true
    }

    internal fun moveItem(from: Int, to: Int): Boolean {
        val max = items.size - 1
        // A list of size 3 gives max 2, so moveItem(0, 3) returns false, as does any move to the
        // same index.
        if (from !in 0..max || to !in 0..max || from == to) return false
        val moved = items.removeAt(from)
        items.add(to, moved)
        dirty = true
        return true
    }

    internal fun currentItems(): List<Any?> = readOnlyItems

    fun commitPending() {
        setContents(items, pendingSnapshot)
        appliedVersion = version
        dirty = false
    }
}
