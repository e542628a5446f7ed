/*
 * Shows one tab of explore search results, listing group, channel and bot sessions fetched from
 * ExploreDetailServer for a keyword. The host creates it with newInstance and a tab position from
 * 0 to 4, then calls search for each keyword once the view exists. The position decides the
 * category sent to the server and whether the verified-filter toolbar is shown. Each search
 * cancels the previous coroutine, shows a loading state, fills SearchAdapter and then shows either
 * the list or an empty state.
 */
package com.lanmerex.explore.search

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanmerex.TmExtApp.app.ContextProvider
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.getViewScope
import com.lanmerex.explore.net.ExploreDetailServer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.ExploreSearchListBinding
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

class SearchFragment : Fragment() {

    companion object {
        private val SEARCH_TAGS = listOf(
            ContextProvider.get().getString(R.string.explore_search_group),
            ContextProvider.get().getString(R.string.explore_search_channel),
            ContextProvider.get().getString(R.string.explore_search_bot)
        )

        /**
         * The position is stored under the "position" argument key, and onCreate rejects any value
         * outside 0..4.
         */
        fun newInstance(position: Int): SearchFragment {
            val fragment = SearchFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var binding: ExploreSearchListBinding
    private var emptyView: StickerEmptyView? = null
    /**
     * Stays -1 until onCreate runs. Position 0 hides the toolbar, 1 to 3 pick a single category,
     * and any other value searches "all".
     */
    private var position: Int = -1
    private lateinit var searchAdapter: SearchAdapter

    private val exploreDetailServer by lazy { ExploreDetailServer() }

    /**
     * Holds the last keyword passed to search. While it is empty, toggling the verified filter
     * does not start a new search.
     */
    private var searchKeyword: String = ""

    /**
     * Holds the running search coroutine so that the next search can cancel it.
     */
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle the value becomes -1, and the check below throws. Bundle.getInt
        // returns 0 when the key is missing, so that case is accepted as position 0.
        position = arguments?.getInt("position") ?: -1
        if (position < 0 || position > 4) {
            throw IllegalArgumentException("position is not valid")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ExploreSearchListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flicker view is inserted at index 0 of the empty view and is used for its progress
        // state during loading.
        val flickerView = FlickerLoadingView(requireContext())
        flickerView.setViewType(7)
        flickerView.showDate(false)
        emptyView = StickerEmptyView(requireContext(), flickerView, 1)
        emptyView!!.addView(flickerView, 0)

        emptyView!!.showProgress(true, false)
        emptyView!!.title.text = LocaleController.getString("NoResult", R.string.NoResult)
        emptyView!!.subtitle.text = LocaleController.getString("SearchEmptyViewFilteredSubtitle2", R.string.SearchEmptyViewFilteredSubtitle2)
        emptyView!!.visibility = View.GONE

        // Tabs above 0 show frameToolbar, so the empty view is pushed down 38dp to keep it from
        // covering the toolbar.
        val lay = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (position > 0) {
            lay.topMargin = AndroidUtilities.dp(38F)
        }
        binding.root.addView(emptyView, lay)

        // This must run before any search, because it creates searchAdapter.
        initRecyclerView()

        if (position == 0) {
            binding.frameToolbar.visibility = View.GONE
        } else {
            binding.frameToolbar.visibility = View.VISIBLE
        }

        binding.btnFilterVerified.setTextColor(requireContext().resources.getColorStateList(R.color.explore_search_button_text_color))
        // The toggle only flips the selected state. search reads that state when it builds each
        // request.
        binding.btnFilterVerified.setOnClickListener {
            binding.btnFilterVerified.isSelected = !binding.btnFilterVerified.isSelected
            if (searchKeyword.isNotEmpty()) {
                search(searchKeyword)
            }
        }
    }

    /**
     * This does not clear the adapter. It only stops the verified toggle from rerunning the old
     * keyword.
     */
    fun resetSearchKeyword() {
        searchKeyword = ""
    }

    /**
     * Call this only after onViewCreated. Before that, binding and searchAdapter are uninitialized
     * lateinit properties and access throws.
     */
    fun search(keyword: String) {
        searchKeyword = keyword
        searchAdapter.setSearchText(keyword)

        showLoading(true)
        searchJob?.cancel()
        searchJob = binding.root.getViewScope().launch {
            // The mapping is tab 1 to "channel", tab 2 to "group" and tab 3 to "bot". Tabs 0 and 4
            // both send "all".
            val category = when (position) {
                1 -> {
                    "channel"
                }

                2 -> {
                    "group"
                }

                3 -> {
                    "bot"
                }

                else -> {
                    "all"
                }
            }
            val filterVerified = binding.btnFilterVerified.isSelected
            val response = exploreDetailServer.requestSearch(keyword, category, filterVerified, 0, 20)
            // A null response clears the adapter's old data, and the count check below then
            // shows the empty state.
            response?.let {
                // Only the first session block whose category matches is used. For example, blocks
                // [group:[a,b], group:[c]] give dataGroup = [a,b]. A null sessions list passes
                // null to setData, and no match passes an empty list.
                val dataGroup = it.sessions?.filter {
                    it.category == "group"
                }?.let {
                    if (!it.isEmpty()) {
                        it[0].sessionList
                    } else {
                        listOf()
                    }
                }
                val dataChannel = it.sessions?.filter {
                    it.category == "channel"
                }?.let {
                    if (!it.isEmpty()) {
                        it[0].sessionList
                    } else {
                        listOf()
                    }
                }
                val dataBot = it.sessions?.filter {
                    it.category == "bot"
                }?.let {
                    if (!it.isEmpty()) {
                        it[0].sessionList
                    } else {
                        listOf()
                    }
                }
                searchAdapter.setData(dataGroup, dataChannel, dataBot)
            }
            if (response == null) {
                searchAdapter.setData(listOf(), listOf(), listOf())
            }

            // The adapter's item count alone decides between showing the list and showing the
            // empty state.
            if (searchAdapter.itemCount > 0) {
                showLoading(false)
            } else {
                showEmpty()
            }
        }
    }

    /**
     * true shows the progress placeholder and hides the list; false reverses both. INVISIBLE keeps
     * the list's layout space while it is hidden.
     */
    private fun showLoading(data: Boolean) {
        if (data) {
            emptyView?.visibility = View.VISIBLE
            emptyView!!.showProgress(true, true)
            binding.searchResult.visibility = View.INVISIBLE
        } else {
            emptyView?.visibility = View.GONE
            emptyView!!.showProgress(false, false)
            binding.searchResult.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the title and subtitle set in onViewCreated, with progress off and the list hidden.
     */
    private fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
        emptyView?.showProgress(false)
        binding.searchResult.visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initRecyclerView() {
        binding.searchResult.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        searchAdapter = SearchAdapter(position)
        binding.searchResult.adapter = searchAdapter


        // add a 8dp separate line
        val materialDivider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The shape is transparent, so the 8dp divider adds spacing between items and draws
        // nothing.
        val shapeDivider = ShapeDrawable(RectShape())
        shapeDivider.intrinsicWidth = AndroidUtilities.displaySize.x
        shapeDivider.intrinsicHeight = AutoSizeEtx.dp(8f)
        shapeDivider.paint.color = Color.TRANSPARENT
        materialDivider.setDrawable(shapeDivider)

        binding.searchResult.addItemDecoration(materialDivider)
    }

}
