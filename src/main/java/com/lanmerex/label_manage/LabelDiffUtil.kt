/*
 * DiffUtil callback over two label lists. Rows are the same item when their ids match, and
 * unchanged only when id, name, idx and bundleType all match.
 */
package com.lanmerex.label_manage

import androidx.recyclerview.widget.DiffUtil

class LabelDiffUtil(
    private val oldList: List<Bundle>,
    private val newList: List<Bundle>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Since idx is compared, a label that only moved is still reported as changed and rebound.
        return oldList[oldItemPosition].id == newList[newItemPosition].id &&
                oldList[oldItemPosition].name == newList[newItemPosition].name &&
                oldList[oldItemPosition].idx == newList[newItemPosition].idx &&
                oldList[oldItemPosition].bundleType == newList[newItemPosition].bundleType
    }
}
