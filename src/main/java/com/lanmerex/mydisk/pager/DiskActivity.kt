/*
 * Shows the user's disk folders in a three-column grid fed by a FolderPager, with pull-to-refresh
 * and load-more wired to that pager and a selection mode in the action bar. Taps reach
 * folderListener: outside selection mode they open FolderActivity, inside it they toggle the
 * folder and call updateSelectionState, which opens or hides the action mode and sets the counter.
 * onLoading and onError keep the refresh layout in step with the pager's state. The binding exists
 * only between onViewInflated and clearViews, so the callbacks that use it return early when it is
 * null. Deleting the selection runs through DeleteCallback, which shows a blocking dialog and then
 * restores the empty view or reports the error.
 */
package com.lanmerex.mydisk.pager

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.GetDiskRequest
import com.lanmerex.mydisk.pager.component.BasePagerFragment
import com.lanmerex.mydisk.pager.component.PagerLoader

import disk.holder.DiskFolderHolder

import app.disk.folders.FolderPager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ActivityDiskBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BackDrawable
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.NumberTextView
import org.telegram.ui.Components.StickerEmptyView

import skin.support.widget.SkinCompatFrameLayout

import java.util.concurrent.CancellationException

class DiskActivity(arguments: Bundle?) : BasePagerFragment<GetDiskRequest, FolderPager>(arguments, R.layout.activity_disk) {
    /**
     * Set in onViewInflated and cleared in clearViews; onLoading and onError do nothing while it
     * is null.
     */
    private var binding: ActivityDiskBinding? = null
    /**
     * Created only by createActionMode, so it stays null until selection mode first opens, and it
     * is cleared again in clearViews.
     */
    private var selectedCountView: NumberTextView? = null

    /**
     * Handed to MultiTypeAdapter as its DomainContext, which is how the folder callbacks below are
     * attached to the list.
     */
    interface FolderActionListener : DomainContext {
        fun onFolderClick(folder: FolderInfo)
        fun onFolderLongClick(folder: FolderInfo): Boolean
        fun onFolderToggle(folder: FolderInfo)
    }

    /**
     * Registered for FolderInfo items; it ignores the view type and always builds a
     * DiskFolderHolder.
     */
    private class FolderHolderFactory(classType: Class<*>) : ItemBinder(classType) {
        override fun createHolder(parent: ViewGroup, type: Int): BaseViewHolder {
            return DiskFolderHolder(parent)
        }
    }

    private val folderListener = object : FolderActionListener {
        override fun onFolderClick(folder: FolderInfo) {
            val actionBar = actionBar
            // While the action mode is showing, a tap toggles selection instead of navigating, and
            // the return keeps the folder from opening.
            if (actionBar != null && actionBar.isActionModeShowed) {
                val viewModel = viewModelOf(this@DiskActivity)
                if (viewModel?.toggleFolder(folder) == true) {
                    refreshSelection(this@DiskActivity)
                }
                return
            }
            val args = Bundle()
            // The folder id goes to FolderActivity under the key that FolderActivity.getFolderIdKey()
            // supplies.
            args.putString(FolderActivity.getFolderIdKey(), folder.fid)
            presentFragment(FolderActivity(args))
        }

        override fun onFolderLongClick(folder: FolderInfo): Boolean {
            val viewModel = viewModelOf(this@DiskActivity)
            // Returns true only when a pager exists and the folder is already selected; with no
            // pager it returns false.
            return viewModel?.isSelected(folder) == true
        }

        override fun onFolderToggle(folder: FolderInfo) {
            val viewModel = viewModelOf(this@DiskActivity)
            if (viewModel?.toggleFolder(folder) == true) {
                refreshSelection(this@DiskActivity)
            }
        }
    }

    private fun updateSelectionState() {
        // A missing pager counts as zero selected, which hides the action mode.
        val count = pager?.getSelectedCount() ?: 0
        // The counter is not animated when the action mode is opened right now
        var keepActionMode = true

        val actionBar = actionBar
        if (actionBar != null) {
            // Example: the count drops from 1 to 0 while the mode is showing, so the mode is
            // hidden and the counter set to 0. A count going from 0 to 1 opens the mode through
            // showActionMode, whose own nested updateSelectionState call runs first; this outer
            // setNumber then runs last and passes false.
            if (count <= 0) {
                if (actionBar.isActionModeShowed) {
                    actionBar.hideActionMode()
                }
            } else if (!actionBar.isActionModeShowed) {
                showActionMode()
                keepActionMode = false
            }
        }

        selectedCountView?.setNumber(count, keepActionMode)
    }

    private fun createActionMode() {
        val actionBar = actionBar ?: return
        // The action mode is built once; later calls reuse it, so the counter and the delete item
        // are never added twice.
        if (actionBar.actionModeIsExist(null)) {
            return
        }
        val actionMode = actionBar.createActionMode(false, null)
        // The background is transparent and unblurred, and showActionMode supplies the colour
        // through setActionModeOverrideColor.
        actionMode.setBackgroundColor(0)
        actionMode.drawBlur = false

        val countView = NumberTextView(actionMode.context)
        countView.setTextSize(18)
        countView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"))
        countView.setTextColor(Theme.getColor(Theme.key_actionBarActionModeDefaultIcon))
        // Weight 1 with width 0 lets the counter fill the width left over, after a 72 start
        // margin.
        actionMode.addView(
            countView,
            LayoutHelper.createLinear(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f,
                72,
                0,
                0,
                0
            )
        )
        // consumeTouch returns true, so every touch on the counter ends there.
        countView.setOnTouchListener { v: View?, event: MotionEvent? ->
            consumeTouch(v, event)
        }
        selectedCountView = countView

        // Item id 2 matches the 2 branch in onItemClick, which starts the deletion.
        actionMode.addItemWithWidth(
            2,
            R.drawable.msg_delete,
            AndroidUtilities.dp(54f),
            LocaleController.getString("Delete", R.string.Delete)
        )
    }

    private fun showActionMode() {
        val actionBar = actionBar ?: return
        if (actionBar.isActionModeShowed) {
            return
        }
        // createActionMode must run first so that selectedCountView exists when
        // updateSelectionState sets the number.
        createActionMode()
        actionBar.setActionModeOverrideColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        actionBar.showActionMode()
        updateSelectionState()
    }

    override fun onLoading() {
        super.onLoading()
        val binding = this.binding ?: return
        val viewModel = pager
        // An empty pager gets no refresh animation here.
        if (viewModel != null && viewModel.isEmpty()) {
            return
        }

        val refreshState = binding.folderRefresh.state
        // The call is skipped in any of the four pull-down states, so a refresh already under way
        // is not started again.
        if (refreshState != RefreshState.Refreshing &&
            refreshState != RefreshState.PullDownToRefresh &&
            refreshState != RefreshState.ReleaseToRefresh &&
            refreshState != RefreshState.RefreshReleased
        ) {
            binding.folderRefresh.autoRefreshAnimationOnly()
        }
    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        val binding = this.binding ?: return

        val refreshState = binding.folderRefresh.state
        // The error is routed by what the refresh layout is doing: a load-more state, a pull-down
        // state, or neither. In each case hasMore picks the calls, for example state Loading with
        // hasMore false ends in a single finishLoadMoreWithNoMoreData call.
        if (refreshState == RefreshState.Loading ||
            refreshState == RefreshState.PullUpToLoad ||
            refreshState == RefreshState.ReleaseToLoad ||
            refreshState == RefreshState.LoadReleased
        ) {
            val viewModel = pager
            if (viewModel != null && viewModel.hasMore()) {
                binding.folderRefresh.setNoMoreData(false)
                binding.folderRefresh.finishLoadMore()
            } else {
                binding.folderRefresh.finishLoadMoreWithNoMoreData()
            }
            return
        }

        if (refreshState == RefreshState.Refreshing ||
            refreshState == RefreshState.PullDownToRefresh ||
            refreshState == RefreshState.ReleaseToRefresh ||
            refreshState == RefreshState.RefreshReleased
        ) {
            val viewModel = pager
            if (viewModel != null && viewModel.hasMore()) {
                binding.folderRefresh.setNoMoreData(false)
                binding.folderRefresh.finishRefresh()
            } else {
                binding.folderRefresh.finishRefreshWithNoMoreData()
            }
            return
        }

        val viewModel = pager
        // With no refresh or load under way, setNoMoreData receives the opposite of hasMore, and true
        // when there is no pager.
        if (viewModel != null && viewModel.hasMore()) {
            binding.folderRefresh.setNoMoreData(false)
        } else {
            binding.folderRefresh.setNoMoreData(true)
        }
    }

    override fun setupEmptyView(stickerEmptyView: StickerEmptyView) {
        stickerEmptyView.title.visibility = View.INVISIBLE
        stickerEmptyView.setStickerType(9)
        stickerEmptyView.showProgress(true, false)
    }

    override fun initContent(parent: FrameLayout) {
    }

    override fun isReady(): Boolean = true

    override fun createPager(): FolderPager {
        return FolderPager()
    }

    override fun clearViews() {
        // Detaching the adapter, the counterpart of attach in onViewInflated, leaves the pager
        // holding no adapter from views that are gone.
        super.clearViews()
        binding = null
        selectedCountView = null
        pager?.adapter?.attach(null)
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonDrawable(BackDrawable(false))
        actionBar.setCastShadows(false)
        actionBar.setTitle(LocaleController.getString("disk_other", R.string.disk_other))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> {
                        val viewModel = viewModelOf(this@DiskActivity)
                        if (viewModel != null) {
                            val actionBar = getActionBarOf(this@DiskActivity)
                            if (actionBar?.isActionModeShowed == true) {
                                viewModel.clearSelection()
                                refreshSelection(this@DiskActivity)
                                return
                            }
                        }
                        finishFragment()
                    }

                    2 -> {
                        val viewModel = viewModelOf(this@DiskActivity)
                        if (viewModel != null) {
                            val container = getContainerOf(this@DiskActivity)
                            // With a null container context, DeleteCallback builds no dialog.
                            viewModel.loadMore(DeleteCallback(container?.context, this@DiskActivity, viewModel))
                        }
                    }
                }
            }
        })
        return actionBar
    }

    override fun onResume() {
        super.onResume()
        val viewModel = pager
        // Returning to the screen loads the next page unless the pager reports a failed load.
        if (viewModel != null && !viewModel.hasFailed()) {
            viewModel.loadNextPage()
        }
    }

    override fun onViewInflated(view: View) {
        val binding = ActivityDiskBinding.bind(view)
        binding.folderRefresh.setEnableAutoLoadMore(false)
        binding.folderRefresh.setEnableLoadMore(true)
        binding.folderRefresh.setEnableRefresh(true)
        // setNoMoreData(false) is the same call onError makes when more pages remain.
        binding.folderRefresh.setNoMoreData(false)
        // onLoadMore asks the pager for its next page and onRefresh refreshes it from the start.
        binding.folderRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pager?.loadNextPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pager?.refresh()
            }
        })

        val adapter = MultiTypeAdapter(folderListener)
        adapter.registerHolderFactory(FolderHolderFactory(FolderInfo::class.java))

        binding.folderRecycler.addItemDecoration(ItemSpacingDecoration())

        // A vertical grid with three columns per row.
        binding.folderRecycler.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        binding.folderRecycler.adapter = adapter

        // From here the pager feeds this adapter; clearViews removes it again.
        pager?.adapter?.attach(adapter)

        this.binding = binding
    }

    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every item, the first row included, gets a 16 dp gap above it and no side or bottom
            // offset.
            outRect.set(0, AutoSizeEtx.dp(16f), 0, 0)
        }
    }

    private class DeleteCallback(
        context: Context?,
        private val activity: DiskActivity,
        private val folderPager: FolderPager
    ) : PagerLoader.PagerListener {
        /**
         * The dialog exists only when a context was given, and it can't be cancelled, so the user
         * waits for the result.
         */
        private val dialog: AlertDialog? = context?.let {
            AlertDialog(it, 3).apply {
                setCanCancel(false)
            }
        }

        override fun onLoading() {
            dialog?.show()
        }

        override fun onError(e: Throwable?) {
            dialog?.dismiss()
            // A null error is handled as completion: the selection is refreshed and the empty view
            // is re-added and shown or hidden by the pager's state.
            if (e == null) {
                refreshSelection(activity)
                val container = getContainerOf(activity) ?: return
                attachLayout(activity, container)
                // The !! throws if no empty view exists after attachLayout.
                val emptyView = getEmptyViewOf(activity)!!
                // An empty pager shows the empty view with a progress indicator while loading
                // continues; a non-empty one hides it.
                if (folderPager.isEmpty()) {
                    emptyView.showProgress(folderPager.isLoading())
                    emptyView.visibility = View.VISIBLE
                } else {
                    emptyView.showProgress(false)
                    emptyView.visibility = View.GONE
                }
            } else {
                // A cancelled load ends quietly, with neither refresh nor bulletin.
                if (e is CancellationException) {
                    return
                }
                val container = getContainerOf(activity)
                // The error bulletin is shown only while the container is attached to a window.
                if (container?.isAttachedToWindow == true) {
                    BulletinFactory.of(container, null)
                        .createErrorBulletin(LocaleController.getString("disk_delete_error_tips", R.string.disk_delete_error_tips))
                        .show()
                }
            }
        }
    }

    companion object {
        /**
         * The companion helpers reach the host's members for the listener, the menu handler and
         * DeleteCallback.
         */
        private fun viewModelOf(host: DiskActivity): FolderPager? {
            return host.pager
        }

        private fun attachLayout(host: DiskActivity, container: ViewGroup) {
            host.addEmptyView(container)
        }

        private fun getActionBarOf(host: DiskActivity): ActionBar? {
            return host.actionBar
        }

        private fun getEmptyViewOf(host: DiskActivity): StickerEmptyView? {
            return host.emptyView
        }

        private fun getContainerOf(host: DiskActivity): SkinCompatFrameLayout? {
            return host.container
        }

        private fun refreshSelection(host: DiskActivity) {
            host.updateSelectionState()
        }

        /**
         * Returning true marks every touch as handled, whatever the view or event.
         */
        private fun consumeTouch(view: View?, event: MotionEvent?): Boolean {
            return true
        }
    }
}
