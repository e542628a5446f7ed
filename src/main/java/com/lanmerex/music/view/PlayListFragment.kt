/*
 * Shows the account's music playlists in a pull-to-refresh list under a blurred top panel that
 * holds the playback and location bars, and lets the user create, open and delete playlists.
 * createView builds the view tree and calls initViews, which takes its list adapter from the
 * MusicManager instance and sets up the RecyclerView. The action bar's item ids drive everything
 * else: id 1 enters selection mode, 2 deletes the selection, 3 opens the name dialog and -1 leaves
 * selection mode or the fragment. SelectionController owns the selected set and swaps in a data
 * source that hides the adapter's first row while selection mode is shown. Top and bottom insets
 * are stored separately and combined into list padding.
 */
package com.lanmerex.music.view

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.maze.suspect.ListContentFragmentTg
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.view.ThemableRefreshFooter
import com.lanmerex.view.ThemableRefreshHeader
import app.music.sync.MusicManager
import app.music.sync.PlaylistActions
import app.music.select.FolderCellHolder
import app.analytics4.ClickEvents
import app.ui.LayoutMargin
import app.ui2.LayoutParamsFactory
import app.ui2.LifecycleListener
import app.ui2.MessageDialog
import app.ui2.NameInputDialog
import skin.widget.SkinSupportable
import app.ui2.SkinHelper
import app.refresh.SkinRefreshLayout
import login.LoginConfirmListener
import app.list.CompositeAdapter
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.AndroidUtilities.dp
import org.telegram.messenger.AndroidUtilities.dpf2
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.DialogsActivityTopPanelLayout
import org.telegram.ui.Components.FragmentContextView
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.NumberTextView
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.telegram.ui.Components.blur3.drawable.color.impl.BlurredBackgroundProviderImpl
import org.telegram.utils.glass.source.GlassSourceColor
import skin.androidx.SkinCompatRecyclerView
import skin.support.widget.SkinCompatFrameLayout

class PlayListFragment : ListContentFragmentTg() {

    companion object {
        /**
         * Upper bound on a new playlist name's length, enforced twice: as the dialog's input limit
         * and again after trimming in onConfirm.
         */
        private const val MAX_PLAYLIST_NAME_LENGTH = 20
    }

    /**
     * Bound to the currentAccount value at construction time, so all refresh, remove and adapter
     * calls in this fragment go to that account's manager.
     */
    private val playlistRepository = MusicManager.getInstance(currentAccount)

    /**
     * Set from the top panel's animated height; bottomInset comes from onInsets. applyPadding
     * reads both whenever either changes.
     */
    private var topInset: Int = 0
    private var bottomInset: Int = 0
    private var adapter: MultiTypeAdapter? = null
    private var selectionController: SelectionController? = null
    private var addMusicItem: ActionBarMenuItem? = null
    private var menuHandlerItem: ActionBarMenuItem? = null

    /**
     * Only one name dialog is kept; showCreatePlaylistDialog replaces it and
     * CreatePlaylistCallback reads its input and dismisses it through this field.
     */
    var createDialog: NameInputDialog? = null

    /**
     * clipToPadding is turned off so rows can scroll under the translucent top panel while the
     * first and last rows still rest inside the padding. The empty view only takes the top inset,
     * keeping its own bottom padding.
     */
    private fun applyPadding() {
        recyclerView?.let { view ->
            view.setPadding(view.paddingLeft, topInset, view.paddingRight, bottomInset)
            view.clipToPadding = false
        }
        emptyView?.let { empty ->
            empty.setPadding(empty.paddingLeft, topInset, empty.paddingRight, empty.paddingBottom)
        }
    }

    /**
     * Called from the end of createView's init block, after contentLayout, footer and recyclerView
     * have been assigned; if it ran earlier, those safe calls would do nothing.
     */
    override fun initViews(context: Context) {
        contentLayout?.apply {
            setEnableLoadMore(true)
            setEnableAutoLoadMore(false)
            setEnableRefresh(false)
        }
        footer?.apply {
            setNothingText("")
        }
        // The adapter comes from the repository and is wired to folderCallback, so row clicks and
        // checkbox queries come back into this fragment.
        val newAdapter = playlistRepository.createAdapterSettings(folderCallback)
        adapter = newAdapter
        setupAdapter(newAdapter)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@PlayListFragment.adapter
        }
        // The selection-mode button is shown only when the adapter holds more than one item. The
        // adapter and its data must be non-null here, otherwise the !! throws.
        menuHandlerItem?.setVisibility(
            if (adapter?.data?.size!! <= 1) View.GONE else View.VISIBLE
        )
    }

    override fun onResume() {
        super.onResume()
        // When AndroidUtilities.doubleClick() returns true, this resume skips the playlist
        // refresh.
        if (AndroidUtilities.doubleClick()) {
            return
        }
        playlistRepository.refresh()
    }

    override fun isSupportEdgeToEdge(): Boolean {
        return true
    }

    /**
     * Holds the selection state and the action-mode UI for one ActionBar. Adapter positions passed
     * in are already in action-mode coordinates, one less than the parent adapter's position.
     */
    private inner class SelectionController(private val actionBar: ActionBar) {
        /**
         * Keyed by fid, so selecting the same playlist twice toggles it off; every item whose fid
         * is null shares the single null key.
         */
        private val selectedItems = HashMap<String?, FolderInfo>()
        private var actionMode: ActionBarMenu? = null
        private var selectedCountView: NumberTextView? = null
        private var deleteItem: ActionBarMenuItem? = null

        fun isActionModeShowing(): Boolean = actionBar.isActionModeShowed

        /**
         * Enters action mode and resets the counter to 0 and hides the delete button; the
         * selectedItems map itself is left as it is.
         */
        fun clearSelection() {
            enterActionMode()
            selectedCountView?.setNumber(0, false)
            deleteItem?.visibility = View.GONE
        }

        /**
         * remove returns null only when the fid was not selected, so one call both tests and
         * deselects. After either branch the row is redrawn with payload 0, and the counter and
         * delete-button visibility are recomputed from the map size: for example, 2 selected shows
         * "2" and the delete icon, and 0 hides it.
         */
        fun toggleSelection(fileInfo: FolderInfo, position: Int) {
            if (selectedItems.remove(fileInfo.fid) == null) {
                selectedItems[fileInfo.fid] = fileInfo
                adapter?.let {
                    it.notifyItemChanged(position, 0)
                    selectedCountView?.setNumber(selectedItems.size, true)
                    deleteItem?.visibility = if (selectedItems.size == 0) View.GONE else View.VISIBLE
                }
            }

            adapter?.let {
                it.notifyItemChanged(position, 0)
                selectedCountView?.setNumber(selectedItems.size, false)
                deleteItem?.visibility = if (selectedItems.size != 0) View.VISIBLE else View.GONE
            }
        }

        /**
         * Answers per row for FolderCellHolder through folderCallback.isCheck.
         */
        fun isSelected(fileInfo: FolderInfo): Boolean = selectedItems.containsKey(fileInfo.fid)

        /**
         * Takes a parent-adapter position. Position 0 is the row that the action-mode data source
         * hides, so it only enters the mode; position 3 toggles the item at action-mode position
         * 2.
         */
        fun selectItem(value: FolderInfo, position: Int) {
            enterActionMode()
            if (position > 0) {
                toggleSelection(value, position - 1)
            }
        }

        /**
         * Builds the action-mode views once per controller, guarded by the actionMode field; later
         * calls reuse the same counter and delete item. The counter swallows all touches, and the
         * delete item uses id 2 so the action bar's shared click handler routes it to
         * deleteSelected.
         */
        @Suppress("NAME_SHADOWING")
        private fun ensureActionMode() {
            if (actionMode == null) {
                val actionMode = actionBar.createActionMode()
                selectedCountView = NumberTextView(actionMode.context).apply {
                    setNotAnimeEnd()
                    setFormatString(
                        LocaleController.getString(
                            "LanmerexEditSelectFormatTitle",
                            R.string.LanmerexEditSelectFormatTitle
                        )
                    )
                    setTextSize(18)
                    setNumber(0, false)
                    deleteItem?.visibility = View.GONE
                    typeface = AndroidUtilities.bold()
                    setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText))
                    actionMode.addView(
                        this,
                        LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, 72, 0, 0, 0)
                    )
                    setOnTouchListener { _, _ -> true }
                }

                deleteItem = actionMode.addItemWithWidthAndMargin(
                    2,
                    R.drawable.msg_delete,
                    AutoSizeEtx.dp(26f),
                    LayoutMargin(0, 0, AutoSizeEtx.dp(16f), 0)
                )
                this.actionMode = actionMode
            }
        }

        fun exitActionMode(): Boolean {
            if (actionBar.isActionModeShowed) {
                deselectAll()
                adapter?.notifyDataSetChanged()
                // After hiding, the mapper is removed so the adapter goes back to the parent's
                // full list and positions. The menu button is then re-evaluated against the
                // current item count. Returns true only when action mode was showing, which lets
                // the back handler consume the press.
                actionBar.hideActionMode()
                (adapter as CompositeAdapter.ChildAdapter).setMapper(null)
                updateMenuVisibility()
                return true
            }
            return false
        }

        /**
         * Passes a snapshot of the selected values, so later changes to selectedItems do not
         * change the dialog's list or the delete request.
         */
        fun deleteSelected() {
            showDeleteDialog(selectedItems.values.toList())
        }

        /**
         * The adapter must be a CompositeAdapter.ChildAdapter or the cast throws. Installing the
         * mapper changes the item count and positions, so the full notifyDataSetChanged rebinds
         * every row into checkbox mode.
         */
        fun enterActionMode() {
            ensureActionMode()
            actionBar.showActionMode()
            (adapter as CompositeAdapter.ChildAdapter).setMapper(
                ActionModeDataSource(
                    this@PlayListFragment
                )
            )
            adapter?.notifyDataSetChanged()
        }

        /**
         * A dialog that is still showing is dismissed and dropped before a new one is built, so at
         * most one name dialog is on screen.
         */
        fun showCreatePlaylistDialog() {
            if (createDialog != null && createDialog!!.isShowing) {
                createDialog!!.dismiss()
                createDialog = null
            }

            createDialog = NameInputDialog(context).apply {
                title = (LocaleController.getString("LanmerexCreatePlayList", R.string.LanmerexCreatePlayList))
                limit = MAX_PLAYLIST_NAME_LENGTH
                hint = (LocaleController.getString("LanmerexInputPlayListName", R.string.LanmerexInputPlayListName))
                listener = CreatePlaylistCallback(this@PlayListFragment)
            }
            createDialog?.show()
        }

        // Positions are shifted by one relative to the parent adapter.
        inner class ActionModeDataSource(
            private val fragment: PlayListFragment,
        ) : CompositeAdapter.ChildAdapter.DataSource {
            /**
             * One fewer than the parent, because data position 0 is skipped: a parent with 4 items
             * shows 3 here.
             */
            override fun getItemCount(): Int =
                (fragment.adapter as CompositeAdapter.ChildAdapter).parent.itemCount - 1
            override fun getData(): List<*> =
                (fragment.adapter as CompositeAdapter.ChildAdapter).parent.data as MutableList<*>

            /**
             * Child position 0 reads parent item 1, position 2 reads parent item 3; positionMoveTo
             * applies the same +1 shift.
             */
            override fun getData(position: Int): Any =
                (fragment.adapter as CompositeAdapter.ChildAdapter).parent.getData(position + 1)

            override fun positionMoveTo(position: Int): Int {
                return position + 1
            }
        }

        /**
         * Reads the name from the fragment's createDialog field rather than from the dialog that
         * created it.
         */
        inner class CreatePlaylistCallback(val fragment: PlayListFragment) : LoginConfirmListener {
            override fun onCancel() {
                fragment.createDialog?.dismiss()
            }

            override fun onConfirm() {
                val playlistName = fragment.createDialog?.getInputText()?.trim()
                // Blank or overlong names return early with the dialog left open, so the user can
                // correct the input; a name of spaces trims to empty and is rejected.
                if (playlistName.isNullOrEmpty() || playlistName.length > MAX_PLAYLIST_NAME_LENGTH) {
                    return
                }

                // The dialog is dismissed right after the request is sent, without waiting for the
                // result callback.
                MusicManager.getInstance().addPlayList(playlistName, { fileInfo ->
                    onPlaylistCreated(playlistName, fragment, fileInfo as FolderInfo?)
                })

                fragment.createDialog?.dismiss()
            }

            /**
             * A null result means nothing was created: no toast, no refresh. On success the list
             * is refreshed and the selection-mode button re-checked, since a second playlist may
             * now make it visible.
             */
            private fun onPlaylistCreated(
                playlistName: String,
                fragment: PlayListFragment,
                fileInfo: FolderInfo?
            ) {
                if (fileInfo != null) {
                    PlaylistActions.showToast(
                        null,
                        LocaleController.formatString(R.string.LanmerexCreatedPlayList, playlistName),
                        true
                    )
                    fragment.playlistRepository.refresh()
                    fragment.updateMenuVisibility()
                }
            }
        }

        /**
         * Does nothing when nothing is selected, which avoids a full rebind when exitActionMode
         * runs with an empty selection.
         */
        fun deselectAll() {
            if (selectedItems.isNotEmpty()) {
                selectedItems.clear()
                adapter?.notifyDataSetChanged()
                selectedCountView?.setNumber(0, true)
                deleteItem?.visibility = View.GONE
            }
        }
    }

    /**
     * trackAmount reads the field adapter rather than the parameter. Every FolderInfo row is bound
     * through FolderCellHolder.
     */
    private fun setupAdapter(adapter: MultiTypeAdapter) {
        ClickEvents.trackAmount(this.adapter?.itemCount ?: 0)
        adapter.registerHolderFactory(PlayListAdapterFactory(FolderInfo::class.java))
    }

    /**
     * SelectionController is created here with the new ActionBar, so selection features depend on
     * this running before any row callback.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)!!
        selectionController = SelectionController(actionBar)
        actionBar.run {
            setBackButtonImage(R.drawable.ic_ab_back)
            setTitle(LocaleController.getString("my_music_list", R.string.my_music_list))

            val actionMenu: ActionBarMenu = createMenu()
            actionMenu.apply {
                val threeDotsMargin = LayoutMargin(0, 0, AutoSizeEtx.dp(16f), 0)
                addMusicItem = addItemWithWidthAndMargin(
                    3, R.drawable.menu_add_music,
                    AutoSizeEtx.dp(26f), threeDotsMargin
                )
                menuHandlerItem = actionMenu.addItemWithWidthAndMargin(
                    1, R.drawable.ic_music_handler,
                    AutoSizeEtx.dp(26f), threeDotsMargin
                )
            }

            // Ids match the items added above: 1 the handler button, 3 the add button, 2 the
            // delete item added in ensureActionMode, and -1 the back button.
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    when (id) {
                        -1 -> {
                            // Back first leaves selection mode; only a press made outside
                            // selection mode closes the fragment.
                            if (selectionController?.exitActionMode() == true) {
                                return
                            }
                            finishFragment()
                        }

                        1 -> {
                            // Selection mode starts only with more than one item, the same
                            // threshold updateMenuVisibility uses.
                            if (adapter?.data?.size!!.plus(0) > 1) {
                                selectionController?.clearSelection()
                            }
                        }

                        2 -> {
                            selectionController?.deleteSelected()
                        }

                        3 -> {
                            selectionController?.showCreatePlaylistDialog()
                        }
                    }
                }
            })
        }
        return actionBar
    }

    /**
     * Everything is built inside the init block of an anonymous frame so that fragmentView and
     * container point to it before any child is created.
     */
    override fun createView(context: Context): View {
        return object : SkinCompatFrameLayout(context) {
            init {
                this@PlayListFragment.fragmentView = this
                this@PlayListFragment.container = this
                val root = SkinCompatFrameLayout(context).apply {
                    clipToPadding = false
                }
                addView(root, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                // The root frame holds the refresh layout filling the screen, with the top panel
                // layered above it.
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

                // 刷新组件
                val refreshLayout = SkinRefreshLayout(context).also { refresh ->
                    root.addView(refresh, LayoutParamsFactory.createFrameParams(MATCH_PARENT, MATCH_PARENT.toFloat()))
                }

                ThemableRefreshHeader(context).also {
                    it.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    refreshLayout.setRefreshHeader(it)
                }.also {
                    this@PlayListFragment.header = it
                }

                ThemableRefreshFooter(context).also {
                    it.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    refreshLayout.setRefreshFooter(it)
                }.also {
                    this@PlayListFragment.footer = it
                }

                SkinCompatRecyclerView(context).also {
                    it.overScrollMode = OVER_SCROLL_NEVER
                    it.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                    refreshLayout.setRefreshContent(it)
                }.also {
                    this@PlayListFragment.recyclerView = it
                }

                // The decoration adds top space only to the first row, on top of the inset padding
                // set by applyPadding.
                recyclerView?.addItemDecoration(TopPaddingDecoration(this@PlayListFragment))

                // initViews configures contentLayout, so it has to be assigned before initViews
                // runs at the end of this block.
                contentLayout = refreshLayout

                // Placed 14 units above the top edge; its animated height, not its layout height,
                // decides how far the list is pushed down.
                val panel = DialogsActivityTopPanelLayout(context)
                // 添加播放控制器
                root.addView(
                    panel,
                    LayoutHelper.createFrame(
                        MATCH_PARENT,
                        WRAP_CONTENT.toFloat(),
                        Gravity.TOP or Gravity.LEFT,
                        0f,
                        -14f,
                        0f,
                        0f
                    )
                )
                // Keeps a mutable color source so that the skin callback below can update the blur
                // tint in place.
                val providerColor = GlassSourceColor().apply {
                    color = Theme.getColor(Theme.key_windowBackgroundWhite)
                }
                // The panel background is a blurred drawable with a 24dp corner radius and 7dp
                // padding.
                val drawable = BlurredBackgroundDrawableViewFactory(providerColor).create(panel,
                    BlurredBackgroundProviderImpl.topPanel(null)
                ).apply {
                    setRadius(dp(24f))
                    setPadding(dp(7f))
                }
                panel.apply {
                    setPadding(dp(11f), dp(21f), dp(11f), dp(21f))
                    setBlurredBackground(drawable)
                    // Each height animation step recomputes topInset and re-pads the list, so the
                    // rows follow the panel as it grows or shrinks.
                    setOnAnimatedHeightChangedListener {
                        topInset = panel.getAnimatedHeightWithPadding(dpf2(7f)).toInt()
                        applyPadding()
                    }
                }
                // 位置view
                val locationHolder = FrameLayout(context).also { panel.addView(it) }.also {
                    // Both holders start visible; priority 5 for the location holder and 4 for the
                    // context holder sets their order in the panel.
                    panel.setPriority(it, 5)
                    panel.setDebugName(it, "fragment location")
                    panel.setViewVisible(it, true, false)
                }
                // 上下文view
                val contextHolder = FrameLayout(context).also { panel.addView(it) }.also {
                    panel.setPriority(it, 4)
                    panel.setDebugName(it, "fragment context")
                    panel.setViewVisible(it, true, false)
                }
                // Each FragmentContextView is placed in its own holder, and its setVisibility
                // override passes the visibility on to the panel.
                val locationFragmentView = LocationFragmentView(context, this@PlayListFragment, panel, locationHolder).also {
                    it.showType = 1
                    it.hitsType = 10
                    locationHolder.addView(it)
                }
                val contextFragmentView = ContextFragmentView(context, this@PlayListFragment, root, panel, contextHolder).also {
                    it.showType = 1
                    it.hitsType = 10
                    contextHolder.addView(it)
                }
                // On a skin change the tint is re-read from the theme and the panel and both
                // context views refresh their colors.
                SkinHelper.applyOnInflate(LayoutInflater.from(context), {
                    providerColor.color = Theme.getColor(Theme.key_windowBackgroundWhite)
                    panel.updateColors()
                    contextFragmentView.updateColors()
                    locationFragmentView.updateColors()
                })

                // The empty view starts fully hidden, with no title, subtitle or progress
                // indicator.
                emptyView?.apply {
                    title.visibility = GONE
                    subtitle.visibility = GONE
                    visibility = GONE
                    showProgress(false)
                }

                initViews(context)
            }

            /**
             * Pushes the skin to direct children only; deeper views rely on their parents
             * implementing SkinSupportable.
             */
            override fun applySkin() {
                super.applySkin()
                for (i in 0 until this.childCount) {
                    val childView = this.getChildAt(i)
                    if (childView is SkinSupportable) {
                        childView.applySkin()
                    }
                }
            }
        }
    }

    /**
     * Only the bottom inset is used; the top offset comes from the panel instead of the system
     * inset.
     */
    override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) {
        bottomInset = bottom
        applyPadding()
    }

    /**
     * Gives the item at adapter position 0 a 12dp top offset; rows that are not attached return
     * NO_POSITION and get no offset.
     */
    private inner class TopPaddingDecoration(val fragment: PlayListFragment) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val recyclerView = fragment.recyclerView
            val adapterPosition = recyclerView?.getChildAdapterPosition(view)
            if (adapterPosition == 0) {
                outRect.set(0, AutoSizeEtx.dp(12f), 0, 0)
            }
        }
    }

    private fun dismissDialog(lanmerexDialog: MessageDialog, view: View?) {
        lanmerexDialog.dismiss()
    }

    /**
     * The count of playlists is formatted into the title string. Cancel only dismisses; confirm
     * starts the removal through deletePlaylists.
     */
    fun showDeleteDialog(playlists: List<FolderInfo>) {
        val alertDialogBuilder =
            MessageDialog.MessageDialogBuilder(parentActivity, null, "")
        alertDialogBuilder.setTitle(
            String.format(
                LocaleController.getString("LanmerexDeletePlaylist", R.string.LanmerexDeletePlaylist),
                playlists.size
            )
        )
            .setCancelButton(
                LocaleController.getString("Cancel", R.string.Cancel),
                this::dismissDialog
            )
            .setConfirmButton(
                LocaleController.getString("LanmerexConfirmDelete", R.string.LanmerexConfirmDelete),
            ) { lanmerexDialog: MessageDialog, view: View? ->
                deletePlaylists(
                    playlists,
                    this,
                    lanmerexDialog,
                    view
                )
            }
            .create().show()
    }

    /**
     * Shows the selection-mode button only with more than one item; the adapter and its data must
     * be non-null, or the !! throws.
     */
    private fun updateMenuVisibility() {
        menuHandlerItem?.setVisibility(if (adapter?.data?.size!!.plus(0) > 1) View.VISIBLE else View.GONE)
    }

    /**
     * Instead of hiding itself, this view tells the panel to show or hide its holder, so the panel
     * can animate its height and update topInset.
     */
    private class LocationFragmentView(
        context: Context,
        fragment: BaseFragment,
        private val panelLayout: DialogsActivityTopPanelLayout,
        private val locationHolder: FrameLayout,
    ) : FragmentContextView(context, fragment, true) {
        /**
         * Anything other than VISIBLE, INVISIBLE included, counts as hidden.
         */
        override fun setVisibility(visible: Int) {
            panelLayout.setViewVisible(locationHolder, visible == View.VISIBLE)
        }
    }

    /**
     * Same routing as LocationFragmentView, applied to the context holder.
     */
    private class ContextFragmentView(
        context: Context,
        fragment: BaseFragment,
        layout: SkinCompatFrameLayout,
        private val panelLayout: DialogsActivityTopPanelLayout,
        private val contextHolder: FrameLayout,
    ) : FragmentContextView(context, fragment, layout, false, null) {
        override fun setVisibility(visible: Int) {
            panelLayout.setViewVisible(contextHolder, visible == View.VISIBLE)
        }
    }

    /**
     * Playlists with a null fid are dropped by mapNotNull and are not part of the removal request.
     */
    private fun deletePlaylists(
        playlists: List<FolderInfo>,
        fragment: PlayListFragment,
        lanmerexDialog: MessageDialog,
        view: View?,
    ) {
        fragment.playlistRepository.removePlayLists(
            playlists.mapNotNull { it.fid },
            ListAnimationListener(fragment)
        )
        // The dialog closes right away; action mode is left later, when the listener's onEnd runs.
        lanmerexDialog.dismiss()
    }

    /**
     * Ties the end of the removal to leaving selection mode, which clears the selection and
     * restores the full list.
     */
    private class ListAnimationListener(
        private val fragment: PlayListFragment,
    ) : LifecycleListener {
        override fun onStart() {
        }

        override fun onEnd() {
            fragment.selectionController?.exitActionMode()
        }
    }

    /**
     * Binds every registered class to a FolderCellHolder created with true as its second argument.
     */
    private class PlayListAdapterFactory(clazz: Class<out Any?>) :
        ItemBinder(clazz) {
        override fun createHolder(parent: ViewGroup, type: Int): BaseViewHolder {
            return FolderCellHolder(parent, true)
        }
    }

    /**
     * Bridges row events from FolderCellHolder to navigation and to SelectionController; with no
     * controller yet, the check queries return false and the toggles do nothing.
     */
    private val folderCallback = object : FolderCellHolder.FolderCellListener {
        // Opens the playlist only when the MusicManager holds a provider for its fid, passing the
        // provider's own fid as "play_list_id".
        override fun open(value: FolderInfo) {
            val provider = MusicManager.getInstance().getProvider(value.fid)
            if (provider != null) {
                val bundle = Bundle()
                bundle.putString("play_list_id", provider.folderInfo.fid)
                presentFragment(MusicFragment(bundle))
            }
        }

        override fun addMusic(value: FolderInfo) {

        }

        // The holder's position is passed through as is, in the adapter's current coordinates.
        override fun autoCheck(value: FolderInfo, position: Int) {
            selectionController?.toggleSelection(value, position)
        }

        override fun isCheck(value: FolderInfo): Boolean {
            return selectionController?.isSelected(value) == true
        }

        // Rows show their checkbox state while the action bar's action mode is shown.
        override fun isCheckModel(): Boolean {
            return selectionController?.isActionModeShowing() == true
        }

        // Passes the parent-adapter position; selectItem shifts it by one into action-mode
        // coordinates.
        override fun showActionModel(value: FolderInfo, position: Int) {
            selectionController?.selectItem(value, position)
        }
    }
}
