/*
 * Feeds a watch-video screen from a WatchVideoStore. Each suspend loader collects one store flow
 * with a collector bound to the fragment and a generation number. Every collector first drops
 * emissions whose generation is no longer active, so collectors from a superseded load are
 * ignored. Tab item emissions must also pass matchesPendingMeta before they touch the adapter or
 * scroll state. The cards collector replaces the whole tab map and refreshes the screen, and
 * QuerySource passes the search text and card taps to image loaders.
 */
package com.lanmerex.watchvideo.ui

import kotlinx.coroutines.flow.FlowCollector
import org.telegram.ui.PhotoViewer
import app.ui3.VideoCardController as ImageViewTabLoader
import app.ui3.WatchVideoThemeDelegate
import app.watchvideo.MediaPost as VideoCard
import app.watchvideo.WatchVideoPageMeta
import app.watchvideo.Storage as WatchVideoStore
import app.watchvideo.TabKind as WatchVideoTab
import app.list.diff.Emission
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.lanmerex.TmExApp.maze.life.LifeCompatFragment
import com.lanmerex.config.AppConfig
import com.lanmerex.view.LoadingFooter
import com.lanmerex.view.ThemableRefreshHeader
import dispatch.AppDispatchers
import app.watchvideo.MediaPost
import app.watchvideo.MessageIdentity
import app.watchvideo.Storage
import app.watchvideo.SyncMode
import app.watchvideo.TabKind
import app.watchvideo.WatchVideoConfigInput
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.LayoutMargin
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import app.refresh.SkinRefreshLayout
import skin.androidx.SkinCompatRecyclerView
import app.common.DensityUtils
import app.ui3.EmissionAdapter
import app.ui3.GridSpacingDecoration
import app.ui3.ThemeColors2
import app.ui3.VideoCardController
import app.ui3.VideoCardHolder
import app.ui3.WatchVideoFactory

/**
 * The optional bundle goes straight to LifeCompatFragment. newInstance is the path that fills in
 * the dialog id this class reads back.
 */
class WatchVideoFragment(bundle: Bundle? = null) : LifeCompatFragment(bundle) {

    companion object {
        /**
         * The theme descriptions' delegate (app.ui3.WatchVideoThemeDelegate) repaints through this.
         */
        @JvmStatic
        fun invokeApplyColors(fragment: WatchVideoFragment) = fragment.applyColors()

        @JvmStatic
        fun newInstance(dialogId: Long, account: Int): WatchVideoFragment {
            return WatchVideoFragment(
                Bundle().apply {
                    putLong("watch_video_dialog_id", dialogId)
                }
            ).apply {
                setCurrentAccount(account)
            }
        }
    }

    /**
     * The generation is checked on every emission, not just when collection starts.
     */
    suspend fun loadSearch(store: WatchVideoStore, generation: Long) {
        store.emissions(WatchVideoTab.SEARCH).collect(SearchCollector(this, generation, store))
    }

    suspend fun loadNormal(store: WatchVideoStore, generation: Long) {
        store.emissions(WatchVideoTab.NORMAL).collect(NormalCollector(this, generation, store))
    }

    // The cards flow never completes, so this only returns by cancellation
    suspend fun loadCards(store: WatchVideoStore, generation: Long) {
        store.pageMetas.collect(CardsCollector(this, generation))
    }

    class SearchCollector(private val fragment: WatchVideoFragment, private val generation: Long, private val store: WatchVideoStore): FlowCollector<Emission> {
        override suspend fun emit(value: Emission) {
            if (!fragment.isActiveGeneration(generation)) {
                return
            }
            val tab = WatchVideoTab.SEARCH
            if (!fragment.matchesBoundary(tab, value, store)) {
                return
            }
            // With no search adapter this call is skipped, but scroll restore is still scheduled.
            fragment.searchAdapter?.applyEmission(value)
            fragment.scheduleScrollRestore(tab)
            // An off-screen tab only gets the adapter update and a scheduled scroll restore.
            // Scrolling, empty state and loading run only when this tab is current.
            if (fragment.currentKind == tab) {
                fragment.scrollToSearchMatch()
                fragment.updateEmptyState()
                fragment.scheduleLoad()
            }
        }
    }

    class NormalCollector(private val fragment: WatchVideoFragment, private val generation: Long, private val store: WatchVideoStore): FlowCollector<Emission> {
        override suspend fun emit(value: Emission) {
            if (!fragment.isActiveGeneration(generation)) {
                return
            }
            val tab = WatchVideoTab.NORMAL
            if (!fragment.matchesBoundary(tab, value, store)) {
                return
            }
            fragment.normalAdapter?.applyEmission(value)
            fragment.scheduleScrollRestore(tab)
            // Unlike search, this path does no match scrolling.
            if (fragment.currentKind == tab) {
                fragment.updateEmptyState()
                fragment.scheduleLoad()
            }
        }
    }

    class CardsCollector(private val fragment: WatchVideoFragment, private val generation: Long): FlowCollector<Map<WatchVideoTab, WatchVideoPageMeta>> {
        override suspend fun emit(value: Map<WatchVideoTab, WatchVideoPageMeta>) {
            if (!fragment.isActiveGeneration(generation)) {
                return
            }
            // metaSequence rises on every accepted cards emission, even when the map is
            // unchanged.
            fragment.metaSequence = fragment.metaSequence + 1
            fragment.states = value
            val meta = value[fragment.currentKind]
            fragment.scheduleScrollRestore(fragment.currentKind)
            if (fragment.currentKind == WatchVideoTab.SEARCH) {
                fragment.scrollToSearchMatch()
            }
            fragment.updateRefreshState(false)
            fragment.updateEmptyState()
            fragment.scheduleLoad()
        }
    }

    class QuerySource(private val tab: WatchVideoTab, val fragment: WatchVideoFragment): ImageViewTabLoader {
        override fun getName(): String {
            // Only the search tab reports a name; any other tab returns an empty string.
            return if (tab == WatchVideoTab.SEARCH) {
                fragment.searchText
            } else {
                ""
            }
        }

        override fun bind(card: VideoCard) {
            // Taps from a tab that is not current are ignored, so a hidden tab's loader cannot
            // open the viewer.
            if (fragment.currentKind==tab) {
                fragment.openPhotoViewer(card)
            }
        }
    }

    class PhotoViewerProvider: PhotoViewer.EmptyPhotoViewerProvider(){


    }

/*
 * Shows the video posts of one dialog in a two-column staggered grid, plus a second grid for
 * search results that is built only when search is first used, each inside a pull-to-refresh
 * layout. A Storage from WatchVideoFactory drives everything. Its pageMetas flow is collected into
 * `states`, and its per-kind emissions flows feed the adapters. After each update the fragment
 * recomputes header and footer animations, the empty and progress views, and whether to fetch the
 * next page. Every collector and posted block checks its captured viewGeneration, so work tied to
 * a torn-down view is dropped. Per-kind fields are read and written only through the TabKind-keyed
 * get/set helpers.
 */

    /**
     * Records where a list was scrolled. It holds the stable key of the first visible post, that
     * post's adapter position for use when the key is gone, and the distance in pixels from the
     * post's decorated top to the list's top padding. The distance is negative when the card is
     * partly scrolled off.
     */
    private data class ProjectionScrollAnchor(
        val itemKey: MessageIdentity,
        val fallbackPosition: Int,
        val offsetPx: Int,
    )

    /**
     * Ties a header or footer animation to the page state that was current when it started.
     * startedMetaSequence and startedMeta let the matching helpers tell that a newer meta has
     * arrived. targetGeneration is filled once a meta reports refreshing or loading more, and
     * names the generation that must be seen to stop the animation.
     */
    private data class PendingAnimationAction(
        val kind: TabKind,
        val startedGeneration: Long,
        val startedMetaSequence: Long,
        val startedMeta: WatchVideoPageMeta,
        var targetGeneration: Long? = null,
    )

    /**
     * Marks a scroll restore that has been posted but not yet run. The posted block compares the
     * stored request by equality to learn whether it is still the current one.
     */
    private data class PendingScrollRestore(
        val viewGeneration: Long,
        val kind: TabKind,
    )

    /**
     * A next-page check that has been posted to a list but not yet run. viewGeneration lets the
     * check tell whether the view was rebuilt in between.
     */
    private data class PendingBoundaryAction(
        val viewGeneration: Long,
        val guard: BoundaryGuard,
    )

    /**
     * Identifies one page boundary by meta generation and openBoundaryGroupKey. After loadMore has
     * been fired for a guard, scheduleLoad will not fire again for an equal guard.
     */
    private data class BoundaryGuard(
        val generation: Long,
        val groupKey: MessageIdentity,
    )

    private var rootLayout: FrameLayout? = null
    private var normalRefreshLayout: SkinRefreshLayout? = null
    private var searchRefreshLayout: SkinRefreshLayout? = null
    private var normalList: RecyclerView? = null
    private var searchList: RecyclerView? = null
    private var normalAdapter: EmissionAdapter? = null
    private var searchAdapter: EmissionAdapter? = null
    private var loadingView: FlickerLoadingView? = null
    private var emptyView: StickerEmptyView? = null
    private var searchMenuItem: ActionBarMenuItem? = null
    private var cancelItem: ActionBarMenuItem? = null
    /**
     * Stays true while the search bar is open. createView and createActionBar use it to rebuild
     * the search list and reopen the bar after the view is recreated.
     */
    private var searchExpanded = false
    /**
     * Raised while openSearchBar reopens the field in code. This stops onSearchExpand from
     * resetting the search and stops onTextChanged from overwriting inputQuery.
     */
    private var ignoreSearchEvents = false
    private var currentKind = TabKind.NORMAL
    /**
     * searchText is the last committed query, while inputQuery is the text as typed and is used to
     * refill the field. getMeta discards search meta whose query differs from searchText.
     */
    private var searchText = ""
    private var inputQuery = ""
    /**
     * Set while a scrollToSearchMatch block is queued, so the same query and generation cannot
     * queue a second one.
     */
    private var pendingQuery: String? = null
    private var pendingQueryGeneration = 0L
    /**
     * Set when a new query is submitted and cleared once the search list has been scrolled to the
     * top for it. While set, search counts as loading, and it hides the item count when it equals
     * searchText.
     */
    private var activeQuery: String? = null
    private var activeQueryGeneration = 0L
    /**
     * Bumped on every query change. activeQueryGeneration keeps the value for the current query,
     * so a scroll queued for an older submission is ignored.
     */
    private var searchGeneration = 0L
    /**
     * Latest page metas per kind. metaSequence counts received updates, which lets the animation
     * matchers detect a meta newer than the one an action started with.
     */
    private var states: Map<TabKind, WatchVideoPageMeta> = emptyMap()
    private var metaSequence = 0L
    /**
     * Created lazily by getController, then closed and dropped in onFragmentDestroy.
     */
    private var controller: Storage? = null
    /**
     * Holds the meta and normal-list collectors, which are cancelled in clearViews. The search
     * collector lives in searchJob because its list is built lazily.
     */
    private val jobs = ArrayList<Job>()
    private var searchJob: Job? = null
    private var isDestroyed = false
    private var normalScrollListener: RecyclerView.OnScrollListener? = null
    private var searchScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Incremented in both createView and clearViews. isActiveGeneration compares a captured copy
     * against it, so anything started for an older view stops acting.
     */
    private var viewGeneration = 0L
    /**
     * Ensures the initial NORMAL load is requested only once for this instance.
     */
    private var loaded = false
    /**
     * Last boundary for which loadMore was fired, per kind. Cleared when the meta has no open
     * boundary.
     */
    private var normalBoundaryGuard: BoundaryGuard? = null
    private var searchBoundaryGuard: BoundaryGuard? = null
    private var normalPendingBoundary: PendingBoundaryAction? = null
    private var searchPendingBoundary: PendingBoundaryAction? = null
    /**
     * Restores currently posted, one slot per kind. Only one may be queued per kind.
     */
    private var normalScrollRestore: PendingScrollRestore? = null
    private var searchScrollRestore: PendingScrollRestore? = null
    /**
     * Saved in clearViews and kept across it, so the next view can put the list back at the same
     * post.
     */
    private var normalScrollAnchor: ProjectionScrollAnchor? = null
    private var searchScrollAnchor: ProjectionScrollAnchor? = null
    /**
     * Set by onKindSwitched and cleared after a restore runs or on resetScrollState. isLoaded
     * reads these flags, and while a flag is set, saveScrollAnchor skips and scheduleLoad holds
     * back for a non-empty list.
     */
    private var normalScrollPending = false
    private var searchScrollPending = false
    private var pendingRefreshAction: PendingAnimationAction? = null
    private var pendingLoadAction: PendingAnimationAction? = null

    /**
     * Bumps viewGeneration first, so collectors and posted blocks tied to the previous hierarchy
     * fail isActiveGeneration. The loading and empty views are added after the refresh layout, so
     * they draw above the list.
     */
    override fun createView(context: Context): View {
        viewGeneration += 1
        val generation = viewGeneration
        val root = FrameLayout(context)
        val refresh = createRefreshLayout(context)
        val list = createRecycler(context)
        val adapter = EmissionAdapter(createAdapter(TabKind.NORMAL))
        list.adapter = adapter
        refresh.setRefreshContent(list)
        root.addView(refresh, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))

        val loading = FlickerLoadingView(context).apply {
            setViewType(3)
            setRunAnim(true)
            visibility = View.GONE
        }
        // Both views start hidden. updateEmptyState decides which of the list, the loading view
        // and the empty view is shown.
        val empty = StickerEmptyView(context, loading, 1).apply {
            visibility = View.GONE
            button.visibility = View.GONE
            showProgress(false, false)
        }
        root.addView(loading, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        ))
        root.addView(empty, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        ))

        rootLayout = root
        normalRefreshLayout = refresh
        normalList = list
        normalAdapter = adapter
        loadingView = loading
        emptyView = empty
        fragmentView = root

        // Collectors are started before onKindSwitched. onKindSwitched marks the normal list as
        // waiting for a restore, so a saved anchor from a previous view is applied once items are
        // present.
        bindRefreshListeners(refresh, TabKind.NORMAL)
        addScrollListener(list, TabKind.NORMAL)
        launchLoaders(generation)
        onKindSwitched(TabKind.NORMAL)

        // If search was open or showing when the previous view was cleared, the search list is
        // rebuilt now so visibility and tab switching have a target.
        if (searchExpanded || currentKind == TabKind.SEARCH) {
            ensureSearchView()
        }

        updateVisibility()
        applyColors()
        updateEmptyState()
        // clearMissing drops pending animation actions that the current state does not match,
        // since the refresh layout is new.
        updateRefreshState(clearMissing = true)
        return root
    }

    /**
     * Seeds `states` from the flow's current value, so getMeta answers before the collector in
     * launchLoaders runs. Creating the controller here also fixes the account and dialog id it
     * uses.
     */
    override fun onFragmentCreate(): Boolean {
        if (!super.onFragmentCreate()) {
            return false
        }
        val value = getController()
        states = value.pageMetas.value
        if (!loaded) {
            loaded = true
            value.load(TabKind.NORMAL)
        }
        return true
    }

    /**
     * isDestroyed is set first, so every later emission or posted block fails isActiveGeneration.
     * After the controller is dropped, a later getController call would build a new one.
     */
    override fun onFragmentDestroy() {
        isDestroyed = true
        controller?.close()
        controller = null
        super.onFragmentDestroy()
    }

    /**
     * The bar casts a shadow only when the current list has no items, the same rule applyColors
     * and updateEmptyState use. Menu id 0 is the search field, 1 is the text item shown while
     * searching, and -1 is the back button.
     */
    override fun createActionBar(context: Context): ActionBar {
        val bar = super.createActionBar(context)
        bar.setBackButtonImage(R.drawable.ic_ab_back)
        bar.setCastShadows(currentItemCount == 0)
        bar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        bar.setItemsColor(Theme.getColor(Theme.key_telegram_color_dialogsLogo), false)
        bar.setIndependentBackColor(true)
        bar.setBackDrawableColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
        bar.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        bar.setTitle(LocaleController.getString(R.string.watch_video_title))

        val menu = bar.createMenu()
        val item = menu.addItem(0, R.drawable.ic_tu_search2)
        item.setIsSearchField(true)
        item.setSearchFieldHint(LocaleController.getString(R.string.watch_video_search_hint))
        item.setContentDescription(LocaleController.getString(R.string.watch_video_search_hint))
        item.setActionBarMenuItemSearchListener(createSearchListener())
        styleSearchField(item.searchField)

        // The item labelled with the Search string starts hidden and is shown only while the
        // search field is open. Clicking it submits the typed query.
        val cancel = menu.addItemWithMargin(
            1,
            LocaleController.getString(R.string.Search),
            LayoutMargin(0, 0, DensityUtils.dp(14), 0)
        ).apply {
            visibility = View.GONE
            setIconColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader))
        }
        cancelItem = cancel
        searchMenuItem = item

        bar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(i: Int) {
                when (i) {
                    -1 -> finishFragment()
                    1 -> onSearchSubmit()
                }
            }
        })

        // The bar is reopened after a short delay instead of inline. openSearchBar then ignores
        // the call if the fragment was destroyed or the menu item was replaced in the meantime.
        if (searchExpanded) {
            bar.postDelayed({
                openSearchBar(item)
            }, 100L)
        }
        return bar
    }

    /**
     * Each key gets a description whose delegate only calls applyColors, so a change to any of
     * these keys repaints the whole screen rather than a single view.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val array = arrayListOf(
            Theme.key_windowBackgroundGray,
            Theme.key_windowBackgroundGrayShadow,
            Theme.key_windowBackgroundWhite,
            Theme.key_divider,
            Theme.key_chat_inFileBackground,
            Theme.key_windowBackgroundWhiteBlackText,
            Theme.key_windowBackgroundWhiteBlueText,
            Theme.key_sharedMedia_photoPlaceholder,
            Theme.key_listSelector,
            Theme.key_windowBackgroundWhiteHintText,
            Theme.key_chat_messagePanelCursor,
            Theme.key_telegram_color_dialogsLogo,
            Theme.key_windowBackgroundWhiteBlueHeader,
        )
        val themeDescriptions = ArrayList<ThemeDescription>()
        array.forEach { key ->
            themeDescriptions.add(
                ThemeDescription(
                    null,
                    0,
                    null,
                    null,
                    null,
                    WatchVideoThemeDelegate(this),
                    key
                )
            )
        }
        return themeDescriptions
    }

    /**
     * Scrolling is stopped before anchors are saved, so the first visible post and its offset are
     * final. Anchors are saved before the adapters are cleared, because saveScrollAnchor reads the
     * adapter items. Anchors, boundary guards and scroll-pending flags survive this teardown.
     */
    override fun clearViews() {
        normalList?.stopScroll()
        searchList?.stopScroll()
        saveScrollAnchor(TabKind.NORMAL)
        saveScrollAnchor(TabKind.SEARCH)
        viewGeneration += 1
        normalScrollRestore = null
        searchScrollRestore = null
        pendingQuery = null
        // Cancels collectors bound to this view. Nulling searchJob lets launchSearchJob start a
        // fresh one when the search list is rebuilt.
        jobs.forEach { it.cancel() }
        jobs.clear()
        searchJob?.cancel()
        searchJob = null

        searchMenuItem?.searchField?.setOnEditorActionListener(null)
        searchMenuItem = null
        cancelItem = null
        // Removes the callbacks that bindRefreshListeners registered through setOnRefreshListener and setOnLoadMoreListener.
        normalRefreshLayout?.setOnRefreshListener(null)
        normalRefreshLayout?.setOnLoadMoreListener(null)
        searchRefreshLayout?.setOnRefreshListener(null)
        searchRefreshLayout?.setOnLoadMoreListener(null)
        normalScrollListener?.let { normalList?.removeOnScrollListener(it) }
        searchScrollListener?.let { searchList?.removeOnScrollListener(it) }
        normalScrollListener = null
        searchScrollListener = null
        normalList?.adapter = null
        searchList?.adapter = null
        // Adapters are detached from their lists before being emptied and dropped.
        normalAdapter?.clearItems()
        searchAdapter?.clearItems()
        normalAdapter = null
        searchAdapter = null
        normalList = null
        searchList = null
        normalRefreshLayout = null
        searchRefreshLayout = null
        loadingView = null
        emptyView = null
        rootLayout = null
        normalPendingBoundary = null
        searchPendingBoundary = null
        pendingRefreshAction = null
        pendingLoadAction = null
        super.clearViews()
    }

    private fun createSearchListener() = object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
        // The search icon gives way to the text item. inputQuery takes the last committed
        // searchText, then resetSearch switches to the search tab with an empty committed query.
        override fun onSearchExpand() {
            if (ignoreSearchEvents) {
                return
            }
            searchMenuItem?.visibility = View.GONE
            cancelItem?.visibility = View.VISIBLE
            searchExpanded = true
            inputQuery = searchText
            resetSearch()
        }

        // This callback is not guarded by ignoreSearchEvents. Collapsing always returns to the
        // NORMAL tab and clears the query in storage.
        override fun onSearchCollapse() {
            searchMenuItem?.visibility = View.VISIBLE
            cancelItem?.visibility = View.GONE
            inputQuery = ""
            clearSearch()
        }

        override fun canCollapseSearch(): Boolean {
            return true
        }

        override fun onSearchPressed(editText: EditText) {
            onSearchSubmit()
        }

        // Only records the typed text. Nothing is searched until a submit.
        override fun onTextChanged(editText: EditText) {
            if (ignoreSearchEvents) {
                return
            }
            inputQuery = editText.text?.toString()?.trim().orEmpty()
        }
    }

    // Restores the search field after the view is recreated while search was open.
    private fun openSearchBar(item: ActionBarMenuItem) {
        if (isDestroyed || searchMenuItem !== item) {
            return
        }
        // The flag is raised around openSearch and setText so the listener does not treat these
        // programmatic changes as user input.
        ignoreSearchEvents = true
        item.openSearch(true)
        item.searchField.setText(inputQuery)
        item.searchField.setSelection(item.searchField.length())
        item.visibility = View.GONE
        cancelItem?.visibility = View.VISIBLE
        ignoreSearchEvents = false
    }

    /**
     * Does nothing if the search list already exists or there is no root yet. It builds the search
     * list the same way as the normal one and starts its collector for the current view
     * generation.
     */
    private fun ensureSearchView() {
        if (searchRefreshLayout != null) {
            return
        }
        val root = rootLayout ?: return
        val context = root.context

        val refresh = createRefreshLayout(context)
        val list = createRecycler(context)
        val adapter = EmissionAdapter(createAdapter(TabKind.SEARCH))
        list.adapter = adapter
        refresh.setRefreshContent(list)
        refresh.visibility = if (currentKind == TabKind.SEARCH) View.VISIBLE else View.GONE

        searchRefreshLayout = refresh
        searchList = list
        searchAdapter = adapter

        val content = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Inserted at index 1, or at the end when the root has fewer children. With [normal
        // refresh, loading, empty] the search layout lands at 1, above the normal list but below
        // the loading and empty views.
        root.addView(refresh, 1.coerceAtMost(root.childCount), content)

        bindRefreshListeners(refresh, TabKind.SEARCH)
        addScrollListener(list, TabKind.SEARCH)
        // Marks a scroll restore as pending unless a freshly submitted query is active, since that
        // case scrolls to the top instead.
        onKindSwitched(TabKind.SEARCH)
        launchSearchJob(viewGeneration)

        applySkinToItems(list)
    }

    /**
     * Starts two collectors on the main immediate dispatcher, tied to the given view generation.
     * The meta collector stores the metas and bumps metaSequence, then rechecks animations, the
     * empty view and paging. The emissions collector submits the normal list's posts.
     */
    private fun launchLoaders(generation: Long) {
        val value = getController()
        jobs.add(
            scope.launch(AppDispatchers.main.immediate) {
                value.pageMetas.collect { metas ->
                    if (!isActiveGeneration(generation)) {
                        return@collect
                    }
                    states = metas
                    metaSequence += 1
                    updateRefreshState(clearMissing = false)
                    updateEmptyState()
                    scheduleLoad()
                }
            }
        )
        jobs.add(
            scope.launch(AppDispatchers.main.immediate) {
                value.emissions(TabKind.NORMAL).collect { emission ->
                    if (!isActiveGeneration(generation) || !matchesBoundary(TabKind.NORMAL, emission, value)) {
                        return@collect
                    }
                    val adapter = normalAdapter ?: return@collect
                    adapter.applyEmission(emission)
                    normalList?.let { applySkinToItems(it) }
                    // Restore is scheduled after submit, so the posted restore sees the new items.
                    scheduleScrollRestore(TabKind.NORMAL)
                    // The empty view and paging follow only the visible tab. A hidden normal list
                    // just keeps its items.
                    if (currentKind == TabKind.NORMAL) {
                        updateEmptyState()
                        scheduleLoad()
                    }
                }
            }
        )
    }

    /**
     * Keeps at most one search collector at a time. clearViews cancels it and nulls the slot so
     * the next view starts another.
     */
    private fun launchSearchJob(generation: Long) {
        if (searchJob != null) {
            return
        }
        val value = getController()
        searchJob = scope.launch(AppDispatchers.main.immediate) {
            value.emissions(TabKind.SEARCH).collect { emission ->
                if (!isActiveGeneration(generation) || !matchesBoundary(TabKind.SEARCH, emission, value)) {
                    return@collect
                }
                val adapter = searchAdapter ?: return@collect
                adapter.applyEmission(emission)
                searchList?.let { applySkinToItems(it) }
                // Runs before the restore, so a new query's scroll to the top is queued first.
                // scheduleScrollRestore still applies only if the search restore flag is set.
                scrollToSearchMatch()
                scheduleScrollRestore(TabKind.SEARCH)
                if (currentKind == TabKind.SEARCH) {
                    updateEmptyState()
                    scheduleLoad()
                }
            }
        }
    }

    /**
     * The callback given to setOnRefreshListener asks the storage to refresh, and the one given to setOnLoadMoreListener asks it
     * for the next page. Both give up at once when their list is not the visible tab.
     */
    private fun bindRefreshListeners(
        refreshLayout: SkinRefreshLayout,
        kind: TabKind
    ) {
        refreshLayout.setOnRefreshListener {
            if (currentKind != kind) {
                refreshLayout.finishRefresh(false)
                return@setOnRefreshListener
            }
            val meta = getMeta(kind)
            // A null meta also passes isNullOrBlank, so a search without a committed query never
            // reaches the storage.
            if (kind == TabKind.SEARCH && meta?.query.isNullOrBlank()) {
                refreshLayout.finishRefresh(true)
                return@setOnRefreshListener
            }
            if (meta == null) {
                refreshLayout.finishRefresh(false)
                return@setOnRefreshListener
            }
            // Snapshots the meta before refreshing, so updateRefreshState ends the header only
            // once a later meta matches. The list jumps to the top and drops its saved anchor,
            // because the old position would refer to stale items.
            pendingRefreshAction = PendingAnimationAction(kind, meta.generation, metaSequence, meta)
            resetScrollState(kind, scrollToTop = true)
            refreshLayout.setNoMoreData(false)
            controller?.refresh(kind)
        }
        refreshLayout.setOnLoadMoreListener {
            if (currentKind != kind) {
                refreshLayout.finishLoadMore(false)
                return@setOnLoadMoreListener
            }
            val meta = getMeta(kind)
            if (meta == null) {
                refreshLayout.finishLoadMore(false)
                return@setOnLoadMoreListener
            }
            if (kind == TabKind.SEARCH && meta.query.isBlank()) {
                refreshLayout.finishLoadMore(false)
                return@setOnLoadMoreListener
            }
            // A load is already running. The footer is left as it is and no second request is
            // made.
            if (meta.isLoadingMore) {
                return@setOnLoadMoreListener
            }
            if (meta.isEndReached) {
                refreshLayout.finishLoadMoreWithNoMoreData()
                return@setOnLoadMoreListener
            }
            // Recorded before loadMore, so matchesPendingLoad can compare later metas against this
            // snapshot.
            pendingLoadAction = PendingAnimationAction(kind, meta.generation, metaSequence, meta)
            controller?.loadMore(kind)
        }
    }

    /**
     * Every scroll of the visible list rechecks whether the next page is needed. The identity
     * check ignores a list that is no longer the one registered for this kind.
     */
    private fun addScrollListener(list: RecyclerView, kind: TabKind) {
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (currentKind == kind && recyclerView === getRecycler(kind)) {
                    scheduleLoad()
                }
            }
        }
        when (kind) {
            TabKind.NORMAL -> normalScrollListener = listener
            TabKind.SEARCH -> searchScrollListener = listener
        }
        list.addOnScrollListener(listener)
    }

    /**
     * While a new search query is active, scrollToSearchMatch owns the search list's position, so
     * the restore flag is cleared instead of set.
     */
    private fun onKindSwitched(kind: TabKind) {
        if (kind == TabKind.SEARCH && activeQuery != null) {
            setScrollPending(kind, false)
            return
        }
        setScrollPending(kind, true)
        scheduleScrollRestore(kind)
    }

    /**
     * Forgets the saved anchor, the pending flag and any queued restore. With scrollToTop the list
     * also jumps to position 0 with offset 0.
     */
    private fun resetScrollState(kind: TabKind, scrollToTop: Boolean) {
        setScrollAnchor(kind, null)
        setScrollPending(kind, false)
        setScrollRestore(kind, null)
        if (scrollToTop) {
            getRecycler(kind)?.stopScroll()
            (getRecycler(kind)?.layoutManager as? StaggeredGridLayoutManager)
                ?.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Skipped while isLoadingKind is true, so a position that has not yet been restored is never
     * saved over the stored anchor. Nothing is saved for an empty list.
     */
    private fun saveScrollAnchor(kind: TabKind) {
        if (isLoadingKind(kind)) {
            return
        }
        val list = getRecycler(kind) ?: return
        val manager = list.layoutManager as? StaggeredGridLayoutManager ?: return
        val adapter = getAdapter(kind) ?: return
        val posts = adapter.items
        if (posts.isEmpty()) {
            return
        }
        var first = -1
        // Takes the smallest first visible position across both spans. For spans reporting [4, 3],
        // the anchor is post 3.
        manager.findFirstVisibleItemPositions(null).forEach { value ->
            if (value != RecyclerView.NO_POSITION && (first == -1 || value < first)) {
                first = value
            }
        }
        if (first !in posts.indices) {
            return
        }
        // The offset is the decorated top minus top padding. A card whose top sits 20 px above the
        // padding gives -20, which is restored exactly.
        val holder = manager.findViewByPosition(first) ?: return
        setScrollAnchor(
            kind,
            ProjectionScrollAnchor(
                itemKey = posts[first].stableKey,
                fallbackPosition = first,
                offsetPx = manager.getDecoratedTop(holder) - list.paddingTop
            )
        )
    }

    /**
     * Runs only when the restore flag is set and no restore is queued. If an anchor exists but no
     * items have arrived, it waits for items rather than falling back to position 0.
     */
    private fun scheduleScrollRestore(kind: TabKind) {
        if (!isLoaded(kind) || getPendingScrollRestore(kind) != null) {
            return
        }
        val list = getRecycler(kind) ?: return
        val adapter = getAdapter(kind) ?: return
        if (getScrollAnchor(kind) != null && adapter.items.isEmpty()) {
            return
        }
        val request = PendingScrollRestore(viewGeneration, kind)
        setScrollRestore(kind, request)
        // Posting lets the adapter finish laying out the new items first. The queued marker is
        // cleared before any early return, so a later call can schedule again.
        list.post {
            if (getPendingScrollRestore(kind) == request) {
                setScrollRestore(kind, null)
            }
            // The restore is dropped if the view was rebuilt, the list was replaced, or the flag
            // was cleared while the block was queued.
            if (!isActiveGeneration(request.viewGeneration) ||
                getRecycler(kind) !== list ||
                !isLoaded(kind)
            ) {
                return@post
            }
            val posts = getAdapter(kind)?.items ?: return@post
            val anchor = getScrollAnchor(kind)
            if (anchor != null && posts.isEmpty()) {
                return@post
            }
            // Without an anchor the list goes to the top. With one, it goes to the post with the
            // saved key at the saved offset.
            val position = findScrollIndex(posts, anchor)
            val offset = anchor?.offsetPx ?: 0
            val manager = list.layoutManager as? StaggeredGridLayoutManager ?: return@post
            list.stopScroll()
            manager.scrollToPositionWithOffset(position, offset)
            // Clearing the flag stops later emissions from pulling the list back to the anchor.
            setScrollPending(kind, false)
            if (currentKind == kind) {
                updateEmptyState()
                scheduleLoad()
            }
        }
    }

    /**
     * Returns the index of the post with the anchor's key. If the key is gone, it returns the
     * saved position clamped to the list. For example, fallback 12 with 5 posts gives 4, and an
     * empty list or no anchor gives 0.
     */
    private fun findScrollIndex(
        posts: List<MediaPost>,
        anchor: ProjectionScrollAnchor?
    ): Int {
        if (posts.isEmpty() || anchor == null) {
            return 0
        }
        val index = posts.indexOfFirst { it.stableKey == anchor.itemKey }
        if (index >= 0) {
            return index
        }
        return anchor.fallbackPosition.coerceIn(0, posts.lastIndex)
    }

    // Requests the next page once the list can no longer scroll down.
    private fun scheduleLoad() {
        // Holds off while a non-empty list is still waiting for a restore or a new-query scroll,
        // because the list is about to jump.
        if (isShowingLoading()) {
            return
        }
        val list = currentRecycler ?: return
        val meta = currentMeta ?: return
        // No open boundary means there is nothing to fetch. The guard is cleared so a later
        // boundary can fire even if it has the same key.
        val groupKey = meta.openBoundaryGroupKey
        if (groupKey == null) {
            setBoundaryGuard(currentKind, null)
            return
        }
        if (meta.isEndReached || meta.isLoadingMore || meta.isInitialLoading || meta.isRefreshing || meta.error != null) {
            return
        }
        val guard = BoundaryGuard(meta.generation, groupKey)
        val kind = currentKind
        val viewGeneration = viewGeneration
        val pending = PendingBoundaryAction(viewGeneration, guard)
        // Guards are equal when both generation and group key match. A guard that was already
        // fired, or one with a check already queued, is not queued again.
        if (getBoundaryGuard(kind) == guard || getPendingBoundary(kind)?.guard == guard) {
            return
        }
        setPendingBoundary(kind, pending)
        // Posted so canScrollVertically reflects layout after the latest submit. If the list can
        // still scroll down, nothing happens, and the scroll listener calls back later.
        list.post {
            try {
                if (!isActiveGeneration(viewGeneration) || list.canScrollVertically(1)) {
                    return@post
                }
                val currentMeta = currentMeta ?: return@post
                // Every condition is rechecked because the meta, tab or queued request may have
                // changed while the block waited.
                if (currentKind != kind ||
                    currentMeta.sessionKind != kind ||
                    currentMeta.generation != guard.generation ||
                    currentMeta.openBoundaryGroupKey != guard.groupKey ||
                    currentMeta.isLoadingMore ||
                    currentMeta.isInitialLoading ||
                    currentMeta.isRefreshing ||
                    currentMeta.isEndReached ||
                    currentMeta.error != null ||
                    getBoundaryGuard(kind) == guard ||
                    getPendingBoundary(kind) != pending
                ) {
                    return@post
                }
                // The guard is set before loadMore, so repeated scroll events at the same boundary
                // do not fire again.
                setBoundaryGuard(kind, guard)
                controller?.loadMore(kind)
            } finally {
                if (getPendingBoundary(kind) == pending) {
                    setPendingBoundary(kind, null)
                }
            }
        }
    }

    /**
     * Flattens the video messages of all loaded posts into one list. The start index is the number
     * of messages before the tapped post. With posts holding 2, 3 and 1 videos, tapping the third
     * gives index 5 of 6. It returns early if the post is not found or no post has videos.
     */
    private fun openPhotoViewer(post: MediaPost) {
        val adapter = currentAdapter ?: return
        val values = adapter.items
        var index = -1
        var count = 0
        values.forEach { value ->
            if (index < 0 && value.stableKey == post.stableKey) {
                index = count
            }
            count += value.videoMessages.size
        }
        if (index < 0 || count == 0) {
            return
        }
        val messages = ArrayList<MessageObject>(count)
        values.forEach { value ->
            messages.addAll(value.videoMessages)
        }
        // The viewer receives the dialog id from the arguments, or 0 when none was given.
        PhotoViewer.getInstance().setParentActivity(this)
        PhotoViewer.getInstance().openPhoto(
            messages,
            index,
            arguments?.getLong("watch_video_dialog_id") ?: 0L,
            0L,
            0L,
            PhotoViewer.EmptyPhotoViewerProvider()
        )
    }

    /**
     * The screen is white when the current list has no items and gray otherwise, and the bar
     * shadow shows only when it is empty. The search field, text item and visible cards of both
     * lists are repainted as well.
     */
    private fun applyColors() {
        val isEmpty = currentItemCount == 0
        val backgroundColor = if (isEmpty) {
            Theme.getColor(Theme.key_windowBackgroundWhite)
        } else {
            ThemeColors2.instance.grayBackgroundColor
        }
        rootLayout?.setBackgroundColor(backgroundColor)
        actionBar?.setCastShadows(isEmpty)
        emptyView?.let {
            it.refreshColor()
            it.background = null
        }
        actionBar?.let {
            it.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            it.setItemsColor(Theme.getColor(Theme.key_telegram_color_dialogsLogo), false)
            it.setBackDrawableColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
            it.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        }
        searchMenuItem?.searchField?.let { styleSearchField(it) }
        cancelItem?.setIconColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader))
        normalList?.let { applySkinToItems(it) }
        searchList?.let { applySkinToItems(it) }
    }

    /**
     * Chooses the color from this list's own adapter item count, not currentItemCount. Only
     * attached children are re-skinned.
     */
    private fun applySkinToItems(list: RecyclerView) {
        val colorDefault = if ((list.adapter?.itemCount ?: 0) > 0) {
            ThemeColors2.instance.grayBackgroundColor
        } else {
            Theme.getColor(Theme.key_windowBackgroundWhite)
        }
        list.setBackgroundColor(colorDefault)
        for (i in 0 until list.childCount) {
            (list.getChildViewHolder(list.getChildAt(i)) as? VideoCardHolder)?.applySkin()
        }
    }

    /**
     * The editor listener submits on the search or done action, or on an Enter key release. Any
     * other action returns false so default handling continues, and an Enter key press alone does
     * not submit.
     */
    private fun styleSearchField(field: EditTextBoldCursor) {
        field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        field.setCursorColor(Theme.getColor(Theme.key_chat_messagePanelCursor))
        field.setSingleLine(true)
        field.imeOptions = EditorInfo.IME_ACTION_SEARCH
        field.setOnEditorActionListener { _, i, event ->
            val submit = i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE
            val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
            if (!submit && !enter) {
                return@setOnEditorActionListener false
            }
            onSearchSubmit()
            return@setOnEditorActionListener true
        }
    }

    /**
     * An empty query clears the committed search and storage query, jumps the search list to the
     * top, and still shows the search tab, which then shows nothing. A new query bumps
     * searchGeneration and marks activeQuery so results scroll to the top. Submitting the same
     * query on the visible search tab only reloads. Example: "cat" submitted twice calls setQuery
     * once and load twice.
     */
    private fun onSearchSubmit() {
        ensureSearchView()
        val searchField = searchMenuItem?.searchField
        searchField?.let { AndroidUtilities.hideKeyboard(it) }
        val value = searchField?.text?.toString()?.trim().orEmpty()
        inputQuery = value
        if (value.isEmpty()) {
            searchText = ""
            searchGeneration += 1
            activeQuery = null
            pendingQuery = null
            resetScrollState(TabKind.SEARCH, scrollToTop = true)
            controller?.setQuery("")
            switchKind(TabKind.SEARCH)
            return
        }
        val sameQuery = value == searchText
        if (!sameQuery) {
            searchGeneration += 1
            activeQuery = value
            activeQueryGeneration = searchGeneration
            pendingQuery = null
            resetScrollState(TabKind.SEARCH, scrollToTop = false)
        }
        if (!sameQuery || currentKind != TabKind.SEARCH) {
            searchText = value
            controller?.setQuery(value)
            switchKind(TabKind.SEARCH)
        }
        controller?.load(TabKind.SEARCH)
        updateEmptyState()
    }

    /**
     * Called when the field expands. It switches to an empty search tab without scrolling the
     * search list to the top.
     */
    private fun resetSearch() {
        ensureSearchView()
        searchGeneration += 1
        activeQuery = null
        pendingQuery = null
        resetScrollState(TabKind.SEARCH, scrollToTop = false)
        searchText = ""
        controller?.setQuery("")
        switchKind(TabKind.SEARCH)
    }

    /**
     * Clearing searchExpanded keeps a recreated view from reopening search. The search list stays
     * built but hidden.
     */
    private fun clearSearch() {
        searchExpanded = false
        inputQuery = ""
        searchText = ""
        searchGeneration += 1
        activeQuery = null
        pendingQuery = null
        controller?.setQuery("")
        switchKind(TabKind.NORMAL)
        resetScrollState(TabKind.SEARCH, scrollToTop = false)
    }

    /**
     * Building the search list first gives the switch a layout to show. For the same kind only
     * visibility and the empty state are refreshed.
     */
    private fun switchKind(kind: TabKind) {
        if (kind == TabKind.SEARCH) {
            ensureSearchView()
        }
        if (currentKind == kind) {
            updateVisibility()
            updateEmptyState()
            return
        }
        // Animations are ended on the outgoing layout before currentKind changes, since
        // currentRefreshLayout follows currentKind.
        finishRefreshAndLoad()
        currentRecycler?.stopScroll()
        currentKind = kind
        updateVisibility()
        currentRefreshLayout?.setNoMoreData(false)
        updateRefreshState(clearMissing = true)
        updateEmptyState()
        scheduleLoad()
    }

    /**
     * Ends the header if it is in any refresh state and the footer if it is in any load state,
     * then drops both pending actions so they cannot match metas of another tab.
     */
    private fun finishRefreshAndLoad() {
        val layout = currentRefreshLayout ?: return
        if (isRefreshingState(layout.state)) {
            layout.finishRefresh(false)
        }
        if (isLoadingState(layout.state)) {
            layout.finishLoadMore(false)
        }
        pendingRefreshAction = null
        pendingLoadAction = null
    }

    // Keeps the header and footer animations in step with the current page state.
    private fun updateRefreshState(clearMissing: Boolean) {
        val layout = currentRefreshLayout ?: return
        val meta = currentMeta ?: return
        // While refreshing, the pending action of this tab is pointed at the current generation,
        // or one already targeted is created, and the header is started unless it is already
        // running. When refreshing ends and the action matches, the header is ended. The flag
        // passed is false only when the meta's error comes from the REFRESH stage.
        if (meta.isRefreshing) {
            val action = pendingRefreshAction
            if (action != null && action.kind == currentKind) {
                action.targetGeneration = meta.generation
            } else {
                pendingRefreshAction = PendingAnimationAction(currentKind, meta.generation, metaSequence, meta, meta.generation)
            }
            if (!isRefreshingState(layout.state)) {
                layout.autoRefreshAnimationOnly()
            }
        } else if (matchesPendingRefresh(pendingRefreshAction, meta) && isRefreshingState(layout.state)) {
            layout.finishRefresh(meta.error?.stage != SyncMode.REFRESH)
            pendingRefreshAction = null
        } else if (clearMissing) {
            pendingRefreshAction = null
        }
        // Same handling for the footer. When a matching load ends and the end is reached, the
        // footer gets the separate end-reached call instead.
        if (meta.isLoadingMore) {
            val action = pendingLoadAction
            if (action != null && action.kind == currentKind) {
                action.targetGeneration = meta.generation
            } else {
                pendingLoadAction = PendingAnimationAction(currentKind, meta.generation, metaSequence, meta, meta.generation)
            }
            if (!isLoadingState(layout.state)) {
                layout.autoLoadMoreAnimationOnly()
            }
        } else if (matchesPendingLoad(pendingLoadAction, meta) && isLoadingState(layout.state)) {
            if (meta.isEndReached) {
                layout.finishLoadMoreWithNoMoreData()
            } else {
                layout.finishLoadMore(meta.error?.stage != SyncMode.LOAD_MORE)
            }
            pendingLoadAction = null
        } else if (clearMissing) {
            pendingLoadAction = null
        }
        // With no load running, the footer is given the current isEndReached value.
        if (!meta.isLoadingMore && !isLoadingState(layout.state)) {
            layout.setNoMoreData(meta.isEndReached)
        }
    }

    // Scrolls the search list to the top once results for a new query arrive.
    private fun scrollToSearchMatch() {
        val query = activeQuery ?: return
        val queryGeneration = activeQueryGeneration
        // A scroll for this exact query and generation is already queued.
        if (pendingQuery == query && pendingQueryGeneration == queryGeneration) {
            return
        }
        // Acts only when the search tab is visible and both the committed text and the storage
        // meta belong to this query.
        if (currentKind != TabKind.SEARCH || searchText != query || states[TabKind.SEARCH]?.query != query) {
            return
        }
        val list = searchList ?: return
        val adapter = searchAdapter ?: return
        // No results yet. A later emission for the query calls this again.
        if (adapter.listSize == 0) {
            return
        }
        val targetGeneration = viewGeneration
        pendingQuery = query
        pendingQueryGeneration = queryGeneration
        list.post {
            if (pendingQuery == query && pendingQueryGeneration == queryGeneration) {
                pendingQuery = null
            }
            // The queued block rechecks everything, since the query, tab or view may have changed
            // while it waited.
            if (!isActiveGeneration(targetGeneration) ||
                searchList !== list ||
                currentKind != TabKind.SEARCH ||
                searchText != query ||
                activeQuery != query ||
                activeQueryGeneration != queryGeneration ||
                states[TabKind.SEARCH]?.query != query
            ) {
                return@post
            }
            if ((searchAdapter?.listSize ?: 0) == 0) {
                return@post
            }
            val manager = list.layoutManager as? StaggeredGridLayoutManager ?: return@post
            list.stopScroll()
            // Clears the staggered layout's cached span assignments before jumping, so the new
            // results are laid out from the top.
            manager.invalidateSpanAssignments()
            manager.scrollToPositionWithOffset(0, 0)
            // Clearing activeQuery lets currentItemCount report the real count and stops search
            // counting as loading.
            activeQuery = null
            // The anchor then points at the first loaded result with fallback 0 and offset 0, so a
            // later restore looks that post up by key.
            setScrollAnchor(
                TabKind.SEARCH,
                searchAdapter?.items?.firstOrNull()?.let {
                    ProjectionScrollAnchor(it.stableKey, 0, 0)
                }
            )
            updateEmptyState()
            scheduleLoad()
        }
    }

    /**
     * The background follows the item count. Then the first matching case wins: a search with no
     * committed text hides everything, items show the list, and an idle normal tab with nothing
     * open hides everything. Otherwise the empty view shows either progress or a message.
     */
    private fun updateEmptyState() {
        if (currentAdapter == null) {
            return
        }
        val empty = emptyView ?: return
        val list = currentRecycler ?: return
        val count = currentItemCount
        val color = if (count > 0) {
            ThemeColors2.instance.grayBackgroundColor
        } else {
            Theme.getColor(Theme.key_windowBackgroundWhite)
        }
        list.setBackgroundColor(color)
        rootLayout?.setBackgroundColor(color)
        actionBar?.setCastShadows(count == 0)

        if (currentKind == TabKind.SEARCH && searchText.isBlank()) {
            list.visibility = View.INVISIBLE
            loadingView?.visibility = View.GONE
            empty.showProgress(false, false)
            empty.visibility = View.GONE
            return
        }
        if (count > 0) {
            list.visibility = View.VISIBLE
            empty.visibility = View.GONE
            loadingView?.visibility = View.GONE
            return
        }
        val meta = currentMeta
        // The normal tab counts as truly idle only when no meta exists yet, or when the meta has
        // no load, refresh, end, error or open boundary.
        val empty1 = currentKind == TabKind.NORMAL &&
                (meta == null ||
                        (!meta.isInitialLoading &&
                                !meta.isRefreshing &&
                                !meta.isLoadingMore &&
                                !meta.isEndReached &&
                                meta.error == null &&
                                meta.openBoundaryGroupKey == null))
        if (empty1) {
            list.visibility = View.INVISIBLE
            loadingView?.visibility = View.GONE
            empty.showProgress(false, false)
            empty.visibility = View.GONE
            return
        }
        list.visibility = View.INVISIBLE
        empty.visibility = View.VISIBLE
        // Progress is shown while loading or refreshing, while a boundary is open with no end or
        // error, when there is no meta, or on the normal tab before an end or error.
        if (meta?.isInitialLoading == true ||
            meta?.isRefreshing == true ||
            (meta?.openBoundaryGroupKey != null && !meta.isEndReached && meta.error == null) ||
            meta == null ||
            (!meta.isEndReached && meta.error == null && currentKind == TabKind.NORMAL)
        ) {
            empty.title.visibility = View.GONE
            empty.subtitle.visibility = View.GONE
            empty.button.visibility = View.GONE
            empty.showProgress(true, false)
            return
        }
        empty.showProgress(false, false)
        empty.title.visibility = View.VISIBLE
        empty.subtitle.visibility = View.VISIBLE
        // An error shows a timeout or generic title with no subtitle and a retry button. At click
        // time, retry targets whichever tab is current.
        val error = meta.error
        if (error != null) {
            empty.title.text = LocaleController.getString(
                if (error.timedOut) {
                    R.string.watch_video_timeout_title
                } else {
                    R.string.watch_video_error_title
                }
            )
            empty.subtitle.visibility = View.GONE
            empty.subtitle.text = ""
            empty.button.visibility = View.VISIBLE
            empty.button.setText(
                LocaleController.getString(R.string.watch_video_retry)
            )
            empty.button.setOnClickListener {
                controller?.retry(currentKind)
            }
            return
        }
        // With no error, the button is hidden and its listener dropped, so a stale retry cannot
        // fire.
        empty.button.visibility = View.GONE
        empty.button.setOnClickListener(null)
        when {
            currentKind == TabKind.SEARCH && searchText.isBlank() -> {
                empty.title.text = LocaleController.getString(R.string.watch_video_search_prompt_title)
                empty.subtitle.text = LocaleController.getString(R.string.watch_video_search_prompt_subtitle)
            }

            currentKind == TabKind.SEARCH -> {
                empty.title.text = LocaleController.getString(R.string.watch_video_search_empty_title)
                empty.subtitle.text = LocaleController.getString(R.string.watch_video_search_empty_subtitle)
            }

            else -> {
                empty.title.text = LocaleController.getString(R.string.watch_video_empty_title)
                empty.subtitle.text = LocaleController.getString(R.string.watch_video_empty_subtitle)
            }
        }
    }

    /**
     * Exactly one refresh layout is visible, the one for currentKind. A search layout that has not
     * been built is skipped.
     */
    private fun updateVisibility() {
        normalRefreshLayout?.visibility = if (currentKind == TabKind.NORMAL) View.VISIBLE else View.GONE
        searchRefreshLayout?.visibility = if (currentKind == TabKind.SEARCH) View.VISIBLE else View.GONE
    }

    /**
     * An empty list never holds paging back, so the first page can load before any restore runs.
     */
    private fun isShowingLoading(): Boolean {
        val count = currentAdapter?.listSize ?: 0
        if (count == 0) {
            return false
        }
        return isLoadingKind(currentKind)
    }

    /**
     * True while the restore flag is set or a restore is queued. For search it is also true while
     * a new query still needs its scroll to the top.
     */
    private fun isLoadingKind(kind: TabKind): Boolean {
        return isLoaded(kind) ||
            getPendingScrollRestore(kind)?.kind == kind ||
            kind == TabKind.SEARCH && (activeQuery != null || pendingQuery != null)
    }

    /**
     * rootLayout is null after clearViews, so all three checks together reject work from a
     * torn-down view or a destroyed fragment.
     */
    private fun isActiveGeneration(targetGeneration: Long): Boolean {
        return !isDestroyed && targetGeneration == viewGeneration && rootLayout != null
    }

    /**
     * Emissions with no upstream generation are always accepted. Otherwise the storage's latest
     * meta for the kind must carry that generation, and for SEARCH the same query as searchText.
     * Reading pageMetas.value directly checks the newest state even before the meta collector has
     * run.
     */
    private fun matchesBoundary(
        kind: TabKind,
        emission: Emission,
        storage: Storage
    ): Boolean {
        val targetGeneration = emission.upstreamGeneration ?: return true
        val meta = storage.pageMetas.value[kind] ?: return false
        return meta.generation == targetGeneration &&
            (kind != TabKind.SEARCH || meta.query == searchText)
    }

    /**
     * With a target, the refresh matches once the meta reaches that generation. Without one, it
     * needs a later meta whose generation differs from the start. Started at generation 4 and
     * sequence 10: sequence 11 at generation 5 matches, while sequence 11 at generation 4 does
     * not.
     */
    private fun matchesPendingRefresh(
        pendingAction: PendingAnimationAction?,
        meta: WatchVideoPageMeta
    ): Boolean {
        if (pendingAction == null || pendingAction.kind != currentKind || meta.sessionKind != pendingAction.kind) {
            return false
        }
        val targetGeneration = pendingAction.targetGeneration
        if (targetGeneration != null) {
            return meta.generation == targetGeneration
        }
        return metaSequence > pendingAction.startedMetaSequence &&
            meta.generation != pendingAction.startedGeneration
    }

    /**
     * Loading more keeps the generation, so the match needs a newer sequence, a different meta
     * object, and the target generation, or the start generation if no target was set.
     */
    private fun matchesPendingLoad(
        pendingAction: PendingAnimationAction?,
        meta: WatchVideoPageMeta
    ): Boolean {
        if (pendingAction == null || pendingAction.kind != currentKind || meta.sessionKind != pendingAction.kind) {
            return false
        }
        val targetGeneration = pendingAction.targetGeneration ?: pendingAction.startedGeneration
        return metaSequence > pendingAction.startedMetaSequence &&
            meta !== pendingAction.startedMeta &&
            meta.generation == targetGeneration
    }

    /**
     * Drag and release states count too, so a header the user is still pulling is also ended by
     * finishRefreshAndLoad.
     */
    private fun isRefreshingState(state: RefreshState?): Boolean {
        return state == RefreshState.Refreshing ||
            state == RefreshState.PullDownToRefresh ||
            state == RefreshState.ReleaseToRefresh ||
            state == RefreshState.RefreshReleased
    }

    /**
     * Counts pull-up and release states as loading, mirroring isRefreshingState for the footer.
     */
    private fun isLoadingState(state: RefreshState?): Boolean {
        return state == RefreshState.Loading ||
            state == RefreshState.PullUpToLoad ||
            state == RefreshState.ReleaseToLoad ||
            state == RefreshState.LoadReleased
    }

    /**
     * Reports 0 for search when no query is committed, or while the committed query has not yet
     * been scrolled to. In that case old results on screen do not count as content.
     */
    private val currentItemCount: Int
        get() = if (currentKind == TabKind.SEARCH && (searchText.isBlank() || activeQuery == searchText)) {
            0
        } else {
            currentAdapter?.listSize ?: 0
        }

    private val currentAdapter: EmissionAdapter?
        get() = getAdapter(currentKind)

    private val currentRecycler: RecyclerView?
        get() = getRecycler(currentKind)

    private val currentRefreshLayout: SkinRefreshLayout?
        get() = getRefreshLayout(currentKind)

    private val currentMeta: WatchVideoPageMeta?
        get() = getMeta(currentKind)

    /**
     * Search meta for a different query than searchText is treated as absent, so state left over
     * from an earlier query is ignored everywhere.
     */
    private fun getMeta(kind: TabKind): WatchVideoPageMeta? {
        val meta = states[kind] ?: return null
        if (kind == TabKind.SEARCH && meta.query != searchText) {
            return null
        }
        return meta
    }

    private fun getRecycler(kind: TabKind): RecyclerView? {
        return when (kind) {
            TabKind.NORMAL -> normalList
            TabKind.SEARCH -> searchList
        }
    }

    private fun getAdapter(kind: TabKind): EmissionAdapter? {
        return when (kind) {
            TabKind.NORMAL -> normalAdapter
            TabKind.SEARCH -> searchAdapter
        }
    }

    private fun getRefreshLayout(kind: TabKind): SkinRefreshLayout? {
        return when (kind) {
            TabKind.NORMAL -> normalRefreshLayout
            TabKind.SEARCH -> searchRefreshLayout
        }
    }

    private fun getBoundaryGuard(kind: TabKind): BoundaryGuard? {
        return when (kind) {
            TabKind.NORMAL -> normalBoundaryGuard
            TabKind.SEARCH -> searchBoundaryGuard
        }
    }

    private fun setBoundaryGuard(kind: TabKind, guard: BoundaryGuard?) {
        when (kind) {
            TabKind.NORMAL -> normalBoundaryGuard = guard
            TabKind.SEARCH -> searchBoundaryGuard = guard
        }
    }

    private fun getPendingBoundary(kind: TabKind): PendingBoundaryAction? {
        return when (kind) {
            TabKind.NORMAL -> normalPendingBoundary
            TabKind.SEARCH -> searchPendingBoundary
        }
    }

    private fun setPendingBoundary(kind: TabKind, action: PendingBoundaryAction?) {
        when (kind) {
            TabKind.NORMAL -> normalPendingBoundary = action
            TabKind.SEARCH -> searchPendingBoundary = action
        }
    }

    private fun getPendingScrollRestore(kind: TabKind): PendingScrollRestore? {
        return when (kind) {
            TabKind.NORMAL -> normalScrollRestore
            TabKind.SEARCH -> searchScrollRestore
        }
    }

    private fun setScrollRestore(kind: TabKind, restore: PendingScrollRestore?) {
        when (kind) {
            TabKind.NORMAL -> normalScrollRestore = restore
            TabKind.SEARCH -> searchScrollRestore = restore
        }
    }

    private fun getScrollAnchor(kind: TabKind): ProjectionScrollAnchor? {
        return when (kind) {
            TabKind.NORMAL -> normalScrollAnchor
            TabKind.SEARCH -> searchScrollAnchor
        }
    }

    private fun setScrollAnchor(kind: TabKind, anchor: ProjectionScrollAnchor?) {
        when (kind) {
            TabKind.NORMAL -> normalScrollAnchor = anchor
            TabKind.SEARCH -> searchScrollAnchor = anchor
        }
    }

    /**
     * Reads the scroll-pending flags, which onKindSwitched sets and a completed restore clears.
     */
    private fun isLoaded(kind: TabKind): Boolean {
        return when (kind) {
            TabKind.NORMAL -> normalScrollPending
            TabKind.SEARCH -> searchScrollPending
        }
    }

    private fun setScrollPending(kind: TabKind, value: Boolean) {
        when (kind) {
            TabKind.NORMAL -> normalScrollPending = value
            TabKind.SEARCH -> searchScrollPending = value
        }
    }

    /**
     * Every list gets a themed header and a LoadingFooter. The remaining calls take the same flags
     * for both tabs.
     */
    private fun createRefreshLayout(context: Context): SkinRefreshLayout {
        return SkinRefreshLayout(context).apply {
            setRefreshHeader(ThemableRefreshHeader(context))
            setRefreshFooter(LoadingFooter(context, null))
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setEnableAutoLoadMore(true)
        }
    }

    private fun createRecycler(context: Context): SkinCompatRecyclerView {
        return SkinCompatRecyclerView(context).apply {
            // Two vertical columns with no overscroll glow. Spacing comes from
            // GridSpacingDecoration.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            overScrollMode = View.OVER_SCROLL_NEVER
            addItemDecoration(GridSpacingDecoration())
        }
    }

    /**
     * A tap is ignored unless this list's kind is the visible tab.
     */
    private fun createAdapter(kind: TabKind): VideoCardController {
        return QuerySource(kind, this)
    }

    /**
     * Builds the storage on first use. Config comes from the feature tags if present and is null
     * otherwise, and the dialog id defaults to 0. The account must already be set when this first
     * runs, as newInstance does before onFragmentCreate.
     */
    private fun getController(): Storage {
        val value = controller
        if (value != null) {
            return value
        }
        val config = AppConfig.getInstance().conversationConf2?.featureTags?.let {
            WatchVideoConfigInput(
                it.resourceGroup,
                it.videoQuality,
                it.subtitle,
            )
        }
        val created = WatchVideoFactory.instance.create(
            currentAccount,
            arguments?.getLong("watch_video_dialog_id") ?: 0L,
            config
        )
        controller = created
        return created
    }
}
