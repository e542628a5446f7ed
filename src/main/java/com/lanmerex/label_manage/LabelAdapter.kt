/*
 * Shows a mutable list of label bundles in a RecyclerView, one row per bundle, with edit, confirm,
 * delete and drag-handle controls. Only the confirm button changes data here, by writing the row's
 * text into the bundle's name. Edit, delete and drag starts are passed to the listeners the owner
 * sets. Position 0 is treated specially: its mask is shown, edit does nothing and delete is
 * disabled. swapElements keeps each bundle's idx and its list slot in step during drag moves.
 */
package com.lanmerex.label_manage

import app.analytics2.EventTracker
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.regular.databinding.ItemLabelBinding
import java.util.Collections

open class LabelAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * setData stores the caller's list reference and getData returns that same instance, so
     * changes made through either go straight into the adapter's data without any notify call.
     */
    var labels = mutableListOf<Bundle>()
        private set
    var dragListener: DragStartListener? = null

    interface DragStartListener {
        fun onDragStart(holder: ViewHolder)
    }

    var actionListener: LabelActionListener? = null

    /**
     * Set only when an edit starts on a row other than 0, and nothing in this adapter resets it.
     */
    var editingPosition = RecyclerView.NO_POSITION

    interface LabelActionListener {

        fun onDelete(position: Int)

        fun onLabelEdit(name: String)

    }

    fun getData(): MutableList<Bundle> = labels

    fun setData(datas: MutableList<Bundle>) {
        labels = datas
        notifyDataSetChanged()
    }


    /**
     * Only the in-memory name changes and no notify call is made, so the row keeps showing the
     * text already in its field.
     */
    fun updateLabelName(label: Bundle, newName: String) {
        if (label.name == newName) {
            return
        }
        label.name = newName
    }

    override fun getItemCount() = labels.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder as LabelViewHolder
        val label = labels[position]
        val binding = holder.binding

        binding.mask.isVisible = position == 0

        binding.labelName.text = label.name
        binding.labelEdit.setOnClickListener {
            // The first label can't be edited
            if (holder.adapterPosition != 0) {
                editingPosition = holder.adapterPosition
                actionListener?.onLabelEdit(label.name)
            }
        }
        binding.btConfirmLabel.setOnClickListener {
            updateLabelName(label, binding.labelName.text.toString())
            binding.btConfirmLabel.isVisible = false
            AndroidUtilities.hideKeyboard(holder.binding.labelName)
        }
        // Only ACTION_DOWN starts a drag, and returning false lets the touch go on to the view's
        // normal handling.
        binding.labelOrder.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                dragListener?.onDragStart(holder)
            }
            false
        }

        binding.labelDelete.isEnabled = position != 0
        binding.labelDelete.setOnClickListener {
            actionListener?.onDelete(holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Times only the inflate call and reports it under the runtime class name, so subclasses
        // report under their own name.
        val time = System.currentTimeMillis()
        val binding = ItemLabelBinding.inflate(
            inflater, parent, false
        )
        EventTracker.instance.trackViewInflate(
            System.currentTimeMillis() - time,
            this::class.java.simpleName
        )
        return LabelViewHolder(binding)
    }


    class LabelViewHolder(val binding: ItemLabelBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Expects both positions to be valid indices. The idx values are swapped before the list
     * itself, e.g. from 1 to 3: the item at 1 gets idx 3 and the item at 3 gets idx 1, and then
     * each moves to that slot.
     */
    open fun swapElements(fromPosition: Int, toPosition: Int) {
        val fromItem = labels[fromPosition]
        val toItem = labels[toPosition]
        fromItem.idx = toPosition
        toItem.idx = fromPosition
        Collections.swap(labels, fromPosition, toPosition)
        // 通知适配器更新这两个项的位置
        notifyItemMoved(fromPosition, toPosition)
        if (kotlin.math.abs(fromPosition - toPosition) > 1) {
            notifyItemMoved(if (fromPosition < toPosition) toPosition - 1 else toPosition + 1, fromPosition)
        }
    }


}
