/*
 * Lists channels as checkable rows and toggles each channel's timeline subscription on tap.
 * setData replaces the rows with ChannelData objects. onBindViewHolder fills a row from one of
 * them and installs a click handler that flips isSubscribedInTimeline on that same object, updates
 * the checkbox at once, posts a row refresh and reports the position to the optional
 * ItemClickListener.
 */
package app.channel.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.explore.bean.ChannelData
import listener.ItemClickListener
import org.telegram.messenger.databinding.ItemChannelSelectBinding

class ChannelSelectAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Typed as Any, but onBindViewHolder casts every element to ChannelData, so an element of any
     * other type throws ClassCastException when bound.
     */
    val items = arrayListOf<Any>()

    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val c = holder as ChannelViewHolder
        if (position < items.size) {
            val o = items[position]
            val data = o as ChannelData
            val chat = data.chat
            val binding = c.binding
            binding.ivMute.visibility = if (data.isMute) View.VISIBLE else View.GONE
            binding.tvTitle.text = chat.title ?: ""
            binding.tvUsername.text = chat.username?.let { "@$it" } ?: ""
            binding.ivAvatar.setChat(chat)
            binding.selectBox.isChecked = data.isSubscribedInTimeline
            // Example: a row whose isSubscribedInTimeline is false becomes true and its box is
            // checked immediately, while the rebind is posted so it runs after this click returns.
            // The position is the one captured at bind time; the check against itemCount skips the
            // refresh and the listener if the list has shrunk below it since.
            binding.root.setOnClickListener {
                data.isSubscribedInTimeline = !data.isSubscribedInTimeline
                binding.selectBox.isChecked = data.isSubscribedInTimeline
                if (position >= 0 && position < itemCount) {
                    binding.root.post (Runnable { this@ChannelSelectAdapter.notifyItemChanged(position) })
                    val listener = itemClickListener
                    listener?.onItemClick(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because RecyclerView adds the row view itself; viewType is
        // ignored, so every row uses this layout.
        val binding: ItemChannelSelectBinding = ItemChannelSelectBinding.inflate(inflater, parent, false)
        return ChannelViewHolder(binding)
    }

    fun setData(datas: List<Any>) {
        items.clear()
        items.addAll(datas)
        // Only references are copied, so toggling a row changes the ChannelData objects the caller
        // passed in.
        notifyDataSetChanged()
    }

    class ChannelViewHolder(binding: ItemChannelSelectBinding): RecyclerView.ViewHolder(binding.root) {
        val binding: ItemChannelSelectBinding = binding
    }
}
