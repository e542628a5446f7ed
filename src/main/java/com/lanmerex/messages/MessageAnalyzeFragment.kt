/*
 * Shows an AI analysis of a chat's messages, backed by a MessageSummaryViewModel that is looked up
 * in ServerBus by the "server_id" argument. onFragmentCreate resolves that model and subscribes
 * dataObserver to its load state. createView builds the view tree, and initViews then attaches the
 * adapter and either reflects the current load state or starts a load. Each load-state change goes
 * through dataObserver to updateLayoutState or resetRefreshState, which switch between the list
 * and an overlay empty view whose text and action updateEmptyState picks. The adapter is passed
 * back to the model's setAdapter when the views are cleared or the fragment is destroyed.
 */
package com.lanmerex.messages

import lanmerex.ai.view.AiAnalyzeLoadingView
import lanmerex.ai.view.AnalyzeStatementView
import lanmerex.ai.view.BulletTitleView
import lanmerex.ai.view.GradientBackgroundLayout
import lanmerex.ai.view.StatusBadgeView
import lanmerex.ai.view.SubdivisionView
import lanmerex.ai.view.SummaryCardView
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.maze.suspect.ListContentFragmentTg
import com.lanmerex.config.UserConfig
import com.lanmerex.life.ServerBus
import com.lanmerex.server.GetAnalyzeInfo
import com.lanmerex.server.Topic
import com.lanmerex.view.ThemableRefreshFooter
import com.lanmerex.view.ThemableRefreshHeader
import app.list.CompositeAdapter
import extensions.dp
import extensions.dpFloat
import extensions.forEachViewHolder
import extensions.isFlagSet
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import app.ui2.LayoutParamsFactory
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import app.refresh.SkinRefreshLayout
import app.message.summary.AccountSession
import skin.androidx.SkinCompatRecyclerView
import ui.row.UnreadBadgeSpan
import app.analyze.MessageSummaryViewModel
import skin.widget.BaseLinearLayout
import skin.widget.SkinSupportable

/** The held value of a ServerBus entry (its generic getValue as a property). */
private val ServerBus.Value.value: Any?
    get() = getValue<Any?>()

/**
 * Also receives NotificationCenter.userConfigUpdate so the remaining-count badge can refresh; the
 * observer is added in onFragmentCreate and removed in onFragmentDestroy.
 */
class MessageAnalyzeFragment(args: Bundle? = null) : ListContentFragmentTg(args),
    NotificationCenter.NotificationCenterDelegate {
    /**
     * Set only in onFragmentCreate, and stays null when the "server_id" argument is absent; every
     * use casts its value to MessageSummaryViewModel, so a missing holder behaves the same as a
     * missing model.
     */
    private var serverHolder: ServerBus.Value? = null

    /**
     * The count badge built in createActionBar, kept so refreshCountText and updateColors can
     * reach it later.
     */
    private var countView: TextView? = null

    /**
     * Root container, kept so updateColors can re-skin it and, through its applySkin override, its
     * SkinSupportable children.
     */
    private var contentLayout2: GradientBackgroundLayout? = null

    /**
     * Overlay shown in place of the list when the adapter is empty; its R.id.view_scope tag
     * records which variant updateEmptyState last applied.
     */
    private var emptyView2: AiAnalyzeLoadingView? = null

    /**
     * Shown only while the adapter has items (see the data observer in registerHolders); its
     * button opens the source message.
     */
    private var bottomBar: AnalyzeStatementView? = null

    /**
     * Holds the refresh layout and the bottom bar, and is always toggled to the opposite
     * visibility of emptyView2.
     */
    private var listContainer: BaseLinearLayout? = null

    /**
     * Supplied through setChatActivity; when null, openSourceMessage only closes this fragment.
     */
    private var chatActivity: ChatActivity? = null

    /**
     * Lazy, so the formatter is built the first time a time badge binds; "HH:mm" gives a 24-hour
     * clock in the default locale.
     */
    private val timeFormat = lazy {
        SimpleDateFormat("HH:mm", Locale.getDefault())
    }

    /**
     * 1 while the model's loadState is 1, otherwise 0, including when there is no model.
     */
    private val mode: Int
        get() {
            val oo = serverHolder?.value as MessageSummaryViewModel?
            if (oo?.loadState == 1) {
                return 1
            }
            return 0
        }

    override fun getLoadMode(): Int {
        return mode
    }

    /**
     * Returns true unconditionally; initViews and resetRefreshState pass this result to the
     * refresh layout.
     */
    override fun hasMore(): Boolean {
        return true
    }

    /**
     * Acts only when mode is 0, so it never changes the views while the model's loadState is 1.
     */
    override fun refreshEmptyView() {
        if (mode != 0) {
            return
        }
        // A missing adapter and an adapter with zero items both count as empty, which shows the
        // non-loading empty variant.
        if (recyclerView?.adapter == null || recyclerView?.adapter?.itemCount == 0) {
            emptyView2?.let {
                it.isVisible = true
                updateEmptyState(false)
            }
            listContainer?.isVisible = false
        } else {
            emptyView2?.let {
                it.isVisible = false
                updateEmptyState(false)
            }
            listContainer?.isVisible = true
        }
    }

    /**
     * Runs when the load state is 1. When the refresh layout is in any pull or load phase, it only
     * swaps the list and the empty view. Otherwise it does the same swap, and with a non-empty
     * list it calls autoRefreshAnimationOnly or autoLoadMoreAnimationOnly depending on the load mode, unless a matching phase is
     * already under way.
     */
    override fun updateLayoutState() {
        val mAdapter = recyclerView?.adapter
        contentLayout?.let {
            // These eight states cover both the pull-down refresh phases and the pull-up load
            // phases of the refresh layout.
            if (it.state == RefreshState.Refreshing || it.state == RefreshState.PullDownToRefresh || it.state == RefreshState.ReleaseToRefresh || it.state == RefreshState.RefreshReleased || it.state == RefreshState.Loading || it.state == RefreshState.PullUpToLoad || it.state == RefreshState.ReleaseToLoad || it.state == RefreshState.LoadReleased
            ) {
                // During a gesture an empty list shows the loading empty variant, not a failure.
                if (mAdapter == null || mAdapter.itemCount == 0) {
                    emptyView2?.let { emptyView ->
                        emptyView.isVisible = true
                        updateEmptyState(true)
                    }
                    listContainer?.isVisible = false
                } else {
                    emptyView2?.let { emptyView ->
                        emptyView.isVisible = false
                        updateEmptyState(false)
                    }
                    listContainer?.isVisible = true
                }
                return
            }
            if (mAdapter == null || mAdapter.itemCount == 0) {
                emptyView2?.let { emptyView ->
                    emptyView.isVisible = true
                    updateEmptyState(true)
                }
                listContainer?.isVisible = false
            } else {
                // This branch does not call updateEmptyState, so the hidden empty view keeps
                // whichever variant it last had.
                emptyView2?.let { emptyView ->
                    emptyView.isVisible = false
                }
                listContainer?.isVisible = true
                when (getLoadMode()) {
                    1 -> {
                        // While a refresh phase is still running, autoRefreshAnimationOnly is not called.
                        if (it.state == RefreshState.Refreshing || it.state == RefreshState.PullDownToRefresh || it.state == RefreshState.ReleaseToRefresh || it.state == RefreshState.RefreshReleased) {
                            return
                        }
                        it.autoRefreshAnimationOnly()
                    }

                    -1 -> {
                        if (it.state == RefreshState.Loading || it.state == RefreshState.PullUpToLoad || it.state == RefreshState.ReleaseToLoad || it.state == RefreshState.LoadReleased) {
                            return
                        }
                        it.autoLoadMoreAnimationOnly()
                    }

                    else -> {}
                }
            }
        } ?: kotlin.run {
            // Reached when contentLayout is null, before createView or after clearViews, so only
            // visibility is updated.
            if (mAdapter == null || mAdapter.itemCount == 0) {
                emptyView2?.let { emptyView ->
                    emptyView.isVisible = true
                    updateEmptyState(true)
                }
                listContainer?.isVisible = false
            } else {
                emptyView2?.let { emptyView ->
                    emptyView.isVisible = false
                }
                listContainer?.isVisible = true
            }
        }
    }

    /**
     * Runs for every load state except 1. It first swaps the list and the empty view, using the
     * non-loading empty variant. It then ends the current phase of the refresh layout: a refresh
     * phase goes to finishRefresh, a load phase goes to finishLoadMore, and an idle layout gets
     * setEnableLoadMore(hasMore()).
     */
    override fun resetRefreshState() {
        val mAdapter = recyclerView?.adapter
        if (mAdapter == null || mAdapter.itemCount == 0) {
            emptyView2?.let {
                it.isVisible = true
                updateEmptyState(false)
            }
            listContainer?.isVisible = false
        } else {
            emptyView2?.let {
                it.isVisible = false
                updateEmptyState(false)
            }
            listContainer?.isVisible = true
        }

        contentLayout?.let {
            if (it.state == RefreshState.Refreshing || it.state == RefreshState.PullDownToRefresh || it.state == RefreshState.ReleaseToRefresh || it.state == RefreshState.RefreshReleased) {
                if (hasMore())
                    it.finishRefresh()
                else {
                    it.setEnableLoadMore(false)
                    it.finishRefreshWithNoMoreData()
                }
            } else if (it.state == RefreshState.Loading || it.state == RefreshState.PullUpToLoad || it.state == RefreshState.ReleaseToLoad || it.state == RefreshState.LoadReleased) {
                if (hasMore())
                    it.finishLoadMore()
                else {
                    it.finishLoadMoreWithNoMoreData()
                    it.setEnableLoadMore(false)
                }
            } else {
                it.setEnableLoadMore(hasMore())
            }
        }
    }

    /**
     * Called at the end of createView, after every view field is assigned, because it reads
     * recyclerView, contentLayout, footer, emptyView2 and bottomBar.
     */
    override fun initViews(context: Context) {
        contentLayout?.apply {
            setEnableAutoLoadMore(false)
            setEnableRefresh(false)
            setEnableLoadMore(hasMore())
        }
        footer?.apply {
            setNothingText("")
        }
        // The empty view starts hidden but already holds the loading variant, so its tag is 1
        // before any state change arrives.
        emptyView2?.let {
            it.isVisible = false
            updateEmptyState(true)
        }
        recyclerView?.apply {
            clipToPadding = false
            val oo = serverHolder?.value as MessageSummaryViewModel?
            val rawAdapter = oo?.createAdapter() ?: MultiTypeAdapter(AdapterDataSource())
            val adapter = registerHolders(rawAdapter)
            // With clipToPadding false, items scroll through the 20dp side and bottom padding
            // instead of being cut off at it.
            setPadding(20.dp, 0, 20.dp, 20.dp)
            // The decoration holds this exact adapter and gives no offsets while the RecyclerView
            // shows any other adapter.
            addItemDecoration(SpacingDecoration(adapter))
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            overScrollMode = View.OVER_SCROLL_NEVER
            setAdapter(adapter)
        }
        // The clicked view is passed along, but openSourceMessage works only from the model's
        // message.
        bottomBar?.setButtonClickListener {
            openSourceMessage(it)
        }

        refreshCountText()

        // With no model, refreshEmptyView shows the empty view over an empty list. Otherwise
        // loadState 1 runs updateLayoutState, 3 runs resetRefreshState, 2 leaves everything to
        // dataObserver, and any other value starts loadSummary.
        val oo = serverHolder?.value as MessageSummaryViewModel?
        if (oo == null) {
            refreshEmptyView()
        } else {
            if (oo.loadState == 1) {
                updateLayoutState()
            } else if (oo.loadState == 3) {
                resetRefreshState()
            } else if (oo.loadState != 2) {
                oo.loadSummary()
            }
        }

        // Runs after the branches above, so the empty view ends initViews on the animation that
        // matches the variant updateEmptyState last applied.
        emptyView2?.apply {
            setAnim(if (getTag(R.id.view_scope) == 1) R.raw.tu_default_loading2 else R.raw.tu_default_loading1)
        }
    }

    /**
     * The bar is transparent and not added to the fragment container by ActionBar itself, because
     * createView places it at the top of its own vertical layout.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar1 = ActionBar(context)
        actionBar1.setBackgroundColor(Color.TRANSPARENT)
        actionBar1.setItemsColor(Theme.getColor(Theme.key_chats_name), false)
        actionBar1.setTitleColor(Theme.getColor(Theme.key_chats_name))
        actionBar1.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar1.setTitle(buildTitle())
        actionBar1.setAddToContainer(false)
        actionBar1.setCastShadows(false)

        val menu = actionBar1.createMenu()

        val countText = TextView(context).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setPadding(10.dp, 2.dp, 10.dp, 2.dp)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpFloat)
            val drawable = GradientDrawable()
            drawable.setColor(Color.WHITE)
            // GradientDrawable reads these as x/y radius pairs for top-left, top-right,
            // bottom-right and bottom-left, so only the left corners are rounded (12dp) and the
            // right edge stays square.
            drawable.cornerRadii = floatArrayOf(
                12.dpFloat, 12.dpFloat,
                0f, 0f,
                0f, 0f,
                12.dpFloat, 12.dpFloat
            )
            // SRC_IN repaints the white fill in the theme colour while keeping the rounded shape;
            // updateColors applies the same filter again when the theme changes.
            drawable.colorFilter =
                PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
            background = drawable

            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }

            // Tapping the badge shows a bulletin with the remaining count.
            setOnClickListener {
                showNoRemainTip()
            }
        }
        menu.addView(countText)
        countView = countText

        actionBar1.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 is the id the action bar reports for the back button.
                if (id == -1) {
                    finishFragment()
                }
            }
        }
        return actionBar1
    }

    /**
     * Builds the tree: the gradient container holds a vertical layout (action bar, then
     * listContainer with the refresh layout above the statement bar) and, added last so it draws
     * on top, the empty view. All fields are assigned before initViews runs.
     */
    override fun createView(context: Context): View {
        val container = object : GradientBackgroundLayout(context) {
            override fun applySkin() {
                super.applySkin()

                // 动态更新子 View
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    if (child is SkinSupportable) {
                        child.applySkin()
                    }
                }
            }
        }.apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            contentLayout2 = this
        }

        val listView = BaseLinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            container.addView(this)
        }

        val statement = AnalyzeStatementView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            bottomBar = this
        }

        // The header, footer and recycler are handed to setRefreshHeader, setRefreshFooter and setRefreshContent, and are also
        // stored in the base-class fields that the state methods read.
        SkinRefreshLayout(context).apply {
            val header = ThemableRefreshHeader(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            setRefreshHeader(header)
            this@MessageAnalyzeFragment.header = header

            val footer = ThemableRefreshFooter(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            setRefreshFooter(footer)
            this@MessageAnalyzeFragment.footer = footer

            val recyclerView = SkinCompatRecyclerView(context).apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            setRefreshContent(recyclerView)
            this@MessageAnalyzeFragment.recyclerView = recyclerView
            this@MessageAnalyzeFragment.contentLayout = this

            // The action bar goes into listView by hand, since createActionBar turned off adding
            // it to the container.
            actionBar?.let {
                listView.addView(
                    it, LayoutParamsFactory.createLinearParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }

            val list = BaseLinearLayout(context).apply {
                listContainer = this

                orientation = LinearLayout.VERTICAL
                listView.addView(
                    this, LayoutParamsFactory.createLinearParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
            // Height 0 with weight 1 lets the refresh layout fill whatever the wrap-content
            // statement bar leaves below it.
            list.addView(this, LayoutParamsFactory.createLinearWeight(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            list.addView(statement, LayoutParamsFactory.createLinearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // Fills the container over the list; the top padding of one action-bar height starts its
        // content below the bar.
        AiAnalyzeLoadingView(context).apply {
            layoutParams = LayoutParamsFactory.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, -1f)
            isVisible = false
            setPadding(0, ActionBar.getCurrentActionBarHeight(), 0, 0)
            container.addView(this, LayoutParamsFactory.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, -1f))
            emptyView2 = this
        }

        initViews(context)

        fragmentView = container
        // Also stored in the base-class container field, alongside fragmentView.
        this.container = container
        return container
    }

    /**
     * The adapter is read and passed to the model before recyclerView is set to null; doing this
     * in the other order would lose the adapter.
     */
    override fun clearViews() {
        super.clearViews()
        countView = null
        contentLayout2 = null
        bottomBar = null
        emptyView2 = null
        listContainer = null
        header = null
        footer = null

        recyclerView?.apply {
            val mAdapter = adapter
            // Only an adapter that is a CompositeAdapter.ChildAdapter is passed to the model's
            // setAdapter.
            if (mAdapter != null && mAdapter is CompositeAdapter.ChildAdapter) {
                (serverHolder?.value as MessageSummaryViewModel?)?.setAdapter(mAdapter)
            }
        }
        recyclerView = null
        contentLayout = null
    }

    /**
     * Maps item types to binders: GetAnalyzeInfo to a summary card, String to a bullet title,
     * Topic to a subdivision row, and any Long, matched by a selector, to the generated-time
     * badge. Every kind of data change then re-checks whether the bottom bar should show.
     */
    private fun registerHolders(adapter: MultiTypeAdapter): MultiTypeAdapter {
        adapter
            .registerHolderFactory(AnalyzeInfoFactory(GetAnalyzeInfo::class.java))
            .registerHolderFactory(StringHolderFactory(String::class.java))
            .registerHolderFactory(TopicHolder(Topic::class.java, this))
            .registerHolderFactory(GeneratedTimeHolder(ItemBinder.SubTypeSelector { it is Long }, this))
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

            private fun updateVisibility() {
                // bottomBar is read when the observer fires, so after clearViews this does
                // nothing.
                bottomBar?.isVisible = adapter.itemCount > 0
            }

            override fun onChanged() {
                updateVisibility()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                updateVisibility()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateVisibility()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateVisibility()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                updateVisibility()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                updateVisibility()
            }
        })
        return adapter
    }

    /**
     * A trailing space is added and spanned with UnreadBadgeSpan. For example, a title "A" becomes
     * "A " with the span over index 1 to 2.
     */
    private fun buildTitle(): CharSequence {
        val title = LocaleController.getString(R.string.MessageAiAnalyze)
        return SpannableString("$title ").apply {
            setSpan(UnreadBadgeSpan(), length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * args[0] is read as a flag mask and a null mask counts as 0. The badge text refreshes only
     * when isFlagSet reports flag 16 set in that mask.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // 用户配置更新
        if (id == NotificationCenter.userConfigUpdate) {
            (args[0] as Int? ?: 0).let {
                if (isFlagSet(16, it)) {
                    refreshCountText()
                }
            }
        }
    }

    /**
     * A single description with no target view and only a delegate, so any theme change runs
     * updateColors.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()

        val cellDelegate = ThemeDescription.ThemeDescriptionDelegate { updateColors() }

        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                cellDelegate,
                0
            )
        )
        return themeDescriptions
    }

    // Re-applies theme colors to the action bar, the count badge and every skinnable view
    private fun updateColors() {
        actionBar?.let {
            it.setItemsColor(Theme.getColor(Theme.key_chats_name), false)
            // The title is rebuilt here as well as recoloured.
            it.setTitle(buildTitle())
            it.setTitleColor(Theme.getColor(Theme.key_chats_name))
        }
        contentLayout2?.applySkin()
        emptyView2?.applySkin()
        countView?.let {
            it.background?.colorFilter =
                PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText))
        }
        bottomBar?.applySkin()
        // Re-skins the item views of the holders that forEachViewHolder visits.
        recyclerView?.forEachViewHolder { holder ->
            val itemView = holder.itemView
            if (itemView is SkinSupportable) {
                itemView.applySkin()
            }
        }
    }

    /**
     * Passes summaryRemainCount then aiLimitCount to the format string, so a remain count of 3 and
     * a limit of 10 fill its two arguments in that order.
     */
    private fun refreshCountText() {
        val accountConfig = UserConfig.getInstance(currentAccount)
        countView?.text =
            LocaleController.formatString(R.string.MessageAiAnalyzeCount, accountConfig.getSummaryRemainCount(), accountConfig.getAiLimitCount())
    }

    /**
     * Reads the remaining count again at tap time, not from the badge text.
     */
    private fun showNoRemainTip() {
        BulletinFactory.of(this).createSimpleTipsBulletin(
            LocaleController.formatString(
                R.string.MessageAnalyzeNoRemain,
                UserConfig.getInstance(currentAccount).getSummaryRemainCount()
            )
        ).show()
    }

    /**
     * Tag values map to variants: 1 loading, 2 failed with a retry action, 3 failed with a Back
     * action (no model), 4 no remaining count. Each variant is applied only when the tag differs,
     * so repeated calls do not reset the text or actions. A missing tag reads as 0, so the first
     * call always applies.
     */
    private fun updateEmptyState(isLoading: Boolean) {
        if (isLoading) {
            emptyView2?.let {
                val scope = it.getTag(R.id.view_scope) as? Int ?: 0
                if (scope == 1) return
                val title = LocaleController.getString(R.string.MessageAnalyzeLoadingTitle)
                it.apply {
                    setTag(R.id.view_scope, 1)
                    setTitle(title)
                    setDes(LocaleController.getString(R.string.MessageAnalyzeLoadingDes))
                    setRefreshAction(null, null)
                    setAnim(R.raw.tu_default_loading2)
                }
            }
            // The loading variant returns here and never reaches the tu_default_loading1 call at
            // the end.
            return
        } else {
            val o = serverHolder?.value as MessageSummaryViewModel?
            emptyView2?.let {
                if (o == null) {
                    val scope = it.getTag(R.id.view_scope) as? Int ?: 0
                    if (scope != 3) {
                        it.apply {
                            setTag(R.id.view_scope, 3)
                            setTitle(LocaleController.getString(R.string.MessageAnalyzeFailedTitle))
                            setDes(null)
                            setRefreshAction(LocaleController.getString(R.string.Back)) {
                                finishFragment()
                            }
                        }
                    }
                } else {
                    // With a model present, a remaining count of 0 or less takes precedence over
                    // retry. For example, at 0 remaining the view shows MessageAnalyzeNoCount with
                    // no action.
                    if (UserConfig.getInstance(currentAccount).getSummaryRemainCount() <= 0) {
                        val scope = it.getTag(R.id.view_scope) as? Int ?: 0
                        if (scope != 4) {
                            it.apply {
                                setTag(R.id.view_scope, 4)
                                setTitle(LocaleController.getString(R.string.MessageAnalyzeNoCount))
                                setDes(null)
                                setRefreshAction(null, null)
                            }
                        }
                    } else {
                        val scope = it.getTag(R.id.view_scope) as? Int ?: 0
                        if (scope != 2) {
                            it.apply {
                                setTag(R.id.view_scope, 2)
                                setTitle(LocaleController.getString(R.string.MessageAnalyzeFailedTitle))
                                setDes(null)
                                setRefreshAction(LocaleController.getString(R.string.MessageAnalyzeFailedDes)) {
                                    retryAnalyze()
                                }
                            }
                        }
                    }
                }

                // Runs on every non-loading call, even when the tag already matched and nothing
                // else changed.
                it.setAnim(R.raw.tu_default_loading1)
            }
        }
    }

    /**
     * When never called, openSourceMessage only finishes the fragment.
     */
    fun setChatActivity(chatTg: ChatActivity?) {
        chatActivity = chatTg
    }

    /**
     * Clears the UserConfig cache, then resolves serverHolder, which must happen before the
     * load-state observer can be attached to the model.
     */
    override fun onFragmentCreate(): Boolean {
        UserConfig.getInstance(currentAccount).clearCache()
        (arguments?.getString("server_id"))?.let {
            serverHolder = ServerBus.instance[it]
        }
        notificationCenter.addObserver(this, NotificationCenter.userConfigUpdate)
        serverHolder?.let {
            val oo = it.value as MessageSummaryViewModel?
            oo?.observeLoadState(dataObserver)
        }
        return super.onFragmentCreate()
    }

    /**
     * If the model's loadState is 1, the network request keyed by its chatId is interrupted.
     * After the base teardown, the adapter goes back to the model and the observers are removed.
     */
    override fun onFragmentDestroy() {
        val oo = serverHolder?.value as MessageSummaryViewModel?
        if (oo != null) {
            if (oo.loadState == 1) {
                AccountSession.forAccount(currentAccount).defaultNetworkClient.interrupt(oo.chatId)
            }
        }

        super.onFragmentDestroy()
        if (oo != null) {
            recyclerView?.apply {
                val mAdapter = adapter
                if (mAdapter != null && mAdapter is CompositeAdapter.ChildAdapter) {
                    oo.setAdapter(mAdapter)
                }
            }

            oo.removeLoadStateObserver(dataObserver)
        }
        notificationCenter.removeObserver(this, NotificationCenter.userConfigUpdate)
    }

    /**
     * Returns when there is no model or the model has no message. Otherwise it finishes this
     * fragment and posts the scroll to the ChatActivity's view, so the scroll runs on a later
     * main-loop pass.
     */
    private fun openSourceMessage(view: View) {
        val oo = serverHolder?.value as MessageSummaryViewModel? ?: return
        oo.message?.let { messageObject ->
            finishFragment()
            chatActivity?.let { activity ->
                activity.fragmentView?.post {
                    scrollToMessage(activity, messageObject)
                }
            }
        }
    }

    private fun scrollToMessage(chatActivity: ChatActivity, messageObject: MessageObject) {
        chatActivity.scrollToMessageId(messageObject.id, 0, true, 0, true, 0)
    }

    /**
     * Does nothing when there is no model.
     */
    private fun retryAnalyze() {
        val oo = serverHolder?.value as MessageSummaryViewModel?
        oo?.loadSummary()
    }

    /**
     * Top offsets by item type: Long 0, GetAnalyzeInfo 10dp, String 16dp, anything else 12dp. An
     * unknown position, or an adapter other than the one given, leaves the offsets untouched.
     */
    private class SpacingDecoration(private val multiAdapter: MultiTypeAdapter) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val adapter = parent.adapter
            val index = parent.getChildAdapterPosition(view)
            if (index == RecyclerView.NO_POSITION || multiAdapter !== adapter) {
                return
            }
            val data = multiAdapter.getData(index)
            if (data is Long) {
                outRect.set(0, 0, 0, 0)
                return
            }

            if (data is GetAnalyzeInfo) {
                outRect.set(0, 10.dp, 0, 0)
                return
            }
            if (data is String) {
                outRect.set(0, 16.dp, 0, 0)
                return
            }

            outRect.set(0, 12.dp, 0, 0)
            return
        }
    }

    /**
     * Initialised at construction, so it already exists when onFragmentCreate registers it. State
     * 3 first shows the model's error in a bulletin, then, like every state except 1, goes to
     * resetRefreshState; state 1 goes to updateLayoutState.
     */
    private val dataObserver = Observer<Int> {
        if (it == 3) {
            (serverHolder?.value as MessageSummaryViewModel?)?.let { oo ->
                oo.error?.let { throwable ->
                    BulletinFactory.of(this).createErrorBulletin(throwable.message).show()
                }
            }
        }
        if (it == 1) {
            updateLayoutState()
        } else {
            resetRefreshState()
        }
    }

    /**
     * Binds a GetAnalyzeInfo into a SummaryCardView with a fixed outline title, a description
     * mixing the counts with localized text, and the summary as content.
     */
    private class AnalyzeInfoFactory(classType: Class<*>) : ItemBinder(classType) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return AnalyzeInfoHolder(SummaryCardView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            })
        }

        private class AnalyzeInfoHolder(private val summaryCard: SummaryCardView) : BaseViewHolder(summaryCard) {
            override fun onBindData(data: Any) {
                data as GetAnalyzeInfo
                super.onBindData(data)
                summaryCard.setTitle(LocaleController.getString(R.string.MessageAnalyzeOutline))
                val content = SpannableStringBuilder()
                // The two numbers are coloured with the value-text theme colour. For msgCount 120
                // and userCount 5 the description is "120", then Des1, a space, "5", then Des2.
                val count = SpannableString(data.msgCount.toString()).apply {
                    setSpan(
                        ForegroundColorSpan(Theme.getColor(Theme.key_windowBackgroundWhiteValueText)),
                        0,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                content.append(count)
                content.append(LocaleController.getString(R.string.MessageAnalyzeOutlineDes1))
                content.append(' ')
                val users = SpannableString(data.userCount.toString()).apply {
                    setSpan(
                        ForegroundColorSpan(Theme.getColor(Theme.key_windowBackgroundWhiteValueText)),
                        0,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                content.append(users)
                content.append(LocaleController.getString(R.string.MessageAnalyzeOutlineDes2))
                summaryCard.setDescription(content)
                summaryCard.setContent(data.summary)
            }
        }
    }

    /**
     * Shows any String item as a bullet title.
     */
    private class StringHolderFactory(classType: Class<*>) : ItemBinder(classType) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return StringHolder(BulletTitleView(parent.context))
        }

        private class StringHolder(private val bulletTitle: BulletTitleView) : BaseViewHolder(bulletTitle) {
            override fun onBindData(data: Any) {
                data as String
                super.onBindData(data)
                bulletTitle.setTitle(data)
            }
        }
    }

    /**
     * Keeps the fragment so each bound row can ask the current model for the topic's position.
     */
    private class TopicHolder(
        classType: Class<*>,
        private val fragment: MessageAnalyzeFragment
    ) : ItemBinder(classType) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return TopicViewHolder(SubdivisionView(parent.context), fragment)
        }

        private class TopicViewHolder(
            private val subdivision: SubdivisionView,
            private val fragment: MessageAnalyzeFragment
        ) : BaseViewHolder(subdivision) {
            override fun onBindData(data: Any) {
                data as Topic
                super.onBindData(data)
                val oo = fragment.serverHolder?.value as MessageSummaryViewModel?
                val position = oo?.indexOfTopic(data) ?: -1
                // indexOfTopic is treated as zero-based, so index 2 shows sequence 3; with no
                // model the position is -1 and 0 is shown.
                subdivision.setSequence(position + 1)
                subdivision.setMsgCount(data.msgCount)
                subdivision.setTitle(data.title)
                subdivision.setContent(data.content)
            }
        }
    }

    /**
     * The selector sends every Long item to this binder, independent of the class-based binders.
     */
    private class GeneratedTimeHolder(
        classType: ItemBinder.SubTypeSelector,
        private val fragment: MessageAnalyzeFragment
    ) : ItemBinder(classType) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return TimeHolder(StatusBadgeView(parent.context), fragment)
        }

        private class TimeHolder(
            private val badge: StatusBadgeView,
            private val fragment: MessageAnalyzeFragment
        ) : BaseViewHolder(badge) {
            override fun onBindData(data: Any) {
                data as Long
                super.onBindData(data)
                // Date(data) reads the Long as epoch milliseconds, and only hours and minutes are
                // shown in the badge text.
                val time = fragment.timeFormat.value.format(Date(data))
                badge.setTitle(LocaleController.formatString(R.string.MessageAnalyzeGeneratedTime, time))
            }
        }
    }

    companion object
}
