/*
 * Shows search results as a vertical list of session cards grouped under section headers, backed
 * by a SearchOptions model. In onCreate, the "service" argument is resolved to a host through
 * ServerBus, and the "search_type" argument picks the host's shared SearchOptions or builds a new
 * one. onViewCreated sets up the refresh layout, empty view, spacing and adapter, then registers
 * the page with the host. Each onResume pulls the host's query into setQuery, which forwards it to
 * the model; session-update notifications go to updateSession. Loading callbacks toggle the
 * loading UI, and updateLoadingState brings the refresh layout in line with hasMore.
 */
package com.lanmerex.search

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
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
import app.badge.TextBadgeDrawable
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.lanmerex.TmExApp.adapter.AdapterSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.HolderFactory
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExtApp.app.ContextProvider
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.life.ServerBus
import com.lanmerex.widget.DrawableFactory
import com.lanmerex.widget.LoadingListener
import com.lanmerex.widget.TouchFeedback
import dialogs.LoadingDialog
import listbase.BaseListFragment
import repository.InstRepo
import search.theme.delegates.SearchOptions
import searchmodel.SearchSection
import sessionutil.SessionStUtil
import textutil.InvisibleSpan
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.ItemExploreDetailBinding
import org.telegram.messenger.regular.databinding.SearchSectionTitleBinding
import org.telegram.ui.ActionBar.Theme

/**
 * The constructor bundle goes through setArguments so that onCreate can read "service" and
 * "search_type". The class implements SearchPage so the host can register it, and
 * NotificationCenterDelegate to receive session updates.
 */
class SearchFragment(arg: Bundle? = null) : BaseListFragment(), SearchActivity.SearchPage, NotificationCenter.NotificationCenterDelegate {

    /**
     * Captured once at construction, so addObserver and removeObserver use the same account even
     * if the selected account changes later.
     */
    private val accountId: Int
    /**
     * Stays null when there is no "service" argument or the lookup finds nothing. Every host call
     * below then does nothing because of the safe calls.
     */
    private var serverBus: ServerBus.HostRef? = null
    private var query: String? = null
    /**
     * Stays null when "search_type" is missing or empty. In that case count is 0, hasMore is true
     * and setQuery only hides loading.
     */
    private var viewModel: SearchOptions? = null
    /**
     * Holds the progress for the latest session click. It is cancelled by the next click or in
     * onDestroyView.
     */
    private var progress: Browser.Progress? = null

    init {
        accountId = UserConfig.selectedAccount
        query = ""
        setArguments(arg)
    }

    /**
     * The ProgressOwner builds its dialog right away but shows it only when Browser calls init.
     */
    private fun newProgress(context: Context): Browser.Progress {
        return ProgressOwner(context)
    }

    /**
     * Added in onCreate and removed in onDestroy; removal needs this same instance.
     */
    private val sessionListener = object : LoadingListener {

        override fun onStart() {
            showLoading()
        }

        override fun onEnd() {
            hideLoading()
            viewModel?.let {
                // Jumps back to the top only when a first page finishes loading, so a new query
                // starts at the top while loadMore keeps the scroll position.
                if (it.isFirstPage()) {
                    val layoutManager = recyclerView()?.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        layoutManager.scrollToPositionWithOffset(0, 0)
                    }
                }
            }
        }
    }

    /**
     * Uses the model's adapter when it supplies one, otherwise a fresh MultiTypeAdapter. Holder
     * factories are keyed by item class: SearchSection rows get title holders and SessionSt rows
     * get session cards.
     */
    private fun createAdapter(): MultiTypeAdapter {
        val adapter = viewModel?.obtainAdapter(AdapterSource()) ?: MultiTypeAdapter(AdapterSource())
        adapter.registerHolderFactory(object : HolderFactory<SearchSection>(SearchSection::class.java) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val binding = SearchSectionTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return SectionTitleHolder(binding, this@SearchFragment, binding.root)
            }
        })
        adapter.registerHolderFactory(object : HolderFactory<SessionSt>(SessionSt::class.java) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val binding = ItemExploreDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // The block passed to TouchFeedback.bindTheme sets the card's rounded 12dp
                // background and the segment tint from theme colours.
                TouchFeedback.bindTheme(binding.root) {
                    binding.cardRoot.background = DrawableFactory.roundRect(
                        ContextCompat.getColor(binding.cardRoot.context, R.color.windowBackgroundWhite),
                        AutoSizeEtx.dpf2(12F)
                    )
                    // SRC_IN keeps the drawable's shape but paints it fully in the gray text
                    // colour. If the drawable is not found, the segment background becomes null.
                    val drawable = ContextCompat.getDrawable(binding.segment.context, R.drawable.bg_explore_detali_segment)?.apply {
                        colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2), PorterDuff.Mode.SRC_IN)
                    }
                    binding.segment.background = drawable
                }
                return SessionHolder(this@SearchFragment, binding, binding.root)
            }
        })
        return adapter
    }

    private fun registerNotifications() {
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.requestSessionUpdate)
    }

    /**
     * Refreshes the model's items and hides the empty view, then settles the refresh layout
     * according to its current state group. In the pull-down and pull-up groups, hasMore chooses
     * between that group's two calls, and when there is no more data Oooo0oO(false) follows. For
     * example, state Loading with hasMore false runs OooOOOO and then Oooo0oO(false). In any other
     * state, Oooo0oO simply receives hasMore.
     */
    override fun updateLoadingState() {
        viewModel?.notifyItemsChanged()
        emptyView()?.let {
            it.visibility = View.GONE
            it.showProgress(false)
        }
        refreshLayout()?.let { layout ->
            if (layout.state == RefreshState.Refreshing || layout.state == RefreshState.PullDownToRefresh || layout.state == RefreshState.ReleaseToRefresh || layout.state == RefreshState.RefreshReleased) {
                if (hasMore()) {
                    layout.OooOo()
                } else {
                    layout.OooOo00()
                    layout.Oooo0oO(false)
                }
            } else if (layout.state == RefreshState.Loading || layout.state == RefreshState.PullUpToLoad || layout.state == RefreshState.ReleaseToLoad || layout.state == RefreshState.LoadReleased) {
                if (hasMore()) {
                    layout.OooOOoo()
                } else {
                    layout.OooOOOO()
                    layout.Oooo0oO(false)
                }
            } else {
                layout.Oooo0oO(hasMore())
            }
        }
    }

    override val count: Int
        get() = viewModel?.getCount() ?: 0

    override fun hasMore(): Boolean {
        // Returns true when no model exists.
        return viewModel?.hasMore() ?: true
    }

    /**
     * Called from onResume with the host's query, which may be null. The reset flag comes from the
     * host's shouldReset and is false when there is no host.
     */
    override fun setQuery(query: String?) {
        this.query = query
        val viewModel1 = viewModel
        if (viewModel1 == null) {
            hideLoading()
        } else {
            val resetSessions = serverBus?.get<SearchActivity.SearchHost>()?.shouldReset()
            viewModel1.search(query, resetSessions ?: false)
        }
    }

    /**
     * Only requestSessionUpdate is handled; its first argument is the session id, and a null id is
     * ignored.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.requestSessionUpdate) {
            val fid = args[0] as String?
            if (fid != null) {
                val viewModel1 = viewModel
                if (viewModel1 == null) {
                    hideLoading()
                } else {
                    viewModel1.updateSession(fid)
                }
            }
        }
    }

    /**
     * Whether the model is shared from the host or built from the explore DAO and issue config,
     * the loading listener is attached to it. Notifications are registered even when no model was
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("service")?.let { service ->
                this.serverBus = ServerBus.getInstance().find(service)
            }
            val searchType: String? = it.getString("search_type")
            if (!searchType.isNullOrEmpty()) {
                serverBus?.get<SearchActivity.SearchHost>()?.getOptions(searchType)?.let { viewModel ->
                    this.viewModel = viewModel
                } ?: run {
                    this.viewModel = SearchOptions(searchType, InstRepo.getDB().exploreDao(), InstRepo.getIssueConfig())
                }
                this.viewModel?.addLoadingListener(this.sessionListener)
            }
        }
        registerNotifications()
    }

    /**
     * Undoes what onCreate set up: the loading listener and the notification observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.removeLoadingListener(sessionListener)
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.requestSessionUpdate)
    }

    /**
     * Cancels any pending link progress before the view goes away, then unregisters the page,
     * pairing with registerPage in onViewCreated.
     */
    override fun onDestroyView() {
        progress?.cancel()
        progress = null
        super.onDestroyView()
        serverBus?.get<SearchActivity.SearchHost>()?.unregisterPage(this)
    }

    /**
     * Runs the search again with the host's current query each time the page resumes.
     */
    override fun onResume() {
        super.onResume()
        setQuery(serverBus?.get<SearchActivity.SearchHost>()?.getQuery())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refreshLayout()?.apply {
            Oooo00o(true)
            Oooo0(false)
            // Passes true only when a model exists and reports more data; unlike hasMore(), a
            // missing model gives false here. The load callback below asks the model for the next
            // page.
            Oooo0oO(viewModel?.hasMore() == true)
            Oooo0oo {
                viewModel?.loadMore()
            }
        }
        // The empty view is hidden with its title and subtitle hidden too; updateLoadingState
        // keeps it hidden.
        emptyView()?.apply {
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            title.visibility = View.GONE
            subtitle.visibility = View.GONE
            visibility = View.GONE
            showProgress(false)
        }
        recyclerView()?.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            // Top offsets per row: the first row gets 12dp, section headers 12dp and sessions 8dp.
            // For example, rows [section, session, session, section] get 12, 8, 8 and 12dp. No
            // offset is set when there is no model.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view2: View, parent: RecyclerView, state: RecyclerView.State) {
                    viewModel?.let {
                        val pos = this@apply.getChildAdapterPosition(view2)
                        if (pos == 0) {
                            outRect.set(0, AutoSizeEtx.dp(12F), 0, 0)
                        } else {
                            val current = it.getItem(pos)
                            // Section titles get a larger gap above them than regular items
                            if (current is SearchSection) {
                                outRect.set(0, AutoSizeEtx.dp(12F), 0, 0)
                            } else {
                                outRect.set(0, AutoSizeEtx.dp(8F), 0, 0)
                            }
                        }
                    }
                }
            })
            adapter = createAdapter()
        }
        recyclerView()?.setOnScrollListener(ScrollListener())
        // Registration happens only after the list and adapter are ready.
        serverBus?.get<SearchActivity.SearchHost>()?.registerPage(this)
    }

    companion object

    private class ScrollListener : RecyclerView.OnScrollListener()

    // Shows a cancelable dialog while a link is being opened
    private inner class ProgressOwner(context: Context) : Browser.Progress() {

        /**
         * Created with the owner; end dismisses it and clears it, so a second end does nothing.
         */
        private var dialog: CancelableProgress? = CancelableProgress(context, this)

        override fun init() {
            this.dialog?.show()
        }

        override fun end() {
            this.dialog?.dismiss()
            this.dialog = null
        }
    }

    /**
     * A user cancel on the dialog is forwarded to the owning progress's cancel.
     */
    private class CancelableProgress(context: Context, private val progress: ProgressOwner) : LoadingDialog(context, false) {

        override fun onUserCancel() {
            progress.cancel()
        }
    }

    /**
     * Reads the fragment's model on every bind so that highlighting follows the current keyword.
     */
    private class SessionHolder(private val fragment: SearchFragment, private val binding: ItemExploreDetailBinding, itemView: ConstraintLayout) : BaseViewHolder(itemView) {

        override fun onBindData(data: Any) = bindSession(data as SessionSt)

        private fun bindSession(st: SessionSt) {
            super.onBindData(st)
            // Empty when there is no model, which turns off all highlighting below.
            val queryDb = fragment.viewModel?.getKeyword() ?: ""
            val nameRaw = st.name
            // Only the first case-insensitive match is coloured. For example, name "Kotlin Dev"
            // with keyword "dev" gives indexOf 7, so the span covers 7..10, which is "Dev".
            if (queryDb.isNotEmpty() && nameRaw != null && nameRaw.contains(queryDb, true)) {
                val ss = SpannableString(nameRaw)
                val startName = nameRaw.indexOf(queryDb, 0, true)
                val endName = startName + queryDb.length
                ss.setSpan(ForegroundColorSpan(ContextProvider.get().getResources().getColor(R.color.windowBackgroundWhiteValueText)), startName, endName, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                binding.tvTitle.text = ss
            } else {
                binding.tvTitle.text = nameRaw
            }
            if (st.category == "bot") {
                binding.ivMember.visibility = View.GONE
                binding.tvMemberCount.visibility = View.GONE
            } else {
                binding.ivMember.visibility = View.VISIBLE
                binding.tvMemberCount.visibility = View.VISIBLE
                binding.tvMemberCount.text = SessionStUtil.formatMemberCount(st)
            }
            // The description shows only when it is non-empty. Plain text is set first and is
            // replaced by a highlighted copy only if the keyword occurs in it.
            if ((st.desc?.length ?: 0) > 0) {
                binding.desc.visibility = View.VISIBLE
                binding.desc.text = st.desc
                binding.line.visibility = View.VISIBLE
                if (queryDb.isNotEmpty()) {
                    val descRaw = st.desc ?: ""
                    if (descRaw.contains(queryDb, true)) {
                        val ss = SpannableString(descRaw)
                        val startDesc = descRaw.indexOf(queryDb, 0, true)
                        val endDesc = startDesc + queryDb.length
                        ss.setSpan(ForegroundColorSpan(ContextProvider.get().getResources().getColor(R.color.windowBackgroundWhiteValueText)), startDesc, endDesc, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        binding.desc.text = ss
                    }
                }
            } else {
                binding.desc.visibility = View.GONE
                binding.line.visibility = View.GONE
            }
            // Cleared first because holders are reused; only the first tag is shown.
            binding.tag.text = ""
            st.tags?.let {
                if (it.isNotEmpty()) {
                    binding.tag.text = it[0]
                }
            }
            // A text badge built from the name, used in the Glide request when a URL exists and
            // shown directly otherwise.
            val avatarDrawable = TextBadgeDrawable().apply {
                setText(st.name)
                setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
                setCornerRadius(AutoSizeEtx.dp(22F))
            }
            val imgUrl = st.imageAvatar?.url
            if (!imgUrl.isNullOrEmpty()) {
                st.imageAvatar?.url?.let {
                    Glide.with(binding.root.context)
                        .load(it)
                        .OooO0Oo()
                        .OooO(avatarDrawable)
                        .into(binding.ivAvatar)
                }
            } else {
                // Clearing Glide cancels any earlier load on this reused view so it cannot
                // overwrite the badge.
                Glide.with(binding.root.context).clear(binding.ivAvatar)
                binding.ivAvatar.setImageDrawable(avatarDrawable)
            }
            // A null linkName is treated as empty before being shortened by
            // InvisibleSpan.ellipsize with 12.
            binding.tvUsername.text = StringBuilder().append('@').append(InvisibleSpan.ellipsize(12, st.linkName ?: "")).toString()
            // The check drawable is layered over the verified badge, since LayerDrawable draws
            // later layers on top. The icon shows only for verified sessions.
            val layerDrawable = LayerDrawable(arrayOf<Drawable?>(
                Theme.dialogs_verifiedDrawable,
                Theme.dialogs_verifiedCheckDrawable
            ))
            binding.ivVerify.setImageDrawable(layerDrawable)
            binding.ivVerify.visibility = if (st.verified) View.VISIBLE else View.GONE
            // Cancels the previous click's progress, then opens the session's link built from
            // linkName with a new progress, so a cancelable dialog covers the load.
            binding.root.setOnClickListener {
                fragment.progress?.cancel(true)
                fragment.progress = fragment.newProgress(it.context)
                Browser.openUrl(it.context, Uri.parse("https://t.me/${st.linkName}"), true, true, fragment.progress)
            }
        }
    }

    /**
     * Section header row. Its More button is visible only when the model allows more results for
     * the section's type, and clicking it passes the section key to the host's openMore.
     */
    private class SectionTitleHolder(private val binding: SearchSectionTitleBinding, private val fragment: SearchFragment, itemView: FrameLayout) : BaseViewHolder(itemView) {

        override fun onBindData(data: Any) = bindSection(data as SearchSection)

        private fun bindSection(data: SearchSection) {
            super.onBindData(data)
            // Uses the host's title for the section key, falling back to the raw key, or empty
            // text when the key is null.
            binding.tvTitle.text = data.sectionKey()?.let { fragment.serverBus?.get<SearchActivity.SearchHost>()?.getSectionTitle(it) ?: it } ?: ""
            binding.tvMore.text = LocaleController.getString("PremiumMore", R.string.PremiumMore)
            if (fragment.viewModel?.canShowMore(data.type) == true) {
                binding.tvMore.visibility = View.VISIBLE
                binding.tvMore.setOnClickListener {
                    data.sectionKey()?.let { keywords ->
                        fragment.serverBus?.get<SearchActivity.SearchHost>()?.openMore(keywords)
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the header's layout the same whether or not the
                // button shows.
                binding.tvMore.visibility = View.INVISIBLE
            }
        }
    }
}
