/*
 * Tells DiffUtil how two lists of label Bundles differ: rows match by id, and a matched row is
 * unchanged only if its id, name, idx and bundleType are all equal. Every element must be a
 * Bundle, or the casts throw.
 */
package app.brivebex

import androidx.recyclerview.widget.DiffUtil
import com.lanmerex.label_manage.Bundle

class LabelDiffCallback(val oldList: List<*>, val newList: List<*>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition] as Bundle
        val newItem = newList[newItemPosition] as Bundle
        // Identity is the id alone, so a rename or reorder counts as an update of the same row.
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition] as Bundle
        val newItem = newList[newItemPosition] as Bundle
        return oldItem.id == newItem.id &&
                oldItem.name == newItem.name &&
                oldItem.idx == newItem.idx &&
                oldItem.bundleType == newItem.bundleType
    }
}
