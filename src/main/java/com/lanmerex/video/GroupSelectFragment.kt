/*
 * Hosts a chat-selection screen that draws on two selection sources, a ChatSelectManager and a
 * SessionSelectManager, and shows their combined count. On confirm it either saves both or, when a
 * filterPredicate is given, passes the items to that predicate instead. It registers a Host
 * callback in ServerBus under a per-instance key, and pages built by TabPagerAdapter receive that
 * key as "server_name" to reach the shared managers. Listeners added in init refresh the count
 * label and may start a one-shot coroutine reconcile; onFragmentDestroy removes them. Leaving with
 * unsaved changes goes through a confirmation dialog.
 */
package com.lanmerex.video

import app.analytics4.StatsReporter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.explore2.ChatSelectHolder
import app.explore2.ChatSelectManager
import app.explore2.SessionSelectManager
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.layoutinflate.AsyncInflateFragment
import com.lanmerex.life.ServerBus
import com.lanmerex.tlog.TLog
import app.list.UniqueIds
import indicator.FlowIndicatorStyle
import indicator.FlowTabConfig
import tabadapter.TabAdapter
import ui.TabCusAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.LayoutSelectGroupBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.tgnet.TLRPC
import lanmerex.prefs.LanmerexPrefs
import app.ui2.SkinViewHelper
import java.util.concurrent.CancellationException

/**
 * Description:选择页
 */
class GroupSelectFragment(
    bundle: Bundle? = null,
    currentAccount: Int = UserConfig.selectedAccount,
    initialViewModel: Set<*>? = null,
    private val filterPredicate: ((Collection<Any?>) -> Boolean)? = null,
    private val reconcileAction: (suspend (List<Any?>) -> List<Any?>)? = null
) : AsyncInflateFragment(R.layout.layout_select_group, bundle) {

    /**
     * Unique per instance, so two open screens never share a ServerBus entry; the entry is removed
     * again in onFragmentDestroy.
     */
    private val accountKey = UniqueIds.next().toString()
    private val selectModel = ChatSelectManager(currentAccount, initialViewModel?.filterIsInstance<Long>()?.toSet())
    private val selectedChats = SessionSelectManager()
    /**
     * Reached by child pages through ServerBus; openFragment pushes the given fragment on top of
     * this one.
     */
    private val selectCallback = object : ChatSelectFragment.Host {

        override val selectionSource: SessionSelectManager
            get() = selectedChats

        override val viewModel: ChatSelectManager
            get() = selectModel

        override fun openFragment(fragment: BaseFragment) {
            presentFragment(fragment)
        }
    }

    /**
     * Shared by both managers' state and index listeners. Work is posted through runOnUIThread
     * before it touches the binding, and startReconcile then applies its own guards.
     */
    private val countObserverFn: (Int) -> Unit = {
        AndroidUtilities.runOnUIThread {
            updateSelectCount(binding)
            startReconcile()
        }
    }
    /**
     * Only refreshes the label and, unlike countObserverFn, never starts a reconcile.
     */
    private val selectObserver = Observer<Int> {
        updateSelectCount(binding)
    }
    /**
     * Null before inflation and after clearViews, so every use is null-safe.
     */
    private var binding: LayoutSelectGroupBinding? = null
    /**
     * One-shot page request read in onFragmentCreate; onViewInflated resets it to -1, so a later
     * re-inflate starts at page 0.
     */
    private var initIndex: Int = -1
    private var selectJob: Job? = null
    /**
     * Set when a reconcile is launched; while it is true, startReconcile launches nothing further.
     */
    private var selectLoading = false

    /**
     * Listeners are attached at construction, before any view exists; updateSelectCount tolerates
     * a null binding.
     */
    init {
        setCurrentAccount(currentAccount)
        selectModel.addStateListener(countObserverFn)
        selectModel.observeCount(selectObserver)
        selectedChats.addIndexListener(countObserverFn)
        selectedChats.observeCount(selectObserver)
    }

    private fun updateSelectCount(binding: LayoutSelectGroupBinding?) {
        // Session count is added only when there is no filterPredicate and currentIndex is 0, and
        // the saved count only when loadState is 0. Example: 3 session and 5 saved, both
        // conditions met, gives 8; with a filterPredicate set it gives 5.
        val selectGroupCount = if (filterPredicate == null && selectedChats.getCurrentIndex() == 0) {
            selectedChats.getSelectedCount()
        } else {
            0
        }
        val savedCount = if (selectModel.loadStateValue == 0) {
            selectModel.getSelectedCount()
        } else {
            0
        }
        val count = selectGroupCount + savedCount
        binding?.tvSelectCount?.text = LocaleController.formatString(
            "CroupSelectCount",R.string.CroupSelectCount, count
        )
    }

    /**
     * Detaching the adapter releases pager pages bound to the discarded view.
     */
    override fun clearViews() {
        super.clearViews()
        binding?.selectTabPager?.adapter = null
        binding = null
    }

    /**
     * Swipe-back is disabled, so leaving always passes through onBackPressed or the action bar's
     * back item.
     */
    override fun canBeginSlide(): Boolean {
        return false
    }

    override fun createActionBar(context: Context): ActionBar {
        val bar = super.createActionBar(context)
        bar.setBackButtonImage(R.drawable.ic_ab_back)
        bar.setTitle(LocaleController.getString(
            if (filterPredicate == null)
                R.string.VideoSettingSelectTitle
            else
                R.string.AdFilterSelectChatsTitle
        ))
        bar.setCastShadows(false)

        bar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // The back item reports id -1 and goes through the same dialog logic as the back
                // key.
                if (id == -1) {
                    showExitDialog()
                }
            }
        })
        return bar
    }

    /**
     * 返回时检查选择是否改变
     */
    override fun onBackPressed(confirm: Boolean): Boolean {
        // Without confirm, returns true only when nothing changed, letting the caller close
        // directly; otherwise it shows the dialog and returns false to keep the screen.
        val changed = selectModel.hasChangedSelection() || selectedChats.hasChangedSelection()
        if (!confirm) {
            return !changed
        }
        showExitDialog()
        return false
    }

    private fun showExitDialog() {
        // With no changes, the screen is finished on the UI thread without any dialog.
        if (!selectModel.hasChangedSelection() && !selectedChats.hasChangedSelection()) {
            AndroidUtilities.runOnUIThread {
                finishNow(this)
            }
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setMessage(
            AndroidUtilities.replaceTags(
                LocaleController.getString("SelectChangeDialogContent", R.string.SelectChangeDialogContent)
            )
        )
        // The "Sure" button runs the save path; the "Cancel" button dismisses the dialog and
        // finishes without saving.
        builder.setNegativeButton(LocaleController.getString("Sure", R.string.Sure)) { dialog, which ->
            onConfirmExit(this, dialog, which)
        }
        builder.setPositiveButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialog, which ->
            onCancelExit(this, dialog, which)
        }
        builder.create().show()
    }

    private fun startReconcile() {
        // Does nothing without reconcileAction, after finishing, without a view, while a run is
        // flagged, or while the model is still loading (loadState not 0).
        val reconcile = reconcileAction ?: return
        if (isFinished || binding == null || selectLoading || selectModel.loadStateValue != 0) {
            return
        }
        selectLoading = true
        // Main.immediate runs synchronously up to the first suspension when already on the main
        // thread. The scope is not tied to the lifecycle, so onFragmentDestroy cancels selectJob.
        selectJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            try {
                // Snapshot copy, so reconcile works on a stable list even if the model changes
                // meanwhile.
                val selectedItems = selectModel.chatList.toList()
                val fixedItems = reconcile(selectedItems)
                if (!isFinished) {
                    selectModel.updateChats(fixedItems.filterIsInstance<TLRPC.Chat>())
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                TLog.e("AdFilterSelection", "Could not reconcile selected chats", e)
            }
        }
    }

    private fun trySaveAndExit(): Boolean {
        // In filter mode nothing is saved, reported or posted. It returns false while the model is
        // loading; otherwise the predicate's verdict decides whether the screen closes.
        filterPredicate?.let { predicate ->
            if (selectModel.loadStateValue != 0) {
                return false
            }
            return predicate(selectModel.chatList)
        }
        // Only managers whose selection changed are written.
        if (selectModel.hasChangedSelection()) {
            selectModel.saveSelections()
        }
        if (selectedChats.hasChangedSelection()) {
            selectedChats.saveSelection()
        }
        StatsReporter.reportGroupSelectSettings(
            selectModel,
            selectedChats
        )

        // Posted only on the non-filter path, after saving.
        notificationCenter.postNotificationName(NotificationCenter.refreshFeedVideo)
        return true
    }

    override fun onFragmentCreate(): Boolean {
        // Registered before super.onFragmentCreate, so pages created later can find the host by
        // accountKey.
        ServerBus.getInstance().put(accountKey, selectCallback, true)
        if (filterPredicate == null) {
            // Written only in non-filter mode.
            LanmerexPrefs.videoPrefs().edit().putBoolean("is_start_up_show", true).apply()
        }
        // Missing argument yields -1, meaning no requested page.
        initIndex = arguments?.getInt("init_index", -1) ?: -1
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        // The reconcile job is cancelled before listeners are detached, so it cannot update a
        // model this screen has let go of.
        selectJob?.cancel()
        selectModel.removeStateListener(countObserverFn)
        selectModel.removeCountObserver(selectObserver)
        selectedChats.removeIndexListener(countObserverFn)
        selectedChats.unobserveCount(selectObserver)
        super.onFragmentDestroy()
        ServerBus.getInstance().remove(accountKey)
        binding?.selectTabPager?.adapter = null
    }

    override fun onViewInflated(view: View) {
        // Drops the adapter of any previous binding before the new view is bound.
        binding?.selectTabPager?.adapter = null
        val binding = LayoutSelectGroupBinding.bind(view)
        val tabs = arrayListOf(
            LocaleController.getString("CroupSelectTabMy", R.string.CroupSelectTabMy)
        )
        binding.tvConfirm.text = LocaleController.getString("Confirm", R.string.Confirm)
        SkinViewHelper.applyPressEffect(binding.tvConfirm)
        (parentActivity as FragmentActivity?)?.let {
            val adapter = TabPagerAdapter(it.supportFragmentManager, tabs, this, it.lifecycle)
            binding.selectTabPager.adapter = adapter
        }
        // Out-of-range or absent requests fall back to 0. Example: with one tab, 0 gives 0, and
        // both 2 and -1 give 0.
        val initPage = if (initIndex != -1) {
            if (initIndex in tabs.indices) {
                initIndex
            } else {
                0
            }
        } else {
            0
        }.also {
            initIndex = -1
        }
        binding.selectTabLayout.apply {
            // The tab strip is configured with two theme colours, the pager, initPage and
            // R.id.explore_title; the indicator values below are given in dp.
            val config = FlowTabConfig.Builder()
                .setTextColor(ContextCompat.getColor(this@GroupSelectFragment.context, R.color.windowBackgroundWhiteBlackText))
                .setHintTextColor(ContextCompat.getColor(this@GroupSelectFragment.context, R.color.windowBackgroundWhiteHintText))
                .setViewPager(binding.selectTabPager)
                .setTitleViewId(R.id.explore_title)
            val indicatorStyle = FlowIndicatorStyle().apply {
                color = ContextCompat.getColor(this@GroupSelectFragment.context, R.color.windowBackgroundWhiteBlackText)
                width = AutoSizeEtx.dp(28f)
                height = AutoSizeEtx.dp(3f)
                radius = AutoSizeEtx.dp(1.5f)
                mode = 0
            }
            setIndicatorStyle(indicatorStyle)
            setup(config, TabTextAdapter(tabs, R.layout.view_explore_name))
            selectTab(initPage)
            setCusAction(TabCusAction())
        }
        // The tab strip is fully configured but then hidden.
        binding.selectTabLayout.visibility = View.GONE
        binding.tvConfirm.setOnClickListener {
            onConfirmClick(this, it)
        }
        // Refreshes the label through the local binding; startReconcile runs only after the field
        // is set, because it requires a non-null binding.
        updateSelectCount(binding)
        this.binding = binding
        startReconcile()
    }

    /**
     * Returns the same list it was given, and its count always equals tabs.size.
     */
    class TabTextAdapter(private val tabs: ArrayList<String>, layout: Int) :
        TabAdapter(layout, tabs) {

        override fun bindView(view: View, data: Any?, index: Int) {
            val item = data as String?
            // A null item leaves the view unchanged.
            val text = item ?: return
            (view as? TextView)?.apply {
                // The size is set in pixels from a dp value, so the text scales through
                // AutoSizeEtx rather than with the font-scale setting.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
                this.text = text
            }
        }
    }

    /**
     * Page count equals the number of tabs, and every page receives accountKey as "server_name".
     */
    class TabPagerAdapter(
        fm: FragmentManager,
        private val tabs: ArrayList<String>,
        private val owner: GroupSelectFragment,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(fm, lifecycle) {
        override fun getItemCount(): Int {
            return tabs.size
        }

        /**
         * Each position gets its own view type, so pages are never recycled across positions.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun createFragment(position: Int): Fragment {
            val bundle = Bundle()
            return when (position) {
                1 -> {
                    bundle.putString("server_name", owner.accountKey)
                    RemoteTgGroupFragment(bundle)
                }

                else -> {
                    bundle.putString("server_name", owner.accountKey)
                    ChatSelectFragment(bundle)
                }
            }
        }
    }

    /**
     * selectShowList holds one flag per adapter position; a gap is placed where a run of true
     * entries is followed by false.
     */
    class SelectDividerDecoration(context: Context, val selectShowList: List<Boolean>) : RecyclerView.ItemDecoration() {

        private val dividerPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.divider)
        }

        override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
            // Example: with [true, true, false], position 2 gets an 8dp top offset, while
            // positions 0 and 1 get none.
            if (position != 0 && position < selectShowList.size && selectShowList[position - 1] && !selectShowList[position]) {
                outRect.set(0, AutoSizeEtx.dp(8f), 0, 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val count = parent.childCount
            for (i in 0 until count) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                // Hides a holder's own divideLine when it is the last true entry before a false
                // one; in the example above, that is position 1.
                val hideDivider = if (position >= 0 && position < selectShowList.size - 1 && selectShowList[position] && !selectShowList[position + 1]) {
                    true
                } else {
                    false
                }
                // 根据 position 或其他条件决定分割线显示
                val holder = parent.getChildViewHolder(child)
                (holder as? ChatSelectHolder)?.binding?.divideLine?.visibility =
                    if (hideDivider) View.INVISIBLE else View.VISIBLE

                val params = child.layoutParams as RecyclerView.LayoutParams
                // mDecorInsets.top holds the offset from getItemOffsets; rows without one are
                // skipped, and the gap above the others is filled with dividerPaint.
                val top = parent.layoutManager?.getTopDecorationHeight(child) ?: 0
                if (top == 0) {
                    continue
                }
                // rectTmp2 is a shared scratch rect that is reset before each draw.
                val rect = AndroidUtilities.rectTmp2
                rect.set(child.left, child.top - top, child.right, child.top)
                c.drawRect(rect, dividerPaint)
            }
        }
    }

    companion object {
        /**
         * Companion handlers take the fragment explicitly; dismissing before finishing keeps the
         * dialog from outliving the screen.
         */
        private fun onCancelExit(owner: GroupSelectFragment, dialog: AlertDialog, index: Int) {
            dialog.dismiss()

            owner.finishFragment()
        }

        /**
         * The screen closes only when trySaveAndExit returns true.
         */
        private fun onConfirmExit(owner: GroupSelectFragment, dialog: AlertDialog, index: Int) {
            if (owner.trySaveAndExit()) {
                owner.finishFragment()
            }
        }

        private fun onConfirmClick(owner: GroupSelectFragment, view: View) {
            if (owner.trySaveAndExit()) {
                owner.finishFragment()
            }
        }
    }

    /**
     * Finishes the given fragment; showExitDialog calls it with this screen when nothing has
     * changed.
     */
    private fun finishNow(fragment: GroupSelectFragment) {

        fragment.finishFragment()
    }

}
