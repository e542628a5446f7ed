/*
 * Validates, applies and copies edits described by ListChange values. canApplyTo checks a whole
 * batch against the list size each step will see, and SyncState calls it before running applyTo on
 * the batch in order. As a result, a batch is applied either completely or not at all. The copy
 * helpers return unmodifiable lists, and the rest of the code works through those lists.
 */
package app.list.diff

import java.util.Collections

internal fun ListChange.applyTo(target: MutableList<Any?>) {
    when (this) {
        is ListChange.Move -> {
            // The item is removed before it is reinserted, so toPosition is an index into the
            // shortened list. For example, Move(0, 2) on [a, b, c] gives [b, c, a].
            val item = target.removeAt(fromPosition)

            target.add(toPosition, item)
        }
        is ListChange.InsertRange -> target.addAll(position, items)
        is ListChange.RemoveRange -> repeat(count) { target.removeAt(position) }
        is ListChange.ChangeRange -> items.forEachIndexed { index, item ->
            target[position + index] = item
        }
    }
}

internal fun copyReadOnly(items: List<Any?>): List<Any?> {
    // Copying before wrapping means later edits to the caller's list do not show through.
    return Collections.unmodifiableList(ArrayList(items))
}

internal fun readOnlyView(items: ArrayList<Any?>): List<Any?> {
    // This makes no copy, so the view reflects any later change to items.
    return Collections.unmodifiableList(items)
}

internal fun replaceContents(target: MutableList<Any?>, items: List<Any?>) {
    target.clear()
    target.addAll(items)
}

// Picks the items at the given indices; null if any index is out of bounds.
internal fun List<ItemIndex>.resolveIn(items: List<Any?>): List<Any?>? {
    // The list is presized to one slot per index. It stays local, so its view never changes after
    // it is returned.
    val result = ArrayList<Any?>(size)

    for (ref in this) {
        val index = ref.index

        if (index !in items.indices) {
            return null
        }

        result.add(items[index])
    }

    return readOnlyView(result)
}

internal fun isValidRange(position: Int, count: Int, size: Int): Boolean {
    if (position >= 0 && count >= 0) {
        // For example, position 3 and count 2 on size 5 give end 5, which is allowed because the
        // range is exclusive.
        val end = position + count

        // end < position means the sum overflowed
        if (end >= position && end <= size) {
            return true
        }
    }

    return false
}

internal fun ListChange.canApplyTo(targetSize: Int): Boolean {
    return when (this) {
        is ListChange.Move -> {
            // Both indices must lie inside the current list, because after the removal the last
            // free slot for toPosition is size - 1.
            if (fromPosition !in 0 until targetSize) {
                false
            } else {
                toPosition in 0 until targetSize
            }
        }
        is ListChange.InsertRange -> position in 0..targetSize
        is ListChange.RemoveRange -> isValidRange(position, count, targetSize)
        is ListChange.ChangeRange -> isValidRange(position, items.size, targetSize)
    }
}

internal fun List<ListChange>.canApplyTo(targetSize: Int): Boolean {
    // Each step is checked against the size left by the steps before it. For example, on size 3,
    // InsertRange of 2 items makes RemoveRange(4, 1) valid.
    var size = targetSize

    for (operation in this) {
        if (!operation.canApplyTo(size)) {
            return false
        }

        size += when (operation) {
            is ListChange.InsertRange -> operation.items.size
            is ListChange.RemoveRange -> -operation.count
            else -> 0
        }
    }

    return true
}
