/*
 * Lists labels from the base adapter with a single-choice check box, tracking the chosen label by
 * id in selectedId.
 */
package app.brivebex

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.EventTracker
import com.lanmerex.label_manage.BaseLabelAdapter
import com.lanmerex.label_manage.Bundle
import org.telegram.messenger.regular.databinding.ItemPersonalLabelBinding

class LabelAdapter: BaseLabelAdapter() {
    class BindingHolder(private val binding: ItemPersonalLabelBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun getBinding(): ItemPersonalLabelBinding = binding
    }

    /**
     * -1 means nothing is selected.
     */
    private var selectedId: Int = -1

    fun onItemClick(bundle: Bundle, view: View) {
        // Clicking the already selected label does nothing.
        if (selectedId == bundle.id) {
            return
        }
        selectedId = bundle.id
        // Rebinds every row so the old check box clears and the new one checks.
        notifyDataSetChanged()
    }

    fun getSelectedId(): Int {
        return selectedId
    }

    fun setSelectedId(id: Int) {
        // This does not refresh rows that are already bound, so call it before binding or refresh
        // the list afterwards.
        selectedId = id
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BindingHolder
        val bundle = getLabelList()[position]
        viewHolder.getBinding().labelName.text = bundle.name
        viewHolder.getBinding().selectBox.isChecked = selectedId == bundle.id
        // The click listener is set again on every bind, so a recycled row always reports the
        // bundle it currently shows.
        viewHolder.getBinding().root.setOnClickListener { onItemClick(bundle, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Times the row inflation and reports the milliseconds to EventTracker under this class
        // name.
        val start = System.currentTimeMillis()
        val binding = ItemPersonalLabelBinding.inflate(inflater, parent, false)
        val duration = System.currentTimeMillis() - start
        EventTracker.trackViewInflate(duration, LabelAdapter::class.java.simpleName)

        return BindingHolder(binding)
    }
}
