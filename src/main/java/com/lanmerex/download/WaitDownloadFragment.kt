/*
 * Shows the download wait queue from DownloadManager.selectedInstance.waitDownloadList as a list
 * that can be reordered by dragging, with a clear-all button and a tips sheet in the action bar.
 * After inflation the fragment binds the view, sets up the recycler and touch helper, loads the
 * list, then listens for waitDownload2Download to reload it. Deletes, clear-all and drags first
 * change the shared list through the controller or DownloadManager. They then give the adapter the
 * fresh list, notify the matching change and refresh the size summary and empty state. Deletes and
 * clear-all also post waitDownloadDelete.
 */
package com.lanmerex.download

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadTipsView
import app.download.ui.DownloadController2
import app.download.ui.DownloadTitleFormatter
import app.download.ui2.StickerEmptyViewHolder
import app.download.ui2.WaitDownloadHolder
import app.startup.UiUtils
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.recentplay.BaseLoadingFragment
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.regular.databinding.FragmentWaitDownloadBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BackDrawable
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme

class WaitDownloadFragment :
    BaseLoadingFragment(layoutResId = R.layout.fragment_wait_download), NotificationCenter.NotificationCenterDelegate {

    private lateinit var binding: FragmentWaitDownloadBinding

    private var tipsMenuItem: ActionBarMenuItem? = null

    private var backDrawable: BackDrawable? = null

    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Built on first access, which happens in setupRecyclerView; the callback it receives uses
     * this fragment's manager, adapter and itemTouchHelper.
     */
    private val adapterLazy = lazy { createAdapter() }

    private val managerLazy = lazy { createManager() }

    private val adapter: MultiTypeAdapter by adapterLazy

    private val manager: DownloadController2 by managerLazy

    /**
     * binding must be assigned before setupViews reads it. The first fill comes from initData
     * reading the list directly, before the observer is added.
     */
    override fun onViewInflated(view: View) {
        binding = FragmentWaitDownloadBinding.bind(view)
        setupViews()
        initData()
        registerObserver()
    }

    private fun setupViews() {
        binding.apply {
            clearAll.text = LocaleController.getString(R.string.wait_download_clear_all)
            setupRecyclerView()
            setupItemTouch()
            clearAll.setOnClickListener(::onClearAllClick)
        }
    }

    /**
     * stopAll runs at once, but the list is read and redrawn only after a 300 ms delay through
     * UiUtils.postDelayed. The summary and waitDownloadDelete notice therefore also wait until
     * then.
     */
    private fun onClearAllClick(view: View) {
        manager.stopAll()
        UiUtils.postDelayed({
            reloadAndNotifyDelete()
        }, 300)
    }

    /**
     * The observer is removed before pauseAll, so a reload notice cannot reach a destroyed view
     * during teardown.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterObserver()
        manager.pauseAll()
    }

    private fun unregisterObserver() {
        NotificationCenter.getInstance(currentAccount)
            .removeObserver(this, NotificationCenter.waitDownload2Download)
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        // menu item 1 opens the download tips sheet
        tipsMenuItem = actionBar.createMenu()
            .addItem(
                1,
                ContextCompat.getDrawable(context, R.drawable.ic_download_tips)
            )
        // apply returns the drawable, so the same instance is set on the action bar and kept in
        // backDrawable.
        val backIcon = BackDrawable(false).apply {
            actionBar.setBackButtonDrawable(this)
        }
        this.backDrawable = backIcon
        actionBar.setCastShadows(false)
        actionBar.setTitle(LocaleController.getString(R.string.waitDownload_title))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 is the back button and closes the fragment. 1 is the tips item created above.
                when (id) {
                    -1 -> finishFragment()
                    1 -> {
                        // A new sheet and tips view are built on every tap, and both the close and
                        // "known" buttons simply dismiss it.
                        val bottomSheet = BottomSheet(context, false)
                        val tipsView = DownloadTipsView(context)
                        tipsView.binding.apply {
                            downloadTipsClose.setOnClickListener {
                                bottomSheet.dismiss()
                            }

                            known.setOnClickListener {
                                bottomSheet.dismiss()
                            }
                        }
                        // 127 out of 255 dims the content behind the sheet to about half.
                        bottomSheet.setDimBehindAlpha(127)
                        bottomSheet.setCustomView(tipsView)
                        bottomSheet.show()
                        // Status and navigation bars use light mode only when the current theme is
                        // not dark, so their icons stay readable.
                        AndroidUtilities.setLightStatusBar(
                            bottomSheet.window,
                            !Theme.isCurrentThemeDark()
                        )
                        AndroidUtilities.setLightNavigationBar(
                            bottomSheet.window,
                            !Theme.isCurrentThemeDark()
                        )
                    }
                }
            }
        })
        return actionBar
    }

    private fun createAdapter(): MultiTypeAdapter {
        // The adapter picks a holder by item class. DownloadInfo rows become WaitDownloadHolder,
        // and DownloadQueue.Placeholder items become StickerEmptyViewHolder.
        return MultiTypeAdapter(createCallback()).apply {
            registerHolderFactory(WaitDownloadHolderFactory(DownloadInfo::class.java))
            registerHolderFactory(DownloadTaskHolderFactory(DownloadQueue.Placeholder::class.java))
        }
    }

    private fun createCallback(): WaitDownloadCallback {
        return object : WaitDownloadCallback {
            /**
             * itemTouchHelper is null until setupItemTouch runs, in which case the drag request is
             * dropped.
             */
            override fun onStartDrag(waitDownloadHolder: WaitDownloadHolder) {
                itemTouchHelper?.startDrag(waitDownloadHolder)
            }

            override fun onDeleteClick(view: View, downloadInfo: DownloadInfo) {
                val list = DownloadManager.selectedInstance.waitDownloadList
                // The index is read before enqueue changes the list, so the removal is animated at
                // the row's old position. For example, the third of five rows gives
                // notifyItemRemoved(2). When the item is not found (-1), the whole list is redrawn
                // instead.
                val index = list.indexOf(downloadInfo)
                manager.enqueue(downloadInfo)
                adapter.setData(DownloadManager.selectedInstance.waitDownloadList)
                if (index >= 0) {
                    adapter.notifyItemRemoved(index)
                } else {
                    adapter.notifyDataSetChanged()
                }
                NotificationCenter.getInstance(currentAccount)
                    .postNotificationName(NotificationCenter.waitDownloadDelete)
                refreshSummary()
            }
        }
    }

    private fun setupItemTouch() {
        // ItemDragCallback is an inner class, so its moves update this fragment's adapter.
        val helper = ItemTouchHelper(ItemDragCallback())
        itemTouchHelper = helper
        helper.attachToRecyclerView(binding.waitDownloadRecycler)
    }

    private fun setupRecyclerView() {
        binding.waitDownloadRecycler.apply {
            adapter = this@WaitDownloadFragment.adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    private fun initData() {
        val list = DownloadManager.selectedInstance.waitDownloadList
        // The second argument marks the empty state. refreshSummary sets it again together with
        // the size text.
        changeLoadingState(false, list.isEmpty())
        // The adapter gets the shared list itself, so each change is followed by setData and a
        // notify call to keep rows and data in step.
        adapter.setData(list)
        adapter.notifyDataSetChanged()
        refreshSummary()
    }

    private fun reloadAndNotifyDelete() {
        initData()
        NotificationCenter.getInstance(currentAccount)
            .postNotificationName(NotificationCenter.waitDownloadDelete)
    }

    private fun refreshSummary() {
        val list = DownloadManager.selectedInstance.waitDownloadList
        // With an empty list only the empty state is shown, and waitDownloadSize keeps its
        // previous text.
        if (list.isEmpty()) {
            changeLoadingState(false, true)
            return
        }
        changeLoadingState(false, false)
        // The size text is rebuilt from the whole list each time rather than adjusted per change.
        binding.waitDownloadSize.text = DownloadTitleFormatter.formatTitle(list)
    }

    private fun registerObserver() {
        NotificationCenter.getInstance(currentAccount)
            .addObserver(this, NotificationCenter.waitDownload2Download)
    }


    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            // Only this notice is handled, and it reloads the full list. Any other id is ignored.
            NotificationCenter.waitDownload2Download -> {
                initData()
            }
        }
    }


    /**
     * Holders get this object as their DomainContext and call back into the fragment for drags and
     * deletes.
     */
    interface WaitDownloadCallback : DomainContext {

        fun onStartDrag(waitDownloadHolder: WaitDownloadHolder)

        fun onDeleteClick(view: View, downloadInfo: DownloadInfo)
    }

    class WaitDownloadHolderFactory(c: Class<*>) : ItemBinder(c) {

        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return WaitDownloadHolder(parent)
        }

    }

    class DownloadTaskHolderFactory(c: Class<*>) : ItemBinder(c) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return StickerEmptyViewHolder(parent)
        }

    }

    /**
     * Drag only: long press or onStartDrag lifts a row. Swipe flags are 0, and onSwiped has no
     * body.
     */
    inner class ItemDragCallback : ItemTouchHelper.Callback() {
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // The pressed state set in onSelectedChanged is cleared here once the drag or
            // animation ends.
            viewHolder.itemView.isPressed = false
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Rows move only up or down.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            val swipeFlags = 0
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // onMove fires for each row passed. Dragging row 0 over row 1 calls moveItem(0, 1),
            // and returning true tells the helper the move happened.
            val fromPosition = source.adapterPosition
            val toPosition = target.adapterPosition
            moveItem(fromPosition, toPosition)
            return true
        }

        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            // A null holder on release is skipped by the safe call.
            holder?.itemView?.isPressed = true
            super.onSelectedChanged(holder, actionState)
        }

        private fun moveItem(fromPosition: Int, toPosition: Int) {
            // The shared order is changed first, then the adapter is given the updated list before
            // notifyItemMoved animates the same positions.
            DownloadManager.selectedInstance.swapWaitOrder(fromPosition, toPosition)
            adapter.setData(DownloadManager.selectedInstance.waitDownloadList)
            adapter.notifyItemMoved(fromPosition, toPosition)
        }
    }

    companion object {

    }

    override fun getContainerView(): ViewGroup {
        // The base class uses this container for its loading and empty views.
        return binding.loadingContainer
    }

    /**
     * Each fragment gets its own DownloadController2, created lazily on first use through
     * managerLazy.
     */
    private fun createManager(): DownloadController2 {
        return DownloadController2()
    }

}
