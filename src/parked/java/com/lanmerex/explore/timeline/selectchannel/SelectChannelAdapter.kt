/*
 * Lists channels, each row showing an avatar, title, @username, a mute icon and a checkbox bound
 * to the item's isSubscribedInTimeline flag. setData replaces the whole list and refreshes every
 * row. Tapping a row flips the flag on the data item itself and updates the checkbox at once. It
 * then schedules a rebind of that row and passes the position to the external listener.
 */
package com.lanmerex.explore.timeline.selectchannel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lanmerex.explore.timeline.ChannelData
import com.lanmerex.recentplay.OnAdapterItemClickListener
import org.telegram.messenger.regular.databinding.ItemChannelSelectBinding

class SelectChannelAdapter : RecyclerView.Adapter<ViewHolder>() {
    var onItemClickListener: OnAdapterItemClickListener? = null

    /**
     * The list is public and mutable; changes made to it directly are not shown until a notify
     * call.
     */
    val dataList = ArrayList<ChannelData>()

    fun setData(datas: List<ChannelData>) {
        dataList.clear()
        dataList.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewBinding = ItemChannelSelectBinding
            .inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        return ChannelViewHolder(viewBinding)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder as ChannelViewHolder
        // Guards against a position past the end of the list, in which case the holder keeps
        // whatever it showed before.
        if (position < dataList.size) {
            val item = dataList[position]
            val chat = dataList[position].chat
            val binding = holder.binding

            binding.ivMute.visibility = if (dataList[position].isMute) View.VISIBLE else View.GONE

            // A null title or username becomes empty text, and a username such as x is shown as
            // @x.
            binding.tvTitle.text = chat.title ?: ""
            binding.tvUsername.text = chat.username?.let { "@$it" } ?: ""
            binding.ivAvatar.setChat(chat)
            binding.selectBox.isChecked = item.isSubscribedInTimeline
            binding.root.setOnClickListener {
                item.isSubscribedInTimeline = !item.isSubscribedInTimeline
                binding.selectBox.isChecked = item.isSubscribedInTimeline
                // Uses the position captured when this row was bound, not one read at click time.
                if (position >= 0 && position < itemCount) {
                    // 通知视图更新，确保在主线程中执行
                    binding.root.post {
                        notifyItemChanged(position)
                    }
                    // 通知外部监听器
                    onItemClickListener?.onItemClick(position)
                }
            }
        }
    }

    class ChannelViewHolder(val binding: ItemChannelSelectBinding) : ViewHolder(binding.root)
}
