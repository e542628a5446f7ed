package com.lanmerex.main

import android.widget.FrameLayout
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import org.telegram.messenger.databinding.ItemTabBarBinding
import app.tabs.ChatFolderTab

internal class TabBarItemHolder(
    private val binding: ItemTabBarBinding,
    private val fragment: HomeFragment,
    layout: FrameLayout,
) : BaseViewHolder<ChatFolderTab>(layout) {
    override fun onBindData(data: ChatFolderTab) {
        super.onBindData(data)
        binding.tabBarIcon.setImageDrawable(ChatFolderTab.resolver.drawableFor(itemView.context, data))
        binding.tabBarTitle.text = ChatFolderTab.resolver.titleFor(data)

        // The listener is replaced on each bind so it captures the current tab. A tap does nothing
        // while pagerItem is null.
        binding.root.setOnClickListener {
            fragment.pagerItem?.select(it.context, data)
        }
    }
}
