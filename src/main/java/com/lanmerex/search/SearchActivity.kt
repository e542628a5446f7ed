/*
 * Hosts a search screen whose action-bar search field drives four tabbed result pages ("all",
 * "channel", "group", "bot") shown in a ViewPager2. Each keystroke goes through onTextChanged to
 * updateSearchResults, which deselects every registered SubSearchPager except the visible one and
 * hands the visible one the current text. Result pages reach this screen through the
 * SearchCallbacks object, which onFragmentCreate stores in ServerBus under the service key and
 * onFragmentDestroy removes. A "verified" toggle appears on every tab except "all" and also
 * triggers a refresh. The companion accessors let the callback object and listeners read private
 * state such as binding, searchItem and searchTypes.
 */
package com.lanmerex.search

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.list.UniqueIds
import app.search.state.SearchActivityThemeDelegate
import app.search.state.SearchSession
import app.tabs.TabTitleStr
import ui.TabCusAction
import com.lanmerex.TmExApp.adapter.NodeList
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.life.ServerBus
import indicator.FlowIndicatorStyle
import indicator.FlowTabConfig
import tabadapter.TabAdapter
import app.ui2.SkinHelper
import util.ListUtils
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.LayoutSearchBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

class SearchActivity(bundle: Bundle? = null) : BaseFragment(bundle) {

    /**
     * Key under which searchCallbacks is stored in ServerBus; every page fragment also receives it
     * in its arguments as "service".
     */
    @JvmField
    internal val service: String = UniqueIds.allocator.counter.toString()

    private var searchItem: ActionBarMenuItem? = null
    private var binding: LayoutSearchBinding? = null

    /**
     * 内部 RecyclerView，用于获取当前 ViewPager2 页面的 Fragment
     */
    private var innerRecycler: RecyclerView? = null

    /**
     * FragmentManager，用于查找 ViewPager2 的 Fragment
     */
    private var fragmentManager: FragmentManager? = null

    /**
     * 打开搜索框时预填的关键词，使用一次后清空。
     */
    private var pendingSearchKey: String? = null

    /**
     * Bridge handed to result pages through ServerBus; each member reads live state of this
     * screen, so results depend on whether the views still exist.
     */
    private val searchCallbacks = object : SearchCallbacks {

        // Null whenever the action bar or its search field is gone, for example after clearViews.
        override fun getSearchText(): String? {
            return SearchActivity.getSearchItem(this@SearchActivity)?.searchField?.text?.toString()
        }

        override fun getRepository(searchCategory: String): SearchSession? {
            return SearchActivity.getRepositories(this@SearchActivity)[searchCategory]
        }

        // The verified filter counts only off the "all" tab: on "all", or when the view is gone,
        // this is false whatever the toggle's selected state.
        override val isVerifiedFilterOn: Boolean
            get() {
                val binding = SearchActivity.getBinding(this@SearchActivity)
                if (binding != null) {
                    val currentSearchType = SearchActivity.getSearchTypeOf(this@SearchActivity, binding.searchContainer.currentItem)
                    if (currentSearchType?.type != "all") {
                        return binding.searchVerified.isSelected
                    }
                }
                return false
            }

        // Returns the name of the first tab whose type matches, or null when none does, e.g. "bot"
        // gives the localized bot title and "video" gives null.
        override fun getSearchTitle(type: String): String? {
            var result: String? = null
            for (item in SearchActivity.getSearchTypes(this@SearchActivity)) {
                if (item.type != type) continue
                result = item.name
                break
            }
            return result
        }

        override fun unregisterSubPager(subSearchPager: SubSearchPager) {
            SearchActivity.getSubSearchPagers(this@SearchActivity).remove(subSearchPager)
        }

        // Looks up the tab index for the type; an unknown type leaves idx at -1 and nothing moves.
        // A match scrolls the pager with animation and passes the same index to the tab strip.
        override fun selectSearchType(type: String) {
            var idx = -1
            for ((i, item) in SearchActivity.getSearchTypes(this@SearchActivity).withIndex()) {
                if (item.type != type) continue
                idx = i
                break
            }
            if (idx != -1) {
                SearchActivity.getBinding(this@SearchActivity)?.searchContainer?.setCurrentItem(idx, true)
                SearchActivity.getBinding(this@SearchActivity)?.searchTab?.selectTab(idx)
            }
        }

        override fun registerSubPager(subSearchPager: SubSearchPager) {
            SearchActivity.getSubSearchPagers(this@SearchActivity).add(subSearchPager)
        }
    }

    /**
     * Last text seen by onTextChanged; starts as "" and may be null when the field has no text.
     */
    var searchQuery: String? = ""

    /**
     * One session per search category; registering a second session with the same category
     * replaces the first.
     */
    @JvmField
    val repositories: HashMap<String, SearchSession> = HashMap()
    /**
     * Pages that subscribed through registerSubPager; updateSearchResults walks this list to
     * deselect the hidden ones.
     */
    @JvmField
    val subSearchPagers: NodeList<SubSearchPager> = NodeList()

    fun registerRepository(repository: SearchSession) {
        repositories[repository.searchCategory] = repository
    }

    /**
     * 同步搜索页 ActionBar 返回图标的颜色。
     */
    private fun syncActionBarBackIconFilter(actionBar: ActionBar?) {
        // Called before the action bar exists in some paths, so null is a no-op.
        if (actionBar == null) {
            return
        }
        actionBar.setBackDrawableColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
    }

    /**
     * Drops the adapter and all view references so stale pages are not looked up later; emptying
     * searchTypes makes getSearchTypeAt return null for every position.
     */
    override fun clearViews() {
        super.clearViews()
        binding?.searchContainer?.adapter = null
        binding = null
        fragmentManager = null
        searchItem = null
        innerRecycler = null
        searchTypes = ListUtils.emptyList()
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context).apply {
            setBackButtonImage(R.drawable.ic_ab_back)
        }
        syncActionBarBackIconFilter(actionBar)
        actionBar.setCastShadows(false)
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))

        val searchMenuItem: ActionBarMenuItem
        val actionMode = actionBar.createMenu()
        // Closing the search is treated as leaving the screen: canCollapseSearch finishes the
        // fragment and returns false so the field itself never collapses.
        searchMenuItem = actionMode.addItem(0, 0)
        searchMenuItem.setIsSearchField(true)
            .setActionBarMenuItemSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                override fun canCollapseSearch(): Boolean {
                    finishFragment()
                    return false
                }

                override fun onSearchExpand() {
                    // Once expanded, the menu item is hidden so only the search field shows.
                    searchMenuItem.visibility = View.GONE
                }

                override fun onTextChanged(editText: EditText) {
                    // Reset first so that a null Editable leaves searchQuery null rather than the
                    // previous text.
                    searchQuery = null
                    editText.text?.let {
                        searchQuery = it.toString()
                    }

                    val binding = SearchActivity.getBinding(this@SearchActivity)
                    if (binding != null) {
                        // Empty text hides the results area and turns the action-bar shadow on;
                        // any text shows the results and turns the shadow off.
                        if (searchQuery.isNullOrEmpty()) {
                            binding.searchRealRoot.visibility = View.GONE
                            SearchActivity.getActionBar(this@SearchActivity)?.setCastShadows(true)
                        } else {
                            binding.searchRealRoot.visibility = View.VISIBLE
                            SearchActivity.getActionBar(this@SearchActivity)?.setCastShadows(false)
                        }
                    }
                    SearchActivity.triggerSearchUpdate(this@SearchActivity)
                }
            })

        searchMenuItem.setSearchFieldHint(LocaleController.getString("ExploreSearchHit2", R.string.ExploreSearchHit2))
        val field = searchMenuItem.searchField
        field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        field.setHintTextColor(Theme.getColor(Theme.key_player_time))
        field.setCursorColor(Theme.getColor(Theme.key_chat_messagePanelCursor))
        searchMenuItem.setContentDescription(LocaleController.getString("ExploreSearchHit2", R.string.ExploreSearchHit2))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(i: Int) {
                // Item id -1 is the back button, which closes the screen.
                if (i == -1) {
                    finishFragment()
                }
            }
        })

        // Opening is deferred by 100 ms so the menu item is attached before openSearch runs.
        actionBar.postDelayed({ openSearchField(this, searchMenuItem) }, 100L)

        searchItem = searchMenuItem
        return actionBar
    }

    override fun createView(context: Context): View {
        // Order here fixes page positions: "all" is position 0, "bot" is position 3, and both the
        // pager adapter and the tab adapter index into this list.
        val searchTypes = ArrayList<TabTitleStr>(4).apply {
            add(TabTitleStr("all", LocaleController.getString("explore_search_all", R.string.explore_search_all)))
            add(TabTitleStr("channel", LocaleController.getString("explore_search_channel", R.string.explore_search_channel)))
            add(TabTitleStr("group", LocaleController.getString("explore_search_group", R.string.explore_search_group)))
            add(TabTitleStr("bot", LocaleController.getString("explore_search_bot", R.string.explore_search_bot)))
        }
        this.searchTypes = searchTypes

        val binding = LayoutSearchBinding.inflate(LayoutInflater.from(context))
        SkinHelper.applySkin(LayoutInflater.from(context), binding.searchTab)

        // Reapplies the tab colors whenever the skin changes.
        binding.searchTab.setSkinCompatSupportable {
            applyTabColors(binding, context)
        }
        binding.searchTab.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundWhite))

        binding.searchVerifiedRoot.setBackgroundResource(R.color.windowBackgroundWhite)
        binding.searchContainer.setBackgroundResource(R.color.windowBackgroundGray)

        binding.searchVerified.text = LocaleController.getString("verified", R.string.verified)
        binding.searchVerified.setTextColor(ContextCompat.getColor(context, R.color.chat_outFileInfoText))

        val drawable = ContextCompat.getDrawable(context, R.drawable.explore_filter_tag_bg_unselected)
        if (drawable != null) {
            // The unselected tag background is tinted with a darker color on dark themes and with
            // the gray window color otherwise; the same tinted drawable is restored when the
            // toggle is turned off.
            val color: Int = if (Theme.getCurrentTheme().isDark) {
                ContextCompat.getColor(context, R.color.chat_inFileBackground)
            } else {
                ContextCompat.getColor(context, R.color.windowBackgroundGray)
            }
            drawable.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        }
        binding.searchVerified.setBackgroundDrawable(drawable)
        binding.searchVerified.setOnClickListener { view ->
            onVerifiedToggle(binding, context, drawable, this, view)
        }

        val activity = parentActivity as FragmentActivity?
        if (activity != null) {

            // Tab strip follows binding.searchContainer; the text view id must match the one in
            // the tab item layout.
            val tabConfig = FlowTabConfig.Builder()
                .setTitleViewId(R.id.search_tab_item_text)
                .setViewPager(binding.searchContainer)
                .setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText))
                .setHintTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText))

            val style = FlowIndicatorStyle()
            style.color = ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText)
            style.width = AutoSizeEtx.dp(10f)
            style.height = AutoSizeEtx.dp(3f)
            style.radius = AutoSizeEtx.dp(35f)
            style.mode = 0
            binding.searchTab.setIndicatorStyle(style)

            binding.searchTab.setup(tabConfig, SearchTabAdapter(searchTypes))
            binding.searchTab.setCusAction(TabCusAction())

            val fragmentManager = activity.supportFragmentManager

            // Page state is not saved by the view, so pages are rebuilt by the adapter instead of
            // restored from a saved view hierarchy.
            binding.searchContainer.isSaveEnabled = false
            try {
                // Reads ViewPager2's private inner RecyclerView to tune it; any reflection failure
                // is swallowed and the pager keeps its default behavior.
                val recyclerViewField = binding.searchContainer.javaClass.getDeclaredField("mRecyclerView")
                recyclerViewField.isAccessible = true
                val innerRecyclerView = recyclerViewField.get(binding.searchContainer) as RecyclerView

                innerRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER

                val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
                touchSlopField.isAccessible = true
                val touchSlop = touchSlopField.get(innerRecyclerView) as Int
                // Raises the drag threshold by 2.25x so horizontal swipes start later, e.g. a slop
                // of 8 px becomes 18 px.
                touchSlopField.set(innerRecyclerView, (touchSlop * 2.25f).toInt())
            } catch (_: Throwable) {
            }

            val scrollView = binding.searchContainer
            // Finds the same inner RecyclerView through the public child list; getCurrentFragment
            // needs it, and this works even when the reflection above fails.
            for (i in 0 until scrollView.childCount) {
                val child = scrollView.getChildAt(i)
                if (child is RecyclerView) {
                    innerRecycler = child
                    break
                }
            }

            this.fragmentManager = fragmentManager

            binding.searchContainer.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Hides the verified filter on the "all" tab, matching isVerifiedFilterOn, which
                // ignores the toggle there.
                override fun onPageSelected(position: Int) {
                    val tabItem = getSearchTypeOf(this@SearchActivity, binding.searchContainer.currentItem)
                    if (tabItem?.type == "all") {
                        binding.searchVerifiedRoot.visibility = View.GONE
                    } else {
                        binding.searchVerifiedRoot.visibility = View.VISIBLE
                    }
                }
            })

            // Pages are owned by the activity's FragmentManager and lifecycle, not by this
            // fragment, which is why getCurrentFragment searches that manager.
            binding.searchContainer.adapter = SearchPagerAdapter(fragmentManager, searchTypes, this, activity.lifecycle)
        }

        fragmentView = binding.root
        this.binding = binding
        return binding.root
    }

    /**
     * 非当前页面的搜索页取消选中，当前页面按输入框中的关键词刷新。
     */
    fun updateSearchResults() {
        // Nothing happens before the action bar is created or after it is released.
        val searchItem = searchItem ?: return
        val searchText = searchItem.searchField?.text?.toString()
        val fragment = getCurrentFragment()
        // A visible page that does not implement SubSearchPager is still used for comparison but
        // receives no query.
        val pager = if (fragment is SubSearchPager) {
            fragment
        } else {
            null
        }
        // Every other registered page is told it is hidden, even when the current page is null.
        for (p in subSearchPagers) {
            if (p != fragment) {
                p.onDeselected()
            }
        }

        pager?.onSearchQueryChanged(searchText)
    }

    /**
     * Resolves the visible page by its tag: FragmentStateAdapter tags each page "f" plus its item
     * id, which by default equals the position, so page 2 is found as "f2". Returns null if the
     * views are gone or the holder is not laid out yet.
     */
    private fun getCurrentFragment(): Fragment? {
        val container = binding?.searchContainer
        val recycler = innerRecycler
        if (container == null || recycler == null) return null
        val position = container.currentItem
        val holder = recycler.findViewHolderForAdapterPosition(position) ?: return null
        return fragmentManager?.findFragmentByTag("f${holder.itemId}")
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()
        // One description bound to the white window background key, with the delegate supplying
        // the update behavior.
        val delegate = SearchActivityThemeDelegate(this)
        themeDescriptions.add(ThemeDescription(null, 0, null, null, null, delegate, Theme.key_windowBackgroundWhite))
        return themeDescriptions
    }

    override fun onFragmentCreate(): Boolean {
        // Registers the callbacks before any page is created, because pages are handed only the
        // service key.
        ServerBus.getInstance().putStrong(service, searchCallbacks)
        arguments?.let { args ->
            pendingSearchKey = args.getString("search_key")
            // The key is removed from the arguments so a recreated fragment does not prefill the
            // field again.
            args.remove("search_key")
        }
        return super.onFragmentCreate()
    }

    private class SearchPagerAdapter(
        fm: FragmentManager,
        private val list: ArrayList<TabTitleStr>,
        private val activity: SearchActivity,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(fm, lifecycle) {

        /**
         * Each page gets its tab type and the service key; no other state is passed to it.
         */
        override fun createFragment(position: Int): Fragment {
            return SearchResultFragment(Bundle().apply {
                putString("search_type", list[position].type)
                putString("service", getService(activity))
            })
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    private class SearchTabAdapter(list: ArrayList<TabTitleStr>) :
        TabAdapter(R.layout.explore_search_tab_item, list) {
        override fun bindView(holder: View, item: Any?, position: Int) {
            bindTabItem(holder, item as TabTitleStr?, position)
        }

        private fun bindTabItem(holder: View, item: TabTitleStr?, position: Int) {
            // Only binds when the tab view itself is a TextView; other views and null items are
            // left unchanged.
            if (item == null || holder !is TextView) return
            holder.text = item.name
        }
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Unregisters the callbacks so pages can no longer reach this screen, then releases the
        // same references as clearViews.
        ServerBus.getInstance().remove2(service)
        binding?.searchContainer?.adapter = null
        searchItem = null
        fragmentManager = null
        innerRecycler = null
        searchTypes = ListUtils.emptyList()
    }

    /**
     * Filled by createView and emptied by clearViews and onFragmentDestroy; all tab lookups read
     * this field.
     */
    private var searchTypes: List<TabTitleStr> = ListUtils.emptyList()

    /**
     * Implemented by result pages: onSearchQueryChanged delivers the current text to the visible
     * page, and onDeselected is sent to each hidden one.
     */
    interface SubSearchPager {
        fun onSearchQueryChanged(searchText: String?)
        fun onDeselected()
    }

    /**
     * Out-of-range positions give null, e.g. position 4 or -1 with four tabs, and so does any
     * position after the list is emptied.
     */
    private fun getSearchTypeAt(position: Int): TabTitleStr? {
        if (position >= 0 && position < searchTypes.size) {
            return searchTypes[position]
        }
        return null
    }

    /**
     * Contract that result pages use to read the query, the verified state and the sessions, to
     * switch tabs and to join or leave the refresh list.
     */
    internal interface SearchCallbacks {
        fun getSearchText(): String?
        fun getRepository(searchCategory: String): SearchSession?
        val isVerifiedFilterOn: Boolean
        fun getSearchTitle(type: String): String?
        fun unregisterSubPager(subSearchPager: SubSearchPager)
        fun selectSearchType(type: String)
        fun registerSubPager(subSearchPager: SubSearchPager)
    }

    companion object {

        /**
         * Public entry point for reapplying the action-bar colors after a theme change.
         */
        @JvmStatic
        fun syncActionBarColors(fragment: SearchActivity) {
            applyActionBarColors(fragment)
        }

        internal fun getActionBar(activity: SearchActivity): ActionBar? =
            activity.actionBar

        internal fun getRepositories(activity: SearchActivity): HashMap<String, SearchSession> =
            activity.repositories

        internal fun getSearchItem(activity: SearchActivity): ActionBarMenuItem? =
            activity.searchItem

        internal fun getBinding(activity: SearchActivity): LayoutSearchBinding? =
            activity.binding

        internal fun getSubSearchPagers(activity: SearchActivity): NodeList<SubSearchPager> =
            activity.subSearchPagers

        internal fun getSearchTypes(activity: SearchActivity): List<TabTitleStr> =
            activity.searchTypes

        internal fun getService(activity: SearchActivity): String =
            activity.service

        internal fun getSearchTypeOf(activity: SearchActivity, position: Int): TabTitleStr? =
            activity.getSearchTypeAt(position)

        fun triggerSearchUpdate(activity: SearchActivity) {
            activity.updateSearchResults()
        }

        /**
         * openSearch gets true only when there is no key to prefill; with a key, the field is
         * filled, the cursor is put at its end, and the key is cleared so it is used once.
         */
        private fun openSearchField(activity: SearchActivity, item: ActionBarMenuItem) {
            val pendingKey = activity.pendingSearchKey
            item.openSearch(pendingKey == null)
            if (pendingKey != null) {
                val field = item.searchField
                field.setText(pendingKey)
                field.setSelection(pendingKey.length)
                activity.pendingSearchKey = null
            }
        }

        /**
         * The strip background and the three colors given to setColor are the same colors
         * createView applies, so a skin change restores that look.
         */
        private fun applyTabColors(binding: LayoutSearchBinding, context: Context) {
            binding.searchTab.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundWhite))
            binding.searchTab.setColor(
                ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText),
                ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText),
                ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText)
            )
        }

        private fun onVerifiedToggle(
            binding: LayoutSearchBinding,
            context: Context,
            drawable: Drawable?,
            activity: SearchActivity,
            view: View
        ) {
            // The view's selected flag is the single source of the filter state that
            // isVerifiedFilterOn reads.
            view.isSelected = !view.isSelected
            binding.searchVerified.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (view.isSelected) {
                        R.color.windowBackgroundWhiteValueText
                    } else {
                        R.color.chat_outFileInfoText
                    }
                )
            )
            // A fresh selected background is loaded and tinted on each tap, while turning the
            // filter off restores the unselected drawable created in createView.
            val selectedDrawable = ContextCompat
                .getDrawable(context, R.drawable.explore_filter_tag_bg_selected)
            selectedDrawable?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText),
                PorterDuff.Mode.SRC_IN
            )
            binding.searchVerified.setBackgroundDrawable(
                if (view.isSelected) selectedDrawable else drawable
            )
            // Refreshes so the visible page queries again with the new filter state.
            activity.updateSearchResults()
        }

        private fun applyActionBarColors(activity: SearchActivity) {
            val actionBar = activity.actionBar
            if (actionBar != null) {
                val textColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)
                // The same text color is applied for both values of the second flag, so the items
                // match in either mode.
                actionBar.setItemsColor(textColor, false)
                actionBar.setItemsColor(textColor, true)
                activity.syncActionBarBackIconFilter(actionBar)
            }
        }
    }

}
