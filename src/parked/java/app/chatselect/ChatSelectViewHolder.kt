/*
 * Binds one chat entry of the selection list to an inflated item layout showing title, @username,
 * avatar, mute icon and checkbox. A full bind goes through onBindData into bindChat. Partial
 * updates go through onUpdate into bindUpdate, where type 0 refreshes only the checkbox. Mute
 * status and click handling come from the adapter context, which must implement
 * ChatSelectListener.
 */
package app.chatselect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.explore.bean.ChatSelect
import org.telegram.messenger.databinding.ItemChannelSelectBinding
import org.telegram.tgnet.TLRPC

/**
 * 聊天选择列表项 ViewHolder
 * 显示聊天头像、标题、用户名、静音状态和选择框
 */
class ChatSelectViewHolder(parent: ViewGroup) : 
    BaseViewHolder(
        ItemChannelSelectBinding.inflate(
            LayoutInflater.from(parent.context), 
            parent, 
            false
        ).root
    ) {

    /**
     * bind attaches to the root already inflated in the constructor rather than inflating a second
     * layout.
     */
    private val mBinding: ItemChannelSelectBinding = ItemChannelSelectBinding.bind(itemView)

    /**
     * 聊天选择监听器接口
     */
    interface ChatSelectListener : AdapterCallback {
        /**
         * 检查聊天是否被静音
         * @param chatSelect 聊天选择数据
         * @return 是否静音
         */
        fun isMuted(chatSelect: ChatSelect): Boolean
        
        /**
         * 聊天项点击回调
         * @param chatSelect 聊天选择数据
         */
        fun onChatClicked(chatSelect: ChatSelect)
    }

    /**
     * 绑定聊天选择数据
     * @param chatSelect 聊天选择数据
     */
    fun bindChat(chatSelect: ChatSelect) {
        // super calls the BaseViewHolder version, not the override below, so this does not
        // recurse.
        super.onBindData(chatSelect)
        
        val chat: TLRPC.Chat? = chatSelect.tlObject
        if (chat == null) {
            // 空数据状态：重置所有视图
            mBinding.apply {
                ivMute.visibility = View.GONE
                tvTitle.text = ""
                tvUsername.text = ""
                ivAvatar.setChat(null)
                selectBox.isChecked = false
                root.setOnClickListener(null)
            }
            return
        }

        // The cast throws ClassCastException if the adapter context does not implement
        // ChatSelectListener.
        val listener = mDomainContext as ChatSelectListener
        
        // 设置静音指示器
        mBinding.ivMute.visibility = 
            if (listener.isMuted(chatSelect)) View.VISIBLE 
            else View.GONE

        // 设置标题
        mBinding.tvTitle.text = chat.title ?: ""

        // 设置用户名
        val username = chat.username
        // A null or empty username shows nothing instead of a bare "@".
        mBinding.tvUsername.text = 
            if (username.isNullOrEmpty()) "" else "@${chat.username}"

        // 设置头像
        mBinding.ivAvatar.setChat(chat)

        // 设置选择状态
        mBinding.selectBox.isChecked = chatSelect.select

        // 设置点击事件
        mBinding.root.setOnClickListener {
            (mDomainContext as ChatSelectListener).onChatClicked(chatSelect)
        }
    }

    /**
     * 更新绑定（处理部分更新）
     * @param chatSelect 聊天选择数据
     * @param type 更新类型
     */
    fun bindUpdate(chatSelect: ChatSelect, type: Int) {
        super.onUpdate(chatSelect, type)
        
        when (type) {
            // Type 0 is the payload ChatSelectStore sends on a single selection change; other
            // types only reach the base class.
            0 -> {
                // 更新选择状态
                mBinding.selectBox.isChecked = chatSelect.select
            }
        }
    }

    override fun onBindData(data: Any?) {
        // The cast assumes every item bound to this holder is a ChatSelect.
        bindChat(data as ChatSelect)
    }

    override fun onUpdate(data: Any?, type: Int) {
        bindUpdate(data as ChatSelect, type)
    }
}
