/*
 * Row holder for one search result. It keeps the item binding and the owning fragment, so all bind
 * logic stays in SearchServiceResultFragment.bindItem.
 */
package com.lanmerex.search

import androidx.constraintlayout.widget.ConstraintLayout

import com.lanmerex.TmExApp.adapter.BaseViewHolder

import app.search2.UnifiedSearchResultItem

import org.telegram.messenger.regular.databinding.ItemSearchServiceResultBinding

class SearchResultHolder(
    private val fragment: SearchServiceResultFragment,
    private val binding: ItemSearchServiceResultBinding,
    layout: ConstraintLayout,
) : BaseViewHolder(layout) {
    override fun onBindData(data: Any?) {
        data as UnifiedSearchResultItem
        super.onBindData(data)
        // Runs after the base class takes the data, so fragment state such as the current query is
        // read at bind time.
        fragment.bindItem(binding, data)
    }
}
