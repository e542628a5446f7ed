package com.lanmerex.TmExApp.adapter.category

import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.SuperAdapter

/**
 * The rows of several category nodes laid end to end, as one list an adapter shows. Nodes keep
 * their order (by type, through the comparator given to putNode, or in the order added). A change
 * inside one node is reported by a Function, which notifies positions relative to the node; the
 * model shifts them by the rows of the nodes before it and passes them on to the adapter.
 */
class CategoryListModel<N : CategoryNode<*>> : AbstractList<Any?>() {

    fun interface Function<N> {
        fun run(node: N, observer: RecyclerView.AdapterDataObserver)
    }

    private val nodes = ArrayList<N>()

    /**
     * The adapter showing this model; setting one hands it these rows and refreshes it.
     */
    var adapter: SuperAdapter<*>? = null
        set(value) {
            field = value
            value?.setData(this)
            value?.notifyDataSetChanged()
        }

    override val size: Int
        get() = nodes.sumOf { it.rowCount() }

    override fun get(index: Int): Any? {
        var rest = index
        for (node in nodes) {
            val count = node.rowCount()
            if (rest < count) {
                return node.get(rest)
            }
            rest -= count
        }
        throw IndexOutOfBoundsException("row $index of $size")
    }

    /** Appends node after the nodes already in the model. */
    fun putNode(node: N) {
        nodes.add(node)
    }

    /**
     * Puts node before the first node whose type the comparator orders after it (nodes of equal
     * type keep the order they came in). parent is the node it belongs under; null puts it at the
     * top level, the only level this model has.
     */
    fun putNode(parent: N?, node: N, comparator: Comparator<Int>) {
        var at = nodes.size
        for (i in nodes.indices) {
            if (comparator.compare(node.type, nodes[i].type) < 0) {
                at = i
                break
            }
        }
        nodes.add(at, node)
    }

    fun getNode(type: Int): N? = nodes.firstOrNull { it.type == type }

    /** Iterates the nodes (not the rows), in order. */
    fun listIteratorForNode(): MutableListIterator<N> = nodes.listIterator()

    override fun isEmpty(): Boolean = nodes.isEmpty() || size == 0

    fun clear() {
        nodes.clear()
    }

    /** Runs function on the node of this type, if the model has one. */
    fun changeNode(type: Int, function: Function<N>) {
        for (node in nodes) {
            if (node.type == type) {
                runOn(node, function)
                return
            }
        }
    }

    /** Runs function on every node that match accepts. */
    fun changeNode(match: (CategoryNode<*>) -> Boolean, function: Function<N>) {
        for (node in ArrayList(nodes)) {
            if (match(node)) {
                runOn(node, function)
            }
        }
    }

    /** Tells the adapter that every row may have changed. */
    fun changeAll() {
        adapter?.notifyDataSetChanged()
    }

    private fun runOn(node: N, function: Function<N>) {
        var start = 0
        for (other in nodes) {
            if (other === node) {
                break
            }
            start += other.rowCount()
        }
        function.run(node, ShiftedObserver(start))
    }

    /** Forwards a node's row changes to the adapter, moved down by the rows before the node. */
    private inner class ShiftedObserver(private val start: Int) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            adapter?.notifyDataSetChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            adapter?.notifyItemRangeChanged(start + positionStart, itemCount)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            adapter?.notifyItemRangeChanged(start + positionStart, itemCount, payload)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            adapter?.notifyItemRangeInserted(start + positionStart, itemCount)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            adapter?.notifyItemRangeRemoved(start + positionStart, itemCount)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            for (i in 0 until itemCount) {
                adapter?.notifyItemMoved(start + fromPosition + i, start + toPosition + i)
            }
        }
    }
}
