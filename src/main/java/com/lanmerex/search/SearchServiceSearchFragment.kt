package com.lanmerex.search

import android.content.Context
import android.util.TypedValue
import android.view.View
import app.search.state.SearchServicePagerItem
import app.search.state.SearchServiceTabItem
import tabadapter.TabAdapter
import org.telegram.group.R
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.FragmentSearchServiceSearchBinding
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.widget.ViewPager2
import dispatch.DispatcherSet as AppDispatchers
import com.lanmerex.TmExApp.maze.life.LifeCompatFragment
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.life.ServerBus
import com.lanmerex.search.manage.SearchServiceManageFragment
import com.lanmerex.tlog.TLog
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.ui.Components.LayoutHelper
import mazelist.EmissionKind
import mazelist.ListEmission
import mazelist.ListEmissionTracker
import mazelist.ListOp
import mazelist.ListStore
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import app.search.state.SearchServiceFragmentThemeDelegate
import app.search.state.SearchServiceHeaderThemeDelegate
import app.search.state.SearchServiceResultsThemeDelegate
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import searchcomponents.SearchComponents
import app.search.state.formatPageStates
import app.search.state.SearchServicePagerItem as SearchPageItem
import app.search.state.SearchResultPageState
import app.search.state.SearchServiceRenderProjection as TabProjection
import app.search.state.SelectedServiceProjection as TabResolution
import app.search2.UnifiedSearchResultItem as ResultItem
import searchservice.SearchExecution
import app.bot.session.SearchState
import searchservice.ServiceSession
import app.search2.SearchServiceSessionRef as SessionRef
import searchservice.WebResult
import searchsettings.ServicePickerDialog
import indicator.FlowTabConfig as TabConfig
import indicator.FlowIndicatorStyle as TabIndicator
import app.tabs.TabTitle as TabEntry
import app.ui.LayoutMargin as ItemMargin
import tabstyle.TabAction
import tabstyle.TabStyle


/*
 * Runs a multi-service search screen: a query typed in the action bar starts one execution in the
 * per-account repository, and each service's results appear as one tab and one pager page.
 * Collectors on the repository's executions and update time, on each service loader's state and on
 * the settings limits all end in runSearch. runSearch snapshots the execution, its sessions and
 * the key sets, builds a TabProjection on the background dispatcher, and applies it on the main
 * dispatcher only if no newer request has started. Page states are cached per execution and
 * service in cachedResults. Pages read them through pageCallback, which is registered on ServerBus
 * under a per-instance key prefix, and call back into it for load-more, refresh, retry and empty
 * pages. resetState and cancelServiceJobs release the execution and clear the shared key sets, so
 * they must run before a new execution id is stored.
 */
/**
 * Fields below are changed from the action bar listeners, the pager callback, pageCallback and the
 * launchCollect collectors. buildProjection is the only step run on the background dispatcher, and
 * it is handed copies of settledKeys and loadingKeys rather than the live sets.
 */
class SearchServiceSearchFragment(bundle: Bundle? = null) : LifeCompatFragment(bundle) {

    /**
     * Progress of the URL being opened. It is cancelled before a new open starts, and
     * UrlOpenProgress.end clears it only while it still points at that same progress.
     */
    private var searchProgress: Browser.Progress? = null

    private var binding: FragmentSearchServiceSearchBinding? = null

    private var loadingView: FlickerLoadingView? = null

    private var searchItem: ActionBarMenuItem? = null

    private var emptyView: StickerEmptyView? = null

    /**
     * Id of the repository execution on screen. It is null before performSearch starts one and
     * after resetState. repository.release is called with it before it is dropped.
     */
    private var executionId: String? = null

    /**
     * Service whose page is selected. Written by selectService and applyProjection, and passed to
     * repository.setSelectedService together with executionId.
     */
    private var selectedServiceId: String? = null

    private var lastUpdateTime: Long? = null

    private var query: String? = null

    /**
     * True once the user has moved to a page. While true, resolveSelectedTab keeps that selection
     * even when its page has no items.
     */
    private var userSelectedService: Boolean = false

    /**
     * Set just before the pager is moved from code. The next onPageSelected only consumes the
     * flag, so a programmatic move is never taken as a user choice.
     */
    private var pagerSyncPending: Boolean = false

    /**
     * Background job of the latest runSearch, cancelled when the next one starts. isAppendUpdate
     * refuses the append path while it is active.
     */
    private var searchJob: Job? = null

    /**
     * Increased by every runSearch and by clearSearchInput. A projection is applied only if the
     * value it captured still matches: runSearch A takes 5, runSearch B takes 6, and A's result
     * arriving afterwards is dropped.
     */
    private var requestSeq: Long = 0L

    private var pagerAdapter: SearchPagerAdapter? = null

    private val dispatchers = AppDispatchers.provider()

    /**
     * Repository and settings store are resolved lazily for currentAccount, so they are first
     * touched after the fragment has its account.
     */
    private val repository by lazy { SearchComponents.get(currentAccount).repository }

    private val settings by lazy { SearchComponents.get(currentAccount).settingsStore }

    /**
     * Page and tab lists are diffed by their callbacks. Their emissions drive the pager adapter
     * and the tab strip, collected in setupPager.
     */
    private val pageList by lazy { ListStore(dispatchers, PageDiffCallback()) }

    private val tabList by lazy { ListStore(dispatchers, TabDiffCallback()) }

    /**
     * Unique per fragment instance. It is the ServerBus key for pageCallback and is put into every
     * SearchPageItem, so each page reaches this fragment's callback and no other.
     */
    private val pageKeyPrefix = "search_service_page_${UUID.randomUUID()}"

    /**
     * Listeners registered by pages. Notifications iterate over a copy, so a listener may
     * unregister while being notified.
     */
    private val subPages = LinkedHashSet<SearchPageHost.Listener>()

    /**
     * One collector per service id on that service loader's state. Kept in line with the
     * execution's services by syncServiceJobs.
     */
    private val serviceJobs = LinkedHashMap<String, Job>()

    /**
     * Session keys (serviceId#sessionId) with a load-more in flight. buildPageState reports them
     * as isLoadingMore, and a terminal failure on one of them raises the network error bulletin.
     */
    private val settledKeys = LinkedHashSet<String>()

    /**
     * Session keys with a refresh in flight, reported by buildPageState as isRefreshing.
     */
    private val loadingKeys = LinkedHashSet<String>()

    // Items kept on screen while a load-more request replaces a session's page
    private val preservedItems = LinkedHashMap<String, List<ResultItem>>()

    /**
     * Host callback for the result pages. It changes the key sets for a session and then rebuilds
     * that one service's cached page through updatePageEntry.
     */
    private val pageCallback = object : SearchPageHost {
        override fun onItemClick(item: ResultItem) {
            openItem(item)
        }

        override fun unregisterSubPage(subPage: SearchPageHost.Listener) {
            subPages.remove(subPage)
        }

        override fun onLoadMore(serviceId: String, sessionId: String?) {
            if (sessionId == null || sessionId.isBlank()) {
                return
            }
            // Keeps the items on screen before asking for more. buildPageState shows them again
            // while the reloaded session reports no items and is not yet RESULT_READY.
            val currentExecutionId = executionId
            val key = if (currentExecutionId != null) entryKey(currentExecutionId, serviceId) else null
            if (key != null) {
                val state = cachedResults[key]
                if (state != null && state.items.isNotEmpty()) {
                    synchronized(preservedItems) { preservedItems[key] = state.items }
                }
            }
            // The key is marked before the repository call, so any state emission caused by
            // loadMore already sees the load-more flag.
            settledKeys.add(sessionKey(serviceId, sessionId))
            loadingKeys.remove(sessionKey(serviceId, sessionId))
            // A false result undoes the mark and the preserved items and shows a network error. A
            // true result leaves the mark for pruneServiceKeys to clear once the session is
            // terminal or gone.
            if (!repository.loadMore(serviceId, sessionId)) {
                settledKeys.remove(sessionKey(serviceId, sessionId))
                if (key != null) {
                    synchronized(preservedItems) { preservedItems.remove(key) }
                }
                BulletinFactory.of(this@SearchServiceSearchFragment)
                    .createErrorBulletin(LocaleController.getString(R.string.network_error))
                    .show()
            }
            // Uses the executionId field, not the captured value, and rebuilds only this service's
            // page so the loading-more flag shows at once.
            updatePageEntry(executionId, serviceId)
        }

        override fun registerSubPage(subPage: SearchPageHost.Listener) {
            subPages.add(subPage)
        }

        // Returns null for any execution and service pair not cached, including entries removed by
        // applyProjection or resetState.
        override fun getPageState(executionId: String, serviceId: String): SearchResultPageState? {
            return cachedResults[entryKey(executionId, serviceId)]
        }

        // A refresh clears any load-more mark for the session. The refreshing mark is dropped at
        // once if the repository returns false.
        override fun onRefresh(serviceId: String, sessionId: String?) {
            if (sessionId == null || sessionId.isBlank()) {
                return
            }
            loadingKeys.add(sessionKey(serviceId, sessionId))
            settledKeys.remove(sessionKey(serviceId, sessionId))
            if (!repository.refresh(serviceId, sessionId)) {
                loadingKeys.remove(sessionKey(serviceId, sessionId))
            }
            updatePageEntry(executionId, serviceId)
        }

        // Clears both marks whatever retry does, so the page no longer shows load-more or refresh
        // progress.
        override fun onRetry(serviceId: String, sessionId: String?) {
            if (sessionId == null || sessionId.isBlank()) {
                return
            }
            settledKeys.remove(sessionKey(serviceId, sessionId))
            loadingKeys.remove(sessionKey(serviceId, sessionId))
            repository.retry(serviceId, sessionId)
            updatePageEntry(executionId, serviceId)
        }

        // Moves to the nearest page that has items, scrolling the pager. Clearing
        // userSelectedService lets resolveSelectedTab move the selection again on later
        // projections. Nothing happens if no page has items.
        override fun onPageEmpty(serviceId: String) {
            val next = nearestServiceWithResults(serviceId, currentPageStates()) ?: return
            userSelectedService = false
            selectService(next, true)
        }
    }

    /**
     * Pager index from the last applied projection. It is set after the page emission reaches the
     * adapter, because the index may not exist before then. -1 means nothing is pending.
     */
    private var pendingPageIndex: Int = -1

    private val tabTracker = ListEmissionTracker<SearchServiceTabItem>()

    /**
     * Tabs last emitted to the tab strip, as tracked by tabTracker. It is empty until the first
     * tab emission is applied.
     */
    private val serviceTabs = tabTracker.items

    /**
     * Page states keyed by entryKey(executionId, serviceId). Pages read them through getPageState.
     */
    private val cachedResults = LinkedHashMap<String, SearchResultPageState>()

    /**
     * Style action shared by the tab strip. It is restyled on every theme change and every tab
     * rebuild.
     */
    private val tabStore = TabAction()

    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // A programmatic move consumes the flag and is ignored, so it neither sets
            // userSelectedService nor persists the selection a second time.
            if (pagerSyncPending) {
                FileLog.e("resolve tab pageSelected suppressed position=$position")
                pagerSyncPending = false
                return
            }

            // A swipe or tab tap counts as a user choice. The pager is already at that position,
            // so selectService is told not to scroll.
            val tab = serviceTabs.getOrNull(position)
            if (tab != null) {
                FileLog.e("resolve tab pageSelected position=$position serviceId=${tab.serviceId} beforeUserSelected=$userSelectedService")
                userSelectedService = true
                selectService(tab.serviceId, false)
            }
        }
    }

    /**
     * Builds a white action bar with one search field item and a Search text item. Back (-1)
     * closes the fragment, and item 1 runs performSearch.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setCastShadows(false)
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        actionBar.setItemsColor(
            Theme.getColor(Theme.key_telegram_color_dialogsLogo),
            false
        )
        actionBar.setIndependentBackColor(true)
        actionBar.setBackDrawableColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
        actionBar.title = ""
        val menu = actionBar.createMenu()
        val item = menu.addItem(0, 0)
        item.setIsSearchField(true)
            .setActionBarMenuItemSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                // Collapsing the search field closes the whole screen. Returning false keeps the
                // field itself expanded.
                override fun canCollapseSearch(): Boolean {
                    finishFragment()
                    return false
                }

                override fun onSearchExpand() {
                    item.visibility = View.GONE
                }

                // Typing never changes query; only performSearch does. Before any submit, a blank
                // field resets state. Every other change reruns runSearch with the stored query.
                override fun onTextChanged(editText: EditText) {
                    if (query == null) {
                        val trimmed = editText.text?.toString()?.trim()
                        if (trimmed.isNullOrEmpty()) {
                            query = null
                            resetState()
                            return
                        }
                    }
                    runSearch()
                }
            })
        item.setSearchFieldHint(LocaleController.getString(R.string.search_service_search_hint))
        item.setContentDescription(LocaleController.getString(R.string.search_service_search_hint))
        val field = item.getSearchField()
        field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        field.setCursorColor(Theme.getColor(Theme.key_chat_messagePanelCursor))
        field.setOnEditorActionListener { view, actionId, event ->
            onSearchEditorAction(view, actionId, event)
        }
        // The field is expanded 100 ms after the action bar is created, so the screen opens ready
        // for input.
        actionBar.postDelayed({ item.openSearch(true) }, 100L)
        menu.addItemWithMargin(
            1,
            LocaleController.getString(R.string.Search),
            ItemMargin(0, 0, AndroidUtilities.dp(14f), 0)
        )
            .setIconColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader))
        searchItem = item
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1 -> performSearch()
                }
            }
        })
        return actionBar
    }

    /**
     * binding must be assigned before setupPager and startObservers, because both return early
     * when it is null.
     */
    override fun createView(context: Context): View {
        val current = FragmentSearchServiceSearchBinding.inflate(LayoutInflater.from(context))
        binding = current
        fragmentView = current.root
        setupPager()
        startObservers()
        return current.root
    }

    /**
     * Each delegate reapplies the colors when its theme key changes. The gray key only repaints
     * the result pager.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val list = ArrayList<ThemeDescription>()
        list.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                SearchServiceFragmentThemeDelegate(this),
                Theme.key_windowBackgroundWhite
            )
        )
        list.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                SearchServiceResultsThemeDelegate(this),
                Theme.key_windowBackgroundGray
            )
        )
        list.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                SearchServiceHeaderThemeDelegate(this),
                Theme.key_divider
            )
        )
        return list
    }

    /**
     * Drops every cached state of this execution before inserting the new ones, so services no
     * longer in the projection do not linger. Entries of other executions are untouched.
     */
    private fun replacePageStates(executionId: String, states: List<SearchResultPageState>) {
        cachedResults.entries.removeAll { it.value.executionId == executionId }
        for (state in states) {
            cachedResults[entryKey(state.executionId, state.serviceId)] = state
        }
    }

    /**
     * The link's message id takes priority over the item's own. Null or non-positive ids are left
     * out, so the chat opens without a target message.
     */
    private fun putMessageId(bundle: Bundle, item: ResultItem) {
        val messageId = item.openTarget?.messageId ?: item.messageId
        if (messageId != null && messageId > 0) {
            bundle.putInt("message_id", messageId)
        }
    }

    private fun applyProjection(
        execution: SearchExecution,
        binding: FragmentSearchServiceSearchBinding,
        projection: TabProjection,
    ) {
        FileLog.e(
            "resolve tab apply projection executionId=${execution.executionId}" +
                " selectedServiceId=${projection.selectedServiceId ?: ""}" +
                " selectedIndex=${projection.selectedIndex}" +
                " currentPagerItem=${binding.resultPager.currentItem}" +
                " userSelectedService=${projection.userSelectedService}" +
                " pageStates=${formatPageStates(projection.pageStates)}"
        )
        // Copies the resolved selection back into the fields, because it may differ from what was
        // captured when runSearch started.
        selectedServiceId = projection.selectedServiceId
        userSelectedService = projection.userSelectedService
        val states = projection.pageStates
        val hasItems = states.any { it.items.isNotEmpty() }
        val hasFallback = execution.fallbackSession != null
        val allTerminal = states.isNotEmpty() && states.all { isTerminal(it.stage) }
        val hasClosed = states.any { it.stage == SearchState.CLOSED }
        val hasTimeout = states.any { it.isTimeout }
        // With no items, no fallback session and no CLOSED session, all pages and tabs are
        // cleared, and the search is cancelled once every session is terminal. The no-tab area
        // then shows timeout, empty or loading.
        // Example: services TIMEOUT and FAILED give the timeout view; TIMEOUT and SEARCHING give
        // loading. An empty state list is never all-terminal, so it shows loading.
        if (!hasItems && !hasFallback && !hasClosed) {
            if (allTerminal) {
                repository.cancelActiveSearch()
            }
            cachedResults.entries.removeAll { it.value.executionId == execution.executionId }
            pageList.submit(emptyList())
            tabList.submit(emptyList())
            showNoTabs()
            if (allTerminal && hasTimeout) {
                showTimeoutState()
                return
            }
            if (allTerminal) {
                showEmptyState()
                return
            }
            showLoadingState()
            return
        }
        showResults()
        val selected = projection.selectedServiceId
        // Only records and persists the choice. The pager is moved later through pendingPageIndex,
        // once the new pages are in the adapter.
        if (selected != null) {
            selectService(selected, false)
        }
        // The cache is replaced before the lists are submitted, so pages created from the new
        // emissions read current states through getPageState.
        replacePageStates(execution.executionId, projection.pageStates)
        pendingPageIndex = projection.selectedIndex
        tabList.submit(projection.serviceTabs)
        pageList.submit(projection.pagerItems)
        notifyPageEntries(execution, projection.serviceTabs)
        // Preserved items only bridge a load-more in progress. A terminal session now supplies its
        // own items, or shows empty.
        for (state in projection.pageStates) {
            if (isTerminal(state.stage)) {
                synchronized(preservedItems) { preservedItems.remove(entryKey(state.executionId, state.serviceId)) }
            }
        }
    }

    /**
     * Maps service id to its current session. Refs whose session the loader no longer has are
     * skipped. The fallback is added last and replaces any entry with the same service id.
     */
    private fun buildServiceStateMap(execution: SearchExecution): Map<String, ServiceSession> {
        val map = LinkedHashMap<String, ServiceSession>()
        for (ref in execution.sessionRefs) {
            val session = findSession(ref) ?: continue
            map[ref.serviceId] = session
        }
        val fallback = execution.fallbackSession
        if (fallback != null) {
            val session = findSession(fallback)
            if (session != null) {
                map[fallback.serviceId] = session
            }
        }
        return map
    }

    /**
     * FULL_REFRESH rebuilds the tab strip. In a DELTA, any insert, remove or move also rebuilds
     * it. If every change carries payload 1 (a title-only change from TabDiffCallback), only those
     * label ranges are rewritten. Any other change relabels every tab.
     */
    private fun applyListEmission(emission: ListEmission<SearchServiceTabItem>) {
        val current = binding ?: return
        val context = current.root.context
        when (tabTracker.kindOf(emission)) {
            EmissionKind.FULL_REFRESH -> {
                setupServiceTabs(current, context, serviceTabs)
                updateTabLabels(current, serviceTabs)
            }

            EmissionKind.NO_OP -> Unit

            EmissionKind.DELTA -> {
                @Suppress("UNCHECKED_CAST")
                val delta = emission as ListEmission.Delta<SearchServiceTabItem>
                val labelUpdates = ArrayList<ListOp.Change<SearchServiceTabItem>>()
                var needsFullRefresh = false
                var needsLabelRefresh = false
                for (operation in delta.ops) {
                    when (operation) {
                        is ListOp.Insert,
                        is ListOp.Remove,
                        -> needsFullRefresh = true

                        is ListOp.Change -> {
                            if (operation.payload == 1) {
                                labelUpdates.add(operation)
                            } else {
                                needsLabelRefresh = true
                            }
                        }

                        is ListOp.Move -> needsFullRefresh = true
                    }
                }
                if (needsFullRefresh) {
                    setupServiceTabs(current, context, serviceTabs)
                    updateTabLabels(current, serviceTabs)
                    return
                }
                if (!needsLabelRefresh && labelUpdates.isNotEmpty()) {
                    for (update in labelUpdates) {
                        updateTabLabelRange(current, serviceTabs, update.position, update.items.size)
                    }
                } else {
                    updateTabLabels(current, serviceTabs)
                }
            }
        }
    }

    /**
     * Key sets default to the live fields. runSearch passes copies instead, because this also runs
     * on the background dispatcher.
     */
    private fun buildPageState(
        execution: SearchExecution,
        serviceId: String,
        session: ServiceSession?,
        settledKeys: Set<String> = this.settledKeys,
        loadingKeys: Set<String> = this.loadingKeys,
    ): SearchResultPageState {
        val sessionId = session?.sessionId
        val key = if (sessionId != null) sessionKey(serviceId, sessionId) else null
        // Items are capped at 200, and hasMore is forced false at the cap. Example: a session with
        // 250 items shows 200 and offers no more, while one with 150 and hasMore true still offers
        // more.
        var items = session?.items?.let { if (it.size > 200) it.take(200) else it } ?: emptyList()
        val preserved = synchronized(preservedItems) { preservedItems[entryKey(execution.executionId, serviceId)] } ?: emptyList()
        if (items.isEmpty() && preserved.isNotEmpty() && session?.state != SearchState.RESULT_READY) {
            items = preserved
        }
        // A missing session yields an IDLE page at page 0 with no cursor. showEmpty stays false
        // for it, because nothing has finished yet.
        val state = session?.state ?: SearchState.IDLE
        val page = session?.page ?: 0L
        val cursor = session?.cursor
        val hasMore = session != null && session.hasMore && items.size < 200
        val isLoadingMore = key != null && settledKeys.contains(key)
        val isRefreshing = key != null && loadingKeys.contains(key)
        val isTimeout = session?.state == SearchState.TIMEOUT
        // Empty is shown only after a terminal state with no items, where preserved items also
        // count as items.
        val showEmpty = items.isEmpty() && session != null && isTerminal(session.state)
        return SearchResultPageState(
            execution.executionId,
            serviceId,
            sessionId,
            state,
            items,
            page,
            cursor,
            hasMore,
            isRefreshing,
            isLoadingMore,
            isTimeout,
            showEmpty,
            execution.query,
        )
    }

    /**
     * Produces one state per tab, in tab order. A tab with no session in the map gets an IDLE
     * state.
     */
    private fun buildPageStates(
        execution: SearchExecution,
        tabs: List<SearchServiceTabItem>,
        states: Map<String, ServiceSession>,
        settledKeys: Set<String> = this.settledKeys,
        loadingKeys: Set<String> = this.loadingKeys,
    ): List<SearchResultPageState> {
        return tabs.map { tab ->
            buildPageState(execution, tab.serviceId, states[tab.serviceId], settledKeys, loadingKeys)
        }
    }

    /**
     * Works only from its arguments plus the field preservedItems, and returns the tabs, one page
     * item per tab, their states and the resolved selection.
     */
    private fun buildProjection(
        execution: SearchExecution,
        tabs: List<SearchServiceTabItem>,
        states: Map<String, ServiceSession>,
        selectedServiceId: String?,
        userSelected: Boolean,
        settledKeys: Set<String>,
        loadingKeys: Set<String>,
    ): TabProjection {
        val pageStates = buildPageStates(execution, tabs, states, settledKeys, loadingKeys)
        val resolution = resolveSelectedTab(tabs, pageStates, selectedServiceId, userSelected)
        val pages = tabs.map { tab ->
            SearchPageItem(pageKeyPrefix, execution.executionId, tab.serviceId, currentAccount)
        }
        // Index of the resolved service. A missing service (-1) or an empty tab list falls back to
        // 0.
        val index = tabs.indexOfFirst { it.serviceId == resolution.selectedServiceId }.coerceAtLeast(0)
        return TabProjection(tabs, pages, pageStates, resolution.selectedServiceId, resolution.userSelectedService, index)
    }

    /**
     * The fallback tab, if any, comes first under the id built_in_fallback. Example: services A
     * and B with a fallback session give [fallback, A, B], so index 0 is the fallback page.
     */
    private fun buildServiceTabs(execution: SearchExecution): List<SearchServiceTabItem> {
        val tabs = execution.services.map { service -> SearchServiceTabItem(service.serviceId, service.title) }
        val fallback = if (execution.fallbackSession != null) {
            SearchServiceTabItem(
                "built_in_fallback",
                LocaleController.getString(R.string.search_service_fallback_tab)
            )
        } else {
            null
        }
        if (fallback != null) {
            return listOf(fallback) + tabs
        }
        return tabs
    }

    /**
     * Releases the current execution, clears the selection and the page cache, cancels service
     * collectors (which also clears the key sets and preserved items) and tells pages to clear.
     * performSearch passes restartSearch = false so no search runs before the new execution id is
     * stored.
     */
    private fun resetState(
        restartSearch: Boolean = true,
        clearQuery: Boolean = true,
    ) {
        val currentExecutionId = executionId
        if (currentExecutionId != null) {
            repository.release(currentExecutionId)
        }
        executionId = null
        selectedServiceId = null
        userSelectedService = false
        cachedResults.clear()
        if (clearQuery) {
            query = null
        }
        cancelServiceJobs()
        notifyPagesCleared()
        if (restartSearch) {
            runSearch()
        }
    }

    /**
     * Drops this service's keys whose sessions the loader no longer holds, then the keys of
     * terminal sessions. Example: keys web#s1 and web#s2 while the loader holds only s2,
     * SEARCHING, leaves just web#s2. The # suffix keeps web from matching webx.
     */
    private fun pruneServiceKeys(serviceId: String) {
        val state = serviceState(serviceId) ?: return
        val activeKeys = state.sessions.map { session -> sessionKey(serviceId, session.sessionId) }.toSet()
        settledKeys.removeAll { key -> key.startsWith("$serviceId#") && !activeKeys.contains(key) }
        loadingKeys.removeAll { key -> key.startsWith("$serviceId#") && !activeKeys.contains(key) }
        for (session in state.sessions) {
            if (isTerminal(session.state)) {
                val key = sessionKey(serviceId, session.sessionId)
                settledKeys.remove(key)
                loadingKeys.remove(key)
            }
        }
    }

    /**
     * Cache key for one execution's page of one service, joined by #.
     */
    private fun entryKey(executionId: String, serviceId: String): String {
        return "$executionId#$serviceId"
    }

    /**
     * Key for one session of one service. pruneServiceKeys relies on its serviceId# prefix.
     */
    private fun sessionKey(serviceId: String, sessionId: String): String {
        return "$serviceId#$sessionId"
    }

    /**
     * Tab colors from the current theme. Alpha 27 and 31 out of 255 make the first two
     * translucent, so the style is rebuilt whenever the theme changes.
     */
    private fun createTabStyle(): TabStyle {
        return TabStyle(
            ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_chats_date), 27),
            ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_actionBarTabLine), 31),
            Theme.getColor(Theme.key_chats_name),
            Theme.getColor(Theme.key_windowBackgroundWhiteValueText),
            AutoSizeEtx.dp(50f),
        )
    }

    /**
     * Same states that runSearch would build, but from the live key sets. Used by onPageEmpty.
     * Returns empty when there is no current execution.
     */
    private fun currentPageStates(): List<SearchResultPageState> {
        val currentExecutionId = executionId ?: return emptyList()
        val execution = findExecution(currentExecutionId) ?: return emptyList()
        return buildPageStates(
            execution,
            if (serviceTabs.isNotEmpty()) serviceTabs else buildServiceTabs(execution),
            buildServiceStateMap(execution),
        )
    }

    /**
     * Searches outward from the given page, checking the page before before the one after at each
     * distance; the page itself is never returned. Example: [A items, B empty, C empty, D items]
     * from C checks B, then D, and returns D. An unknown id returns the first page with items;
     * null if none has items.
     */
    private fun nearestServiceWithResults(serviceId: String, states: List<SearchResultPageState>): String? {
        val index = states.indexOfFirst { it.serviceId == serviceId }
        if (index < 0) {
            return states.firstOrNull { it.items.isNotEmpty() }?.serviceId
        }
        for (offset in 1 until states.size) {
            val before = index - offset
            if (before >= 0 && states[before].items.isNotEmpty()) {
                return states[before].serviceId
            }
            val after = index + offset
            if (after < states.size && states[after].items.isNotEmpty()) {
                return states[after].serviceId
            }
        }
        return null
    }

    /**
     * Prefers the tabs already on screen. It only rebuilds from the execution before the first tab
     * emission.
     */
    private fun currentTabs(): List<SearchServiceTabItem> {
        if (serviceTabs.isNotEmpty()) {
            return serviceTabs
        }
        val currentExecutionId = executionId ?: return emptyList()
        val execution = findExecution(currentExecutionId) ?: return emptyList()
        return buildServiceTabs(execution)
    }

    /**
     * Trimmed text of the search field, or an empty string when there is no field.
     */
    private fun currentQueryText(): String {
        return searchItem?.searchField?.text?.toString()?.trim() ?: ""
    }

    /**
     * Reads the repository's current execution list. It returns null once the repository no longer
     * lists that id.
     */
    private fun findExecution(executionId: String): SearchExecution? {
        return repository.executions.value.firstOrNull { it.executionId == executionId }
    }

    /**
     * The key sets and preserved items describe the sessions these collectors watch, so they are
     * cleared together with them.
     */
    private fun cancelServiceJobs() {
        for (job in serviceJobs.values) {
            job.cancel()
        }
        serviceJobs.clear()
        settledKeys.clear()
        loadingKeys.clear()
        synchronized(preservedItems) { preservedItems.clear() }
    }

    /**
     * Null when the repository has no loader for the service.
     */
    private fun serviceState(serviceId: String) = repository.loaderFor(serviceId)?.state?.value

    private fun findSession(ref: SessionRef): ServiceSession? {
        val state = serviceState(ref.serviceId) ?: return null
        return state.sessions.firstOrNull { it.sessionId == ref.sessionId }
    }

    // True when the service's session only advanced by one page since the cached state
    private fun isAppendUpdate(executionId: String?, serviceId: String): Boolean {
        // Also requires that no projection job is running and that the service already has a tab.
        // Example: a cached page 2 of the same session followed by a session at page 3, with a
        // cursor and items on both sides, counts as an append.
        if (executionId == null) {
            return false
        }
        val execution = findExecution(executionId) ?: return false
        val ref = execution.sessionRefs.firstOrNull { it.serviceId == serviceId }
            ?: execution.fallbackSession?.takeIf { it.serviceId == serviceId }
            ?: return false
        val session = findSession(ref) ?: return false
        val state = cachedResults[entryKey(executionId, serviceId)] ?: return false
        val job = searchJob
        if ((job == null || !job.isActive) && serviceTabs.any { it.serviceId == serviceId }) {
            return state.sessionId == session.sessionId &&
                session.page == state.resultRevision + 1L &&
                session.cursor != null &&
                state.items.isNotEmpty() &&
                session.items.isNotEmpty()
        }
        return false
    }

    private fun showNoTabs() {
        val current = binding ?: return
        current.serviceBarRoot.visibility = View.GONE
        current.resultPager.visibility = View.GONE
        current.noTabRoot.visibility = View.VISIBLE
    }

    /**
     * Pages are told about every change for the current execution. Iterating over a copy lets a
     * listener unregister during the call.
     */
    private fun notifyPageChanged(
        executionId: String?,
        serviceId: String,
    ) {
        if (executionId == null) {
            return
        }
        for (listener in subPages.toList()) {
            listener.onPageChanged(executionId, serviceId)
        }
    }

    /**
     * Exhaustive over SearchState, so adding a state fails to compile until it is classified here.
     */
    private fun isTerminal(state: SearchState): Boolean {
        return when (state) {
            SearchState.RESULT_READY,
            SearchState.TIMEOUT,
            SearchState.FAILED,
            SearchState.CLOSED,
            -> true

            SearchState.IDLE,
            SearchState.SEARCHING,
            -> false
        }
    }

    private fun notifyPagesCleared() {
        for (listener in subPages.toList()) {
            listener.onPagesCleared()
        }
    }

    private fun notifyPageEntries(execution: SearchExecution, tabs: List<SearchServiceTabItem>) {
        for (tab in tabs) {
            notifyPageChanged(execution.executionId, tab.serviceId)
        }
    }

    /**
     * Records the current update time as the baseline, so only a later update clears the search
     * input.
     */
    private fun startObservers() {
        if (lastUpdateTime == null) {
            lastUpdateTime = repository.updateTime.value
        }

        launchCollect(settings.limitsFlow) {
            refreshAddButton()
        }

        // Ignored while there is no execution. If the current execution has disappeared, its
        // service collectors stop; otherwise they are synced to its services. Either way the
        // projection is rebuilt.
        launchCollect(repository.executions) { executions ->
            val current = executionId ?: return@launchCollect
            val execution = executions.firstOrNull { it.executionId == current }
            if (execution == null) {
                cancelServiceJobs()
            } else {
                syncServiceJobs(execution)
            }
            runSearch()
        }

        // Only a strictly newer time clears the input and moves the baseline. Example: with
        // baseline 100, an emission of 100 is ignored and 120 clears the input and becomes the new
        // baseline.
        launchCollect(repository.updateTime) { updatedTime ->
            val last = lastUpdateTime
            if (updatedTime <= (last ?: updatedTime)) {
                return@launchCollect
            }
            lastUpdateTime = updatedTime
            clearSearchInput()
        }
    }

    /**
     * A chat takes priority over a user, and either opens a ChatActivity, with message_id when one
     * is known. An item with neither opens its URL in the browser with a progress indicator.
     * Without a URL, nothing happens.
     */
    private fun openItem(item: ResultItem) {
        item.openTarget?.openObject
        val chat = item.chat
        val user = item.user
        val activity = if (chat != null) {
            val bundle = Bundle()
            bundle.putLong("chat_id", chat.id)
            putMessageId(bundle, item)
            ChatActivity(bundle)
        } else if (user != null) {
            val bundle = Bundle()
            bundle.putLong("user_id", user.id)
            putMessageId(bundle, item)
            ChatActivity(bundle)
        } else {
            null
        }
        if (activity == null) {
            val context = context ?: return
            val url = resolveItemUrl(item) ?: return
            // Any earlier URL open still in progress is cancelled before the new progress is
            // created.
            searchProgress?.cancel(true)
            searchProgress = createProgress(context)
            Browser.openUrl(context, Uri.parse(url), true, true, searchProgress)
            return
        }
        presentFragment(activity)
    }

    private fun createProgress(context: Context): Browser.Progress {
        return UrlOpenProgress(context, this)
    }

    /**
     * Called on resume, so the repository holds the current selection again after the screen
     * returns.
     */
    private fun persistSelection() {
        val current = executionId ?: return
        val serviceId = selectedServiceId ?: return
        repository.setSelectedService(current, serviceId)
    }

    /**
     * Rebuilds the tab strip from scratch with one entry per tab. The initial index comes from the
     * pager's current item, so the strip stays aligned with the visible page.
     */
    private fun setupServiceTabs(
        current: FragmentSearchServiceSearchBinding,
        context: Context,
        tabs: List<SearchServiceTabItem>,
    ) {
        val entries = tabs.mapIndexed { index, tab ->
            TabEntry(index, tab.title)
        }

        val config = TabConfig.Builder()
            .setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText))
            .setTextColor(Theme.getColor(Theme.key_chats_name))
            .setViewPager(current.resultPager)
            .setTitleViewId(R.id.service_tab_text)

        val indicator = TabIndicator()
        current.serviceTabs.setIndicatorStyle(indicator)
        current.serviceTabs.setup(config, ServiceTabAdapter(entries, this))
        current.serviceTabs.setCusAction(tabStore)
        tabStore.applyStyle(createTabStyle())
        current.serviceTabs.selectTab(current.resultPager.currentItem)
    }

    /**
     * Refreshes one service's cached page from its live session. If the execution has no session
     * ref for the service, the entry is removed, and pages are still notified so they read null.
     */
    private fun updatePageEntry(
        executionId: String?,
        serviceId: String,
    ) {
        if (executionId == null) {
            return
        }

        val execution = findExecution(executionId) ?: return
        val ref = execution.sessionRefs.firstOrNull { it.serviceId == serviceId }
            ?: execution.fallbackSession?.takeIf { it.serviceId == serviceId }
        val key = entryKey(executionId, serviceId)
        if (ref == null) {
            cachedResults.remove(key)
            notifyPageChanged(executionId, serviceId)
            return
        }

        cachedResults[key] = buildPageState(execution, serviceId, findSession(ref))
        notifyPageChanged(executionId, serviceId)
    }

    /**
     * Tab views are matched to tabs by child index. Positions with no view or no tab are skipped,
     * and written labels have their alpha reset to 1.
     */
    private fun updateTabLabelRange(
        binding: FragmentSearchServiceSearchBinding,
        tabs: List<SearchServiceTabItem>,
        startIndex: Int,
        count: Int,
    ) {
        for (index in startIndex until startIndex + count) {
            val child = binding.serviceTabs.getChildAt(index)
            val tab = tabs.getOrNull(index)
            val text = findTabText(child)

            if (text != null && tab != null) {
                text.text = tab.title
                text.alpha = 1f
            }
        }
    }

    /**
     * Adds a shimmer view and a sticker empty view filling noTabContainer (-1 is match-parent, 17
     * is centered gravity). Both start hidden and are switched by the show and hide methods.
     */
    private fun setupEmptyViews() {
        val current = binding ?: return
        val context = current.root.context
        val flickerView = FlickerLoadingView(context)
        flickerView.setViewType(3)
        flickerView.setRunAnim(true)
        flickerView.visibility = View.GONE
        val stickerView = StickerEmptyView(context, flickerView, 1)
        stickerView.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(16f).toFloat())
        stickerView.title.visibility = View.GONE
        stickerView.subtitle.visibility = View.GONE
        stickerView.button.visibility = View.GONE
        stickerView.visibility = View.GONE
        stickerView.setStickerType(9)
        stickerView.showProgress(false, false)
        current.noTabContainer.addView(flickerView, LayoutHelper.createFrame(-1, -1, 17))
        current.noTabContainer.addView(stickerView, LayoutHelper.createFrame(-1, -1, 17))
        loadingView = flickerView
        emptyView = stickerView
    }

    /**
     * The tab cover fades left to right from the transparent background color to the opaque one.
     */
    private fun applyThemeColors() {
        val current = binding ?: return
        current.root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        current.resultPager.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
        current.serviceTabs.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        current.noTabDivider.background = ColorDrawable(Theme.getColor(Theme.key_divider))
        val color1 = Theme.getColor(Theme.key_windowBackgroundWhite)
        current.serviceTabsCover.background = GradientDrawable().apply {
            gradientType = GradientDrawable.LINEAR_GRADIENT
            colors = intArrayOf(ColorUtils.setAlphaComponent(color1, 0), color1)
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
        }
        tabStore.applyStyle(createTabStyle())
    }

    /**
     * Relabels every tab view currently in the strip.
     */
    private fun updateTabLabels(
        binding: FragmentSearchServiceSearchBinding,
        tabs: List<SearchServiceTabItem>,
    ) = updateTabLabelRange(binding, tabs, 0, binding.serviceTabs.getChildCount())

    /**
     * Captures query, execution, tabs, session map, selection and copies of the key sets on the
     * calling side. Only buildProjection runs in the background.
     */
    private fun runSearch() {
        val current = binding ?: return
        val currentQuery: CharSequence? = query
        searchJob?.cancel()
        // With no submitted query, pages and tabs are cleared and nothing is shown in the no-tab
        // area.
        if (currentQuery.isNullOrEmpty()) {
            pageList.submit(emptyList())
            tabList.submit(emptyList())
            showNoTabs()
            hideLoading()
            return
        }
        val currentExecutionId = executionId
        val execution = if (currentExecutionId != null) findExecution(currentExecutionId) else null
        // A query without a listed execution shows the loading state.
        if (execution == null) {
            pageList.submit(emptyList())
            tabList.submit(emptyList())
            showNoTabs()
            showLoadingState()
            return
        }
        val tabs = buildServiceTabs(execution)
        val states = buildServiceStateMap(execution)
        val seq = ++requestSeq
        val selected = selectedServiceId
        val userSelected = userSelectedService
        val settled = settledKeys.toSet()
        val loading = loadingKeys.toSet()
        searchJob = lifeScope.launch(dispatchers.background) {
            val projection = buildProjection(execution, tabs, states, selected, userSelected, settled, loading)
            withContext(dispatchers.main) {
                // Applies only if no newer runSearch or clearSearchInput has happened and the view
                // binding is the same one captured at the start.
                if (seq == requestSeq && binding === current) {
                    applyProjection(execution, current, projection)
                }
            }
        }
    }

    /**
     * Tries the link URL, then the web result URL, then its fallback URL. Blank values are
     * skipped.
     */
    private fun resolveItemUrl(item: ResultItem): String? {
        val linkUrl = item.openTarget?.sourceUrl
        if (linkUrl != null && linkUrl.isNotBlank()) {
            return linkUrl
        }
        val web = item.rawSourcePayload as? WebResult
        val webUrl = web?.url
        if (webUrl != null && webUrl.isNotBlank()) {
            return webUrl
        }
        val fallbackUrl = web?.fallbackUrl
        if (fallbackUrl != null && fallbackUrl.isNotBlank()) {
            return fallbackUrl
        }
        return null
    }

    /**
     * A selection the user made is kept as long as its tab exists. An automatic selection moves to
     * the first page with items if its own page is missing or empty; an empty page with no
     * alternative stays where it is. With no valid selection, it picks the first page with items,
     * else the first tab, and treats the result as automatic.
     */
    private fun resolveSelectedTab(
        tabs: List<SearchServiceTabItem>,
        states: List<SearchResultPageState>,
        selectedServiceId: String?,
        userSelected: Boolean,
    ): TabResolution {
        if (tabs.isEmpty()) {
            FileLog.e("resolve tab empty serviceTabs")
            return TabResolution(null, false)
        }
        if (selectedServiceId != null && tabs.any { it.serviceId == selectedServiceId }) {
            if (!userSelected) {
                val selected = states.firstOrNull { it.serviceId == selectedServiceId }
                if (selected == null) {
                    val next = states.firstOrNull { it.items.isNotEmpty() }?.serviceId ?: tabs.first().serviceId
                    FileLog.e("resolve tab missing selectedTab selectedServiceId=$selectedServiceId nextServiceId=$next pageStates=${formatPageStates(states)}")
                    return TabResolution(next, false)
                }
                if (selected.items.isEmpty()) {
                    val next = states.firstOrNull { it.items.isNotEmpty() }?.serviceId ?: selected.serviceId
                    FileLog.e("resolve tab switch first result from=$selectedServiceId to=$next pageStates=${formatPageStates(states)}")
                    return TabResolution(next, false)
                }
            }
            FileLog.e("resolve tab keep selectedServiceId=$selectedServiceId userSelectedService=$userSelected pageStates=${formatPageStates(states)}")
            return TabResolution(selectedServiceId, userSelected)
        }
        val next = states.firstOrNull { it.items.isNotEmpty() }?.serviceId ?: tabs.first().serviceId
        FileLog.e("resolve tab reset selectedServiceId=${selectedServiceId ?: ""} userSelectedService=$userSelected nextServiceId=$next pageStates=${formatPageStates(states)}")
        return TabResolution(next, false)
    }

    /**
     * Retries the first timed-out page in tab order. It goes through pageCallback.onRetry so the
     * session keys are cleared just as for a retry from a page.
     */
    private fun retryTimedOutService() {
        val current = executionId ?: return
        val execution = findExecution(current) ?: return
        val stateMap = buildServiceStateMap(execution)
        val target = buildPageStates(execution, buildServiceTabs(execution), stateMap)
            .firstOrNull { it.isTimeout } ?: return
        pageCallback.onRetry(target.serviceId, target.sessionId)
    }

    /**
     * A tab view is either the label itself or a container holding service_tab_text.
     */
    private fun findTabText(view: View?): TextView? {
        return when (view) {
            is TextView -> view
            else -> view?.findViewById<TextView>(R.id.service_tab_text)
        }
    }

    /**
     * Records and persists the selection. With scrollPager it also moves the pager with animation
     * and marks the move as programmatic. The pager is left alone if the tab is unknown or already
     * current, so no flag is left behind waiting for an onPageSelected that will not come.
     */
    private fun selectService(
        serviceId: String,
        scrollPager: Boolean,
    ) {
        selectedServiceId = serviceId
        val current = executionId
        if (current != null) {
            repository.setSelectedService(current, serviceId)
        }
        if (!scrollPager) {
            return
        }

        val index = currentTabs().indexOfFirst { tab -> tab.serviceId == serviceId }
        if (index < 0) {
            return
        }
        if (binding?.resultPager?.currentItem == index) {
            return
        }

        pagerSyncPending = true
        binding?.resultPager?.setCurrentItem(index, true)
    }

    private fun showServicePicker() {
        val activity = parentActivity ?: return
        ServicePickerDialog(activity, this, currentAccount, settings).show()
    }

    /**
     * Hides both no-tab views and removes the empty view's retry action.
     */
    private fun hideLoading() {
        loadingView?.visibility = View.GONE
        emptyView?.let { view ->
            view.visibility = View.GONE
            view.button.visibility = View.GONE
            view.button.setOnClickListener(null)
            view.showProgress(false, false)
        }
    }

    /**
     * Timeout message with a retry button wired to retryTimedOutService.
     */
    private fun showTimeoutState() {
        loadingView?.visibility = View.GONE
        emptyView?.let { view ->
            view.visibility = View.VISIBLE
            view.title.visibility = View.VISIBLE
            view.title.text = LocaleController.getString(R.string.search_service_state_timeout)
            view.subtitle.visibility = View.GONE
            view.button.visibility = View.VISIBLE
            view.button.text = LocaleController.getString(R.string.search_service_state_retry)
            view.button.setOnClickListener { retryTimedOutService() }
            view.showProgress(false, false)
        }
    }

    private fun showLoadingState() {
        loadingView?.visibility = View.VISIBLE
        emptyView?.let { view ->
            view.visibility = View.VISIBLE
            view.title.visibility = View.GONE
            view.subtitle.visibility = View.GONE
            view.button.visibility = View.GONE
            view.button.setOnClickListener(null)
            view.showProgress(true, false)
        }
    }

    private fun showResults() {
        val current = binding ?: return
        current.serviceBarRoot.visibility = View.VISIBLE
        current.resultPager.visibility = View.VISIBLE
        current.noTabRoot.visibility = View.GONE
    }

    /**
     * Wanted ids are the execution's services plus the fallback's service. Collectors for other
     * ids are cancelled, and one is started for each new id that has a loader.
     */
    private fun syncServiceJobs(execution: SearchExecution) {
        val serviceIds = LinkedHashSet<String>()
        for (service in execution.services) {
            serviceIds.add(service.serviceId)
        }
        val fallback = execution.fallbackSession
        if (fallback != null) {
            serviceIds.add(fallback.serviceId)
        }
        val obsoleteJobIterator = serviceJobs.entries.iterator()
        while (obsoleteJobIterator.hasNext()) {
            val job = obsoleteJobIterator.next()
            if (!serviceIds.contains(job.key)) {
                job.value.cancel()
                obsoleteJobIterator.remove()
            }
        }

        for (serviceId in serviceIds) {
            if (serviceJobs.containsKey(serviceId)) {
                continue
            }
            val loader = repository.loaderFor(serviceId) ?: continue
            serviceJobs[serviceId] = launchCollect(loader.state) { serviceState ->
                val failed = serviceState.sessions.any { session ->
                    settledKeys.contains(sessionKey(serviceId, session.sessionId)) &&
                        (session.state == SearchState.FAILED ||
                            session.state == SearchState.TIMEOUT ||
                            session.state == SearchState.CLOSED)
                }
                // Checked before updatePageEntry replaces the cached state it compares against.
                val append = isAppendUpdate(executionId, serviceId)
                pruneServiceKeys(serviceId)
                // An append only updates this service's page. Any other change also rebuilds the
                // whole projection.
                if (append) {
                    updatePageEntry(executionId, serviceId)
                } else {
                    updatePageEntry(executionId, serviceId)
                    runSearch()
                }
                if (failed) {
                    BulletinFactory.of(this@SearchServiceSearchFragment)
                        .createErrorBulletin(LocaleController.getString(R.string.network_error))
                        .show()
                }
            }
        }
    }

    // region 交互处理

    /**
     * 执行搜索
     */
    private fun performSearch() {
        val searchText = currentQueryText()
        if (searchText.isEmpty()) {
            query = null
            resetState()
            return
        }

        // The query is stored first and kept through the reset. A null result from startExecution
        // leaves executionId null, and runSearch then shows the loading state.
        query = searchText
        resetState(
            restartSearch = false,
            clearQuery = false,
        )
        userSelectedService = false
        selectedServiceId = null

        executionId = repository.startExecution(searchText)?.executionId
        searchItem?.searchField?.let { searchField ->
            AndroidUtilities.hideKeyboard(searchField)
        }
        runSearch()
    }

    /**
     * 取消搜索输入
     */
    private fun clearSearchInput() {
        // Bumping requestSeq drops any projection already running, even one that has got past
        // cancellation. The pager flags are reset, so no stale index or suppression is applied
        // afterwards.
        searchJob?.cancel()
        requestSeq += 1L
        pagerSyncPending = false
        pendingPageIndex = -1
        searchItem?.searchField?.let { editText ->
            val text: CharSequence? = editText.text
            if (text != null && text.length > 0) {
                editText.setText("")
            }
        }
        resetState()
    }

    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Fires on the IME search or done action, or on an Enter key release. Enter press-down
        // events are ignored, so one press searches once.
        val isImeAction = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
        val isEnterUp = event != null &&
            event.keyCode == KeyEvent.KEYCODE_ENTER &&
            event.action == KeyEvent.ACTION_UP
        if (!isImeAction && !isEnterUp) {
            return false
        }
        performSearch()
        return true
    }
    // endregion

    private fun refreshAddButton() {
        // The add button is dimmed to half opacity at the active-service limit. Its click handler
        // checks the same limit.
        val current = binding ?: return
        val limits = settings.limits
        current.addServiceButton.alpha = if (limits.activeCount >= limits.config.maxActiveCount) 0.5f else 1f
    }

    private fun setupPager() {
        // Returns early without a FragmentActivity, because the pager adapter needs its fragment
        // manager.
        val activity = parentActivity as? FragmentActivity ?: return
        val current = binding ?: return
        applyThemeColors()
        val pager = current.resultPager
        val adapter = SearchPagerAdapter(activity.supportFragmentManager, lifecycle)
        pagerAdapter = adapter
        pager.adapter = adapter
        pager.offscreenPageLimit = 1
        pager.registerOnPageChangeCallback(onPageChangeCallback)
        // Applies pendingPageIndex only after the adapter has the new pages, and only if it is in
        // range. Either way it is then reset to -1.
        launchCollect(pageList.emissions) { emission ->
            pagerAdapter?.applyEmission(emission)
            if (pendingPageIndex != -1) {
                val targetIndex = pendingPageIndex
                val itemCount = pagerAdapter?.itemCount ?: 0
                if (targetIndex >= 0 && targetIndex < itemCount && current.resultPager.currentItem != targetIndex) {
                    FileLog.e(
                        "resolve tab apply pager index from=${current.resultPager.currentItem} to=$targetIndex itemCount=$itemCount"
                    )
                    // The move is made from code, without animation, and tab and pager are set
                    // together.
                    pagerSyncPending = true
                    current.serviceTabs.selectTab(targetIndex)
                    current.resultPager.setCurrentItem(targetIndex, false)
                }
                pendingPageIndex = -1
            }
        }
        launchCollect(tabList.emissions) { emission ->
            applyListEmission(emission)
        }
        setupEmptyViews()
        current.addServiceButton.setOnClickListener {
            val limits = settings.limits
            if (limits.activeCount >= limits.config.maxActiveCount) {
                BulletinFactory.of(this)
                    .createErrorBulletin(LocaleController.getString(R.string.search_service_limit_reached))
                    .show()
            } else {
                showServicePicker()
            }
        }
        current.manageServiceButton.setOnClickListener {
            presentFragment(SearchServiceManageFragment())
        }
        refreshAddButton()
        // The first projection runs here, because the pager and both list collectors now exist.
        runSearch()
    }

    /**
     * pageCallback is registered before any page can be created. Settings refresh errors are
     * logged unless they are cancellations.
     */
    override fun onFragmentCreate(): Boolean {
        if (!super.onFragmentCreate()) {
            return false
        }
        ServerBus.getInstance().register(pageKeyPrefix, pageCallback)
        settings.refresh { error ->
            if (error !is CancellationException) {
                TLog.w("SearchServiceSearch", "Entry refresh failed: ${error.javaClass.simpleName}")
            }
        }
        return true
    }

    /**
     * Releases the execution and collectors before releasing the list stores. The pager is then
     * detached and the ServerBus entry removed, so pages stop reaching this fragment.
     */
    override fun onFragmentDestroy() {
        searchProgress?.cancel()
        searchProgress = null
        val currentExecutionId = executionId
        if (currentExecutionId != null) {
            repository.release(currentExecutionId)
        }
        cancelServiceJobs()
        subPages.clear()
        searchJob?.cancel()
        pageList.release()
        tabList.release()
        pagerAdapter = null
        searchItem = null
        binding?.resultPager?.unregisterOnPageChangeCallback(onPageChangeCallback)
        binding?.resultPager?.adapter = null
        binding?.serviceTabs?.removeAllViews()
        binding = null
        ServerBus.getInstance().unregister(pageKeyPrefix)
        super.onFragmentDestroy()
    }

    /**
     * Pauses the current execution in the repository while the screen is not visible.
     */
    override fun onPause() {
        val currentExecutionId = executionId
        if (currentExecutionId != null) {
            repository.pause(currentExecutionId)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        persistSelection()
    }

    private fun showEmptyState() {
        loadingView?.visibility = View.GONE
        emptyView?.let { view ->
            view.visibility = View.VISIBLE
            view.title.visibility = View.VISIBLE
            view.title.text = LocaleController.getString(R.string.search_service_state_empty)
            view.subtitle.visibility = View.GONE
            view.button.visibility = View.GONE
            view.button.setOnClickListener(null)
            view.showProgress(false, false)
        }
    }

    /**
     * Shows a spinner dialog after a 250 ms delay while a URL opens. end dismisses it and clears
     * the fragment's reference only if it still points at this progress, so a newer progress is
     * never dropped.
     */
    private class UrlOpenProgress(
        private val context: Context,
        private val fragment: SearchServiceSearchFragment,
    ) : Browser.Progress() {
        private var dialog: AlertDialog? = null

        override fun init() {
            dialog = AlertDialog(context, AlertDialog.ALERT_TYPE_SPINNER).also { it.showDelayed(250) }
        }

        override fun end(replaced: Boolean) {
            super.end(replaced)
            dialog?.dismiss()
            dialog = null
            if (fragment.searchProgress === this) {
                fragment.searchProgress = null
            }
        }
    }

    /**
     * Tabs are matched by service id. A title-only difference yields payload 1, which
     * applyListEmission handles with a label update.
     */
    private class TabDiffCallback : DiffUtil.ItemCallback<SearchServiceTabItem>() {
        override fun areItemsTheSame(oldItem: SearchServiceTabItem, newItem: SearchServiceTabItem): Boolean {
            return oldItem.serviceId == newItem.serviceId
        }

        override fun areContentsTheSame(oldItem: SearchServiceTabItem, newItem: SearchServiceTabItem): Boolean {
            return oldItem == newItem
        }

        // Payload 1 marks a title-only change, which only needs the tab label updated
        override fun getChangePayload(oldItem: SearchServiceTabItem, newItem: SearchServiceTabItem): Any? {
            return if (oldItem.title != newItem.title) 1 else null
        }
    }

    /**
     * Pages are matched by execution and service, so a new execution replaces every page.
     */
    private class PageDiffCallback : DiffUtil.ItemCallback<SearchPageItem>() {
        override fun areItemsTheSame(oldItem: SearchPageItem, newItem: SearchPageItem): Boolean {
            return oldItem.executionId == newItem.executionId && oldItem.serviceId == newItem.serviceId
        }

        override fun areContentsTheSame(oldItem: SearchPageItem, newItem: SearchPageItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Binds titles captured when the strip was set up. Later title changes are written directly by
     * updateTabLabelRange.
     */
    private class ServiceTabAdapter(
        private val entries: List<TabEntry>,
        private val fragment: SearchServiceSearchFragment,
    ) : TabAdapter(R.layout.item_search_service_top_tab, entries) {
        override fun bindView(view: View, item: Any?, position: Int) {
            fragment.findTabText(view)?.text = entries[position].name
        }
    }

    companion object {
        /** The theme delegates' entries: the white and divider keys reapply all colors, the gray key the pager's. */
        @JvmStatic
        fun refreshThemeColors(fragment: SearchServiceSearchFragment) = fragment.applyThemeColors()

        @JvmStatic
        fun refreshThemeColorsNow(fragment: SearchServiceSearchFragment) = fragment.applyThemeColors()

        @JvmStatic
        fun applyPagerBackgroundFor(fragment: SearchServiceSearchFragment) {
            fragment.binding?.resultPager?.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
        }
    }
}
