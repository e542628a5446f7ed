/*
 * Lists the active accounts held by a SettingViewModel, followed by one add-account row, and
 * reports taps to an OnItemClickListener. Item count and bindings are read live from the model, so
 * the rows reflect its most recent refreshAccountNum call. A tap on an account row (type 0) passes
 * the cell's account number, and a tap on the add row (type 1) passes -1.
 */
package com.lanmerex.setting

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanmerex.setting.view.SettingCompatDrawerUserCell as DrawerUserCell
import org.telegram.ui.Components.RecyclerListView

class SettingAccountAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object{

    }
    interface OnItemClickListener {
        fun onItemClick(type:Int, accountNumber:Int)
    }

    private var settingViewModel: SettingViewModel? = null

    fun setSettingViewModel(settingViewModel: SettingViewModel?) {
        this.settingViewModel = settingViewModel
    }

    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        val layout= if (viewType==1){
            SettingAddUserCell(parent.context)
        }else{
            DrawerUserCell(parent.context)
        }
        // The click handler is set once per holder using the viewType from creation time. It reads
        // accountNumber only when clicked, so it follows whichever account the recycled cell was
        // last bound to.
        layout.setOnClickListener {
            if (viewType==0){
                listener?.onItemClick(viewType,(layout as DrawerUserCell).accountNumber)
            }else{
                listener?.onItemClick(viewType,-1)
            }
        }
        layout.layoutParams=RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        return RecyclerListView.Holder(layout)
    }

    override fun getItemCount(): Int {
        // With no model the count is 1, so only the add row shows; with three active accounts the
        // count is 4.
        return (settingViewModel?.getActiveAccountNum() ?:0)+1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add-account row needs no binding, and position maps directly into the model's sorted
        // account list.
        if (holder.itemViewType==0){
            val itemView = holder.itemView as DrawerUserCell
            settingViewModel?.let {
                itemView.setAccount(it.getAccount(position))
            }
        }
    }

    // The last row is the "add account" cell
    override fun getItemViewType(position: Int): Int {
        return if(position==itemCount-1) 1 else 0
    }
}
