/*
 * Shows the results of one search type as a list of section headers and result cards, backed by a
 * SearchSession. onCreate reads the "service" and "search_type" arguments. It looks up a shared
 * callbacks object through ServerBus, gets or builds the SearchSession, and subscribes
 * dataListener to its load start and end. onViewCreated sets up the refresh layout, the empty view
 * and the RecyclerView, then registers this pager with the callbacks. Query changes come in
 * through onSearchQueryChanged, which also runs on every resume, and through requestSessionUpdate
 * notifications; both are passed on to the data source. Teardown runs in reverse: onDestroyView
 * unregisters the pager, and onDestroy removes the listener and the observer.
 */
package com.lanmerex.search

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExtApp.app.ContextProvider
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.life.ServerBus

import app.ids.NetworkProbeManager
import dialog.SyncProgressDialog
import app.search.state.SearchSession
import app.search.state.SearchSessionList
import app.session.formatMemberCount
import app.ui.list.ListFragment
import app.ui.text.GradientBadgeDrawable
import app.ui2.DrawableFactory
import app.ui2.LifecycleListener
import app.ui2.SkinViewHelper

import explore.ui.TextTruncator
import com.scwang.smart.refresh.layout.constant.RefreshState
import strings.StringUtils

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.ItemExploreDetailBinding
import org.telegram.messenger.regular.databinding.SearchSectionTitleBinding
import org.telegram.ui.ActionBar.Theme

class SearchResultFragment(arg: Bundle? = null) : ListFragment(), SearchActivity.SubSearchPager, NotificationCenter.NotificationCenterDelegate {
    /**
     * Set only in onCreate from the "service" argument. Its value is cast to
     * SearchActivity.SearchCallbacks wherever titles, the current text, the verified filter or a
     * repository is needed, and every use tolerates null.
     */
    private var searchService: ServerBus.Value? = null

    /**
     * Progress of the link now being opened. onItemClick cancels the previous one before storing a
     * new one, so the fragment tracks at most one.
     */
    private var progress: Browser.Progress? = null
    /**
     * Stays null when the arguments lack a non-empty "search_type". Methods then fall back to
     * defaults (load enabled, direction 0) or only update the refresh state.
     */
    private var dataSource: SearchSession? = null

    /**
     * Setting the arguments in init makes them available by the time onCreate reads them.
     */
    init {
        arguments = arg;
    }

    private val currentAccount = UserConfig.selectedAccount

    /**
     * Last query passed to onSearchQueryChanged; highlighting in the cards reads the data source's
     * queryText instead.
     */
    private var query: String? = ""

    /**
     * Added in onCreate and removed in onDestroy. onStart switches to the loading state. onEnd
     * settles the refresh state and, when the source reports more results, moves the list back to
     * its first item.
     */
    private val dataListener = object : LifecycleListener {
        override fun onStart() {
            updateLoadingState()
        }

        override fun onEnd() {
            updateRefreshState()
            if (dataSource?.hasMore == true) {
                recyclerView?.layoutManager?.let {
                    if (it is LinearLayoutManager) {
                        // Offset 0 puts item 0 flush with the top edge, so the new results are
                        // shown from the start instead of at the old scroll offset.
                        it.scrollToPositionWithOffset(0, 0)
                    }
                }
            }
        }
    }

    /**
     * Each call makes a new FragmentProgress tied to this fragment; the caller stores it in
     * progress.
     */
    private fun newProgress(context: Context): Browser.Progress {
        return FragmentProgress(context, this)
    }

    /**
     * Starts from the data source's own adapter, or an empty MultiTypeAdapter when there is no
     * source. It then registers holder factories by item class: SearchSessionList items become
     * section titles and SessionSt items become cards.
     */
    private fun createAdapter(): MultiTypeAdapter {
        val adapter = dataSource?.createChildAdapter(AdapterDataSource()) ?: MultiTypeAdapter(AdapterDataSource())
        adapter.registerHolderFactory(object : ItemBinder(SearchSessionList::class.java) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val binding = SearchSectionTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return SectionTitleHolder(binding, this@SearchResultFragment, binding.root)
            }
        })
        adapter.registerHolderFactory(object : ItemBinder(SessionSt::class.java) {

            // Gives the card a 12dp rounded background in the white window colour. It also tints
            // the segment drawable with the gray text colour using SRC_IN, which keeps the
            // drawable's shape but replaces its colour.
            private fun bindCard(binding: ItemExploreDetailBinding) {
                binding.cardRoot.background = DrawableFactory.createRoundedDrawable(ContextCompat.getColor(binding.cardRoot.context, R.color.windowBackgroundWhite), AutoSizeEtx.dpf2(12f))
                binding.segment.background = ContextCompat.getDrawable(
                    binding.segment.context, R.drawable.bg_explore_detali_segment
                )?.apply {
                    colorFilter = PorterDuffColorFilter(
                        Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }

            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val binding = ItemExploreDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // Re-applies the card colours whenever the skin changes
                SkinViewHelper.attachSkinSupport(binding.root) {
                    bindCard(binding)
                }
                return SessionHolder(this@SearchResultFragment, binding, binding.root)
            }
        })
        return adapter
    }

    /**
     * Paired with removeObserver in onDestroy; both calls use the account selected when this
     * fragment was made.
     */
    private fun registerObserver() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.requestSessionUpdate)

    }


    /**
     * Header row for a SearchSessionList. Its title comes from the callbacks, and its "more" link
     * switches the search to that section's type.
     */
    class SectionTitleHolder(
        private val binding: SearchSectionTitleBinding,
        private val fragment: SearchResultFragment,
        container: FrameLayout
    ) : BaseViewHolder(container) {


        companion object {
            /**
             * Does nothing when the section has no sessionId or the callbacks are absent; the view
             * argument is not read.
             */
            private fun onMoreClick(data: SearchSessionList, fragment: SearchResultFragment, view: View) {
                val id = data.sessionId ?: return
                val service = fragment.searchService?.getValue<Any?>() as SearchActivity.SearchCallbacks?
                service?.selectSearchType(id);
            }

        }

        /**
         * Example: if sessionId is "x" and getSearchTitle returns null, the title shows "x"; if
         * sessionId is null, the title is empty. Hiding tvMore with INVISIBLE instead of GONE
         * keeps its layout space, so headers with and without the link stay the same size.
         */
        fun bindSectionTitle(data: SearchSessionList) {
            super.onBindData(data)
            // Falls back to the raw id when no title is known for it
            binding.tvTitle.text = data.sessionId?.let {
                val service = fragment.searchService?.getValue<Any?>() as SearchActivity.SearchCallbacks?
                service?.getSearchTitle(it) ?: it
            } ?: ""
            binding.tvMore.text = LocaleController.getString("PremiumMore", R.string.PremiumMore)
            if (fragment.dataSource?.isValidCategory(data.sectionId) == true) {
                binding.tvMore.visibility = View.VISIBLE
                binding.tvMore.setOnClickListener {
                    onMoreClick(data, fragment, it)
                }
            } else {
                binding.tvMore.visibility = View.INVISIBLE
            }
        }

        override fun onBindData(item: Any?) {
            val data = item as SearchSessionList
            bindSectionTitle(data)
        }
    }

    /**
     * Runs when this pager stops being the selected one. It resets the data source, hides the
     * empty view and settles any refresh-layout gesture. In the refresh-phase and load-phase state
     * groups, isLoadEnabled decides the path: when true, one call (finishRefresh or finishLoadMore) is made; when
     * false, the other call is made, followed by setEnableLoadMore(false). Outside both groups only
     * setEnableLoadMore(isLoadEnabled()) is applied.
     */
    override fun onDeselected() {
        dataSource?.reset()
        emptyView?.let {
            it.visibility = View.GONE
            it.showProgress(false)
        }
        // Finishes whichever refresh or load-more gesture is still running
        refreshLayout?.let {
            if (it.state == RefreshState.Refreshing || it.state == RefreshState.PullDownToRefresh || it.state == RefreshState.ReleaseToRefresh || it.state == RefreshState.RefreshReleased) {
                if (isLoadEnabled()) {
                    it.finishRefresh()
                } else {
                    it.finishRefreshWithNoMoreData()
                    it.setEnableLoadMore(false)
                }
            } else if (it.state == RefreshState.Loading || it.state == RefreshState.PullUpToLoad || it.state == RefreshState.ReleaseToLoad || it.state == RefreshState.LoadReleased) {
                if (isLoadEnabled()) {
                    it.finishLoadMore()
                } else {
                    it.finishLoadMoreWithNoMoreData()
                    it.setEnableLoadMore(false)
                }
            } else {
                it.setEnableLoadMore(isLoadEnabled())
            }
        }
    }

    /**
     * Without a data source this only updates the refresh state. Otherwise it passes the query and
     * the verified filter to the source; the filter is false when the callbacks are missing.
     */
    override fun onSearchQueryChanged(query: String?) {
        this.query = query
        val dataSource = dataSource
        if (dataSource == null) {
            updateRefreshState()
            return
        }
        val service = searchService?.getValue<Any?>() as SearchActivity.SearchCallbacks?
        dataSource.updateQuery(query, service?.isVerifiedFilterOn == true)
    }

    /**
     * True when there is no data source; otherwise it mirrors the source's isStale.
     */
    override fun isLoadEnabled(): Boolean {
        return dataSource?.isStale() ?: true
    }

    /**
     * Reports the data source's searchStatus, or 0 when there is no source.
     */
    override fun getLoadDirection(): Int {
        return dataSource?.getSearchStatus() ?: 0
    }

    /**
     * Only requestSessionUpdate is handled, and its first argument names the type to update. A
     * null first argument is ignored, and a missing source only updates the refresh state.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.requestSessionUpdate) {
            val type = args[0] as String? ?: return
            val dataSource = dataSource
            if (dataSource == null) {
                updateRefreshState()
                return
            }
            dataSource.requestSessionUpdate(type)
        }
    }

    /**
     * Ties a Browser.Progress to a SyncProgressDialog. init starts the dialog before the base init
     * runs, and end stops the dialog before the base end runs.
     */
    private class FragmentProgress(context: Context, private val fragment: SearchResultFragment) :
        Browser.Progress() {

        /**
         * Cancelling the dialog forwards to cancel on the FragmentProgress that owns it.
         */
        private class ProgressDialog(context: Context, private val fragmentProgress: FragmentProgress) : SyncProgressDialog(context, false) {
            override fun cancelLoading() {
                fragmentProgress.cancel()
            }
        }

        private val dialog = ProgressDialog(context, this)

        override fun init() {
            dialog.onStart()
            super.init()
        }

        override fun end(cancelled: Boolean) {
            dialog.onEnd()
            // The identity check clears the field only when this progress is still the current
            // one. Without it, a newer progress set by a later click would be dropped when an
            // older one ends.
            if (fragment.progress === this) {
                fragment.progress = null
            }
            super.end(cancelled)
        }


    }

    /**
     * Card row for one SessionSt, showing the name, member count, description, tag, avatar,
     * username and verified badge.
     */
    class SessionHolder(
        private val fragment: SearchResultFragment,
        private val binding: ItemExploreDetailBinding,
        container: ConstraintLayout
    ) : BaseViewHolder(container) {

        companion object {
            /**
             * Cancels any pending open, stores a new progress, then opens a link built from the
             * session's linkName through Browser.openUrl with that progress.
             */
            fun onItemClick(fragment: SearchResultFragment, st: SessionSt, view: View) {
                fragment.progress?.cancel()
                fragment.progress = fragment.newProgress(view.context)
                Browser.openUrl(view.context, Uri.parse("https://t.me/${st.linkName}"), true, true, fragment.progress)
            }
        }

        /**
         * Example: name "Kotlin Chat" with query "chat" matches at index 7, so indices 7 to 11 are
         * coloured. When there is no match or the query is empty, the plain name is shown.
         */
        fun bindSession(st: SessionSt) {
            super.onBindData(st)
            val query = fragment.dataSource?.query ?: ""
            val name = st.name
            // Highlights the first case-insensitive match of the query
            if (query.isNotEmpty() && name != null && StringUtils.contains(name, query, true)) {
                val spannable = SpannableString(st.name)
                // The fallback to 0 is never reached here, because the condition above already
                // needs a non-null name.
                val start = st.name?.let { StringUtils.indexOf(it, query, 0, true) } ?: 0
                spannable.setSpan(ForegroundColorSpan(ContextProvider.get().resources.getColor(R.color.windowBackgroundWhiteValueText)), start, start + query.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                binding.tvTitle.text = spannable
            } else {
                binding.tvTitle.text = st.name
            }
            // Bot entries hide both the member icon and the count; every other category shows
            // formatMemberCount.
            if (st.category != "bot") {
                binding.ivMember.visibility = View.VISIBLE
                binding.tvMemberCount.visibility = View.VISIBLE
                binding.tvMemberCount.text = st.formatMemberCount()
            } else {
                binding.ivMember.visibility = View.GONE
                binding.tvMemberCount.visibility = View.GONE
            }
            val desc = st.desc
            if (!desc.isNullOrEmpty()) {
                binding.desc.visibility = View.VISIBLE
                binding.desc.text = st.desc
                binding.line.visibility = View.VISIBLE
                // Highlights the description the same way as the name: the plain text is set
                // first, then replaced with a spannable only when a case-insensitive match exists.
                if (query.isNotEmpty() && StringUtils.contains(desc, query, true)) {
                    val spannable = SpannableString(desc)
                    val start = StringUtils.indexOf(desc, query, 0, true)
                    spannable.setSpan(ForegroundColorSpan(ContextProvider.get().resources.getColor(R.color.windowBackgroundWhiteValueText)), start, start + query.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    binding.desc.text = spannable
                }
            } else {
                binding.desc.visibility = View.GONE
                binding.line.visibility = View.GONE
            }
            binding.tag.text = ""
            st.tags?.let {
                if (it.isNotEmpty()) {
                    binding.tag.text = it.first()
                }
            }
            // Badge built from the name on a red background with a 22dp corner radius. With an
            // avatar URL, the badge goes into the Glide chain through placeholder; without one, it is
            // shown directly.
            val drawable = GradientBadgeDrawable()
            drawable.setText(st.name)
            drawable.setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
            drawable.setCornerRadius(AutoSizeEtx.dp(22f))
            if (st.imageAvatar != null && !st.imageAvatar?.url.isNullOrEmpty()) {
                st.imageAvatar?.url?.let { url ->
                    Glide.with(binding.root.context)
                        .load(url)
                        .circleCrop()
                        .placeholder(drawable)
                        .into(binding.ivAvatar)
                }
            } else {
                Glide.with(binding.root.context).clear(binding.ivAvatar)
                binding.ivAvatar.setImageDrawable(drawable)
            }
            // The linkName, or an empty string, is cut by TextTruncator with a limit of 12 and
            // prefixed with "@".
            binding.tvUsername.text = "@${TextTruncator.truncate(12, st.linkName ?: "")}"
            // Stacks the verified drawable and its check mark into one image; st.verified alone
            // decides whether it is visible.
            val ans = LayerDrawable(
                arrayOf(
                    Theme.dialogs_verifiedDrawable,
                    Theme.dialogs_verifiedCheckDrawable
                )
            )
            binding.ivVerify.setImageDrawable(ans)
            binding.ivVerify.visibility = if (st.verified) View.VISIBLE else View.GONE

            // The listener is set again on each bind, so a recycled holder opens the item it
            // currently shows.
            binding.root.setOnClickListener {
                onItemClick(fragment, st, it)
            }
        }

        override fun onBindData(item: Any?) {
            bindSession(item as SessionSt)
        }

    }

    /**
     * A repository from the callbacks takes priority. Otherwise a new SearchSession is built from
     * NetworkProbeManager's current config and stateAlias. The process listener is attached only
     * when a type is given; the observer is always registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val service = it.getString("service")
            if (service != null) {
                searchService = ServerBus.instance.get(service)
            }
            val type = it.getString("search_type")
            if (!type.isNullOrEmpty()) {
                dataSource = (searchService?.getValue<Any?>() as SearchActivity.SearchCallbacks?)?.getRepository(type) ?: NetworkProbeManager.instance.run {
                    SearchSession(type, configSource.current(), stateAlias)
                }
                dataSource?.addProcessListener(dataListener)
            }
        }

        registerObserver()
    }

    /**
     * Mirrors onCreate: detaches dataListener and removes the requestSessionUpdate observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        dataSource?.removeProcessListener(dataListener)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.requestSessionUpdate)
    }

    /**
     * Cancels and clears the progress before the view goes away, then unregisters this pager,
     * undoing the registration made in onViewCreated.
     */
    override fun onDestroyView() {
        progress?.cancel()
        progress = null
        super.onDestroyView()
        val service = searchService
        if (service != null) {
            val searchCallbacks: SearchActivity.SearchCallbacks? = service.getValue<Any?>() as SearchActivity.SearchCallbacks?
            searchCallbacks?.unregisterSubPager(this)
        }
    }

    /**
     * Pushes the callbacks' current search text on every resume, so text changed while this pager
     * was paused is applied; a null text is passed through unchanged.
     */
    override fun onResume() {
        super.onResume()
        val service = searchService
        val searchCallbacks: SearchActivity.SearchCallbacks? = service?.getValue<Any?>() as SearchActivity.SearchCallbacks?
        onSearchQueryChanged(searchCallbacks?.getSearchText())
    }

    /**
     * Set-up order matters. Refresh and empty views are configured first. Loading is allowed only
     * when the source is stale, and a refresh gesture calls refreshIfStale. The decoration and
     * adapter are then attached, and the pager is registered last, once the list is ready to
     * receive queries.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refreshLayout?.let {
            it.setEnableAutoLoadMore(true)
            it.setEnableRefresh(false)
            it.setEnableLoadMore(dataSource?.isStale() == true)
            it.setOnLoadMoreListener {
                dataSource?.refreshIfStale()
            }
        }
        emptyView?.let {
            it.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            it.title.visibility = View.GONE
            it.subtitle.visibility = View.GONE
            it.visibility = View.GONE
            it.showProgress(false)
        }
        recyclerView?.let {
            it.overScrollMode = View.OVER_SCROLL_NEVER
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            // Adds 12dp above position 0 and above section titles, and 8dp above cards. It uses
            // the child's adapter position to look up the node, and adds no offset when there is
            // no data source.
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val data = dataSource ?: return
                    val currentPosition = it.getChildAdapterPosition(view)
                    // Section titles and the first item get a larger top gap
                    if (currentPosition == 0) {
                        outRect.set(0, AutoSizeEtx.dp(12f), 0, 0)
                        return
                    }
                    when (data.getNodeAt(currentPosition)) {
                        is SearchSessionList -> {
                            outRect.set(0, AutoSizeEtx.dp(12f), 0, 0)
                        }

                        else -> {
                            outRect.set(0, AutoSizeEtx.dp(8f), 0, 0)
                        }
                    }
                }
            })
            it.adapter = createAdapter()
        }
        // Starting a drag on the list hides the soft keyboard.
        recyclerView?.setOnScrollListener(KeyboardHideScrollListener())
        val service = searchService
        if (service != null) {
            val searchCallbacks: SearchActivity.SearchCallbacks? = service.getValue<Any?>() as SearchActivity.SearchCallbacks?
            searchCallbacks?.registerSubPager(this)
        }
    }

    /**
     * On the first drag frame, hides the keyboard for the view focused in the last fragment's
     * parent activity.
     */
    private class KeyboardHideScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                AndroidUtilities.hideKeyboard(MainEntranceHelper.getILaunchActivity().lastFragment.parentActivity.currentFocus)
            }
        }
    }

    companion object

}
