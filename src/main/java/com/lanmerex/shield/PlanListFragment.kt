/*
 * Shows the current account's shield plans in a pull-to-refresh list that has an ad-filter
 * settings row on top, and lets the user add plans, select several and delete them. The plan
 * repository, taken lazily from the account config, builds the adapter and supplies the data,
 * count and hasMore. The fragment passes itself to every repository load, and its onStart and
 * onEnd overrides then sync the empty view, the manage button and the paging state. Row clicks
 * reach SelectionController through a callback object; the controller keeps the chosen plans and
 * drives the action mode, the counter and the bottom delete bar.
 */
package com.lanmerex.shield

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import org.telegram.ui.Components.MessengerItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.dp
import com.lanmerex.config.ConfigHelper
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.shield.bean.AdFilterPeer
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.video.GroupSelectFragment
import app.ban.action.PlanRepository
import app.list.CompositeAdapter
import app.ui.LayoutMargin
import app.ui2.ErrorListener
import app.ui2.LayoutParamsFactory
import app.ui2.LifecycleListener
import app.ui2.MessageDialog
import app.ui2.SkinViewHelper
import shield.ui.AdsFilterSettingsHolder
import shield.ui.UnitHolder
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.LayoutFragmentPlanListBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.NumberTextView
import org.telegram.ui.Components.StickerEmptyView

class PlanListFragment : BaseFragment(), LifecycleListener, NotificationCenter.NotificationCenterDelegate {

    private var loadingView: FlickerLoadingView? = null

    /**
     * Assigned only at the end of createView and cleared in clearViews, so every access goes
     * through ?. and does nothing while no view exists.
     */
    private var binding: LayoutFragmentPlanListBinding? = null

    private var emptyView: StickerEmptyView? = null

    private var addItem: ActionBarMenuItem? = null

    private var manageItem: ActionBarMenuItem? = null

    /**
     * Built by the repository in setupAdapter and kept across clearViews; createView attaches it
     * to the recycler again.
     */
    private var adapter: MultiTypeAdapter? = null

    /**
     * Created in createActionBar, so it is null until the action bar exists; callers use ?. and
     * treat a missing controller as "not selected" and "not in selection mode".
     */
    private var selectionController: SelectionController? = null

    /**
     * Resolved on first use with the currentAccount of that moment. It is not rebuilt later, which
     * is why refresh compares repository.account() with currentAccount before it takes the action
     * guard.
     */
    private val repositoryLazy: Lazy<PlanRepository> = lazy {
        com.lanmerex.config.UserConfig.getInstance(currentAccount).syncManager
    }

    private val repository: PlanRepository
        get() = repositoryLazy.value


    /**
     * Plan rows report clicks and query selection state through this object, and every call is
     * routed to selectionController.
     */
    private val listener = object : PlanViewHolder.PlanHolderCallback {
        override fun onPlanClick(value: ShieldPlan, position: Int) {
            selectionController?.toggleSelection(value, position)
        }

        override fun isPlanSelected(value: ShieldPlan): Boolean {
            return selectionController?.isPlanSelected(value) ?: false
        }

        // A long press enters selection mode and, for a real position, also toggles that row, so
        // it starts out selected.
        override fun onPlanLongClick(value: ShieldPlan, position: Int) {
            selectionController?.selectPlanAt(value, position)
        }

        override fun isCheckModel(): Boolean {
            return selectionController?.isSelectionMode() ?: false
        }

    }

    /**
     * Must run before createView sets the adapter on the recycler. The mapper shifts plans down by
     * one so that position 0 yields the UnitHolder item, which the first binder turns into the
     * ad-filter settings header; ShieldPlan items get PlanViewHolder.
     */
    private fun setupAdapter() {
        val adapter = repository.createPlanAdapter(listener)
        this.adapter = adapter
        adapter.setMapper(PlanListDataSource(adapter))
        adapter.registerHolderFactory(object : ItemBinder(UnitHolder::class.java) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                return AdsFilterSettingsHolder(parent, repository) { openAdFilterChatSelection() }
            }
        })
        adapter.registerHolderFactory(object : ItemBinder(ShieldPlan::class.java) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                return PlanViewHolder(parent, repository, this@PlanListFragment)
            }
        })
    }

    /**
     * The title shows how many plans are about to be deleted. On confirm, each item is cast to
     * ShieldPlan and only non-null local ids are sent. The dialog closes as soon as the request is
     * issued, and action mode exits only when the success callback runs.
     */
    private fun showDeleteConfirm(data: List<*>) {
        val dialog = MessageDialog.MessageDialogBuilder(parentActivity, null, "")
            .setTitle(
                String.format(
                    LocaleController.getString("LanmerexDeletePlan", R.string.LanmerexDeletePlan),
                    data.size
                )
            )
            .setCancelButton(LocaleController.getString("Cancel", R.string.Cancel)) { cancelDialog, view ->
                cancelDialog.dismiss()
            }
            .setConfirmButton(
                LocaleController.getString(
                    "LanmerexConfirmDelete",
                    R.string.LanmerexConfirmDelete
                )
            ) { dialog, view ->
                val planIds = data.mapNotNull { (it as ShieldPlan).localId }
                repository.deletePlans(
                    planIds,
                    {
                        selectionController?.exitActionMode()
                    },
                    this@PlanListFragment,
                    DeleteErrorHandler(this@PlanListFragment)
                )
                dialog.dismiss()
            }
            .create()
        dialog.show()
    }

    /**
     * Opens the group picker over whichever peer list is active: includePeers in include mode,
     * otherwise excludePeers, with null treated as empty. Those peers' ids are preselected.
     * clientUserId is captured so that both the loader and the apply step can tell whether the
     * account changed while the picker was open.
     */
    private fun openAdFilterChatSelection() {
        repository.getAdFilterSettings().apply {
            val preSelect = isIncludeMode
            val getCore = if (preSelect) includePeers else excludePeers
            val data = getCore ?: emptyList()
            val peerMap: Map<Long?, AdFilterPeer?> = data.associateBy { it.id }
            val clientUserId = UserConfig.getInstance(currentAccount).clientUserId
            val fragment = GroupSelectFragment(
                currentAccount = currentAccount,
                initialViewModel = peerMap.keys,
                filterPredicate = { chats ->
                    applyChatSelection(
                        clientUserId,
                        preSelect,
                        peerMap,
                        chats.filterIsInstance<ChatSelect>()
                    )
                },
                reconcileAction = { chats ->
                    // 账号已切换时不再加载
                    if (UserConfig.getInstance(currentAccount).clientUserId != clientUserId) {
                        // Returning an empty list stops paging once the account has changed.
                        emptyList()
                    } else {
                        // Passes the active mode, the stored peers and the ids already listed, so
                        // the repository can choose which chats to offer next.
                        repository.loadSelectableChats(
                            preSelect,
                            data,
                            chats.filterIsInstance<ChatSelect>().mapNotNull { it.id }.toSet()
                        )
                    }
                }
            )
            presentFragment(fragment)
        }
    }

    // 根据会话选择结果更新过滤列表：移除本次取消勾选的会话，加入新勾选的会话
    private fun applyChatSelection(
        clientUserId: Long,
        preSelect: Boolean,
        peerMap: Map<Long?, AdFilterPeer?>,
        chats: List<ChatSelect>
    ): Boolean {
        // Returns false and saves nothing if the account changed after the picker opened.
        if (UserConfig.getInstance(currentAccount).clientUserId != clientUserId) {
            return false
        }
        val shownIds = chats.mapNotNull { it.id }.toSet()
        val settings = repository.getAdFilterSettings()
        // Re-reads the stored list instead of trusting peerMap, so changes made while the picker
        // was open are kept.
        val current = (if (preSelect) settings.includePeers else settings.excludePeers) ?: emptyList()
        val selectedIds = chats.filter { it.select }.mapNotNull { it.id }.toSet()
        // Only ids the picker actually showed can be removed. Example: stored {1,2,3}, shown
        // {2,3,4}, ticked {3,4} gives removed = {2,3} − {3,4} = {2}. Peer 1 was never shown and
        // stays.
        val removedIds = (peerMap.keys intersect shownIds) - selectedIds
        // A ticked chat is resolved from its own object or the chat cache. If neither has it, the
        // old entry is used, but the filter below drops every id already in peerMap, so an
        // unresolved chat is never added. In the example only peer 4 is added, and the result is
        // 1, 3, 4.
        val addedPeers = chats.filter { it.select }.mapNotNull { chat ->
            val id = chat.id ?: return@mapNotNull null
            val tlChat = chat.tlObject ?: messagesController.getChat(id)
            if (tlChat == null) {
                peerMap[id]
            } else {
                AdFilterPeer.fromChat(tlChat)
            }
        }.filter { !peerMap.containsKey(it.id) }
        // distinct drops equal entries if an added peer already appears in current.
        val result = (current.filter { !removedIds.contains(it.id) } + addedPeers).distinct()
        // Lists longer than 1000 are rejected as a whole: an error bulletin is shown, nothing is
        // written and false is returned.
        if (result.size > 1000) {
            BulletinFactory.of(this).createErrorBulletin(LocaleController.getString(R.string.LimitReached)).show()
            return false
        }
        // The repository is written only when the merged list differs from what is stored.
        if (result != current) {
            repository.updatePeers(preSelect, result)
        }
        return true
    }

    /**
     * Drops the view references so that later callbacks see null and skip their work. The adapter
     * and the selection state are kept.
     */
    override fun clearViews() {
        super.clearViews()
        binding = null
        loadingView = null
        emptyView = null
    }

    override fun createActionBar(context: Context?): ActionBar {
        val actionBar = super.createActionBar(context)

        actionBar.setCastShadows(false)

        // The controller is bound to this action bar and uses its action mode as the marker for
        // "in selection mode".
        selectionController = SelectionController(actionBar)

        actionBar.setBackButtonImage(R.drawable.ic_ab_back)

        actionBar.setAllowOverlayTitle(true)

        actionBar.setTitle(LocaleController.getString("ShieldPlanListTitle", R.string.ShieldPlanListTitle))

        val actionMode: ActionBarMenu = actionBar.createMenu()

        val margin = 16f.dp()
        val layoutMargin = LayoutMargin(0, 0, margin, 0)

        // Menu id 3 adds a plan and id 1 starts managing. Both are 26dp wide with a 16dp right
        // margin.
        addItem = actionMode.addItemWithWidthAndMargin(3, R.drawable.menu_add_music, 26f.dp(), layoutMargin)

        manageItem = actionMode.addItemWithWidthAndMargin(1, R.drawable.ic_music_handler, 26f.dp(), layoutMargin)

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 is the back button. It first leaves multi-select and closes the fragment only
                // when no action mode was showing.
                when (id) {
                    -1 -> {
                        // 如果处于多选状态，先退出多选
                        if (selectionController?.exitActionMode() == true) {
                            return
                        }
                        finishFragment()
                    }

                    3 -> {
                        selectionController?.addPlan()
                    }

                    2 -> {
                        selectionController?.deleteSelected()
                    }
                    // Selection mode is entered only when the repository has at least one plan.
                    1 -> {
                        if (repository.planCount() > 0) {
                            selectionController?.startSelection()
                        }
                    }
                }
            }
        })
        return actionBar
    }


    override fun createView(context: Context): View {
        val binding = LayoutFragmentPlanListBinding.inflate(
            LayoutInflater.from(context),
        )
        // fragmentView must be set here, because it is what createView returns.
        fragmentView = binding.root

        this.loadingView = FlickerLoadingView(binding.root.context)
        this.loadingView?.setViewType(3)
        this.loadingView?.setRunAnim(false)

        val emptyView = StickerEmptyView(binding.root.context, loadingView, 1)
        emptyView.setStickerType(9)

        // Both overlays fill the root. The empty view starts visible with its progress shown until
        // the first load ends in onEnd or onStart.
        binding.root.addView(loadingView, LayoutParamsFactory.createFrameGravity(-1, -1, Gravity.CENTER))
        binding.root.addView(emptyView, LayoutParamsFactory.createFrameGravity(-1, -1, Gravity.CENTER))

        //设置 emptyView可见
        emptyView.visibility = View.VISIBLE
        emptyView.showProgress(true, false)

        this.emptyView = emptyView

        binding.planListRefresh.setEnableRefresh(true)
        binding.planListRefresh.setEnableAutoLoadMore(false)

        // The action guard is acquired only when the repository belongs to the current account;
        // otherwise the refresh runs with a null execution.
        binding.planListRefresh.setOnRefreshListener {
            val execution = if (repository.account() == currentAccount) {
                ConfigHelper.obtain(ConfigHelper.ConfigKey.SHIELD_REFRESH, this@PlanListFragment)
            } else {
                null
            }
            repository.refresh(this@PlanListFragment, execution = execution)
        }

        // When loadMore returns false, finishLoadMore is called straight away instead of waiting for
        // onEnd, which otherwise calls it after each load.
        binding.planListRefresh.setOnLoadMoreListener { refresh ->
            if (!repository.loadMore(this@PlanListFragment)) {
                refresh.finishLoadMore()
            }
        }
        binding.planListRefresh.setEnableLoadMore(false)

        binding.planListContent.addItemDecoration(ItemSpacingDecoration())
        binding.planListContent.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.VERTICAL, false)
        // With change animations off, the payload rebind from toggleSelection redraws the row in
        // place instead of cross-fading it.
        binding.planListContent.itemAnimator = MessengerItemAnimator().apply {
            setDelayAnimations(false)
            supportsChangeAnimations = false
        }
        setupAdapter()
        this.binding = binding

        emptyView.title?.apply {
            text = LocaleController.getString(org.telegram.messenger.R.string.PlanEmpty)
        }
        emptyView.subtitle?.apply {
            visibility = View.GONE
        }
        this.binding?.clBottomEdit?.visibility = View.GONE
        this.binding?.tvSelectAll?.text = LocaleController.getString("SelectAll", R.string.SelectAll)
        this.binding?.tvDelete?.text = LocaleController.getString("LanmerexDelete", R.string.LanmerexDelete)
        this.binding?.flDelete?.let {
            SkinViewHelper.applyRippleBackground(it, 25f)
        }
        this.binding?.selectBox?.setDrawBackgroundAsArc(14)
        this.binding?.selectBox?.setColor(Theme.key_radioBackgroundChecked, Theme.key_radioBackgroundChecked, Theme.key_windowBackgroundWhite)
        this.binding?.planListContent?.adapter = adapter
        // The box's current state decides the action: unchecked selects every plan, checked clears
        // the selection. The box is then set to match.
        this.binding?.llSelectAll?.setOnClickListener {
            if (!this@PlanListFragment.binding?.selectBox?.isChecked!!) {
                selectionController?.selectAll()
                this@PlanListFragment.binding?.selectBox?.setChecked(true, true)
            } else {
                selectionController?.clearSelection()
                this@PlanListFragment.binding?.selectBox?.setChecked(false, true)
            }
        }

        // A tap does nothing while nothing is selected; otherwise it opens the same confirmation
        // dialog as the menu.
        this.binding?.flDelete?.setOnClickListener {
            if (selectionController?.selectedCount() == 0) {
                return@setOnClickListener
            }
            selectionController?.deleteSelected()
        }
        // The first load runs without an action guard, unlike a pull-to-refresh.
        repository.refresh(this)
        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Only this account's filter-setting change is handled, and only row 0, the settings
        // header, is rebound.
        if (id == NotificationCenter.adMessageFilterSettingChanged && account == currentAccount) {
            binding?.planListContent?.apply {
                post {
                    // The post runs later, so it checks that the view was not cleared or rebuilt
                    // in the meantime before it touches the adapter.
                    if (this@PlanListFragment.binding?.planListContent == this) {
                        adapter?.notifyItemChanged(0)
                    }
                }
            }
        }
    }

    /**
     * While action mode shows, back never leaves the fragment. Only the back button exits action
     * mode; other back sources are simply blocked.
     */
    override fun onBackPressed(isBackButton: Boolean): Boolean {
        val actionBar = selectionController?.actionBar()
        if (actionBar != null && actionBar.isActionModeShowed) {
            if (isBackButton) {
                selectionController?.exitActionMode()
            }
            return false// 禁止退出
        }
        return super.onBackPressed(isBackButton)
    }

    /**
     * Both branches show the list, rebind every row and hide the empty view with its progress.
     * Only the manage button depends on whether plans exist. The emptyView!! relies on emptyView
     * and binding being set and cleared together.
     */
    override fun onEnd() {
        binding?.apply {
            val emptyView = this@PlanListFragment.emptyView!!
            val hasData = repository.planCount() > 0
            if (hasData) {
                this.planListContent?.visibility = View.VISIBLE
                this.planListContent?.adapter?.notifyDataSetChanged()
                emptyView.visibility = View.GONE
                emptyView.showProgress(false)

                manageItem?.visibility = View.VISIBLE
            } else {
                this.planListContent?.visibility = View.VISIBLE
                this.planListContent?.adapter?.notifyDataSetChanged()
                emptyView.visibility = View.GONE
                emptyView.showProgress(false)
                manageItem?.visibility = View.GONE
            }
            planListRefresh.finishRefresh()
            planListRefresh.finishLoadMore()
            // Further loading stays enabled only while the repository reports more pages.
            planListRefresh.setEnableLoadMore(repository.hasMore())
        }
    }

    override fun onFragmentCreate(): Boolean {
        if (!super.onFragmentCreate()) {
            return false
        }
        // Registered for the same account it is removed for in onFragmentDestroy, so the pair
        // stays balanced.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.adMessageFilterSettingChanged)
        return true
    }

    override fun onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.adMessageFilterSettingChanged)
        super.onFragmentDestroy()
    }

    /**
     * Hides the empty view's progress in both cases; when there are no plans it also makes sure
     * the list is visible.
     */
    override fun onStart() {
        binding?.apply {
            val emptyView = this@PlanListFragment.emptyView!!
            val hasData = repository.planCount() > 0
            if (hasData) {
                emptyView.visibility = View.GONE
                emptyView.showProgress(false)
            } else {
                planListContent.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
                emptyView.showProgress(false)
            }
        }
    }

    /**
     * Selected plans are keyed by localId.toString(), so all plans whose localId is null share the
     * key "null".
     */
    inner class SelectionController(val actionBar: ActionBar) {

        private val selectedPlans = HashMap<String, Any>()

        private var actionMode: ActionBarMenu? = null

        private var counter: NumberTextView? = null

        private fun consumeTouch(view: View, event: MotionEvent): Boolean {
            return true
        }


        /**
         * Returns true only when action mode was showing, which lets the back handlers use it as a
         * "consumed" signal. The selection is cleared and rows are rebound before the bar hides,
         * so the checkboxes redraw unchecked.
         */
        fun exitActionMode(): Boolean {
            if (actionBar.isActionModeShowed) {
                clearSelection()
                binding?.selectBox?.setChecked(false, false)
                binding?.planListContent?.adapter?.notifyDataSetChanged()
                actionBar.hideActionMode()
                binding?.clBottomEdit?.visibility = View.GONE
                return true
            }
            return false
        }

        fun toggleSelection(shieldPlan: ShieldPlan, position: Int) {
            // If the key was absent, remove returns null and the plan is added, so one call flips
            // the state.
            val removed = selectedPlans.remove(shieldPlan.localId.toString())
            if (removed == null) {
                selectedPlans[shieldPlan.localId.toString()] = shieldPlan
            }
            val adapter = binding?.planListContent?.adapter
            if (adapter != null) {
                try {
                    // The payload requests a partial rebind of one row. If the notify throws,
                    // every row is rebound instead.
                    adapter.notifyItemChanged(position, 0)
                } catch (e: Exception) {
                    adapter.notifyDataSetChanged()
                }
            }
            counter?.setNumber(selectedPlans.size, true)
            binding?.flDelete?.alpha = if (selectedPlans.size == 0) 0.5f else 1f
            // The select-all box is checked only when the selection count equals the repository
            // count. Example: with 3 plans, ticking the third one checks it.
            if (selectedPlans.size == repository.planCount()) {
                binding?.selectBox?.setChecked(true, true)
            } else {
                binding?.selectBox?.setChecked(false, true)
            }
        }

        fun ensureActionMode() {
            // Built once for each controller; later calls reuse the same menu and counter.
            if (actionMode != null) return

            val menu = actionBar.createActionMode()

            val actionModeTextView = NumberTextView(menu.context)

            actionModeTextView.setNotAnimeEnd()

            actionModeTextView.setDefaultString(
                LocaleController.getString(
                    "ManageShieldScheme", R.string.ManageShieldScheme
                )
            )

            actionModeTextView.setFormatString(
                LocaleController.getString(
                    "LanmerexEditSelectFormatTitle", R.string.LanmerexEditSelectFormatTitle
                )
            )

            actionModeTextView.setTextSize(18)
            actionModeTextView.setNumber(0, false)
            actionModeTextView.setTypeface(AndroidUtilities.bold())
            actionModeTextView.setTextColor(ContextCompat.getColor(menu.context, R.color.windowBackgroundWhiteBlackText))
            menu.addView(
                actionModeTextView, LayoutHelper.createLinear(
                    0, LayoutHelper.MATCH_PARENT, 1.0f, 52, 0, 0, 0
                )
            )
            // Every touch on the counter title is consumed.
            actionModeTextView.setOnTouchListener { v: View, event: MotionEvent -> consumeTouch(v, event) }

            counter = actionModeTextView
            actionMode = menu
        }

        fun selectAll() {
            // Adds every ShieldPlan in the adapter's data, so other item types are skipped. The
            // counter shows the repository count rather than the map size.
            if (adapter != null) {
                adapter?.data?.let { data ->
                    data.forEach {
                        if (it is ShieldPlan) {
                            selectedPlans[it.localId.toString()] = (it)
                        }
                    }
                }
                binding?.flDelete?.alpha = 1f
                val number = repository.planCount()
                counter?.setNumber(number, true)
                binding?.planListContent?.adapter?.notifyDataSetChanged()
            }
        }

        fun selectedCount(): Int {
            return selectedPlans.size
        }

        fun deleteSelected() {
            showDeleteConfirm(selectedPlans.values.toList())
        }

        fun actionBar(): ActionBar {
            return actionBar
        }

        /**
         * Keeps any existing selection and sets the delete button alpha to match it.
         */
        private fun enterSelectionMode() {
            ensureActionMode()
            actionBar.showActionMode()
            binding?.clBottomEdit?.visibility = View.VISIBLE
            binding?.planListContent?.adapter?.notifyDataSetChanged()
            binding?.flDelete?.alpha = if (selectedPlans.size == 0) 0.5f else 1f
        }

        fun isSelectionMode(): Boolean {
            return actionBar.isActionModeShowed
        }

        fun isPlanSelected(fileInfo: ShieldPlan): Boolean {
            return selectedPlans.containsKey(fileInfo.localId.toString())
        }

        fun addPlan() {
            repository.createPlan({
                // 新增成功
                postScrollToPlan(it)
            }, this@PlanListFragment, AddPlanErrorHandler(this@PlanListFragment))
        }

        private fun scrollToPlan(it: ShieldPlan) {
            // Adds one for the header row. Example: a plan at repository index 4 is scrolled to
            // recycler position 5. Index -1 means not found, and nothing scrolls.
            var position = repository.indexOfPlan(it.localId)
            if (position != -1) {
                binding?.planListContent?.layoutManager?.scrollToPosition(position + 1)
            }
        }

        /**
         * The scroll is posted to the UI thread because the success callback may arrive on another
         * thread or before the list is updated.
         */
        private fun postScrollToPlan(it: ShieldPlan) {
            AndroidUtilities.runOnUIThread {
                scrollToPlan(it)
            }
        }

        /**
         * Only the counter is reset, without animation; selectedPlans itself is not cleared here.
         */
        fun startSelection() {
            enterSelectionMode()
            counter?.setNumber(0, false)
        }

        fun selectPlanAt(value: ShieldPlan, position: Int) {
            enterSelectionMode()
            if (position != -1) {
                toggleSelection(value, position)
            }
        }

        /**
         * Does nothing when the selection is already empty, which avoids a needless full rebind.
         */
        fun clearSelection() {
            if (selectedPlans.isNotEmpty()) {
                selectedPlans.clear()
                binding?.flDelete?.alpha = 0.5f
                binding?.planListContent?.adapter?.notifyDataSetChanged()
                counter?.setNumber(0, true)
            }
        }

        private inner class AddPlanErrorHandler(private val fragment: PlanListFragment) : ErrorListener {
            override fun onError(error: Throwable) {
                BulletinFactory.of(fragment)
                    .createErrorBulletin("failure: $error").show()
            }
        }
    }


    /**
     * 第 0 项为广告过滤设置头部，其余位置委托给原数据并后移一位
     */
    private class PlanListDataSource(private val childAdapter: CompositeAdapter.ChildAdapter) : CompositeAdapter.ChildAdapter.DataSource {


        /**
         * Position 0 is the header marker. Any other position reads the parent at position - 1;
         * example: position 3 returns the plan at index 2. A null from the parent throws.
         */
        override fun getData(position: Int): Any {
            return if (position == 0) {
                UnitHolder.INSTANCE
            } else {
                childAdapter.parent.getData(position - 1)!!
            }
        }

        /**
         * One more than the parent's count for the header. Example: 5 plans give 6 rows.
         */
        override fun getItemCount(): Int {
            return childAdapter.parent.itemCount + 1
        }

        /**
         * Returns the parent's list without the header, so callers such as selectAll see plans
         * only.
         */
        override fun getData(): List<*> {
            return (childAdapter.parent.data as? MutableList<*>) ?: emptyList<Any>()
        }

        /**
         * Converts a parent index to a list position by skipping the header.
         */
        override fun positionMoveTo(position: Int): Int {
            return position + 1
        }


    }

    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every row, the header included, gets 12dp of space above it.
            outRect.set(0, 12f.dp(), 0, 0)
        }
    }

    private class DeleteErrorHandler(private val fragment: PlanListFragment) : ErrorListener {
        /**
         * Shows the raw error text in a bulletin on the fragment passed in.
         */
        override fun onError(error: Throwable) {
            BulletinFactory.of(fragment)
                .createErrorBulletin("failure: $error").show()
        }
    }
}
