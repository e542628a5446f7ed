/*
 * Binds label bundles to editable rows that can be reordered, renamed and deleted. The first row
 * is fixed: it shows a mask, its delete button is disabled and edit taps on it are ignored. Edit
 * and delete taps go to OnLabelEditListener, while pressing a row's order handle passes its holder
 * to OnOrderTouchListener. swapElements then moves two bundles and swaps their idx with them.
 * Confirming an inline rename writes the text straight into the bundle without notifying the
 * adapter.
 */
package com.lanmerex.label_manage

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.regular.databinding.ItemLabelBinding
import java.util.Collections

open class BriveBexAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the caller's list itself, not a copy. swapElements reorders it in place, so it has to
     * be mutable.
     */
    private var dataList: List<Bundle> = ArrayList()
    var labelEditListener: OnLabelEditListener? = null

    // 当前正在编辑的 label 的位置
    var curEditPosition: Int = -1
        /**
         * Only an edit tap sets it, and only to a position above 0. It stays -1 until then.
         */
        private set
    var onTouchListener: OnOrderTouchListener? = null


    fun setData(datas: List<Bundle>) {
        dataList = datas
        notifyDataSetChanged()
    }

    fun getData() = dataList


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ItemLabelBinding.inflate(inflater, parent, false)
        return LabelViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as LabelViewHolder
        val curBundle = dataList[position]
        holder.binding.apply {
            mask.visibility = if (position == 0) View.VISIBLE else View.GONE
            labelName.text = curBundle.name
            labelEdit.setOnClickListener {
                val curPosition = holder.adapterPosition
                // NO_POSITION is -1, so this one check skips both a detached row and the fixed
                // first row.
                if (curPosition <= 0) return@setOnClickListener
                curEditPosition = curPosition
                labelEditListener?.onLabelEdit(curBundle.name)
            }
            btConfirmLabel.setOnClickListener {
                updateLabelName(curBundle, labelName.text.toString())
                btConfirmLabel.visibility = View.GONE
                AndroidUtilities.hideKeyboard(holder.binding.labelName)
            }
            labelOrder.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onTouchListener?.onTouch(holder)
                }
                // Returning false does not consume the event.
                return@setOnTouchListener false
            }
            labelDelete.isEnabled = position != 0
            labelDelete.setOnClickListener {
                val curPosition = holder.adapterPosition
                if (curPosition != RecyclerView.NO_POSITION) labelEditListener?.onLabelDelete(curPosition)
            }
        }
    }

    private fun updateLabelName(bundle: Bundle, content: String) {
        if (bundle.name == content) return
        bundle.name = content
    }

    protected fun getDataList() = dataList

    open fun swapElements(fromPosition: Int, toPosition: Int) {
        val itemFrom = dataList[fromPosition]
        val itemTo = dataList[toPosition]
        // 交换位置之后需要交换 idx
        itemFrom.idx = toPosition
        itemTo.idx = fromPosition
        Collections.swap(dataList, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // notifyItemMoved shifts the rows in between, so a swap across more than one row needs a
        // second move. Swapping 1 and 3 first moves 1 to 3, which leaves the old item 3 at 2, and
        // then moves it from 2 to 1.
        if (Math.abs(toPosition - fromPosition) > 1) {
            notifyItemMoved(if (fromPosition < toPosition) toPosition - 1 else toPosition + 1, fromPosition)
        }
    }

    class LabelViewHolder(val binding: ItemLabelBinding) : RecyclerView.ViewHolder(
        binding.root
    )

    interface OnLabelEditListener {

        fun onLabelEdit(oldName: String)

        fun onLabelDelete(position: Int)
    }

    interface OnOrderTouchListener {
        fun onTouch(holder: RecyclerView.ViewHolder)
    }
}
