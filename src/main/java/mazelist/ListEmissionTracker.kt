/*
 * Keeps a receiver's copy of a ListStore's list. kindOf applies an emission and says how: versions
 * at or below the last one are NO_OP; a Delta based exactly on the last version is patched in
 * place (DELTA); anything else replaces the copy with the emission's full list (FULL_REFRESH).
 * items is a live read-only view of the copy. moveItem reorders the copy locally (a drag); until
 * refreshIfDirty puts the last emitted list back, a delta can't be patched onto the moved copy, so
 * the next emission replaces it whole.
 */
package mazelist

import java.util.Collections

class ListEmissionTracker<T> {
    private val backing = ArrayList<T>()
    private var version = -1L
    private var latest: List<T> = emptyList()
    private var dirty = false

    val items: List<T> = Collections.unmodifiableList(backing)

    fun kindOf(emission: ListEmission<T>): EmissionKind {
        if (emission.version <= version) {
            return EmissionKind.NO_OP
        }
        latest = emission.items
        if (!dirty && emission is ListEmission.Delta && emission.baseVersion == version && apply(emission.ops)) {
            version = emission.version
            return EmissionKind.DELTA
        }
        backing.clear()
        backing.addAll(emission.items)
        version = emission.version
        dirty = false
        return EmissionKind.FULL_REFRESH
    }

    /** Moves one item of the copy; false (nothing moved) when a position is outside it or both are equal. */
    fun moveItem(from: Int, to: Int): Boolean {
        if (from !in backing.indices || to !in backing.indices || from == to) return false
        backing.add(to, backing.removeAt(from))
        dirty = true
        return true
    }

    /** After local moves, puts the last emitted list back and says true (the receiver redraws all). */
    fun refreshIfDirty(): Boolean {
        if (!dirty) return false
        backing.clear()
        backing.addAll(latest)
        dirty = false
        return true
    }

    // Applies the edits to a copy first, so a batch that does not fit leaves the list untouched.
    private fun apply(ops: List<ListOp<T>>): Boolean {
        val copy = ArrayList(backing)
        for (op in ops) {
            when (op) {
                is ListOp.Insert -> {
                    if (op.position !in 0..copy.size) return false
                    copy.addAll(op.position, op.items)
                }
                is ListOp.Remove -> {
                    if (op.position < 0 || op.position + op.count > copy.size) return false
                    repeat(op.count) { copy.removeAt(op.position) }
                }
                is ListOp.Change -> {
                    if (op.position < 0 || op.position + op.items.size > copy.size) return false
                    op.items.forEachIndexed { i, item -> copy[op.position + i] = item }
                }
                is ListOp.Move -> {
                    if (op.fromPosition !in copy.indices || op.toPosition !in copy.indices) return false
                    copy.add(op.toPosition, copy.removeAt(op.fromPosition))
                }
            }
        }
        backing.clear()
        backing.addAll(copy)
        return true
    }
}
