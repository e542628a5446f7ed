package com.lanmerex.TmExApp.adapter.category

/**
 * One category of a CategoryListModel: a run of rows (usually its own header first, then its
 * entries). type identifies the node in the model and orders it against the others; hidden keeps
 * the node in the model while it shows no rows.
 */
abstract class CategoryNode<T>(val type: Int, var hidden: Boolean = false) {

    /** Number of rows this node shows now. */
    abstract fun size(): Int

    /** The row at index, counted from this node's first row. */
    abstract fun get(index: Int): T

    /** Row index of element within this node, or -1. */
    open fun indexOf(element: Any?): Int {
        for (i in 0 until size()) {
            if (get(i) == element) {
                return i
            }
        }
        return -1
    }

    internal fun rowCount(): Int = if (hidden) 0 else size()
}
