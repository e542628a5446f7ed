/*
 * Binds one ChatSelect row: mute icon, title, @username, avatar and checkbox. Clicks and mute
 * lookups go to the adapter's domain context, which must implement Listener.
 */
package app.explore2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.explore.bean.ChatSelect
import org.telegram.messenger.regular.databinding.ItemChannelSelectBinding

class ChatSelectHolder(parent: ViewGroup) :
    BaseViewHolder(
        ItemChannelSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
    ) {

    interface Listener : DomainContext {
        fun onSelectClick(data: ChatSelect)
        fun isMuted(data: ChatSelect): Boolean
    }

    val binding = ItemChannelSelectBinding.bind(itemView)

    override fun onBindData(data: Any) {
        data as ChatSelect
        super.onBindData(data)

        val chat = data.tlObject
        // A null chat clears every view and removes the click listener, so a reused row shows
        // nothing left over from an earlier item.
        if (chat == null) {
            binding.ivMute.isVisible = false
            binding.tvTitle.text = ""
            binding.tvUsername.text = ""
            binding.ivAvatar.setChat(null)
            binding.selectBox.isChecked = false
            binding.root.setOnClickListener(null)
            return
        }

        // The cast throws if the domain context does not implement Listener, so the adapter must
        // be given one that does.
        binding.ivMute.isVisible = (mDomainContext as Listener).isMuted(data)
        binding.tvTitle.text = chat.title ?: ""
        // A null or empty username shows an empty line rather than a lone "@".
        binding.tvUsername.text = if (!chat.username.isNullOrEmpty()) "@${chat.username}" else ""
        binding.ivAvatar.setChat(chat)
        binding.selectBox.isChecked = data.select

        binding.root.setOnClickListener { onItemClick(this, data) }
    }

    override fun onUpdate(data: Any, payload: Int) {
        data as ChatSelect
        super.onUpdate(data, payload)
        // Payload 0 refreshes only the checkbox from data.select, without rebinding the title or
        // avatar. Other payloads change nothing here beyond the base call.
        if (payload == 0) {
            binding.selectBox.isChecked = data.select
        }
    }

    private fun onItemClick(holder: ChatSelectHolder, data: ChatSelect) {
        (holder.mDomainContext as Listener).onSelectClick(data)
    }
}
