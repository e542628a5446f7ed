/*
 * Lets the user filter a ChatSelectManager's chats by a typed query and toggle their selection in
 * the results. Each change to the search field calls performSearch, which cancels the running
 * search, matches titles and usernames on a background coroutine, sorts the hits and posts them
 * back to the UI thread through applySearchResults. selectedCount, chatSelects and matchedChats
 * are kept in step, and matchedChats is shared with the list's divider decoration. Toggles go
 * through the manager, and commitSelection asks it to refresh only after the user changed
 * something, on back press or on the back button.
 */
package com.lanmerex.video

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.layoutinflate.AsyncInflateFragment
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.cache.settings.GroupSelectManager
import app.explore2.ChatSelectHolder
import app.explore2.ChatSelectManager
import app.ui2.LayoutParamsFactory
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.regular.databinding.LayoutSelectGroupSearchBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

class GroupSelectSearchFragment : AsyncInflateFragment(R.layout.layout_select_group_search) {

    private var selectionManager: ChatSelectManager? = null
    private var searchItem: ActionBarMenuItem? = null
    private var emptyView: StickerEmptyView? = null
    private var loadingView: FlickerLoadingView? = null
    private var binding: LayoutSelectGroupSearchBinding? = null

    private var searchQuery: String? = null
    private var searchJob: Job? = null
    /**
     * Attached to the adapter in onViewInflated, so setData, clear and the notify calls redraw the
     * list.
     */
    private var chatSelects: NotifyingList<ChatSelect> = NotifyingList()
    // Selection flags of the current search results, read by the item decoration
    private val matchedChats = LinkedList<Boolean>()
    /**
     * Kept up to date step by step rather than recounted, so it must always equal the number of
     * items in chatSelects whose select is true, since the title and the all-icon are derived from
     * it.
     */
    private var selectedCount = 0
    /**
     * Set by any user toggle and read by commitSelection, so a visit with no toggles never
     * refreshes the manager.
     */
    private var selectedByUser = false

    /**
     * Filtering runs on Dispatchers.Default, and the handler is keyed with the
     * CoroutineExceptionHandler key so it fills the handler slot of the context and logs uncaught
     * failures.
     */
    private var searchContext: CoroutineContext = Dispatchers.Default +
        SearchExceptionHandler(CoroutineExceptionHandler)
    /**
     * A SupervisorJob keeps one failed search from cancelling the scope, so later launches still
     * run.
     */
    private var coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob())


    private fun onSearchFinished(
        flags: LinkedList<Boolean>,
        items: LinkedList<ChatSelect>,
        selectedTotal: Int,
        throwable: Throwable?
    ) {
        applySearchResults(throwable, flags, items, selectedTotal)
    }

    private fun applySearchResults(
        throwable: Throwable?,
        flags: LinkedList<Boolean>,
        items: LinkedList<ChatSelect>,
        selectedTotal: Int
    ) {
        // Cleared before updateEmptyState runs, so that method no longer sees an active job and
        // stops showing progress.
        searchJob = null
        // A cancelled search changes nothing in the list and only refreshes the empty state.
        if (throwable is CancellationException) {
            updateEmptyState()
            return
        }
        // matchedChats is refilled in place rather than replaced, because the divider decoration
        // holds this same list object.
        if (matchedChats.isNotEmpty()) {
            matchedChats.clear()
        }
        matchedChats.addAll(flags)
        chatSelects.setData(items)
        selectedCount = selectedTotal
        updateTitle(binding)
        updateEmptyState()
    }

    fun onSelectAllClicked(view: View?) {
        selectedByUser = true
        // Selects all unless all are already selected: with 3 of 5 selected every item is
        // selected, and with 5 of 5 every item is cleared. With an empty list, 0 equals 0, so
        // nothing happens.
        val willSelectAll = selectedCount != chatSelects.size
        val manager = selectionManager ?: return
        chatSelects.forEach { item ->
            val wasSelected = item.select
            manager.setSelected(item, willSelectAll)
            // The count moves only when the manager really changed the flag, which keeps
            // selectedCount equal to the number of selected items.
            if (item.select != wasSelected) {
                if (item.select) selectedCount++ else selectedCount--
            }
        }
        // A full notify is used because any number of rows may have changed.
        chatSelects.notifyDataChanged()
        updateTitle(binding)
    }

    fun setSelectionManager(manager: ChatSelectManager?) {
        selectionManager = manager
        val query = searchQuery
        // A query typed before the manager arrived is run again against the new manager.
        if (!query.isNullOrEmpty()) {
            performSearch(searchQuery)
        }
    }

    /**
     * Picks one of four states: no query hides both views, an active job shows progress, a
     * finished empty result shows the empty sticker, and otherwise the list shows with the
     * select-all row.
     */
    private fun updateEmptyState() {
        val query = searchQuery
        if (query.isNullOrEmpty()) {
            emptyView?.visibility = View.GONE
            binding?.selectGroupAllRoot?.visibility = View.GONE
            return
        }
        val job = searchJob
        if (job?.isActive == true) {
            emptyView?.let {
                it.visibility = View.VISIBLE
                it.showProgress(true)
            }
            binding?.selectGroupAllRoot?.visibility = View.GONE
            return
        }
        emptyView?.let {
            if (chatSelects.isEmpty()) {
                it.visibility = View.VISIBLE
                it.showProgress(false)
                binding?.selectGroupAllRoot?.visibility = View.GONE
            } else {
                it.visibility = View.GONE
                binding?.selectGroupAllRoot?.visibility = View.VISIBLE
            }
        }
    }

    private fun openSearch() {
        searchItem?.openSearch(true)
    }

    fun performSearch(query: String?) {
        // The old job is cancelled and released before the query is replaced, so its late
        // completion is ignored.
        searchJob?.cancel()
        searchJob = null
        searchQuery = query
        if (query.isNullOrEmpty()) {
            matchedChats.clear()
            chatSelects.clear()
            selectedCount = 0
            updateTitle(binding)
            updateEmptyState()
            return
        }
        val manager = selectionManager
        if (manager == null) {
            matchedChats.clear()
            chatSelects.clear()
            selectedCount = 0
            updateTitle(binding)
            updateEmptyState()
            return
        }
        // Only the reference is taken here, on the UI thread, and the coroutine then iterates it
        // on the background dispatcher.
        val source = manager.chatList
        // These containers are filled inside the coroutine and read only in the completion
        // callback, after the job has ended.
        val matched = LinkedList<ChatSelect>()
        val flags = LinkedList<Boolean>()
        var selectedTotal = 0
        val job = coroutineScope.launch(searchContext) {
            val found = LinkedList<ChatSelect>()
            source.forEach { item ->
                val tlChat = item.tlObject
                // Items without a tlObject are skipped. A match is a case-insensitive substring of
                // the title or the username, so the query "dev" matches the title "Android Devs".
                if (tlChat != null &&
                    (AndroidUtilities.containsIgnoreCase(tlChat.title, query) ||
                        AndroidUtilities.containsIgnoreCase(tlChat.username, query))
                ) {
                    found.add(item)
                }
            }
            // Sorting with GroupSelectManager's comparator gives the results the manager's
            // ordering.
            matched.addAll(found.sortedWith(GroupSelectManager.createComparator()))
            // flags runs in parallel with matched, so flag i is the selection state of item i, and
            // selectedTotal counts the true ones.
            matched.forEach { item ->
                flags.add(item.select)
                if (item.select) selectedTotal++
            }
        }
        // invokeOnCompletion fires on success, failure and cancellation alike, and the result is
        // applied on the UI thread because it touches views and the adapter list.
        job.invokeOnCompletion { throwable ->
            AndroidUtilities.runOnUIThread {
                if (searchJob === job) {
                    onSearchFinished(flags, matched, selectedTotal, throwable)
                }
            }
        }
        searchJob = job
        updateEmptyState()
    }

    fun commitSelection() {
        if (selectedByUser) {
            selectionManager?.refreshItems()
        }
    }

    private fun updateTitle(binding: LayoutSelectGroupSearchBinding?) {
        binding?.apply {
            selectedGroupTitle.text = LocaleController.formatString("channel_selected", R.string.channel_selected, selectedCount)
            // The all-icon is checked only for a non-empty list that is fully selected.
            selectedGroupTitleAllIcon.isSelected = chatSelects.isNotEmpty() && selectedCount == chatSelects.size
        }
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        val menu = actionBar.createMenu()
        val searchItem = menu.addItem(0, 0).setIsSearchField(true).setActionBarMenuItemSearchListener(object :
            ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            override fun onSearchExpand() {
                // Hides the menu item itself once the search field expands.
                this@GroupSelectSearchFragment.searchItem?.visibility = View.GONE
            }

            override fun onTextChanged(editText: EditText) {
                val query = editText.text?.toString()
                performSearch(query)
            }

            // Returning false keeps the search field from collapsing.
            override fun canCollapseSearch(): Boolean {
                return false
            }
        })
        searchItem.setSearchFieldHint(LocaleController.getString("GroupSelectSearchHint", R.string.GroupSelectSearchHint))
        val searchField = searchItem.searchField
        searchField.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        searchField.setHintTextColor(Theme.getColor(Theme.key_player_time))
        searchField.setCursorColor(Theme.getColor(Theme.key_chat_messagePanelCursor))
        searchItem.setContentDescription(LocaleController.getString("Search", R.string.Search))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Id -1 is the back button set above, so the selection is committed before the
                // fragment closes.
                if (id == -1) {
                    commitSelection()
                    finishFragment()
                }
            }
        })
        this.searchItem = searchItem
        // Opens the search field 100 ms after the action bar is built.
        actionBar.postDelayed({ openSearch() }, 100)
        return actionBar
    }

    override fun onBackPressed(invoked: Boolean): Boolean {
        val result = super.onBackPressed(invoked)
        // The selection is committed only when the back press is actually invoked.
        if (invoked) {
            commitSelection()
        }
        return result
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Cancels a running search, so its completion then arrives as a cancellation.
        searchJob?.cancel()
    }

    override fun onViewInflated(view: View) {
        val binding = LayoutSelectGroupSearchBinding.bind(view)

        this.loadingView = FlickerLoadingView(context).also {
            it.setViewType(1)
        }
        // The flicker loading view sits inside the empty view and supplies the progress that
        // showProgress(true) shows.
        this.emptyView = StickerEmptyView(context, loadingView, 1).also {
            it.addView(loadingView, 0)
        }
        binding.selectGroupContentRoot.addView(emptyView, LayoutParamsFactory.createFrameParams(-1, -1f))

        binding.selectedGroupTitle.text = LocaleController.formatString("channel_selected", R.string.channel_selected, 0)
        binding.selectedGroupTitleAll.text = LocaleController.getString("All", R.string.All)
        binding.selectedGroupTitleAllIcon.isSelected = false

        binding.selectGroupContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The decoration receives matchedChats by reference and reads its selection flags as the
        // list is drawn.
        binding.selectGroupContent.addItemDecoration(GroupSelectFragment.SelectDividerDecoration(context, matchedChats))
        val adapter = MultiTypeAdapter(object : ChatSelectHolder.Listener {
            override fun onSelectClick(item: ChatSelect) {
                selectedByUser = true
                val wasSelected = item.select
                selectionManager?.toggleSelect(item)
                if (item.select != wasSelected) {
                    if (item.select) selectedCount++ else selectedCount--
                    val index = chatSelects.indexOf(item)
                    // indexOf returns -1 when the item is not in the current results, and then no
                    // row is notified.
                    if (index in 0 until chatSelects.size) {
                        // The payload 0 asks for a partial rebind of the one changed row.
                        chatSelects.notifyItemRangeChangedWithPayload(index, index, 0)
                    }
                    updateTitle(this@GroupSelectSearchFragment.binding)
                }
            }

            override fun isMuted(item: ChatSelect): Boolean {
                val tlChat = item.tlObject ?: return false
                // The negated chat id is passed as the dialog id, and items without a tlObject
                // count as not muted.
                return messagesController.isDialogMuted(-tlChat.id, 0L)
            }
        })
        chatSelects.attach(adapter)
        adapter.registerHolderFactory(ChatSelectHolderFactory(ChatSelect::class.java))
        binding.selectGroupContent.adapter = adapter

        binding.selectedGroupTitleAllRoot.setOnClickListener(this::onSelectAllClicked)

        this.binding = binding

        // Runs after the binding field is set, because updateEmptyState reads the select-all row
        // through it.
        updateEmptyState()
    }


    /**
     * Swipe-back is turned off, so leaving goes through the back handlers that commit the
     * selection.
     */
    override fun canBeginSlide(): Boolean {
        return false
    }

    /**
     * Every ChatSelect item is bound through a plain ChatSelectHolder.
     */
    private class ChatSelectHolderFactory(clazz: Class<*>) : ItemBinder(clazz) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return ChatSelectHolder(parent)
        }
    }

    private class SearchExceptionHandler(
        key: CoroutineContext.Key<*>
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * Only logs. The running search is not retried, and its completion still reaches
         * applySearchResults with the throwable.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FileLog.e(exception)
        }
    }
}
