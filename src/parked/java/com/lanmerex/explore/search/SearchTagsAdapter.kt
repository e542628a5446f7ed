/*
 * Feeds the tab label strings to TabFlowAdapter, which inflates explore_search_tab_item for each;
 * item clicks pass straight to the base class.
 */
package com.lanmerex.explore.search

import android.view.View
import com.cyvazo.tablib.view.adapter.TabFlowAdapter
import org.telegram.group.R

class SearchTagsAdapter(tabs: List<String>) : TabFlowAdapter<String>(
    R.layout.explore_search_tab_item,
    tabs
) {

    override fun bindView(child: View, data: String, position: Int) {

    }

    override fun onItemClick(child: View, data: String, position: Int) {
        super.onItemClick(child, data, position)
    }
}
