package com.lanmerex.explore.detail

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.explore.api.ExploreRepository
import app.scope.ViewScopes
import app.ui.LayoutMargin
import util.ListUtils
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.ExploreDetailResponse
import com.lanmerex.explore.view.FilterView
import com.lanmerex.recentplay.BaseLoadingFragment
import com.lanmerex.search.SearchActivity
import explore.ui.ExploreSessionAdapter
import explore.ui.FirstItemTopDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.LayoutFragmentExploreDetailBinding
import org.telegram.ui.ActionBar.ActionBar

/**
 * Screen that lists explore sessions for one category, filtered by tag selections. Arguments are
 * read in onFragmentCreate before the view exists, and onViewInflated must set binding before
 * initViews and initData touch it.
 */
class ExploreDetailFragment(bundle: Bundle) :
    BaseLoadingFragment(bundle, R.layout.layout_fragment_explore_detail) {
    private lateinit var binding: LayoutFragmentExploreDetailBinding
    /**
     * Created lazily on first use, so one repository instance serves both the tag requests and the
     * session requests.
     */
    private val repository by lazy { ExploreRepository() }
    private var adapter: ExploreSessionAdapter? = null


    /**
     * Filled from the arguments bundle. Category is sent with every tag and session request and
     * also picks the action bar title.
     */
    private var category: String = ""
    private var tag: String = ""
    private var language: String = ""
    private var tagCategory: String = ""
    /**
     * Page cursor for the next fetch. It is reset to 0 on a first load and replaced by
     * response.next after each non-null response.
     */
    private var nextPage: Int = 0
    private var hasMore: Boolean = false


    private fun setupActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        // getTypeTitle returns null for any category other than bot, group or channel, and that
        // null is passed straight to setTitle.
        actionBar.setTitle(getTypeTitle(this.category))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 is the back button id, and 0 matches the search item that is added below with
                // id 0.
                when (id) {
                    -1 -> finishFragment()

                    0 -> {
                        presentFragment(SearchActivity())
                    }
                }
            }
        })
        actionBar.setCastShadows(false)
        val menu = actionBar.createMenu()

        menu.addItemWithWidthAndMargin(
            0,
            R.drawable.outline_header_search,
            AutoSizeEtx.dp(26f),
            LayoutMargin(0, 0, AutoSizeEtx.dp(16f), 0)
        )
    }

    private fun initViews() {
        setupActionBar()
        setupRecyclerView()
        binding.filterView.apply {
            filterStateListener = object : FilterView.FilterStateListener {
                // Choosing a tag language reloads the tag list for that language, while a changed
                // selection restarts the sessions from page 0.
                override fun onTagSelected(language: String) {
                    loadTags(language)
                }

                override fun onSelectionChanged(tagsMap: Map<String, String>) {
                    loadSessions(tagsMap, true)
                }
            }
        }
        setupRefresh()
    }

    /**
     * For example, language "en", tagCategory "topic" and tag "music" give {language=en,
     * topic=music}. If tagCategory or tag is empty, only language is sent. The same map seeds
     * filterView.selectTagMap, so later page loads reuse it.
     */
    private fun initData() {
        val params = buildParams()
        loadTags(this.language)
        loadSessions(params, true)
        binding.filterView.selectTagMap = params
    }

    override fun getContainerView(): ViewGroup {
        return binding.container
    }

    override fun onFragmentCreate(): Boolean {
        arguments?.let { arguments ->
            category = arguments.getString("category", "")
            tag = arguments.getString("tag", "")
            // Language falls back to "en" when the argument is missing, while the other fields
            // fall back to an empty string.
            language = arguments.getString("language", "en")
            tagCategory = arguments.getString("tag_category", "")
        }
        return true
    }

    override fun onViewInflated(view: View) {
        binding = LayoutFragmentExploreDetailBinding.bind(view)
        initViews()
        initData()
    }

    private fun getTypeTitle(type: String?): String? {
        // Matching is case-insensitive, so "Bot" and "BOT" both give the bot title. A null type
        // yields null.
        return when (type?.lowercase()) {
            "bot" -> LocaleController.getString("explore_search_bot", R.string.explore_search_bot)
            "group" -> LocaleController.getString("explore_search_group", R.string.explore_search_group)
            "channel" -> LocaleController.getString("explore_search_channel", R.string.explore_search_channel)
            else -> null
        }
    }

    private fun setupRecyclerView() {
        adapter = ExploreSessionAdapter()
        val manager = LinearLayoutManager(context)
        binding.rvData.apply {
            adapter = this@ExploreDetailFragment.adapter
            layoutManager = manager
            addItemDecoration(FirstItemTopDecoration(AutoSizeEtx.dp(8f)))
        }
    }

    private fun setupRefresh() {
        binding.exploreRefresh.apply {
            setEnableLoadMore(false)
            setEnableRefresh(false)
            // Loads the next page with the current filter selection
            setOnLoadMoreListener {
                // isFirst defaults to false here, so this requests the page at nextPage and
                // appends it instead of replacing the list.
                loadSessions(binding.filterView.selectTagMap)
            }
        }
    }

    private fun buildParams(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put("language", language)
            if (tagCategory.isNotEmpty() && tag.isNotEmpty()) {
                put(tagCategory, tag)
            }
        }
    }

    /**
     * A first load resets paging, shows the loading state and disables filter clicks until its
     * response is handled. Paging loads keep the current list and use the stored nextPage.
     */
    private fun loadSessions(params: Map<String, String>?, isFirst: Boolean = false) {
        if (isFirst) {
            nextPage = 0
            hasMore = false
            changeLoadingState(true, true)
            binding.filterView.enableClick = false
        }

        // The request runs in the parent activity's scope, not the view scope. If that scope is
        // null, nothing is launched.
        ViewScopes.getActivityScope(this.parentActivity)?.launch(Dispatchers.Main) {
            val response = repository.fetchSessions(category, params, nextPage)
            // Skips all view updates once the fragment is finished, because binding and adapter
            // belong to the dismissed screen.
            if (isFinished) return@launch

            handleResponse(response, isFirst)

            binding.filterView.enableClick = true
        }
    }

    private fun handleResponse(
        response: ExploreDetailResponse?,
        isFirst: Boolean
    ) {
        // A null response leaves hasMore and nextPage unchanged, so the next paging call requests
        // the same page again.
        if (response == null) {
            binding.exploreRefresh.finishLoadMore(false)
        } else {
            if (response.sessions.isNotEmpty()) {
                if (isFirst) {
                    adapter?.setData(response.sessions)
                    binding.rvData.layoutManager?.scrollToPosition(0)
                } else {
                    adapter?.appendData(response.sessions)
                    binding.exploreRefresh.finishLoadMore()
                }
            } else {
                // An empty sessions list clears the adapter on a first load and keeps the shown
                // list on a page load.
                if (isFirst) adapter?.setData(ListUtils.emptyList())
                binding.exploreRefresh.finishLoadMore(false)
            }
            // For example, a response with hasMore true and next 2 makes the following paging call
            // request page 2, and passes false to setNoMoreData.
            hasMore = response.hasMore
            nextPage = response.next
            binding.exploreRefresh.setNoMoreData(!hasMore)
        }

        binding.exploreRefresh.setEnableLoadMore(hasMore)
        // The empty-state flag is read from the adapter after it has been updated, so it is true
        // only when no items are shown.
        changeLoadingState(false, adapter?.isEmpty() == true)
    }

    /**
     * Runs in the view scope of binding.root. A null response or an empty tab list hides the
     * filter view entirely.
     */
    private fun loadTags(language: String?) {
        ViewScopes.getViewScope(binding.root).launch(Dispatchers.Main) {
            val response = repository.fetchExploreTags(category, language)
            val tabList = response?.tabs
            if (response != null && !tabList.isNullOrEmpty()) {
                binding.filterView.apply {
                    visibility = View.VISIBLE
                    bindTags(tabList)
                }
            } else {
                binding.filterView.visibility = View.GONE
            }
        }
    }

    override fun needPresentFragmentToParent(): Boolean {
        return true
    }

    companion object
}
