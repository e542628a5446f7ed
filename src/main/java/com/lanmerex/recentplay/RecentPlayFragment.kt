/*
 * Shows the user's recent media-play history as a paged list, with a "not finished" filter,
 * multi-select delete, a jump to the chat of one selected item, clear-all, and a toggle for a
 * no-history mode. createView binds the layout, builds the action bar, list and filter, and asks
 * RecentPlayController for the first page of 50. Results come back through onResult, which either
 * replaces or appends list data depending on resetOnLoad and stores pageOffset and hasMore for the
 * next page. Selection changes in RecentPlayAdapter drive updateActionMode, which shows or hides
 * the "long" action mode and the filter button. A closePhoto notification re-reads one record and
 * patches the matching row in place.
 */
package com.lanmerex.recentplay

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanmerex.common.AutoSizeEtx

import app.history.FragmentHost
import app.history.RecentPlayController
import app.recentplay.IntSelectionListener
import app.recentplay.ItemClickListener
import app.recentplay.LoadRecentPlayResult
import app.recentplay.RecentPlayAdapter
import app.recentplay.RecentPlayManager
import app.recentplay.RecentPlaySpacingDecoration
import app.scope.getViewScope
import app.analytics2.EventTracker
import app.ui.LayoutMargin
import app.ui.StopLoadingDialog
import app.util2.UiHelper
import login.LoginConfirmListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutRecentPlayFragmentBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.NumberTextView
import org.telegram.ui.Components.StickerEmptyView

/**
 * Action-bar item ids shared across this class: -1 back, 0 clear all, 3 no-history toggle, 1
 * delete selected, 2 open chat of the single selected item.
 */
class RecentPlayFragment(args: Bundle? = null) : BaseFragment(args), FragmentHost,
    NotificationCenter.NotificationCenterDelegate, LoginConfirmListener {

    private lateinit var binding: LayoutRecentPlayFragmentBinding
    private var linkItem: ActionBarMenuItem? = null
    private var deleteItem: ActionBarMenuItem? = null
    private var clearItem: ActionBarMenuItem? = null
    /**
     * Offset of the next page to request; reset to 0 on a reset load and replaced by
     * LoadRecentPlayResult.offset after each result.
     */
    private var pageOffset = 0
    /**
     * True while the last result was not marked isEnd, so more pages can be loaded by the refresh
     * view.
     */
    private var hasMore = false
    private var historyToggleItem: ActionBarMenuItem? = null
    private var noHistoryDialog: StopLoadingDialog? = null

    private var selectionCountView: NumberTextView? = null
    private var emptyView: StickerEmptyView? = null

    /**
     * Lazy because the controller is built with this fragment as its host, so it is created on
     * first use rather than during construction.
     */
    private val viewModel: RecentPlayController by lazy {
        RecentPlayController(this)
    }

    private val adapter: RecentPlayAdapter = RecentPlayAdapter()
    /**
     * Read by onRecentPlayResult to decide between replacing and appending data; starts true so
     * the first page from initData replaces the empty list.
     */
    private var resetOnLoad = true

    override fun getBaseFragment(): BaseFragment = this

    /**
     * Only valid after createView has assigned binding; calling earlier throws because binding is
     * lateinit. Coroutines launched here are bound to the root view's scope.
     */
    override fun getViewScope(): CoroutineScope {
        return binding.root.getViewScope()
    }

    override fun isSupportEdgeToEdge(): Boolean = true

    override fun isLightStatusBar(): Boolean {
        // The bar is given windowBackgroundWhite in setupActionBar; for example white has
        // luminance 1.0 and returns true, while black has 0.0 and returns false.
        val actionBarColor: Int = actionBar.backgroundColor
        return ColorUtils.calculateLuminance(actionBarColor) > 0.7f
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Pairs with the observer added in setupListeners during createView.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closePhoto)
    }

    override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // Insets may arrive before createView has run, when binding is still unset.
        if (!::binding.isInitialized) return
        // Only the bottom inset is applied and top padding is forced to 0; with clipToPadding off,
        // rows scroll through the padding and the last row can rise above it.
        binding.rvData.setPadding(binding.rvData.paddingLeft, 0, binding.rvData.paddingRight, bottom)
        binding.rvData.clipToPadding = false
    }

    override fun createView(context: Context): View {
        val startTime = System.currentTimeMillis()

        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_recent_play_fragment, null, false)
        // binding must be set before the setup calls below, since all of them read it.
        binding = LayoutRecentPlayFragmentBinding.bind(view)
        fragmentView = view

        setupViews()
        setupListeners()
        // Order matters: the empty view and refresh view must exist before initData toggles the
        // loading state and requests the first page.
        initData()

        val inflateTime = System.currentTimeMillis() - startTime
        EventTracker.trackViewInflate(inflateTime, this::class.java.simpleName)

        return view
    }

    private fun setupViews() {
        setupActionBar()
        // The empty view may be null when no context is available; the subtitle is made visible
        // here even though getEmptyView hides it on creation.
        getEmptyView()?.let {
            it.setSubtitle(LocaleController.getString("text_no_history", R.string.text_no_history))
            it.subtitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(16f).toFloat())
            it.subtitle?.visibility =
                View.VISIBLE
        }
        setupRecyclerView()
        setupRefresh()
        updateFilterButton()
        binding.root.setBackgroundColor(context.resources.getColor(R.color.windowBackgroundWhite))
    }

    private fun setupActionBar() {
        actionBar.setAllowOverlayTitle(true)
        val menu = actionBar.createMenu()
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setBackDrawableColor(
            Theme.getColor(Theme.key_windowBackgroundWhiteBlackText),
            false
        )
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        val iconMargin = LayoutMargin(0, 0, AutoSizeEtx.dp(16f), 0)

        // First call passes the menu so the toggle item (id 3) is created; later calls only
        // restyle it.
        updateHistoryMenuItem(menu)

        // Clear-all button with id 0; the drawable is mutated so the colour filter below does not
        // affect other users of the same drawable.
        clearItem = menu.addItemWithWidthAndMargin(
            0,
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_clear_play_history
            )!!.mutate(),
            AutoSizeEtx.dp(26f),
            iconMargin
        )?.apply {
            iconView?.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.windowBackgroundWhiteBlackText
                )
            )
        }

        actionBar.setTitle(LocaleController.getString("play_history", R.string.play_history))
        actionBar.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        actionBar.setCastShadows(false)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> {
                        // The action bar may already be gone, in which case back simply closes the
                        // fragment.
                        val currentActionBar = this@RecentPlayFragment.actionBar
                        if (currentActionBar == null) {
                            finishFragment()
                            return
                        }
                        // Back while in action mode leaves selection mode instead of closing:
                        // selection is cleared, rows are redrawn, and the filter button returns.
                        if (currentActionBar.isActionModeShowed) {
                            val selectedItems: List<RecentPlayInfo> =
                                adapter.getSelectedItems()
                            if (!selectedItems.isEmpty()) {
                                adapter.clearSelection()
                            }
                            adapter.notifyDataSetChanged()
                            currentActionBar.hideActionMode()
                            setFilterVisible(true)
                            return
                        }
                        finishFragment()
                    }

                    0 -> {
                        showClearDialog()
                    }

                    3 -> {
                        // Turning no-history mode off happens directly; turning it on goes through
                        // a confirmation dialog handled by onConfirm.
                        val enableNoHis: Boolean = viewModel.isNoHistoryMode()
                        if (enableNoHis) {
                            viewModel.setNoHistoryMode(!enableNoHis)
                            updateHistoryMenuItem()
                            // With an empty list, onAttach refreshes the empty-state subtitle for
                            // the now-normal mode and shows it.
                            if (adapter.isEmpty()) {
                                onAttach()
                            }
                            updateFilterButton()
                            return
                        }
                        showNoHistoryDialog()
                    }

                    1 -> {
                        // The selection is copied into a new list because removeSelectedItems runs
                        // right after the launch, and the deletion coroutine should work on its
                        // own snapshot.
                        val deleteIds: MutableList<RecentPlayInfo> =
                            mutableListOf<RecentPlayInfo>()
                        deleteIds.addAll(adapter.getSelectedItems())

                        getViewScope().launch {
                            RecentPlayManager.deleteRecords(deleteIds)
                        }
                        // Rows are removed from the adapter immediately, without waiting for the
                        // storage deletion; updateActionMode then closes action mode as the
                        // selection is empty.
                        adapter.removeSelectedItems()
                        updateActionMode()
                    }

                    2 -> {
                        // The link item is only visible when exactly one row is selected, so the
                        // first selected item is the one whose chat opens.
                        val ids = adapter.getSelectedItems()
                        if (!ids.isEmpty()) {
                            viewModel.openChat(ids[0])
                            return
                        }
                    }
                }
            }
        })
    }

    private fun setupRecyclerView() {
        binding.rvData.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@RecentPlayFragment.adapter
            addItemDecoration(RecentPlaySpacingDecoration(AutoSizeEtx.dp(8f)))

        }

        adapter.let {
            it.itemClickListener = object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    // Position comes from the adapter; rows whose record has no MessageObject do
                    // nothing on click.
                    val data: RecentPlayInfo = adapter.getData()[position]
                    val msg: MessageObject? = data.messageObject
                    if (msg != null) {
                        viewModel.openMessageMedia(msg)
                    }
                }
            }
            it.selectionListener = object : IntSelectionListener {
                // Both selection and removal events funnel into updateActionMode, which recounts
                // the selection and shows or hides action mode.
                override fun onPageSelected(position: Int) {
                    updateActionMode()
                }

                override fun onPageRemoved(position: Int) {
                    updateActionMode()
                }
            }
        }
    }

    private fun setupRefresh() {
        binding.recentPlayRefresh.apply {
            setEnableLoadMore(false)
            setEnableRefresh(false)
            // The callback requests the next page with reset false, so the result is appended at
            // the current pageOffset.
            setOnLoadMoreListener { loadData(false) }
        }
    }

    private fun loadData(reset: Boolean) {
        // Stored for onRecentPlayResult, which handles the asynchronous reply. For example a reset
        // load sends offset 0 for 50 items, and a later append sends the offset returned with the
        // previous page.
        resetOnLoad = reset
        if (reset) {
            pageOffset = 0
        }
        val filterNoWatched: Boolean = binding.btnFilterNoFinished.isSelected()
        // The filter button's selected state is passed along, so both reloads and appended pages
        // keep the current filter.
        viewModel.collectHistory(50, filterNoWatched, pageOffset)
    }

    @SuppressLint("SetTextI18n")
    private fun updateFilterButton() {
        val btnNoFinished = binding.btnFilterNoFinished
        btnNoFinished.setText(LocaleController.getString("filter_no_finished", R.string.filter_no_finished))
        binding.btnFilterNoFinished.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.windowBackgroundWhiteGrayText3
            )
        )
        val unselectedBg = ContextCompat.getDrawable(
            context,
            R.drawable.explore_filter_tag_bg_unselected
        )
        if (unselectedBg != null) {
            // Unselected background is tinted with chat_inFileBackground under a dark theme and
            // windowBackgroundGray otherwise.
            val unselectedColorRes = if (Theme.getCurrentTheme().isDark)
                R.color.chat_inFileBackground
            else
                R.color.windowBackgroundGray
            unselectedBg.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, unselectedColorRes),
                PorterDuff.Mode.SRC_IN
            )
        }
        binding.btnFilterNoFinished.background = unselectedBg

        binding.btnFilterNoFinished.setOnClickListener { v: View? ->
            val selected: Boolean = binding.btnFilterNoFinished.isSelected()
            binding.btnFilterNoFinished.isSelected = !selected
            val selectedTextRes =
                if (!selected) R.color.windowBackgroundWhiteValueText else R.color.windowBackgroundWhiteGrayText3
            binding.btnFilterNoFinished.setTextColor(
                ContextCompat.getColor(
                    context,
                    selectedTextRes
                )
            )
            val selectedBg = ContextCompat.getDrawable(
                context,
                R.drawable.explore_filter_tag_bg_selected
            )
            if (selectedBg != null) {
                selectedBg.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText),
                    PorterDuff.Mode.SRC_IN
                )
            }
            binding.btnFilterNoFinished.background = if (!selected) selectedBg else unselectedBg
            // The clear-all item is hidden while the filter is on, then the list reloads from
            // offset 0 with the new filter.
            updateSortMenuVisibility()
            loadData(true)
        }
        // In no-history mode both the filter button and clear-all are hidden.
        if (viewModel.isNoHistoryMode()) {
            binding.btnFilterNoFinished.visibility = View.GONE
            clearItem?.setVisibility(View.GONE)
        } else {
            binding.btnFilterNoFinished.visibility =
                View.VISIBLE
            clearItem?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Shows the empty state: the subtitle depends on no-history mode, the loading shimmer is off
     * and the sticker view is visible.
     */
    override fun onAttach() {
        val msgId = if (viewModel.isNoHistoryMode())
            R.string.no_history_empty_desc
        else
            R.string.text_no_history
        getEmptyView()?.setSubtitle(
            UiHelper.getLocalizedString(
                context,
                msgId
            )
        )
        setEmptyState(false, true)
        binding.recentPlayRefresh.finishLoadMore(false)
    }

    private fun showClearDialog() {
        val builder = AlertDialog.Builder(parentActivity)
        builder.setTitle(LocaleController.getString("clear_play_history", R.string.clear_play_history))
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        builder.setPositiveButton(
            LocaleController.getString("Clear", R.string.Clear)
        ) { _, _ -> clearHistory() }
        val alertDialog = builder.create()
        // The positive button is recoloured only after showDialog has been called.
        this.showDialog(alertDialog)
        (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) as TextView).setTextColor(
            Theme.getColor(Theme.key_text_RedBold)
        )
    }

    private fun showNoHistoryDialog() {
        val dialog = noHistoryDialog
        // Guards against stacking a second dialog while one is already visible.
        if (dialog != null && dialog.isShowing) return

        noHistoryDialog = StopLoadingDialog.Builder(context)
            .setTitle(
                UiHelper.getLocalizedString(
                    context,
                    R.string.no_history_title
                )
            )
            .setDescription(
                UiHelper.getLocalizedString(
                    context,
                    R.string.no_history_desc
                )
            )
            .setExitText(
                UiHelper.getLocalizedString(
                    context,
                    R.string.Cancel
                )
            )
            .setConfirmText(
                UiHelper.getLocalizedString(
                    context,
                    R.string.no_history_confirm
                )
            )
            .build()

        noHistoryDialog?.let {
            // The fragment itself is registered as listener, so its onCancel and onConfirm
            // overrides are what run for this dialog.
            it.setDialogListener(this)
            it.setIconVisible(true)
            it.show()
        }
    }

    override fun onCancel() {
        noHistoryDialog?.dismiss()
    }

    override fun onConfirm() {
        // Flips the mode (reached when it is off, so it turns on), wipes existing history, and
        // then hides the filter and clear-all via updateFilterButton.
        val nextMode: Boolean = !viewModel.isNoHistoryMode()
        viewModel.setNoHistoryMode(nextMode)
        updateHistoryMenuItem()
        clearHistory()
        updateFilterButton()
        noHistoryDialog?.dismiss()
    }

    private fun updateHistoryMenuItem(menu: ActionBarMenu? = null) {
        val menuTitle: String = if (viewModel.isNoHistoryMode()) {
            LocaleController.getString(R.string.close_no_history)
        } else {
            LocaleController.getString(R.string.open_no_history)
        }
        // The item is created only once and only when a menu is passed; calls without a menu just
        // update colour and title of the existing item.
        if (historyToggleItem == null) {
            historyToggleItem = menu?.addItemWithMargin(
                3,
                menuTitle,
                LayoutMargin(0, 0, AutoSizeEtx.dp(12f), 0)
            )
        }
        val menuColorRes =
            if (viewModel.isNoHistoryMode()) R.color.windowBackgroundWhiteValueText else R.color.windowBackgroundWhiteBlackText
        historyToggleItem?.textView?.setTextColor(UiHelper.getColorCompat(context, menuColorRes))
        historyToggleItem?.textView?.text = menuTitle
    }

    override fun onResult(result: Any?) {
        // The cast throws if the host is handed anything other than a LoadRecentPlayResult.
        val onResult = (result as LoadRecentPlayResult)
        onRecentPlayResult(onResult)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onRecentPlayResult(onResult: LoadRecentPlayResult) {
        setEmptyState(false, false)
        val items: List<RecentPlayInfo> = onResult.recentPlayInfos
        // A reset load replaces the data and scrolls to the top; otherwise the page is appended
        // and recentPlayRefresh.finishLoadMore is called.
        val reset = resetOnLoad
        if (reset) {
            adapter.setData(items)
            val layoutManager: RecyclerView.LayoutManager? = binding.rvData.layoutManager
            layoutManager?.scrollToPosition(0)
        } else {
            adapter.addData(items)
            binding.recentPlayRefresh.finishLoadMore()
        }
        // For example a result with isEnd false and offset 50 sets hasMore true and makes the next
        // append request start at 50.
        hasMore = !onResult.isEnd
        pageOffset = onResult.offset
        binding.recentPlayRefresh.setEnableLoadMore(hasMore)
        binding.recentPlayRefresh.setNoMoreData(!hasMore)
    }

    private fun setupListeners() {
        NotificationCenter.getInstance(currentAccount)
            .addObserver(this, NotificationCenter.closePhoto)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.closePhoto) {
            handleClosePhoto(args)
        }
    }

    private fun handleClosePhoto(args: Array<out Any?>) {
        // Expects the message id as an Int at index 0 and the dialog id as a Long at index 1; the
        // casts below throw on other types.
        if (args.isEmpty()) return
        val messageId = args[0]
        val dialogId = args[1]

        getViewScope().launch {
            val data = RecentPlayManager.recordFlowByMsgId(messageId as Int, dialogId as Long)
            // flowOn moves only the upstream record lookup to the given dispatcher; the collector
            // still runs in the view scope.
            data.flowOn(Dispatchers.IO)
                .collect(ItemUpdateCollector(this@RecentPlayFragment))
        }
    }

    private fun initData() {
        // Shows the loading state with the sticker view hidden until the first result or onAttach
        // changes it.
        setEmptyState(true)
        // The first request passes no filter or offset; resetOnLoad is still true here, so its
        // result replaces the list.
        viewModel.collectHistory(50)
    }

    private fun clearHistory() {
        // Storage is cleared asynchronously while the adapter is emptied at once, so the UI does
        // not wait for the deletion.
        getViewScope().launch { RecentPlayManager.clearAllRecords() }
        adapter.clearAll()
        adapter.notifyDataSetChanged()

        onAttach()
    }

    private fun getEmptyView(): StickerEmptyView? {
        // Built once and cached in emptyView; returns null only when no context is available yet,
        // so every caller uses safe calls.
        if (emptyView == null) {
            val context: Context? = getContext()
            if (context == null) {
                return null
            }
            val flickerView = FlickerLoadingView(getContext())
            flickerView.setViewType(1)
            val emptyStickerView = StickerEmptyView(context, flickerView, 1)
            emptyStickerView.subtitle.visibility =
                View.GONE
            emptyStickerView.visibility = View.GONE
            // The shimmer view is inserted as the first child of the sticker view, which is then
            // added to loadingContainer hidden.
            emptyStickerView.addView(flickerView, 0)
            emptyStickerView.showProgress(false)
            emptyStickerView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            binding.loadingContainer.addView(
                emptyStickerView,
                LayoutHelper.createFrameSE(
                    -1,
                    -1.0f,
                    Gravity.CENTER,
                    0.0f,
                    0.0f,
                    0.0f,
                    60.0f
                )
            )
            emptyView = emptyStickerView
        }
        return emptyView
    }

    private fun ensureActionMode() {
        val actionBar: ActionBar? = this.actionBar
        // The "long" action mode is built only once; later calls return early.
        if (actionBar == null || actionBar.actionModeIsExist("long")) {
            return
        }
        val actionMode: ActionBarMenu = actionBar.createActionMode(false, "long")
        actionMode.setBackgroundColor(Color.TRANSPARENT)
        actionMode.drawBlur = false
        val numberTextView = NumberTextView(actionMode.context)
        numberTextView.setTextSize(19)
        numberTextView.setTextColor(Theme.getColor(Theme.key_actionBarActionModeDefaultIcon))
        actionMode.addView(
            numberTextView,
            LayoutHelper.createLinear(
                0,
                -1,
                1.0f,
                72,
                0,
                0,
                0
            )
        )
        // Touches on the counter are consumed so they do not fall through to the views beneath it.
        numberTextView.setOnTouchListener { _, _ -> true }
        selectionCountView = numberTextView
        val margin = LayoutMargin(0, 0, AutoSizeEtx.dp(16f), 0)
        // Ids 2 and 1 here are the link and delete cases handled in setupActionBar's click
        // listener.
        linkItem = actionMode.addItemWithWidthAndMargin(
            2,
            ContextCompat.getDrawable(context, R.drawable.recent_play_link),
            AutoSizeEtx.dp(24f),
            margin
        )
        deleteItem = actionMode.addItemWithWidthAndMargin(
            1,
            ContextCompat.getDrawable(context, R.drawable.msg_delete),
            AutoSizeEtx.dp(24f),
            margin
        )
    }

    private fun showActionMode() {
        val actionBar: ActionBar? = this.actionBar
        if (actionBar == null || actionBar.isActionModeShowed()) {
            return
        }
        ensureActionMode()
        // updateActionMode runs after showing so the counter and link item reflect the current
        // selection.
        actionBar.showActionMode()
        updateActionMode()
    }

    private fun updateActionMode() {
        val list: List<RecentPlayInfo> = adapter.getSelectedItems()
        // Stays true except on the call that opens action mode; that call first goes through
        // showActionMode, whose nested updateActionMode sets the count once before this one sets
        // it again with false.
        var zeroNumber = true
        val actionBar: ActionBar? = this.actionBar
        if (actionBar != null) {
            if (list.isEmpty()) {
                if (actionBar.isActionModeShowed) {
                    actionBar.hideActionMode()
                    setFilterVisible(true)
                }
                zeroNumber = true
            } else {
                if (!actionBar.isActionModeShowed) {
                    showActionMode()
                    setFilterVisible(false)
                    zeroNumber = false
                }
            }
        }
        selectionCountView?.setNumber(list.size, zeroNumber)

        // The link item only makes sense for a single row, because it opens the chat of the first
        // selected item.
        linkItem?.visibility =
            if (list.size == 1) View.VISIBLE else View.GONE
    }

    private fun setFilterVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the button's space while action mode is shown, so the
        // layout does not shift.
        binding.btnFilterNoFinished.visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun updateSortMenuVisibility() {
        clearItem?.setVisibility(if (binding.btnFilterNoFinished.isSelected()) View.GONE else View.VISIBLE)
    }

    /**
     * Trace of callers: initData passes true and false, results pass false and false, and onAttach
     * passes false and true.
     */
    private fun setEmptyState(showFlicker: Boolean, showSticker: Boolean = false) {
        val stickerEmptyView = getEmptyView()
        stickerEmptyView?.visibility = if (showSticker) {
            View.VISIBLE
        } else {
            View.GONE
        }
        stickerEmptyView?.showProgress(showFlicker)
    }


    // Copies the updated playback state of a record into the matching list item
    private class ItemUpdateCollector(private val fragment: RecentPlayFragment) :
        FlowCollector<RecentPlayInfo?> {
        override suspend fun emit(value: RecentPlayInfo?) {
            onInfoUpdated(value)
        }

        /**
         * Null emissions are ignored. Only the first row with the same messageId and dialogId is
         * updated, in place, and then that row alone is redrawn.
         */
        suspend fun onInfoUpdated(value: RecentPlayInfo?) {
            if (value == null) {
                return
            }
            val match = fragment.adapter.getData().firstOrNull {
                it.messageId == value.messageId && it.dialogId == value.dialogId
            }
            if (match != null) {
                match.lastWatchTimeMs = value.lastWatchTimeMs
                match.curWatchPosMs = value.curWatchPosMs
                match.progress = value.progress
                match.isDownloaded = value.isDownloaded
                match.isPlayFinished = value.isPlayFinished
                fragment.adapter.notifyItemChanged(fragment.adapter.getData().indexOf(match))
            }
        }
    }

    companion object
}
