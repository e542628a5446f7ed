/*
 * Base adapter for a list of account rows, where subclasses supply the account id for each
 * position. Every position reports view type 0, so rows are account cells unless a subclass
 * overrides the type; type 1 builds the add-account row instead. Clicks go to the single listener
 * with the view type and the cell's account number, or -1 for the add row.
 */
package app.account2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.setting.view.SettingCompatDrawerUserCell
import app.ui2.SkinHelper
import org.telegram.ui.Components.RecyclerListView
import skin.support.widget.SkinCompatFrameLayout

abstract class SettingAccountAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnAccountClickListener {
        fun onAccountClick(viewType: Int, num: Int)
    }

    private var listener: OnAccountClickListener? = null

    fun setListener(listener: OnAccountClickListener?) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 0) {
            val cell = holder.itemView as SettingCompatDrawerUserCell
            // A null id leaves a reused cell showing whatever account it last held.
            getAccountId(position)?.let {
                cell.setAccount(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: SkinCompatFrameLayout = if (viewType == 1) {
            AddAccountView(parent.context)
        } else {
            SettingCompatDrawerUserCell(parent.context).also {
                SkinHelper.bindInflater(LayoutInflater.from(it.context), it)
            }
        }
        view.setOnClickListener {
            if (viewType == 0) {
                // The account number is read when the click happens, so it reflects the account
                // most recently bound to this cell.
                listener?.onAccountClick(viewType, (view as SettingCompatDrawerUserCell).accountNumber)
            } else {
                listener?.onAccountClick(viewType, -1)
            }
        }
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return RecyclerListView.Holder(view)
    }

    abstract fun getAccountId(position: Int) :Int?

    companion object
}
