/*
 * Builds the content of a drawer side menu: it shows shortcut buttons to settings and feature
 * screens, a collapsible row of stories, a collapsible recent-play row, and a download status
 * tile. The constructor inflates the layout and wires listeners. Attaching to a window registers
 * notification and download observers and loads data, and onResume reloads that data. onPause and
 * detaching save the expand states and undo that registration. Story items reach the screen
 * through StoryPresenter and storyAdapter. Recent plays come from PlayHistoryPresenter, which
 * calls back showPlayHistory or showNoPlayHistoryView through IPlayHistoryView. The isExpandStory
 * and isExpandPlayHistory flags are shared between click handlers and animation end listeners.
 */
package com.lanmerex.slidemenu

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.TmExApp.ui.security.FundSecurityFragment
import com.lanmerex.TmExtApp.NexusSP
import com.lanmerex.nortavan.BlockMessageFragment as NortaVanFragment
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.MainEntranceHelper
import app.scope.getViewScope
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager as LanmerexDownloadManager
import com.lanmerex.language.LanguageTranslateSettingActivity
import com.lanmerex.mydisk.pager.FolderActivity
import app.recentplay.LoadRecentPlayResult
import com.lanmerex.setting.OnAdapterItemClickListener
import com.lanmerex.recentplay.RecentPlayFragment
import com.lanmerex.recentplay.RecentPlayHorizontalSpaceDecoration
import com.lanmerex.recentplay.RecentPlayInfo
import com.lanmerex.story.StoryCellV2
import com.lanmerex.story.StoryDomain
import com.lanmerex.story.StoryItem
import com.lanmerex.story.StoryPostBean
import com.lanmerex.util.startFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.telegram.messenger.AccountInstance
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.databinding.LayoutFragmentSlideMenuBinding
import org.telegram.messenger.databinding.LayoutSlideMenuBigIconBinding
import org.telegram.messenger.databinding.LayoutSlidemenuSettingBinding
import org.telegram.messenger.databinding.LayoutLanmerexSettingGroupBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.DrawerLayoutContainer
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.MediaActivity
import org.telegram.ui.Components.RLottieDrawable
import org.telegram.ui.DataSettingsActivity
import org.telegram.ui.FiltersSetupActivity
import org.telegram.ui.LanguageSelectActivity
import org.telegram.ui.LiteModeSettingsActivity
import org.telegram.ui.NotificationsSettingsActivity
import org.telegram.ui.PrivacySettingsActivity
import org.telegram.ui.SessionsActivity
import org.telegram.ui.Stories.StoriesController
import org.telegram.ui.ThemeActivity

import skin.support.app.SkinCompatDelegate
import skin.support.widget.SkinCompatFrameLayout

class SlideMenuView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    SkinCompatFrameLayout(
        context,
        attrs,
        defStyle
    ), LanmerexDownloadManager.GlobalDownloadListener, NotificationCenter.NotificationCenterDelegate,
    IPlayHistoryView {

    /**
     * Supplies the fragment stack used by getBaseFragment. It stays null until
     * setDrawerLayoutContainer is called, and until then the close button and the theme-switch
     * follow-up do nothing.
     */
    private var drawerLayoutContainer: DrawerLayoutContainer? = null

    fun setDrawerLayoutContainer(drawerLayoutContainer: DrawerLayoutContainer?) {
        this.drawerLayoutContainer = drawerLayoutContainer
    }

    /**
     * Assigned in init from the inflated root binding, so it is available before initView runs.
     */
    private lateinit var slideSlideMenuBinding: LayoutSlidemenuSettingBinding
    /**
     * Current expansion of the story row. The constructor loads it from preferences,
     * onDetachedFromWindow saves it back, and the hide-animation end listener reads it to skip
     * work if the row was re-expanded mid-animation.
     */
    private var isExpandStory = false
    /**
     * Current expansion of the recent-play section. It is false until initData loads the saved
     * value, onPause persists it, and the hide-animation end listener checks it the same way as
     * isExpandStory.
     */
    private var isExpandPlayHistory = false

    /**
     * Lazy, so the presenter is first created when storyAdapter's initializer calls getListModel
     * during construction.
     */
    private val storyPresenter by lazy { StoryPresenter() }
    private val playHistoryPresenter by lazy { PlayHistoryPresenter(this) }

    /**
     * Re-reads the selected account on every access. Removal in onDetachedFromWindow therefore
     * uses observedAccount instead of this getter, so it targets the instance the observers were
     * added to.
     */
    private val notificationCenter: NotificationCenter
        get() = AccountInstance.getInstance(UserConfig.selectedAccount).notificationCenter

    /**
     * Account whose notification centers received the observers. It is overwritten by initObserver
     * on each attach and read by onDetachedFromWindow for removal.
     */
    private var observedAccount = UserConfig.selectedAccount
    /**
     * Download manager that received the global listener. It is recorded alongside observedAccount
     * so unregistering hits the same object even if the current instance changes.
     */
    private var observedDownloadManager = LanmerexDownloadManager.currentAccountInstance

    val toastContainer: FrameLayout get() = binding.toastContainer

    /**
     * Initialized before the init block because property initializers run in declaration order.
     * createStoryDomain and storyPresenter are therefore used here before binding exists.
     */
    private var storyAdapter: SuperAdapter<StoryDomain> = object : SuperAdapter<StoryDomain>(
        createStoryDomain()
    ) {
        init {
            // Hands this adapter to the presenter's list model, so story data refreshed by the
            // presenter lands in this adapter.
            storyPresenter.getListModel().setAdapter(this)
            // Registers one holder factory per item type. StoryItem and StoryPostBean entries are
            // each bound by their own factory.
            registerHolderFactory(storyHolder<StoryItem>())
            registerHolderFactory(storyHolder<StoryPostBean>())
        }
    }
    internal var recentPlayAdapter = SlideMenuRecentPlayAdapter()
    /**
     * Starts true so playHistoryView points at the empty-state group until showPlayHistory reports
     * data.
     */
    private var isNoPlayHistory = true

    /**
     * Chooses which view the expand and collapse animations act on. With no history it is the
     * empty-state group; otherwise it is the horizontal recycler.
     */
    private val playHistoryView: View
        get() = if (isNoPlayHistory) binding.layoutRecentPlay.noHistoryGroup else binding.layoutRecentPlay.playHistoryRecycle

    /**
     * Lazy, so the animated theme icon is built once, at 30 dp square, when initThemeSwitchButton
     * first sets it on the button.
     */
    private val sunDrawable by lazy {
        RLottieDrawable(R.raw.sun, "2131558457", AutoSizeEtx.dp(30F), AutoSizeEtx.dp(30F), true, null)
    }

    private lateinit var layoutSlideMenuBigIconBinding: LayoutSlideMenuBigIconBinding
    private lateinit var layoutLanmerexSettingGroupBinding: LayoutLanmerexSettingGroupBinding
    internal lateinit var binding: LayoutFragmentSlideMenuBinding

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so it is not attached here; the root is added to this
        // FrameLayout explicitly by addView below.
        binding = LayoutFragmentSlideMenuBinding.inflate(inflater, null, false)

        layoutSlideMenuBigIconBinding = binding.layoutBigIcon
        slideSlideMenuBinding = binding.settingItems
        layoutLanmerexSettingGroupBinding = binding.layoutLanmerexSettingGroup

        addView(binding.root)
        // Must follow the binding assignments, because every init step reads the sub-bindings.
        initView()
    }

    fun onResume() {
        // Reloads download, story and play-history state each time the host resumes, in addition
        // to the load done on attach.
        initData()
        val bundle = Bundle()
        bundle.putString("screen_name", "SlideMenuFragment")
        bundle.putString("screen_class", "SlideMenuFragment")
        ApplicationLoader.mFirebaseAnalytics?.logEvent("screen_view", bundle)
    }

    fun onPause() {
        // Pauses instead of cancelling, so a running download animation can continue; full
        // cancellation happens only on detach.
        if (layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.isAnimating) {
            layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.pauseAnimation()
        }
        val sharedPreferences = NexusSP.getConfigSharedPreferences()
        // Persists the play-history expansion here, whereas the story expansion is persisted only
        // on detach.
        sharedPreferences.edit().putBoolean("last_play_history_expand_state", isExpandPlayHistory)
            .apply()
    }

    /**
     * Starts the animation before updating isExpandStory. The hide animation's end listener reads
     * the flag only after 250 ms, by which point it holds the new value.
     */
    private fun changeExpandState(isExpand: Boolean) {
        if (isExpand) {
            doStoryShowAnim()
        } else {
            doStoryHideAnim()
        }
        fixSettingGroupMargin(isExpand)
        isExpandStory = isExpand
    }

    /**
     * Shrinks the gap above the settings group to 6 dp when the story row is shown and widens it
     * to 16 dp when the row is collapsed.
     */
    private fun fixSettingGroupMargin(isExpand: Boolean) {
        val layoutParams = binding.settingGroup.layoutParams as ConstraintLayout.LayoutParams
        val margin = if (isExpand) 6F else 16F
        layoutParams.topMargin = AutoSizeEtx.dp(margin)
        binding.settingGroup.layoutParams = layoutParams
    }

    /**
     * Makes the view visible first, then slides it down from 50 px above while fading alpha from 0
     * to 1 over 250 ms.
     */
    private fun doPlayHistoryShowAnim() {
        playHistoryView.apply {
            visibility = VISIBLE
            val animator = ObjectAnimator.ofFloat(this, "translationY", -50F, 0F)
            animator.duration = 250
            animator.interpolator = LinearInterpolator()

            val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F)
            alphaAnimator.duration = 250

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator, alphaAnimator)
            animatorSet.start()
        }
        binding.layoutRecentPlay.playHistoryArrow.setImageResource(R.drawable.black_arrow_up)
    }

    private fun doPlayHistoryHideAnim() {
        playHistoryView.apply {
            // Slides the view up by its own height; a view 120 px tall moves from 0 to -120.
            val animator = ObjectAnimator.ofFloat(this, "translationY", 0F, -height.toFloat())
            animator.duration = 250
            animator.interpolator = LinearInterpolator()

            val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.5F, 0F)
            alphaAnimator.duration = 250

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // If the user re-expanded during the 250 ms slide, isExpandPlayHistory is true
                    // again and the view is left visible instead of being hidden.
                    if (isExpandPlayHistory) return
                    this@apply.visibility = GONE
                    // Resets translation so the next show animation starts from a known position.
                    this@apply.translationY = 0F
                    binding.layoutRecentPlay.playHistoryArrow.setImageResource(R.drawable.black_arrow_down)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator)
            animatorSet.start()
        }
    }

    private fun doStoryShowAnim() {
        // Shows the recycler and fades its alpha in, but slides the enclosing animGroup rather
        // than the recycler itself.
        binding.storyRecycle.apply {
            visibility = VISIBLE
            binding.blackArrow.setImageResource(R.drawable.black_arrow_up)
            val animator = ObjectAnimator.ofFloat(binding.animGroup, "translationY", -50F, 0F)
            animator.duration = 250
            animator.interpolator = LinearInterpolator()

            val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F)
            alphaAnimator.duration = 250

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator, alphaAnimator)
            animatorSet.start()
        }
    }

    private fun doStoryHideAnim() {

        binding.storyRecycle.apply {

            // The distance is the recycler's height, yet the translated view is animGroup, so the
            // whole group moves up by that amount.
            val animator = ObjectAnimator.ofFloat(binding.animGroup, "translationY", 0F, -height.toFloat())
            animator.duration = 250
            animator.interpolator = LinearInterpolator()
            visibility = INVISIBLE

            val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.5F, 0F)
            alphaAnimator.duration = 250

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Skips hiding when the row was re-expanded before this end callback ran.
                    if (isExpandStory) return
                    binding.storyRecycle.visibility = GONE
                    // Returns animGroup to its resting position once the recycler is gone, so the
                    // content below shifts up without a jump.
                    binding.animGroup.translationY = 0F
                    binding.blackArrow.setImageResource(R.drawable.black_arrow_down)

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animator)
            animatorSet.start()
        }
    }

    private fun initObserver() {
        // Records the account and download manager before registering, so onDetachedFromWindow
        // removes from exactly these instances.
        observedAccount = UserConfig.selectedAccount
        observedDownloadManager = LanmerexDownloadManager.currentAccountInstance
        notificationCenter.addObserver(this, NotificationCenter.storiesUpdated)
        notificationCenter.addObserver(this, NotificationCenter.storiesListUpdated)
        notificationCenter.addObserver(this, NotificationCenter.storyViewerClose)
        // Registers through NotificationCenter.getInstance rather than the AccountInstance getter,
        // using the same selected account.
        NotificationCenter.getInstance(UserConfig.selectedAccount)
            .addObserver(this, NotificationCenter.closePhoto)
        LanmerexDownloadManager.currentAccountInstance.registerGlobalListener(this)
    }

    private fun initData() {
        checkDownloadUI()
        // Reads the saved play-history expansion, defaulting to expanded. The value takes effect
        // when the presenter calls showPlayHistory or showNoPlayHistoryView.
        isExpandPlayHistory = NexusSP.getConfigSharedPreferences().getBoolean("last_play_history_expand_state", true)
        checkDownloadInfoUi()
        refreshStoryState()
        // Requests up to 10 recent items. The result comes back asynchronously through the
        // IPlayHistoryView callbacks.
        playHistoryPresenter.loadRecentPlayData(10)
    }

    private fun refreshStoryState() {
        storyPresenter.refreshStoryData()
        // Runs right after the refresh request, so the red dot reflects whatever hasUnreadStories
        // reports at that moment.
        updateRedPointState()
    }

    private fun updateRedPointState() {
        val unreadStories = storyPresenter.hasUnreadStories()
        if (unreadStories) {
            binding.redPoint.visibility = VISIBLE
        } else {
            binding.redPoint.visibility = GONE
        }
    }

    private fun checkDownloadInfoUi() {
        val finishDownloadInfos = LanmerexDownloadManager.currentAccountInstance.allFinishDownload
        val count = finishDownloadInfos.size
        // Sums file sizes as Long. Three files of 1,048,576 bytes each total 3,145,728, which
        // becomes 3 below; 1,572,864 bytes becomes 1 because the fraction is truncated.
        val size = finishDownloadInfos.fold(0L) { acc, downloadInfo -> acc + downloadInfo.fileSize }
        // bytes to whole megabytes
        val formatSize = (size.toDouble() / 1048576).toInt()
        val showText = context.getString(R.string.download_file_text)
        // The format string receives the file count first and the whole-megabyte total second.
        layoutSlideMenuBigIconBinding.downloadInfo.text = String.format(showText, count, formatSize)
    }

    private fun checkDownloadUI() {
        val downloading = LanmerexDownloadManager.currentAccountInstance.allDownloading.size
        val undownload = LanmerexDownloadManager.currentAccountInstance.allUnDownload.size
        // While anything is downloading, the badge shows the not-yet-downloaded count and the icon
        // plays the download animation with its background cleared.
        if (downloading > 0) {
            layoutSlideMenuBigIconBinding.downloadingCount.visibility = VISIBLE

            layoutSlideMenuBigIconBinding.downloadingCount.text = "$undownload"
            layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setAnimation(R.raw.download)
            layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setBackgroundResource(0)
            layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.playAnimation()
        } else {
            // Stops and clears the animation, so only the static background below is shown.
            layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.cancelAnimation()
            layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setImageDrawable(null)

            val pauseCount = LanmerexDownloadManager.currentAccountInstance.pauseCount
            val uncompleteDownloadCount = LanmerexDownloadManager.currentAccountInstance.allUnDownload.size
            // The pause icon needs both paused and unfinished downloads. For example, pauseCount 2
            // with 3 unfinished shows pause with badge "3", while pauseCount 2 with 0 unfinished
            // shows idle with no badge.
            if (pauseCount > 0 && uncompleteDownloadCount > 0) {
                val resId = R.drawable.ic_slide_download_pause
                layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setBackgroundResource(resId)
            } else {
                val resId = R.drawable.ic_slide_download_idle
                layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setBackgroundResource(resId)
            }

            if (uncompleteDownloadCount > 0) {
                layoutSlideMenuBigIconBinding.downloadingCount.visibility = VISIBLE
                layoutSlideMenuBigIconBinding.downloadingCount.text = "$uncompleteDownloadCount"
            } else {
                layoutSlideMenuBigIconBinding.downloadingCount.visibility = GONE
            }
        }
    }

    private fun initView() {
        initThemeSwitchButton()
        initClickListener()
        initStory()
        initRecentPlayRecycler()
        // Runs after all views are set up, so the skin delegate sees the fully built hierarchy.
        SkinCompatDelegate.inject(LayoutInflater.from(context), this)
    }

    /**
     * Reapplies the icon tint after a skin change, since the filter set at startup uses the theme
     * color of that moment.
     */
    override fun applySkin() {
        super.applySkin()
        binding.btnSwitchTheme.setColorFilter(
            PorterDuffColorFilter(
                Theme.getColor(
                    Theme.key_actionBarDefaultIcon
                ), PorterDuff.Mode.MULTIPLY
            )
        )
    }

    private fun initThemeSwitchButton() {
        binding.btnSwitchTheme.setImageDrawable(sunDrawable)
        // Multiplies the icon by the action-bar icon color so the animation matches the current
        // theme.
        binding.btnSwitchTheme.setColorFilter(
            PorterDuffColorFilter(
                Theme.getColor(
                    Theme.key_actionBarDefaultIcon
                ), PorterDuff.Mode.MULTIPLY
            )
        )
        binding.btnSwitchTheme.setOnClickListener {
            // The theme is switched first. After that, turnOffAutoNight runs only when a base
            // fragment exists, and its callback can open the theme screen.
            MainEntranceHelper.switchTheme()

            getBaseFragment()?.let {
                Theme.turnOffAutoNight(binding.toastContainer) {
                    presentFragment(ThemeActivity(1))
                }
            }
            // Started last, so doThemeIconAnim reads the theme state as it is after the switch.
            doThemeIconAnim()
        }
        binding.btnSwitchTheme.setOnLongClickListener {
            // A long press goes straight to the theme screen without switching themes.
            presentFragment(ThemeActivity(1))
            true
        }
    }

    private fun doThemeIconAnim() {
        // For a light theme the icon plays to frame 36; for a dark theme it plays to frame 0.
        if (!Theme.isCurrentThemeDark()) {
            sunDrawable.setCustomEndFrame(36)
        } else {
            sunDrawable.setCustomEndFrame(0)
        }
        // If restart reports false, start is called to begin playback from the current frame.
        if (!sunDrawable.restart()) {
            sunDrawable.start()
        }
    }

    private fun initRecentPlayRecycler() {
        binding.layoutRecentPlay.playHistoryRecycle.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = recentPlayAdapter
            addItemDecoration(RecentPlayHorizontalSpaceDecoration(AutoSizeEtx.dp(8F)))
        }
        recentPlayAdapter.setListener(object : OnAdapterItemClickListener {
            override fun onItemClick(position: Int) {
                // Items without a messageObject are ignored, so tapping them does nothing.
                recentPlayAdapter.getData()[position].let {
                    val messageObject = it.messageObject
                    if (messageObject != null) {
                        playHistoryPresenter.openVideo(messageObject)
                    }
                }
            }
        })
        // Runs during construction while isExpandPlayHistory is still false, so the section starts
        // collapsed until initData loads the saved state.
        initPlayHistoryState(isExpandPlayHistory)
    }

    private fun initClickListener() {
        binding.btClose.setOnClickListener {
            // Does nothing when no drawer container is set or no fragment is on its stack.
            getBaseFragment()?.run { parentLayout?.drawerLayoutContainer?.closeDrawer(false) }
        }
        slideSlideMenuBinding.settingFontSize.setOnClickListener {
            presentFragment(ThemeActivity(0))
        }
        slideSlideMenuBinding.securitySetting.setOnClickListener {
            presentFragment(PrivacySettingsActivity())
        }
        slideSlideMenuBinding.notification.setOnClickListener {
            presentFragment(NotificationsSettingsActivity())
        }
        slideSlideMenuBinding.data.setOnClickListener { presentFragment(DataSettingsActivity()) }
        slideSlideMenuBinding.power.setOnClickListener {
            presentFragment(LiteModeSettingsActivity())
        }
        slideSlideMenuBinding.chatFolder.setOnClickListener {
            presentFragment(FiltersSetupActivity())
        }
        slideSlideMenuBinding.devices.setOnClickListener {
            presentFragment(SessionsActivity(0))
        }
        slideSlideMenuBinding.language.setOnClickListener {
            presentFragment(LanguageSelectActivity())
        }
        layoutSlideMenuBigIconBinding.groupSaveMessage.setOnClickListener { openSavedMessagesPage() }
        layoutSlideMenuBigIconBinding.groupMyDisk.setOnClickListener {
            presentFragment(FolderActivity(null))
        }
        layoutSlideMenuBigIconBinding.groupSlideDownload.setOnClickListener {
            MainEntranceHelper.launchDownloadFragment(getBaseFragment())
        }
        layoutLanmerexSettingGroupBinding.aboutUs.setOnClickListener {
            presentFragment(MainEntranceHelper.getAboutLanmerexFragment())
        }
        layoutLanmerexSettingGroupBinding.securitySetting.setOnClickListener {
            openSecurity()
        }
        layoutLanmerexSettingGroupBinding.contactPrivacySetting.setOnClickListener {
            presentFragment(MainEntranceHelper.getContactPrivacyFragment())
        }
        layoutLanmerexSettingGroupBinding.enterOffical.setOnClickListener {
            // Opens the fixed channel address in an in-app browser container.
            Browser.openUrlInContainerActivity(context, "https://t.me/sample_channel")
        }
        layoutLanmerexSettingGroupBinding.trasnlateSetting.setOnClickListener {
            presentFragment(LanguageTranslateSettingActivity())
        }
        layoutLanmerexSettingGroupBinding.downloadSpeedSetting.setOnClickListener {
            MainEntranceHelper.launchBandwidthSettingFragment(getBaseFragment())
        }
        binding.layoutRecentPlay.moreGroup.setOnClickListener {
            presentFragment(RecentPlayFragment())
        }
        layoutLanmerexSettingGroupBinding.chatManager.setOnClickListener {
            presentFragment(NortaVanFragment())
        }
    }

    private fun initStory() {
        // Reads the saved story expansion during construction, defaulting to expanded.
        isExpandStory =
            NexusSP.getConfigSharedPreferences().getBoolean("last_story_expand_state", true)
        binding.myStory.setOnClickListener { openMyStories() }
        binding.myStoryArrow.setOnClickListener { openMyStories() }
        initStoryRecyclerView()
        // Sets the initial visibility without animating, and applies the matching settings-group
        // margin.
        initExpandState(isExpandStory)
        binding.storyTitle.setOnClickListener {
            changeExpandState(!isExpandStory)
        }
        binding.blackArrow.setOnClickListener {
            changeExpandState(!isExpandStory)
        }
        // Both the arrow and the title toggle the play-history section. They are wired here
        // together with the story toggles.
        binding.layoutRecentPlay.playHistoryArrow.setOnClickListener {
            changePlayHistoryState(!isExpandPlayHistory)
        }
        binding.layoutRecentPlay.playHistory.setOnClickListener {
            changePlayHistoryState(!isExpandPlayHistory)
        }
    }

    private fun changePlayHistoryState(isExpand: Boolean) {
        if (isExpand) {
            doPlayHistoryShowAnim()
        } else {
            doPlayHistoryHideAnim()
        }
        // Updated after the animation starts. The hide animation's end listener sees the new value
        // 250 ms later.
        isExpandPlayHistory = isExpand
    }

    /**
     * Applies visibility to whichever view playHistoryView currently selects, so it must run after
     * isNoPlayHistory is updated.
     */
    private fun initPlayHistoryState(isExpand: Boolean) {
        if (isExpand) {
            playHistoryView.visibility = VISIBLE
            binding.layoutRecentPlay.playHistoryArrow.setImageResource(R.drawable.black_arrow_up)
        } else {
            playHistoryView.visibility = GONE
            binding.layoutRecentPlay.playHistoryArrow.setImageResource(R.drawable.black_arrow_down)
        }
    }

    private fun initExpandState(isExpand: Boolean) {
        if (isExpand) {
            binding.storyRecycle.visibility = VISIBLE
            binding.blackArrow.setImageResource(R.drawable.black_arrow_up)
        } else {
            binding.storyRecycle.visibility = GONE
            binding.blackArrow.setImageResource(R.drawable.black_arrow_down)
        }
        fixSettingGroupMargin(isExpand)
    }

    private fun initStoryRecyclerView() {
        binding.storyRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.storyRecycle.adapter = storyAdapter
    }


    private fun openMyStories() {
        val args = Bundle()
        // Opens the media screen for the signed-in user's own dialog, passing type 1.
        args.putLong("dialog_id", UserConfig.getInstance(UserConfig.selectedAccount).clientUserId)
        args.putInt("type", 1)
        context.startFragment(MediaActivity(args, null))
    }

    /**
     * Every member forwards to storyPresenter. storiesController is a getter, so it fetches the
     * controller on each access rather than once.
     */
    private fun createStoryDomain(): StoryDomain = object : StoryDomain {
        override fun postStory() {
            storyPresenter.openStoryRecorder()
        }

        override val storiesController: StoriesController get() = storyPresenter.getStoriesController()

        override fun openStory(storyCell: StoryCellV2) {
            storyPresenter.openStoryForCell(storyCell, false, true)
        }
    }

    private fun openSavedMessagesPage() {
        val args = Bundle()
        // Passes the signed-in user's own id as user_id, which opens the chat with oneself.
        args.putLong("user_id", UserConfig.getInstance(UserConfig.selectedAccount).clientUserId)

        val chatActivity = ChatActivity(args)
        presentFragment(chatActivity)
    }

    private fun openSecurity() {
        // The security screen is opened with an empty argument bundle.
        val args = Bundle()

        val chatActivity = FundSecurityFragment(args)
        presentFragment(chatActivity)
    }

    override fun onDownloadInfoUpdate(downloadInfo: DownloadInfo, type: Int) {

    }

    override fun onDownloadProgressUpdate(downloadInfo: DownloadInfo) {

    }

    /**
     * Only failure and success refresh the download tile. Info, progress, delete and new-download
     * events leave it unchanged.
     */
    override fun onDownloadFailed(downloadInfo: DownloadInfo, code: Boolean) {
        checkDownloadUI()
    }

    override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
        checkDownloadUI()
    }

    override fun onDeleteDownload(downloadInfo: DownloadInfo) {
    }

    override fun onNewDownload(downloadInfo: DownloadInfo) {
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Any of the three story events refreshes story data and the red dot.
        if (id == NotificationCenter.storiesUpdated
            || id == NotificationCenter.storiesListUpdated
            || id == NotificationCenter.storyViewerClose
        ) {
            refreshStoryState()
        } else if (id == NotificationCenter.closePhoto) {
            refreshVideoItem(args)
        }
    }

    override fun showNoPlayHistoryView() {
        // Must be set before initPlayHistoryState, because playHistoryView reads it to pick the
        // empty-state group.
        isNoPlayHistory = true
        binding.layoutRecentPlay.noHistoryGroup.visibility = VISIBLE
        binding.layoutRecentPlay.playHistoryRecycle.visibility = GONE
        initPlayHistoryState(isExpandPlayHistory)
    }

    override fun showPlayHistory(recentPlayResult: LoadRecentPlayResult) {
        // Switches playHistoryView to the recycler before the saved expansion is reapplied below.
        isNoPlayHistory = false
        binding.layoutRecentPlay.noHistoryGroup.visibility = GONE
        binding.layoutRecentPlay.playHistoryRecycle.visibility = VISIBLE
        recentPlayAdapter.setData(recentPlayResult.recentPlayInfos)
        initPlayHistoryState(isExpandPlayHistory)
    }

    override fun getViewScope(): CoroutineScope {
        return binding.root.getViewScope()
    }

    override fun getBaseFragment(): BaseFragment? {
        // Returns the top fragment of the drawer's parent action bar layout, or null when the
        // container is not set.
        return drawerLayoutContainer?.parentActionBarLayout?.lastFragment
    }

    private fun refreshVideoItem(args: Array<out Any?>) {
        // The message object and group ids are taken from the notification arguments and handed to
        // a background coroutine on the IO dispatcher.
        if (args.isNotEmpty()) {
            val messageObject = args[0]
            val groupIds = args[1]
            getViewScope().launch(Dispatchers.IO) {
                refreshVideoItemInBackground(messageObject, groupIds, this@SlideMenuView)
            }
        }
    }

    /**
     * Removal uses the account and download manager recorded in initObserver, so it reaches the
     * same instances even if the selected account has changed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The story expansion is saved here rather than in onPause.
        NexusSP.getConfigSharedPreferences().edit().putBoolean("last_story_expand_state", isExpandStory).apply()
        storyPresenter.destroy()
        AccountInstance.getInstance(observedAccount).notificationCenter.removeObserver(this, NotificationCenter.storiesUpdated)
        AccountInstance.getInstance(observedAccount).notificationCenter.removeObserver(this, NotificationCenter.storiesListUpdated)
        AccountInstance.getInstance(observedAccount).notificationCenter.removeObserver(this, NotificationCenter.storyViewerClose)
        NotificationCenter.getInstance(observedAccount)
            .removeObserver(this, NotificationCenter.closePhoto)
        observedDownloadManager.unregisterGlobalListener(this)
        // Stops the download animation fully, whereas onPause only pauses it.
        layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.cancelAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers observers before loading data, so updates that arrive after the load are not
        // missed.
        initObserver()
        initData()
    }

    private fun presentFragment(fragment: BaseFragment) {
        // Opens the screen through the view's context rather than the base fragment, so it does
        // not depend on drawerLayoutContainer being set.
        context.startFragment(fragment)
    }

    companion object
}
