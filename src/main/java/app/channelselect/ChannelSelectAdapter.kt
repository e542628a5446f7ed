/*
 * Shows a list of channel entries as checkable rows and lets a tap flip each entry's
 * timeline-subscription flag. setData replaces the whole backing list and redraws everything.
 * onBindViewHolder fills a row from its entry and sets a click handler that changes that entry in
 * place, refreshes just that row and reports the position to the optional listener.
 */
package app.channelselect

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recentplay.ItemClickListener
import com.lanmerex.explore.bean.ChannelData
import org.telegram.messenger.regular.databinding.ItemChannelSelectBinding

class ChannelSelectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Typed as Any, but every element must be a ChannelData because binding casts without a check.
     * getItems returns this same list, so changes made through it appear only after a notify call.
     */
    private val items = ArrayList<Any>()
    private var listener: ItemClickListener? = null

    fun getItems(): ArrayList<Any> = items

    fun setListener(listener: ItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemChannelSelectBinding.inflate(
            parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            parent,
            false
        )
        return ChannelViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val binding = (holder as ChannelViewHolder).binding
    if (position < items.size) {
        val data = items[position] as ChannelData
        val chat = data.chat
        binding.ivMute.visibility = if (data.isMute) View.VISIBLE else View.GONE
        binding.tvTitle.text = chat.title ?: ""
        binding.tvUsername.text = chat.username?.let { "@$it" } ?: ""
        binding.ivAvatar.setChat(chat)
        binding.selectBox.isChecked = data.isSubscribedInTimeline

        // The flag is stored on the data object, so the new state survives view recycling. The
        // checkbox is updated at once, and the posted notifyItemChanged then rebinds the row from
        // that same flag.
        binding.root.setOnClickListener {
            data.isSubscribedInTimeline = !data.isSubscribedInTimeline
            binding.selectBox.isChecked = data.isSubscribedInTimeline
            if (position in 0..<itemCount) {
                binding.root.post { notifyItemAt(this, position) }
                listener?.onItemClick(position)
            }
        }
    }


}

override fun getItemCount(): Int = items.size

@SuppressLint("NotifyDataSetChanged")
fun setData(datas: List<Any>) {
    items.clear()
    items.addAll(datas)
    notifyDataSetChanged()
}

class ChannelViewHolder(val binding: ItemChannelSelectBinding) :
    RecyclerView.ViewHolder(binding.root)


}

private fun notifyItemAt(adapter: ChannelSelectAdapter, position: Int) {
    adapter.run {
        notifyItemChanged(position)
    }
}
