package app.delta

import java.util.Collections

object ListDeltas {

    /**
     * Applies a list operation to the mutable collection.
     */
    fun apply(target: MutableList<Any?>, operation: ListOperation) {
        applyOperation(target, operation)
    }

    /**
     * Returns an unmodifiable copy of the list.
     */
    fun unmodifiableCopy(items: List<Any?>): List<Any?> {
        // Copies first so later changes to items do not show through the returned view.
        return wrapUnmodifiable(ArrayList(items))
    }

    /**
     * Verifies whether a sequence of operations can be safely applied to a collection of a given size.
     */
    fun isApplicable(size: Int, operations: List<ListOperation>): Boolean {
        return checkApplicable(size, operations)
    }

    /**
     * Checks whether a given range is fully contained within list bounds.
     */
    fun isRangeWithin(position: Int, count: Int, size: Int): Boolean {
        return isSpanValid(position, count, size)
    }

    /**
     * Replaces the contents of the mutable list with the provided source.
     */
    fun replaceContents(target: MutableList<Any?>, source: List<Any?>) {
        overwrite(target, source)
    }

    /**
     * Converts an ArrayList into an immutable view.
     */
    fun toUnmodifiable(items: ArrayList<Any?>): List<Any?> {
        return unmodifiableView(items)
    }

    /**
     * Builds a new list from the items at the holders' indices, or returns null if any index is out of range.
     */
    fun gather(holders: List<RevisionHolder>, currentItems: List<Any?>): List<Any?>? {
        return gatherByIndices(holders, currentItems)
    }

    private fun wrapUnmodifiable(items: ArrayList<Any?>): List<Any?> {
        return Collections.unmodifiableList(items)
    }

    private fun applyOperation(target: MutableList<Any?>, operation: ListOperation) {
        when (operation) {
            is ListOperation.InsertRange -> target.addAll(operation.position, operation.items)

            is ListOperation.RemoveRange -> repeat(operation.count) {
                // Each removal shifts later items left, so the same index reaches the next one:
                // position 2, count 3 removes original indices 2, 3 and 4.
                target.removeAt(operation.position)
            }

            is ListOperation.ChangeRange -> {
                // Writes in place and never changes the size; every index must already exist.
                operation.items.forEachIndexed { index, value ->
                    target[operation.position + index] = value
                }
            }

            is ListOperation.Move -> {
                // toPosition indexes the list after the removal, so moving index 1 to 3 in a
                // five-item list puts the item last.
                val item = target.removeAt(operation.fromPosition)
                target.add(operation.toPosition, item)
            }
        }
    }

    private fun checkApplicable(size: Int, operations: List<ListOperation>): Boolean {
        // Tracks size across the sequence, since each operation is checked against the list left
        // by earlier ones.
        var currentSize = size

        for (op in operations) {
            when (op) {
                is ListOperation.InsertRange -> {
                    // Position equal to the current size is allowed and appends.
                    if (op.position < 0 || op.position > currentSize) return false
                    currentSize += op.items.size
                }

                is ListOperation.RemoveRange -> {
                    if (!isSpanValid(op.position, op.count, currentSize)) return false
                    currentSize -= op.count
                }

                is ListOperation.ChangeRange -> {
                    if (!isSpanValid(op.position, op.items.size, currentSize)) return false
                }

                is ListOperation.Move -> {
                    // Both ends must name an existing item, so a move can never grow the list.
                    if (op.fromPosition < 0 || op.fromPosition >= currentSize ||
                        op.toPosition < 0 || op.toPosition >= currentSize
                    ) {
                        return false
                    }
                }
            }
        }
        return true
    }

    private fun isSpanValid(position: Int, count: Int, size: Int): Boolean {
        // An overflowing position + count wraps below position and fails the range check; position
        // 2, count 3, size 5 passes because the end 5 equals size.
        return position >= 0 && count >= 0 && (position + count) in position..size
    }

    private fun unmodifiableView(items: ArrayList<Any?>): List<Any?> {
        return Collections.unmodifiableList(items)
    }

    private fun gatherByIndices(
        holders: List<RevisionHolder>,
        currentItems: List<Any?>
    ): List<Any?>? {

        val gathered = ArrayList<Any?>(holders.size)
        for (holder in holders) {
            val index = holder.value
            // A single out-of-range index rejects the whole gather; no partial list is returned.
            if (index < 0 || index >= currentItems.size) return null
            gathered.add(currentItems[index])
        }
        return unmodifiableView(gathered)
    }

    private fun overwrite(target: MutableList<Any?>, source: List<Any?>) {
        target.clear()
        target.addAll(source)
    }
}
