/*
 * Runs the saved-files screen: a tabbed pager of download lists under a blurred top panel, plus an
 * action-bar selection mode that all tabs share. Each tab page registers as a SubPager through the
 * DownloadCallback. That callback is published on ServerBus for as long as the fragment lives. The
 * fragment owns the single selection set and pushes panel height, bottom inset and redraws to
 * every registered page. Menu clicks act on that selection: they open the chat of one item, hand
 * the set to DownloadManager2, or toggle select-all. While it is fully visible and resumed, the
 * fragment attaches to the account's DownloadManager2 and starts downloading; it detaches on
 * pause, hide or destroy.
 */
package com.lanmerex.download

import com.lanmerex.download.DownloadManager as DownloadManager2
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.life.ServerBus
import java.util.LinkedList
import org.telegram.group.R
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.regular.databinding.ActivityDownloadBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BackDrawable
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.DialogsActivityTopPanelLayout
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.NumberTextView
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.telegram.ui.Components.blur3.drawable.color.impl.BlurredBackgroundProviderImpl
import org.telegram.ui.DownloadPathSettingActivity
import org.telegram.utils.glass.source.GlassSourceColor
import indicator.FlowIndicatorStyle
import indicator.FlowTabConfig
import tabadapter.TabAdapter
import app.ui2.SkinHelper
import app.tabs.TabTitle
import app.ui.LayoutMargin

class DownloadActivity(
    arguments: Bundle? = null
) : BaseFragment(arguments) {
    /**
     * Each tab page implements this; the fragment calls these methods to push layout sizes and to
     * make a page redraw after the selection changes.
     */
    interface SubPager {
        fun setBottomPanelHeight(height: Int)
        fun setBottomInset(height: Int)
        fun refresh()
    }

    /**
     * Tab pages use this to read and change the fragment's selection and to register or unregister
     * themselves.
     */
    interface DownloadCallback {
        fun isSelectionMode(): Boolean

        fun select(downloadInfo: DownloadInfo, from: SubPager? = null)

        fun unselect(downloadInfo: DownloadInfo, from: SubPager? = null)

        fun isItemSelected(downloadInfo: DownloadInfo): Boolean

        fun onSubPagerAdded(subPager: SubPager)

        fun onSubPagerRemoved(subPager: SubPager)

        fun getFragment(): BaseFragment
    }

    /**
     * checkDownloadEntry reports this value to the manager; create2 passes ENTRY_DOWNLOAD_LIMIT,
     * and any other construction falls back to ENTRY_SETTINGS.
     */
    private val entry = arguments?.getString(ARG_DOWNLOAD_ENTRY) ?: ENTRY_SETTINGS
    /**
     * True only between onBecomeFullyVisible and the next hide or destroy; checkDownloadEntry
     * returns at once while it is false.
     */
    private var visible = false
    /**
     * Set once the manager accepts the page-view report; from then on, checkDownloadEntry never
     * attaches or starts downloading again for this fragment.
     */
    private var entryHandled = false
    /**
     * The manager this fragment currently listens to, or null when detached; checkDownloadEntry
     * compares it by identity, so a different instance causes a re-attach.
     */
    private var downloadManager: DownloadManager2? = null
    /**
     * A paused state re-runs the entry check, which gives the manager another chance to accept the
     * page-view report; the same manager stays attached, so startDownloading is not called again.
     */
    private val managerListener = DownloadManager2.StateListener { paused ->
        if (paused) {
            checkDownloadEntry()
        }
    }

    private var binding: ActivityDownloadBinding? = null

    private var settingsItem: ActionBarMenuItem? = null
    private var backDrawable: BackDrawable? = null
    private var selectedCountView: NumberTextView? = null
    private var forwardItem: ActionBarMenuItem? = null
    private var selectAllItem: ActionBarMenuItem? = null
    private var deleteItem: ActionBarMenuItem? = null
    private var allSelected = false
    /**
     * Comes from the top panel's height listener in createView; bottomInset comes from onInsets,
     * and both reach pages through updateSubPagers and onSubPagerAdded.
     */
    private var bottomPanelHeight = 0
    private var bottomInset = 0
    /**
     * Set only when the reflective lookup in createView succeeds; clearViews drops it.
     */
    private var pagerRecyclerView: RecyclerView? = null

    /**
     * DownloadPagerAdapter reads the type by position and the tab strip shows the names in this
     * order, so page i and tab i always share one entry.
     */
    internal val tabs: ArrayList<TabTitle> = ArrayList<TabTitle>(6).also {
        it.add(TabTitle(0, LocaleController.getString("TitleAll", R.string.TitleAll)))
        it.add(TabTitle(1, LocaleController.getString("TitleVideo", R.string.TitleVideo)))
        it.add(TabTitle(2, LocaleController.getString("TitlePicture", R.string.TitlePicture)))
        it.add(TabTitle(3, LocaleController.getString("TitleFile", R.string.TitleFile)))
        it.add(TabTitle(4, LocaleController.getString("TitleMusic", R.string.TitleMusic)))
        it.add(TabTitle(5, LocaleController.getString("TitleVoice", R.string.TitleVoice)))
    }

    /**
     * The one selection shared by all tabs; as a HashSet it ignores duplicates and depends on
     * DownloadInfo's equals and hashCode.
     */
    private val selectedItems = HashSet<DownloadInfo>()
    /**
     * The contains check in onSubPagerAdded keeps each page in this list at most once.
     */
    private val subPagers = LinkedList<SubPager>()

    private val callback = object : DownloadCallback {
        override fun isSelectionMode(): Boolean {
            // The action bar itself defines selection mode, so hiding the action mode anywhere
            // also ends selection mode for every page.
            return actionBar?.isActionModeShowed == true
        }

        override fun onSubPagerAdded(subPager: SubPager) {
            if (!subPagers.contains(subPager)) {
                subPagers.add(subPager)
            }
            // Current sizes are pushed at once, so a page created after the last panel or inset
            // change still gets the right values.
            subPager.setBottomPanelHeight(bottomPanelHeight)
            subPager.setBottomInset(bottomInset)
        }

        override fun onSubPagerRemoved(subPager: SubPager) {
            subPagers.remove(subPager)
        }

        override fun select(downloadInfo: DownloadInfo, from: SubPager?) {
            // add returns false when the item is already selected, so a repeated select causes no
            // action-bar update and no redraw.
            if (selectedItems.add(downloadInfo)) {
                updateActionMode()
                // Every registered page redraws, which keeps their selection marks in step with
                // the shared set.
                subPagers.forEach { it.refresh() }
            }
        }

        override fun isItemSelected(downloadInfo: DownloadInfo): Boolean {
            return selectedItems.contains(downloadInfo)
        }

        override fun unselect(downloadInfo: DownloadInfo, from: SubPager?) {
            // remove returns false for an item that was not selected, so such a call changes
            // nothing.
            if (selectedItems.remove(downloadInfo)) {
                updateActionMode()
                subPagers.forEach { it.refresh() }
            }
        }

        override fun getFragment(): BaseFragment {
            return this@DownloadActivity
        }
    }

    /**
     * Runs after a panel height or inset change; a page added later gets the same values in
     * onSubPagerAdded instead.
     */
    private fun updateSubPagers() {
        subPagers.forEach {
            it.setBottomPanelHeight(bottomPanelHeight)
            it.setBottomInset(bottomInset)
        }
    }


    /**
     * Builds the action-mode bar only once per action bar: the actionModeIsExist check skips later
     * calls, and a null action bar skips it too. The forward and select-all items start hidden;
     * updateActionMode and updateSelectAllIcon reveal them according to the selection count.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initActionMode() {
        actionBar.let { appAbr ->
            if (appAbr?.actionModeIsExist(ACTION_MODE_TAG) == false) {
                // create control view
                val actionMode = appAbr.createActionMode(false, ACTION_MODE_TAG).also { actionMode ->
                    actionMode.drawBlur = false
                }

                // The weight of 1 lets the counter take the width the items leave free; it has a
                // left margin of 72.
                selectedCountView = NumberTextView(actionMode.context).also { it ->
                    it.setTextSize(18)
                    it.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"))
                    it.setTextColor(Theme.getColor(Theme.key_actionBarActionModeDefaultIcon))

                    actionMode.addView(
                        it,
                        LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f, 72, 0, 0, 0)
                    )

                    // the counter swallows all touches
                    it.setOnTouchListener { _, _ -> true }
                }

                // Only the forward item gets this right margin of 16.
                val marginLayoutParams = LayoutMargin(0, 0, AutoSizeEtx.dp(16f), 0)

                forwardItem =
                    actionMode.addItemWithWidthAndMargin(
                        FORWARD_ITEM_ID,
                        R.drawable.msg_message,
                        AutoSizeEtx.dp(26f),
                        marginLayoutParams
                    )

                deleteItem = actionMode.addItemWithWidth(
                    DELETE_ITEM_ID,
                    R.drawable.msg_delete,
                    AndroidUtilities.dp(54f),
                    LocaleController.getString("Delete", R.string.Delete)
                )

                selectAllItem = actionMode.addItemWithWidth(
                    SELECT_ITEM_ID,
                    R.drawable.chat_menu_unselected_all, AndroidUtilities.dp(54f),
                    LocaleController.getString(R.string.SelectAll)
                )

                forwardItem?.visibility = View.GONE
                selectAllItem?.visibility = View.GONE
            }
        }
    }

    /**
     * Select-all appears as soon as one item is selected. allSelected compares the selection size
     * with the downloading plus finished count of DownloadManager2.selectedInstance. Example: with
     * 3 downloading and 2 finished, 5 selected gives true, so the icon becomes unselect-all tinted
     * with the blue header color; with 4 selected, the select-all icon keeps the default
     * action-mode color. The SELECT_ITEM_ID click reads allSelected to decide whether to clear or
     * to select everything.
     */
    private fun updateSelectAllIcon() {
        selectAllItem?.visibility = if (selectedItems.size >= 1) View.VISIBLE else View.GONE

        val totalCount = DownloadManager2.selectedInstance.downloadingList.size +
            DownloadManager2.selectedInstance.finishedList.size
        allSelected = selectedItems.size == totalCount

        if (allSelected) {
            selectAllItem!!.setIcon(R.drawable.chat_menu_unselected_all)
            selectAllItem?.setIconColorFilter(
                PorterDuffColorFilter(getThemedColor(Theme.key_windowBackgroundWhiteBlueHeader), PorterDuff.Mode.SRC_IN)
            )
        } else {
            selectAllItem?.setIcon(R.drawable.chat_menu_select_all)
            selectAllItem?.setIconColorFilter(
                PorterDuffColorFilter(getThemedColor(Theme.key_actionBarActionModeDefaultIcon), PorterDuff.Mode.SRC_IN)
            )
        }
    }

    /**
     * Acts only while the action mode is hidden. It builds the bar if needed, colors it, then
     * calls updateActionMode; by then the mode shows as open, so that call does not come back
     * here.
     */
    private fun showActionMode() {
        actionBar.let { appBar ->
            if (appBar?.isActionModeShowed == false) {
                initActionMode()
                appBar.setActionModeOverrideColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                appBar.showActionMode()

                updateActionMode()
            }
        }
    }

    /**
     * Adds the settings item and the back arrow, and sends every action-bar click to the handler
     * below.
     */
    override fun createActionBar(context: Context): ActionBar {
        return super.createActionBar(context).also { actionBar ->
            settingsItem = actionBar.createMenu()
                .addItem(MENU_SETTINGS, ContextCompat.getDrawable(context, R.drawable.download_path_setting))

            backDrawable = BackDrawable(false).also { backDrawable ->
                actionBar.setBackButtonDrawable(backDrawable)
            }

            actionBar.setCastShadows(false)
            actionBar.setTitle(LocaleController.getString(R.string.SaveFiles))

            actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // -1 is the back button; while selection mode is on, it leaves selection mode
                    // instead of closing the screen.
                    if (id == -1) {

                        this@DownloadActivity.actionBar.let {
                            if (it == null) {
                                finishFragment()
                                return
                            }

                            if (it.isActionModeShowed) {
                                // Pages redraw only if something was selected, so hiding an action
                                // mode with nothing selected costs no redraw.
                                if (selectedItems.size > 0) {
                                    selectedItems.clear()
                                    subPagers.forEach { item -> item.refresh() }
                                }
                                it.hideActionMode()
                                allSelected = false
                            } else {
                                finishFragment()
                            }
                        }
                    } else when (id) {
                        MENU_SETTINGS -> {
                            presentFragment(DownloadPathSettingActivity())
                        }

                        // Passes a copy of the whole selection to the account's DownloadManager2,
                        // then clears the selection; with the count at zero, updateActionMode
                        // hides the action mode.
                        DELETE_ITEM_ID -> {
                            val list = ArrayList<MessageObject>(selectedItems.size)
                            selectedItems.forEach {
                                it.messageObject?.let { message ->
                                    list.add(message)
                                }
                            }

                            DownloadManager2.getInstance(currentAccount).forward(ArrayList(selectedItems))

                            selectedItems.clear()
                            updateActionMode()
                        }

                        FORWARD_ITEM_ID -> {
                            // The forward item is visible only when exactly one item is selected;
                            // the chat opens at that item's message, and the branch returns
                            // quietly if no message object is found.
                            val messageObject = selectedItems.firstOrNull()?.messageObject ?: return

                            val dialogId = messageObject.dialogId
                            // Example: a group with dialogId -100 gives chat_id 100. If that chat
                            // has migrated_to with channel_id 200, migrated_to is stored as -100,
                            // chatId becomes -200 and chat_id is 200.
                            var chatId: Long = dialogId

                            val args = Bundle()
                            if (DialogObject.isEncryptedDialog(dialogId)) {
                                args.putInt("enc_id", DialogObject.getEncryptedChatId(chatId))
                            } else if (DialogObject.isUserDialog(dialogId)) {
                                args.putLong("user_id", dialogId)
                            } else {
                                val currentChat = AccountInstance.getInstance(currentAccount).messagesController.getChat(-dialogId)
                                if (currentChat?.migrated_to != null) {
                                    args.putLong("migrated_to", chatId)
                                    chatId = -currentChat.migrated_to.channel_id
                                }
                                args.putLong("chat_id", -chatId)
                            }

                            args.putInt("message_id", messageObject.id)

                            presentFragment(ChatActivity(args))
                        }

                        // Toggles on the allSelected value from the last updateSelectAllIcon:
                        // either clear everything, or add every downloading and finished item of
                        // the selected manager instance. Pages redraw before updateActionMode
                        // recomputes allSelected and the icon.
                        SELECT_ITEM_ID -> {
                            if (allSelected) {
                                selectedItems.clear()
                            } else {
                                val downloadingList = DownloadManager2.selectedInstance.downloadingList
                                val finishedList = DownloadManager2.selectedInstance.finishedList

                                selectedItems.addAll(downloadingList)
                                selectedItems.addAll(finishedList)
                            }

                            subPagers.forEach { it.refresh() }
                            updateActionMode()
                        }
                    }
                }
            })
        }
    }

    /**
     * Inflates the binding, places a blurred top panel in downloadFloat, fills it with two
     * context-view slots, hooks skin changes, tunes the pager, then sets up the tab strip and the
     * adapter.
     */
    override fun createView(context: Context): View {
        val binding = ActivityDownloadBinding.inflate(LayoutInflater.from(context)).also { this.binding = it }
        fragmentView = binding.root

        val background = DialogsActivityTopPanelLayout(context)
        binding.downloadFloat.addView(
            background,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(),
                Gravity.TOP or Gravity.LEFT, 0f, -14f, 0f, 0f
            )
        )

        // Kept as a reference so the skin-change listener below can recolor the glass source in
        // place.
        var colorSource = GlassSourceColor().also {
            it.setColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        }

        var backgroundDrawable = BlurredBackgroundDrawableViewFactory(colorSource).let { factory ->
            factory.create(background, BlurredBackgroundProviderImpl.topPanel(null))
        }

        backgroundDrawable.setRadius(AndroidUtilities.dp(24f))
        backgroundDrawable.setPadding(AndroidUtilities.dp(7f))

        background.setPadding(
            AndroidUtilities.dp(11f),
            AndroidUtilities.dp(21f),
            AndroidUtilities.dp(11f),
            AndroidUtilities.dp(21f)
        )

        background.setBlurredBackground(backgroundDrawable)
        // The panel's animated height plus 7 of padding becomes bottomPanelHeight for every page,
        // so the pages follow the panel as it grows or shrinks.
        background.setOnAnimatedHeightChangedListener {
            bottomPanelHeight = background.getAnimatedHeightWithPadding(AndroidUtilities.dpf2(7f)).toInt()
            updateSubPagers()
        }

        // Two slots sit in the panel: location (priority 5) holds the PanelContextView, and
        // contextContainer (priority 4) holds the FloatContextView. Each context view later shows
        // or hides its own slot.
        val location = FrameLayout(context).also {
            background.addView(it)
            background.setPriority(it, 5)
            background.setDebugName(it, "fragment location")
            background.setViewVisible(it, true, false)
        }

        val contextContainer = FrameLayout(context).also {
            background.addView(it)
            background.setPriority(it, 4)
            background.setDebugName(it, "fragment context")
            background.setViewVisible(it, true, false)
        }

        var panelContextView = PanelContextView(context, this, background, location)
        panelContextView.setShowType(1)
        panelContextView.setHitsType(10)

        location.addView(panelContextView)

        val downloadContextView = FloatContextView(
            context, this, background, contextContainer, binding.downloadFloat
        )

        downloadContextView.setShowType(1)
        downloadContextView.setHitsType(10)

        contextContainer.addView(downloadContextView)

        val inflater = LayoutInflater.from(context)
        // On a skin change the glass source is recolored first; then the panel and both context
        // views update so they pick up the new color.
        SkinHelper.addSkinChangeListener(inflater) {
            colorSource.setColor(Theme.getColor(Theme.key_windowBackgroundWhite))

            background.updateColors()
            downloadContextView.updateColors()
            panelContextView.updateColors()
        }

        // ViewPager2's inner RecyclerView: no overscroll effect and a larger touch slop
        try {
            // Reads private fields of ViewPager2 and RecyclerView by reflection. If a field name
            // is absent or a cast fails, the catch keeps the default behavior and
            // pagerRecyclerView stays null.
            val r = binding.downloadPager.javaClass.getDeclaredField("mRecyclerView")
            r.isAccessible = true
            val recyclerView = r.get(binding.downloadPager) as RecyclerView
            pagerRecyclerView = recyclerView
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val touchSlop = touchSlopField.get(recyclerView) as Int
            // Example: a slop of 8 px becomes 18 px, so a swipe between pages needs a longer drag
            // before it starts.
            touchSlopField.set(recyclerView, (touchSlop * 2.25f).toInt())
        } catch (ignored: Throwable) {
        }

        // Tab colors are fixed by the theme at creation time; the skin listener above does not
        // update them.
        binding.downloadFlow.let { flowLayout ->
            val selectColor = ContextCompat.getColor(
                context, if (Theme.isCurrentThemeDark()) {
                    R.color.windowBackgroundWhiteBlueHeader
                } else {
                    R.color.filterTabview_tab_text_select
                }
            )

            val unselectColor = ContextCompat.getColor(
                context, if (Theme.isCurrentThemeDark()) {
                    R.color.filterTabview_tab_text_unselect_night
                } else {
                    R.color.filterTabview_tab_text_unselect
                }
            )

            // The selected and unselected colors, the pager and the title view id all go into the
            // tab strip's configuration.
            val config = FlowTabConfig.Builder()
                .setTextColor(selectColor)
                .setHintTextColor(unselectColor)
                .setViewPager(binding.downloadPager)
                .setTitleViewId(R.id.download_title)

            val indicatorStyle = FlowIndicatorStyle().also {
                it.color = selectColor
                it.width = AutoSizeEtx.dp(28f)
                it.height = AutoSizeEtx.dp(3f)
                it.radius = AutoSizeEtx.dp(1.5f)
                it.mode = 0
            }

            flowLayout.setIndicatorStyle(indicatorStyle)

            flowLayout.setup(config, object : TabAdapter(R.layout.view_download_name, this.tabs) {

                // Each tab view is inflated from view_download_name. The first and last tabs get
                // an outer padding of 21 and all others 15, so the strip has wider ends.
                override fun bindView(view: View, item: Any?, position: Int) {
                    val titles = item as TabTitle?
                    if (titles != null && view is TextView) {
                        // indexOf finds the tab by equality; the padding depends on where it sits
                        // in tabs.
                        val currentIndex = this@DownloadActivity.tabs.indexOf(titles)

                        val textView = view

                        val paddingLeft = if (currentIndex == 0) AutoSizeEtx.dp(21f) else AutoSizeEtx.dp(15f)
                        val paddingRight = if (currentIndex == this@DownloadActivity.tabs.size - 1) AutoSizeEtx.dp(21f) else AutoSizeEtx.dp(15f)

                        textView.setPadding(paddingLeft, AutoSizeEtx.dp(12f), paddingRight, AutoSizeEtx.dp(12f))
                        textView.text = titles.name
                    }
                }
            })
        }

        // The adapter reads tabs for both the page count and each page's type; parentActivity must
        // be a FragmentActivity.
        binding.downloadPager.adapter = DownloadPagerAdapter(this, parentActivity)

        return binding.root
    }

    override fun isSupportEdgeToEdge(): Boolean {
        return true
    }

    override fun onFragmentCreate(): Boolean {
        // Published under DOWNLOAD_CALLBACK for the fragment's lifetime; onFragmentDestroy removes
        // it.
        ServerBus.getInstance().putStrong(DOWNLOAD_CALLBACK, callback)
        return super.onFragmentCreate()
    }

    /**
     * Detaches from the manager before the base teardown, then withdraws the callback and drops
     * the adapter so the pages are released.
     */
    override fun onFragmentDestroy() {
        visible = false
        detachManager()
        super.onFragmentDestroy()
        ServerBus.getInstance().remove2(DOWNLOAD_CALLBACK)
        binding?.downloadPager?.setAdapter(null)
    }

    /**
     * Both this method and onResume run the check, and it proceeds only once the screen is visible
     * and not paused, whichever happens last.
     */
    override fun onBecomeFullyVisible() {
        super.onBecomeFullyVisible()
        visible = true
        checkDownloadEntry()
    }

    /**
     * Hide, pause and destroy all detach, so the listener is registered only while the screen is
     * shown and resumed.
     */
    override fun onBecomeFullyHidden() {
        visible = false
        detachManager()
        super.onBecomeFullyHidden()
    }

    override fun onPause() {
        detachManager()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        checkDownloadEntry()
    }

    /**
     * Only the bottom inset is kept; the other sides are not used here.
     */
    override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) {
        bottomInset = bottom
        updateSubPagers()
    }

    /**
     * Example: on the first visible, resumed call, if reportDownloadPageView(entry) returns true,
     * the page is marked handled and nothing more happens. If it returns false and no manager is
     * attached, the listener is added and startDownloading is called once. A later call with the
     * same manager does nothing.
     */
    private fun checkDownloadEntry() {
        if (!visible || isPaused || isFinished || entryHandled) {
            return
        }

        val manager = DownloadManager2.getInstance(currentAccount)
        if (manager.reportDownloadPageView(entry)) {
            entryHandled = true
            detachManager()
            return
        }

        if (downloadManager !== manager) {
            detachManager()
            downloadManager = manager
            manager.addStateListener(managerListener)
            manager.startDownloading()
        }
    }

    /**
     * Does nothing more when already detached; clearing the field lets the next check attach and
     * start downloading again.
     */
    private fun detachManager() {
        downloadManager?.removeStateListener(managerListener)
        downloadManager = null
    }

    /**
     * Drops view references when the base class clears views; the adapter, the reflected
     * RecyclerView and the binding all go.
     */
    override fun clearViews() {
        super.clearViews()
        binding?.downloadPager?.setAdapter(null)
        pagerRecyclerView = null
        binding = null
    }

    /**
     * Runs after every selection change: it shows or hides the action mode by count, then updates
     * the counter, forward visibility and select-all icon. Example: going from 0 to 1 shows the
     * mode, sets 1 without animation and reveals forward; going from 1 to 2 animates to 2 and
     * hides forward.
     */
    private fun updateActionMode() {
        val count = selectedItems.size

        var animate = true

        actionBar.let {
            if (it != null) {
                if (count <= 0) {
                    if (it.isActionModeShowed)
                        it.hideActionMode()
                } else if (!it.isActionModeShowed) {
                    animate = false
                    showActionMode()
                }
            }
        }

        selectedCountView?.setNumber(count, animate)

        forwardItem?.visibility = if (selectedItems.size == 1) View.VISIBLE else View.GONE

        updateSelectAllIcon()
    }

    companion object DownloadActivityFactory {
        private const val ARG_DOWNLOAD_ENTRY = "download_entry"
        private const val ENTRY_SETTINGS = "settings"
        private const val ENTRY_DOWNLOAD_LIMIT = "download_limit"
        private const val DOWNLOAD_CALLBACK = "DownloadManager"
        private const val ACTION_MODE_TAG = "long"
        private const val MENU_SETTINGS = 1
        private const val DELETE_ITEM_ID = 2
        private const val FORWARD_ITEM_ID = 3
        private const val SELECT_ITEM_ID = 4

        /**
         * Builds the screen with the download-limit entry, which checkDownloadEntry reports to the
         * manager instead of the default settings entry.
         */
        @JvmStatic
        fun create2(): DownloadActivity {
            val bundle = Bundle()
            bundle.putString(ARG_DOWNLOAD_ENTRY, ENTRY_DOWNLOAD_LIMIT)

            return DownloadActivity(bundle)
        }
    }
}
