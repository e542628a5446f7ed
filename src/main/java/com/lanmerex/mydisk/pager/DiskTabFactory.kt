/*
 * The folder screen's tab strip (FolderActivity): each TabTitle becomes a view inflated from the
 * given layout, showing the tab's name, with wider padding on the first and last tab.
 */
package com.lanmerex.mydisk.pager

import android.view.View
import android.widget.TextView
import app.tabs.TabTitle
import com.lanmerex.common.AutoSizeEtx
import tabadapter.TabAdapter

class DiskTabFactory(layoutId: Int, private val tabs: List<TabTitle>) : TabAdapter(layoutId, tabs) {
    override fun bindView(holder: View, item: Any?, position: Int) {
        val title = item as? TabTitle ?: return
        val textView = holder as? TextView ?: return
        val left = if (position == 0) AutoSizeEtx.dp(21f) else AutoSizeEtx.dp(15f)
        val right = if (position == tabs.size - 1) AutoSizeEtx.dp(21f) else AutoSizeEtx.dp(15f)
        textView.setPadding(left, AutoSizeEtx.dp(12f), right, AutoSizeEtx.dp(12f))
        textView.text = title.name
    }
}
