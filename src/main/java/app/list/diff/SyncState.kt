/*
 * Keeps a local copy of a list in step with emissions. Versions at or below the current one are
 * ignored. A delta based on the current version and exactly one step newer is patched in place.
 * Anything else replaces the contents from a snapshot. readOnlyChanges is a live view of the copy.
 */
package app.list.diff

import java.util.Collections
import mazelist.EmissionKind as EmissionType

internal class SyncState {
    private val changes = ArrayList<Any?>()
    val readOnlyChanges: List<Any?> = Collections.unmodifiableList(changes)
    /**
     * Starting at -1 lets an emission with version 0 be accepted first.
     */
    private var version = -1L

    fun apply(emission: Emission) : EmissionType {
        if (emission.version <= version) {
            return EmissionType.NO_OP
        }

        return when (emission) {
            is Emission.Snapshot -> fullRefresh(emission.version, emission.items)
            is Emission.Delta -> applyDelta(emission)
        }
    }

    fun applyDelta(delta: Emission.Delta) : EmissionType {
        if (version == delta.baseVersion &&
            delta.version == delta.baseVersion + 1L &&
            delta.operations.canApplyTo(changes.size)
        ) {
            for (operation in delta.operations) {
                operation.applyTo(changes)
            }
            version = delta.version
            return EmissionType.DELTA
        }

        // When there is a version gap or an invalid operation, the list is rebuilt from
        // targetSnapshot.
        return fullRefresh(delta.version, delta.targetSnapshot)
    }

    fun fullRefresh(version : Long, list : List<Any?>) : EmissionType {
        changes.clear()
        changes.addAll(list)
        this.version = version
        return EmissionType.FULL_REFRESH
    }

    companion object {
    }
}
