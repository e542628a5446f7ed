/*
 * Single-choice label list where each row shows a name and a checkbox, ticked only for the label
 * whose id equals curSelectBundleId. Tapping another row stores its id and rebinds every row,
 * which clears the old tick.
 */
package com.lanmerex.label_manage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.telegram.messenger.regular.databinding.ItemPersonalLabelBinding

class PersonalBriveBexAdapter : LabelAdapter() {

    /**
     * Starts at -1, so no row is ticked unless some label has id -1.
     */
    var curSelectBundleId: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ItemPersonalLabelBinding.inflate(inflater, parent, false)
        return LabelViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as LabelViewHolder
        val curBundle = getData()[position]
        holder.binding.apply {
            labelName.text = curBundle.name
            selectBox.isChecked = curSelectBundleId == curBundle.id
            root.setOnClickListener {
                // Tapping the already-selected row changes nothing, so a selection can't be
                // cleared here.
                if (curSelectBundleId == curBundle.id) return@setOnClickListener
                curSelectBundleId = curBundle.id
                notifyDataSetChanged()
            }
        }
    }

    class LabelViewHolder(val binding: ItemPersonalLabelBinding) : RecyclerView.ViewHolder(
        binding.root
    )
}
