/*
 * Shows tag labels and reports taps to onItemSelectListener. setTags replaces the list and records
 * which tag is selected, and binding highlights the label whose text matches it. A click passes
 * the label's current selected state without changing it. To move the highlight, the listener
 * therefore has to call setTags again.
 */
package com.lanmerex.explore.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.telegram.messenger.regular.databinding.ItemFilterTagBinding

class FilterTagAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tagList = mutableListOf<String>()
    var onItemSelectListener: OnItemSelectListener? = null
    private var selectTag = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val service = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val inflater = service as LayoutInflater
        val binding = ItemFilterTagBinding.inflate(inflater, null, false)
        return FilterTagViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as FilterTagViewHolder)
        val item = tagList[position]
        viewHolder.binding.tagName.text = item
        viewHolder.binding.tagName.setOnClickListener {
            val isSelected = it.isSelected
            onItemSelectListener?.onItemClick(item, isSelected)
        }
        // Tags are compared by text, so every duplicate equal to selectTag is highlighted. An
        // empty selectTag matches only an empty tag.
        viewHolder.binding.tagName.isSelected = item == selectTag
    }


    class FilterTagViewHolder(val binding: ItemFilterTagBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemSelectListener {
        fun onItemClick(tag: String, isSelected: Boolean)
    }

    fun setTags(tags: List<String>, selectTag: String, selectTagAttr: String) {
        this.selectTag = selectTag
        tagList.clear()
        tagList.addAll(tags)
        notifyDataSetChanged()
    }
}
