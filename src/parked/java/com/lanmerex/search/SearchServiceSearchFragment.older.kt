/*
 * Collects helpers for the service search screen. They are a guard that drops stale render
 * projections, a tab adapter that fills tab labels, a browser progress callback that shows a
 * cancelable loading dialog, and diff handlers for the pager and tab lists.
 */
package com.lanmerex.search

import android.content.Context
import android.view.View
import app.list.diff.PairHandler
import dialogs.SyncDialog
import app.search.state.SearchServicePagerItem
import app.search.state.SearchServiceRenderProjection
import app.search.state.SearchServiceTabItem
import app.search2.SearchExecutionState
import app.tabs.TabTitle
import tabs.TabAdapter
import org.telegram.group.R
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.FragmentSearchServiceSearchBinding

// Applies the projection only while the request and the bound view are still the current ones.
fun SearchServiceSearchFragment.applyProjectionIfCurrent(
    generation: Long,
    binding: FragmentSearchServiceSearchBinding,
    snapshot: SearchExecutionState,
    projection: SearchServiceRenderProjection
) {
    // A generation that no longer equals requestSeq is treated as stale and dropped. The identity
    // check also drops results meant for a binding that has since been replaced.
    if (generation != requestSeq) return
    if (this.binding !== binding) return
    applyProjectionFor(snapshot, binding, projection)
}

class TopTabAdapter(
    list: List<TabTitle>,
    private val fragment: SearchServiceSearchFragment
) : TabAdapter<TabTitle>(R.layout.item_search_service_top_tab, list) {

    override fun bindItem(view: View, item: TabTitle?, position: Int) {
        val textView = fragment.findTabTextFor(view)
        // A row whose text view can't be found, or a null item, is left unchanged.
        if (textView == null || item == null) {
            return
        }
        textView.text = item.name
    }
}

class ProgressCallback(
    context: Context,
    private val fragment: SearchServiceSearchFragment
) : Browser.Progress() {

    private val dialog = LoadingDialog(context, this)

    override fun end(canceled: Boolean) {
        dialog.onEnd()
        // The fragment field is cleared only if it still points here, so ending an older callback
        // can't drop a newer one.
        if (fragment.searchProgress === this) {
            fragment.searchProgress = null
        }
        super.end(canceled)
    }

    override fun init() {
        dialog.onStart()
        super.init()
    }

    class LoadingDialog(context: Context, private val progress: ProgressCallback) : SyncDialog(context, false) {
        override fun cancelLoading() {
            // Canceling from the dialog is forwarded to the owning progress.
            progress.cancel()
        }
    }
}

object PagerItemHandler : PairHandler<SearchServicePagerItem> {
    /**
     * Content counts as the same when the execution and service ids match, while the same item
     * needs full equality.
     */
    override fun isSameContent(oldItem: SearchServicePagerItem, newItem: SearchServicePagerItem): Boolean =
        oldItem.executionId == newItem.executionId && oldItem.serviceId == newItem.serviceId

    override fun isSameItem(oldItem: SearchServicePagerItem, newItem: SearchServicePagerItem): Boolean = oldItem == newItem
}

object TabItemHandler : PairHandler<SearchServiceTabItem> {
    override fun isSameContent(oldItem: SearchServiceTabItem, newItem: SearchServiceTabItem): Boolean =
        oldItem.serviceId == newItem.serviceId

    override fun isSameItem(oldItem: SearchServiceTabItem, newItem: SearchServiceTabItem): Boolean = oldItem == newItem

    /**
     * Every changed tab gets the same constant payload, so a tab change always carries a non-null
     * payload.
     */
    override fun changePayload(oldItem: SearchServiceTabItem, newItem: SearchServiceTabItem): Any = 1
}
