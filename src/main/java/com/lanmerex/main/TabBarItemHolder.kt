/*
 * Binds one tab-bar entry, taking its icon and label from the TabIconItem. A click asks the
 * fragment's current pager item to attach that tab.
 */
package com.lanmerex.main

import android.widget.FrameLayout
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import org.telegram.messenger.databinding.ItemTabBarBinding
import app.tabs.TabIconItem

internal class TabBarItemHolder(
    private val binding: ItemTabBarBinding,
    private val fragment: HomeFragment,
    layout: FrameLayout,
) : BaseViewHolder(layout) {
    override fun onBindData(data: Any?) {
        data as TabIconItem
        super.onBindData(data)
        binding.tabBarIcon.setImageDrawable(TabIconItem.getIcon(itemView.context, data))
        binding.tabBarTitle.text = TabIconItem.getLabel(data)

        binding.root.setOnClickListener {
            // A null pagerItem makes the click do nothing.
            fragment.pagerItem?.attach(it.context, data)
        }
    }
}
