/*
 * Shows a disk folder as six category tabs in a ViewPager2, along with a share bar, a selection
 * action mode and a menu whose items depend on the pager's multi-select state. createPager builds
 * a FileSelection from the fragment arguments and observes its liveData forever. Every number the
 * pager emits passes through onChanged to handleEvent, which refreshes the selection counter, the
 * loading spinner, an error bulletin, or the title and share bar. onViewInflated binds the layout
 * before updateTitle and animateShareContainer can touch any views, and clearViews drops every
 * view reference again. For the fragment's whole lifetime, folderCallback stays registered on
 * ServerBus under accountId.
 */
package com.lanmerex.mydisk.pager

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.disk.api.MyDiskBottomSheet
import app.disk.folders.FileSelection
import app.disk.folders.FolderPager2
import app.list.UniqueIds
import app.tabs.TabTitle
import app.ui.LayoutMargin
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.life.ServerBus
import com.lanmerex.mydisk.pager.component.BasePagerFragment
import com.lanmerex.mydisk.pager.component.PagerLoader
import indicator.FlowIndicatorStyle
import indicator.FlowTabConfig
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ActivityFolderBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BackDrawable
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.NumberTextView

/**
 * Implementing Observer<Any> lets the fragment itself observe the pager's liveData, so every
 * emitted value ends up in onChanged.
 */
class FolderActivity(
    arguments: Bundle?
) : BasePagerFragment<PagerLoader.PagerRequest, FileSelection>(arguments, R.layout.activity_folder), Observer<Any> {
    companion object {
        /**
         * Argument key read in createPager; getFolderIdKey exposes it so callers can build the
         * Bundle.
         */
        private const val ARG_FOLDER_ID = "FOLDER_ID"
        private const val ARG_FOLDER_USER_NAME = "FOLDER_USER_NAME"

        @JvmField
        val EXPANDED_SHARE_HEIGHT = AutoSizeEtx.dp(84f)

        fun getFolderIdKey(): String {
            return ARG_FOLDER_ID
        }

        /**
         * Always returns true, so any view using it as a touch listener consumes every touch. The
         * selection counter uses it so touches on the number never fall through to the action mode
         * behind it.
         */
        private fun consumeTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Key under which folderCallback is registered on ServerBus. It is fixed once per instance
     * because onFragmentDestroy must unregister with the same string.
     */
    val accountId: String = UniqueIds.allocator.counter.toString()
    /**
     * Filled in init with ids 0 to 5 in tab order and handed to DiskTabFactory; the capacity of 6
     * matches that count.
     */
    val tabs: ArrayList<TabTitle> = ArrayList(6)
    /**
     * Every MyDiskBottomSheet opened here is kept so onFragmentDestroy can dismiss it.
     */
    private var popupDialogs: MutableList<MyDiskBottomSheet> = ArrayList()
    private var diskRecyclerView: RecyclerView? = null
    private var binding: ActivityFolderBinding? = null
    private var selectionCounter: NumberTextView? = null
    private var otherMenuItem: ActionBarMenuItem? = null
    private var shareMenuItem: ActionBarMenuItem? = null
    /**
     * The running share-bar animator, kept so a new run can cancel it and clearViews can end it.
     */
    private var shareAnimator: Animator? = null
    /**
     * Last bottom inset received in onInsets; other code reads it through folderCallback.
     */
    private var bottomInset: Int = 0
    /**
     * Non-null exactly while the spinner from event 1 is showing; event 2 dismisses it and resets
     * the field to null.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Registered on ServerBus, and each member forwards to this fragment. setFolderRepository does
     * nothing while pager is null.
     */
    private val folderCallback: FolderCallback = object : FolderCallback {
        override val bottomInset: Int
            get() = this@FolderActivity.bottomInset

        override fun presentFragment(fragment: BaseFragment) {
            this@FolderActivity.presentFragment(fragment)
        }

        override fun setFolderRepository(folderRepository: FolderPager2) {
            this@FolderActivity.pager?.attachRepository(folderRepository)
        }
    }

    init {
        tabs.add(TabTitle(0, LocaleController.getString("TitleAll", R.string.TitleAll)))
        tabs.add(TabTitle(1, LocaleController.getString("TitleVideo", R.string.TitleVideo)))
        tabs.add(TabTitle(2, LocaleController.getString("TitlePicture", R.string.TitlePicture)))
        tabs.add(TabTitle(3, LocaleController.getString("TitleFile", R.string.TitleFile)))
        tabs.add(TabTitle(4, LocaleController.getString("TitleMusic", R.string.TitleMusic)))
        tabs.add(TabTitle(5, LocaleController.getString("TitleLink", R.string.TitleLink)))
    }

    /**
     * Either argument may be missing, which gives a null folderId or userName. observeForever
     * delivers values regardless of lifecycle state.
     */
    override fun createPager(): FileSelection {
        val arguments = getArguments()
        val folderId = arguments?.getString(ARG_FOLDER_ID, null)
        val userName = arguments?.getString(ARG_FOLDER_USER_NAME, null)
        val pager = FileSelection(folderId, userName, null)
        pager.liveData.observeForever(this)
        return pager
    }

    override fun isReady(): Boolean {
        return false
    }

    override fun initContent(parent: FrameLayout) {
    }

    /**
     * Builds the action mode views only once: the actionModeIsExist check returns early on later
     * calls, so the counter and delete item are never added twice.
     */
    private fun createActionMode() {
        val actionBar = this.actionBar
        if (actionBar == null || actionBar.actionModeIsExist(null as String?)) {
            return
        }
        val actionMode = actionBar.createActionMode(false, null as String?)
        actionMode.setBackgroundColor(0)
        actionMode.drawBlur = false

        val counterView = NumberTextView(actionMode.context)
        counterView.setTextSize(18)
        counterView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"))
        counterView.setTextColor(Theme.getColor(Theme.key_actionBarActionModeDefaultIcon))
        // Width 0 with weight 1 makes the counter fill the space left of the delete item, at full
        // height with a 72 start margin.
        actionMode.addView(
            counterView,
            LayoutHelper.createLinear(0, -1, 1f, 72, 0, 0, 0)
        )
        counterView.setOnTouchListener { v, event -> consumeTouch(v, event) }

        this.selectionCounter = counterView
        // Item id 3 is what onItemClick in createActionBar receives when this item is tapped.
        actionMode.addItemWithWidth(
            3,
            R.drawable.msg_delete,
            AndroidUtilities.dp(54f),
            LocaleController.getString("Delete", R.string.Delete)
        )
    }

    /**
     * Keeps the action mode in step with the selection count: zero or less hides it, and a
     * positive count shows it. When showActionMode opens it, that call re-enters this method with
     * the mode already shown, so the recursion stops after one level. For example, count 2 with
     * the mode hidden first sets the number animated inside showActionMode, then this call sets it
     * again without animation.
     */
    private fun updateSelectionCount() {
        val fileSelection = this.pager
        val count = fileSelection?.getSelectedCount() ?: 0
        // The counter is not animated right after the action mode was opened
        var animated = true
        val actionBar = this.actionBar
        if (actionBar != null) {
            if (count <= 0) {
                if (actionBar.isActionModeShowed()) {
                    actionBar.hideActionMode()
                }
            } else {
                if (!actionBar.isActionModeShowed()) {
                    this.showActionMode()
                    animated = false
                }
            }
        }
        val numberTextView = this.selectionCounter
        if (numberTextView != null) {
            numberTextView.setNumber(count, animated)
        }
    }

    /**
     * createActionMode has to run before actionBar.showActionMode so the counter exists by the
     * time updateSelectionCount sets the number.
     */
    private fun showActionMode() {
        val actionBar = this.actionBar ?: return
        if (actionBar.isActionModeShowed()) {
            return
        }

        this.createActionMode()
        actionBar.setActionModeOverrideColor(Theme.getColor(Theme.key_windowBackgroundWhite))

        actionBar.showActionMode()
        this.updateSelectionCount()
    }

    /**
     * ShareFolderCallback receives the clicked view and this fragment; nothing happens while pager
     * is null.
     */
    private fun shareFolder(v: View) {
        pager?.validatePath(ShareFolderCallback(v, this))
    }

    /**
     * Dispatches the codes posted by the pager: 0 recounts the selection, 1 shows a non-cancelable
     * spinner, 2 hides it, 3 shows the delete error bulletin, and 4 refreshes the title and share
     * bar. Any other code is ignored.
     */
    fun handleEvent(code: Int) {
        when (code) {
            0 -> {
                this.updateSelectionCount()
            }

            1 -> {
                // A second code 1 while the spinner is up does nothing, and no spinner appears
                // while there is no context.
                if (this.loadingDialog == null) {
                    val context = this.getContext()
                    if (context != null) {
                        loadingDialog = AlertDialog(context, AlertDialog.ALERT_TYPE_SPINNER).also {
                            it.setCanCancel(false)
                            it.show()
                        }
                    }
                }
            }

            2 -> {
                val dialog = this.loadingDialog
                if (dialog != null) {
                    dialog.dismiss()
                    this.loadingDialog = null
                }
            }

            3 -> {
                val container = this.container
                // The bulletin needs a container that is attached to a window; otherwise the error
                // is dropped without a message.
                if (container == null || !container.isAttachedToWindow()) {
                    return
                }
                BulletinFactory.of(container, null).createErrorBulletin(LocaleController.getString("disk_delete_error_tips", R.string.disk_delete_error_tips)).show()
            }

            4 -> {
                this.updateTitle()
                this.animateShareContainer()
            }
        }
    }

    /**
     * Opens the bottom sheet only when the current path is non-null and non-empty. The sheet is
     * tracked so that destroying the fragment dismisses it.
     */
    fun showFolderNameInput() {
        val path = this.pager?.getPath()
        if (path == null || path.isEmpty()) {
            return
        }

        val dialog = MyDiskBottomSheet(0, this)
        popupDialogs.add(dialog)
        dialog.folderPath = path
        dialog.show()
    }

    /**
     * Animates animHeight from the container's current measured height over 200 ms. It expands to
     * EXPANDED_SHARE_HEIGHT when the pager disallows download and collapses to 0 otherwise. The
     * previous share animation is cancelled first so two animators never drive animHeight at once.
     * Without a binding, nothing happens.
     */
    fun animateShareContainer() {
        val binding = this.binding
        if (binding == null) {
            return
        }

        val pager = this.pager
        if (pager != null && pager.allowDownload == false) {
            this.shareAnimator?.cancel()

            val animator = ObjectAnimator.ofInt(
                binding.diskShareContainer,
                "animHeight",
                binding.diskShareContainer.measuredHeight,
                EXPANDED_SHARE_HEIGHT
            )
            animator.setInterpolator(AccelerateInterpolator())
            animator.setDuration(200L)
            animator.addListener(ShareHideListener(binding))
            animator.start()
            this.shareAnimator = animator
        } else {
            this.shareAnimator?.cancel()

            val animator = ObjectAnimator.ofInt(
                binding.diskShareContainer,
                "animHeight",
                binding.diskShareContainer.measuredHeight,
                0
            )
            animator.setInterpolator(AccelerateInterpolator())
            animator.setDuration(200L)
            val animatorListener = object : android.animation.Animator.AnimatorListener {
                // Cancelling an Android animator calls onAnimationCancel and then onAnimationEnd.
                // This flag lets onAnimationEnd skip hiding the shadow when a newer animation
                // interrupted this collapse.
                private var shadowVisible = true

                override fun onAnimationStart(animation: android.animation.Animator) {}

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (this.shadowVisible) {
                        // The shadow disappears only after a collapse that ran
                        // to its end.
                        binding.diskShareButtonShadow.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    this.shadowVisible = false
                }

                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            }
            animator.addListener(animatorListener)
            animator.start()
            this.shareAnimator = animator
        }
    }

    /**
     * Works from three states of getMultiSelectEnabled. Null clears the title and hides both menu
     * items. False shows the folder title, or the disk_other text when the title is null, with
     * both items hidden. True shows disk_my with both items visible.
     */
    fun updateTitle() {
        val isMultiSelect = this.pager?.multiSelectEnabled
        if (isMultiSelect == null) {
            this.actionBar?.setTitle("")
            this.otherMenuItem?.visibility = View.GONE
            this.shareMenuItem?.visibility = View.GONE
        } else if (!isMultiSelect) {
            val path = this.pager?.title
            if (path == null) {
                this.actionBar?.setTitle(LocaleController.getString("disk_other", R.string.disk_other))
            } else {
                // The localized suffix string is a format pattern that takes the folder title as
                // its only argument.
                this.actionBar?.setTitle(
                    String.format(
                        LocaleController.getString("disk_folder_suffix", R.string.disk_folder_suffix),
                        path
                    )
                )
            }
            this.otherMenuItem?.visibility = View.GONE
            this.shareMenuItem?.visibility = View.GONE
        } else {
            this.actionBar?.setTitle(LocaleController.getString("disk_my", R.string.disk_my))
            this.otherMenuItem?.visibility = View.VISIBLE
            this.shareMenuItem?.visibility = View.VISIBLE
        }
    }

    /**
     * Menu item 1 opens a DiskActivity, 2 opens the folder name sheet, 3 reloads the pager, and -1
     * is the back button.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        val actionBarMenu = actionBar.createMenu()
        this.otherMenuItem = actionBarMenu.addItemWithMargin(
            1, LocaleController.getString("disk_menu_item_other", R.string.disk_menu_item_other),
            LayoutMargin(0, 0, AndroidUtilities.dp(2f), 0)
        )
        this.shareMenuItem = actionBarMenu.addItemWithMargin(
            2, LocaleController.getString("disk_menu_item_share", R.string.disk_menu_item_share),
            LayoutMargin(0, 0, AndroidUtilities.dp(14f), 0)
        )

        actionBar.setBackButtonDrawable(BackDrawable(false))
        actionBar.setCastShadows(false)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // While the action mode is shown, back clears the selection and leaves selection
                // mode; only otherwise does it close the fragment.
                if (id == -1) {
                    val actionMode = this@FolderActivity.actionBar
                    if (actionMode != null && actionMode.isActionModeShowed()) {
                        this@FolderActivity.pager?.clearSelection()
                    } else {
                        this@FolderActivity.finishFragment()
                    }
                } else if (id == 1) {
                    this@FolderActivity.presentFragment(DiskActivity(null))
                } else if (id == 2) {
                    this@FolderActivity.showFolderNameInput()
                } else if (id == 3) {
                    this@FolderActivity.pager?.reload()
                }
            }
        })
        return actionBar
    }

    /**
     * Any value that is not a Number throws ClassCastException here, so the pager's liveData must
     * post only numbers.
     */
    override fun onChanged(`object`: Any) {
        this.handleEvent((`object` as Number).toInt())
    }

    override fun onFragmentCreate(): Boolean {
        // Paired with the unregister in onFragmentDestroy, which uses the same accountId.
        ServerBus.getInstance().register(accountId, folderCallback)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        for (dialog in popupDialogs) {
            dialog.dismiss()
        }
        ServerBus.getInstance().unregister(accountId)
    }

    /**
     * Stores the bottom inset for folderCallback and zeroes the top and bottom padding of the
     * pager and its inner RecyclerView, keeping their left and right padding.
     */
    override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) {
        this.bottomInset = bottom

        val binding = this.binding
        if (binding != null) {
            binding.diskPager?.setPadding(
                if (binding != null && binding.diskPager != null) binding.diskPager!!.getPaddingLeft() else 0,
                0,
                if (binding != null && binding.diskPager != null) binding.diskPager!!.getPaddingRight() else 0,
                0
            )
        }

        this.diskRecyclerView?.setPadding(
            this.diskRecyclerView?.getPaddingLeft() ?: 0,
            0,
            this.diskRecyclerView?.getPaddingRight() ?: 0,
            0
        )
    }

    /**
     * Ending a running share animation lets its end listener run, so the height and shadow are not
     * left halfway. Every view reference is then dropped so a later inflate starts from scratch.
     */
    override fun clearViews() {
        super.clearViews()

        this.binding = null
        this.diskRecyclerView = null
        this.selectionCounter = null
        this.otherMenuItem = null
        this.shareMenuItem = null
        this.shareAnimator?.let {
            if (it.isRunning()) {
                it.end()
            }
        }
        this.shareAnimator = null
    }

    /**
     * Stores binding only after the texts, RecyclerView tuning, tab strip and adapter are set up,
     * so updateTitle and any later animateShareContainer work on a complete view.
     */
    override fun onViewInflated(view: View) {
        val binding = ActivityFolderBinding.bind(view)
        binding.diskLabel.setText(LocaleController.getString("disk_label", R.string.disk_label))
        binding.diskShareForward.setText(LocaleController.getString("save_disk", R.string.save_disk))

        // Reads the ViewPager2's private RecyclerView by reflection, turns off overscroll (2 is
        // OVER_SCROLL_NEVER) and raises its touch slop 2.25 times, so 8 px becomes 18. Any failure
        // is swallowed and the default scrolling stays.
        try {
            val recyclerFiled = binding.diskPager.javaClass.getDeclaredField("mRecyclerView")
            recyclerFiled.setAccessible(true)
            val recyclerView = recyclerFiled.get(binding.diskPager) as RecyclerView
            this.diskRecyclerView = recyclerView
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.setAccessible(true)
            val oldSlop = touchSlopField.get(recyclerView) as Int
            touchSlopField.set(recyclerView, (oldSlop * 2.25f).toInt())
        } catch (t: Throwable) {
            // Ignore
        }

        // color1 serves as both the selected tab text colour and the indicator colour; both
        // colours switch to different resources in the dark theme.
        val diskFlow = binding.diskFlow
        val color1 = ContextCompat.getColor(
            this.getContext(),
            if (Theme.isCurrentThemeDark()) R.color.windowBackgroundWhiteBlueHeader else R.color.filterTabview_tab_text_select
        )
        val color2 = ContextCompat.getColor(
            this.getContext(),
            if (Theme.isCurrentThemeDark()) R.color.filterTabview_tab_text_unselect_night else R.color.filterTabview_tab_text_unselect
        )

        val tabConfig = FlowTabConfig.Builder()
            .setTextColor(color1)
            .setHintTextColor(color2)
            .setViewPager(binding.diskPager)
            .setTitleViewId(R.id.disk_title)
        val indicatorStyle = FlowIndicatorStyle()
        indicatorStyle.color = color1
        indicatorStyle.width = AutoSizeEtx.dp(28f)
        indicatorStyle.height = AutoSizeEtx.dp(3f)
        indicatorStyle.radius = AutoSizeEtx.dp(1.5f)
        indicatorStyle.mode = 0
        diskFlow.setIndicatorStyle(indicatorStyle)
        diskFlow.setup(
            tabConfig,
            DiskTabFactory(R.layout.view_disk_name, this.tabs)
        )

        // The adapter receives this fragment and its parent activity, and the share button passes
        // the clicked view to shareFolder.
        binding.diskPager.setAdapter(FolderPagerAdapter(this, this.getParentActivity()))
        binding.diskShareForward.setOnClickListener { v -> this.shareFolder(v) }
        this.binding = binding

        this.updateTitle()
    }

    override fun isSupportEdgeToEdge(): Boolean {
        return true
    }

    /**
     * Contract that folderCallback fulfils on ServerBus: presenting fragments, reporting the
     * current bottom inset and attaching a FolderPager2 to the pager.
     */
    interface FolderCallback {
        fun presentFragment(baseFragment: BaseFragment)

        val bottomInset: Int

        fun setFolderRepository(repository: FolderPager2)
    }
}
