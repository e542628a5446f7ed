/*
 * Builds a slide-out menu screen with a collapsible story strip, a recent-playback row, download
 * status, a theme toggle and entry points to many settings pages. createView inflates the
 * bindings, wires every view and registers for story, photo-close and download events. Each
 * onResume then reloads download counts, story data and the history list. Story items reach
 * storyAdapter through StoryPresenter, which the adapter binds to at construction. History arrives
 * through PlayHistoryPresenter, which calls back into the IPlayHistoryView methods here. The story
 * strip's expanded state is kept in isExpandStory, read from config preferences in initStory and
 * written back in onFragmentDestroy, where all observers are also removed.
 */
package com.lanmerex.slidemenu

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.TmExApp.ui.security.FundSecurityFragment
import com.lanmerex.TmExtApp.NexusSP
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.common.getViewScope
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.LanmerexDownloadManager
import com.lanmerex.language.LanguageTranslateSettingActivity
import com.lanmerex.recentplay.LoadRecentPlayResult
import com.lanmerex.recentplay.OnAdapterItemClickListener
import com.lanmerex.recentplay.RecentPlayFragment
import com.lanmerex.recentplay.RecentPlayHorizontalSpaceDecoration
import com.lanmerex.recentplay.RecentPlayManager
import com.lanmerex.story.StoryCellV2
import com.lanmerex.story.StoryDomain
import com.lanmerex.story.StoryHolder
import com.lanmerex.story.StoryItem
import com.lanmerex.story.StoryPostBean
import com.lanmerex.story.StoryPostHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.databinding.LayoutFragmentSlideMenuBinding
import org.telegram.messenger.databinding.LayoutSlideMenuBigIconBinding
import org.telegram.messenger.databinding.LayoutSlidemenuSettingBinding
import org.telegram.messenger.databinding.LayoutLanmerexSettingGroupBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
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

class SlideMenuFragment : BaseFragment(), LanmerexDownloadManager.GlobalDownloadListener,
	NotificationCenter.NotificationCenterDelegate, IPlayHistoryView {
	
	private lateinit var binding: LayoutFragmentSlideMenuBinding
	
	/**
	 * Must stay declared above storyAdapter: Kotlin runs property initializers in declaration
	 * order, and createStoryAdapter reads this property while the fragment is being constructed.
	 */
	private val storyPresenter: StoryPresenter by lazy {
		StoryPresenter()
	}
	
	private val playHistoryPresenter: PlayHistoryPresenter by lazy {
		// The fragment passes itself as the view, so the presenter reports results through
		// showPlayHistory or showNoPlayHistoryView and launches work in getViewScope.
		PlayHistoryPresenter(this)
	}
	
	private lateinit var slideSlideMenuBinding: LayoutSlidemenuSettingBinding
	
	private lateinit var layoutSlideMenuBigIconBinding: LayoutSlideMenuBigIconBinding
	
	private lateinit var layoutLanmerexSettingGroupBinding: LayoutLanmerexSettingGroupBinding
	
	/**
	 * True means the story list is shown and the arrow points up; it only changes through
	 * initStory and changeExpandState.
	 */
	private var isExpandStory = false
	
	/**
	 * Holds only a running hide animation, so a later show can cancel it; show animations are
	 * never stored.
	 */
	private var storyHideAnim: AnimatorSet? = null
	
	/**
	 * Built eagerly during construction, before createView, so the presenter's list model is bound
	 * to it before any story data is refreshed.
	 */
	private var storyAdapter: SuperAdapter<StoryDomain> = createStoryAdapter()
	
	internal var recentPlayAdapter = SlideMenuRecentPlayAdapter()
	
	
	/**
	 * The icon is drawn at 28dp. In a light theme it starts and ends on frame 0; in a dark theme
	 * it sits on frame 35 with end frame 36, so the first toggle plays from the current pose.
	 */
	private val sunDrawable: RLottieDrawable by lazy {
		RLottieDrawable(
			R.raw.sun_outline,
			"switch_theme_sun",
			AutoSizeEtx.dp(28f),
			AutoSizeEtx.dp(28f),
			true,
			null
		).apply {
			setPlayInDirectionOfCustomEndFrame(true)
			if (!Theme.isCurrentThemeDark()) {
				setCustomEndFrame(0)
				setCurrentFrame(0)
			} else {
				setCurrentFrame(35)
				setCustomEndFrame(36)
			}
		}
	}
	
	/**
	 * Order matters here: the bindings must exist before initView wires them, and observers are
	 * registered last so no notification can arrive before the views are ready.
	 */
	override fun createView(context: Context): View {
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		initLayoutBinding(inflater)
		initView()
		initObserver()
		return binding.root
	}
	
	private fun initLayoutBinding(inflater: LayoutInflater) {
		binding = LayoutFragmentSlideMenuBinding.inflate(inflater, null, false).apply {
			layoutSlideMenuBigIconBinding = layoutBigIcon
			slideSlideMenuBinding = settingItems
			layoutLanmerexSettingGroupBinding = layoutLanmerexSettingGroup
			// Setting fragmentView gives BaseFragment the root view it manages.
			fragmentView = root
		}
	}
	
	private fun changeExpandState(isExpandStory: Boolean) {
		if (isExpandStory) {
			doStoryShowAnim()
		} else {
			doStoryHideAnim()
		}
		// The margin change is applied at the start of the animation, not at its end.
		fixSettingGroupMargin(isExpandStory)
		this.isExpandStory = isExpandStory
	}
	
	private fun fixSettingGroupMargin(isExpandStory: Boolean) {
		// The cast requires settingGroup to sit directly inside a ConstraintLayout; assigning the
		// params back triggers a new layout pass.
		val params: ViewGroup.MarginLayoutParams = binding.settingGroup.layoutParams as ConstraintLayout.LayoutParams
		params.topMargin = AutoSizeEtx.dp(if (isExpandStory) 6f else 16f)
		binding.settingGroup.layoutParams = params
	}
	
	private fun doStoryShowAnim() {
		// Cancelling an Animator also fires its onAnimationEnd, which hides the list and sets the
		// down arrow. The cancel therefore has to run before the visibility and arrow changes
		// below, or it would undo them.
		storyHideAnim?.cancel()
		storyHideAnim = null
		binding.storyRecycle.visibility = View.VISIBLE
		binding.blackArrow.setImageResource(R.drawable.black_arrow_up)
		
		// The group slides down from 50px above its place while the list fades in; both run for
		// 250ms together.
		val animator = ObjectAnimator.ofFloat(binding.animGroup, "translationY", -50f, 0f).apply {
			duration = 250L
			interpolator = LinearInterpolator()
		}
		
		val animator2 = ObjectAnimator.ofFloat(binding.storyRecycle, "alpha", 0f, 1f).apply {
			duration = 250L
		}
		
		val set = AnimatorSet()
		set.playTogether(animator, animator2)
		set.start()
	}
	
	private fun doStoryHideAnim() {
		// The height is read while the list is still laid out. For example, a height of 300 moves
		// the group from 0 to -300px.
		val height = binding.storyRecycle.height.toFloat()
		val animator = ObjectAnimator.ofFloat(binding.animGroup, "translationY", 0f, -height).apply {
			duration = 250L
			interpolator = LinearInterpolator()
		}
		
		// INVISIBLE keeps the list's space during the slide, so the group covers it without a jump
		// in layout.
		binding.storyRecycle.visibility = View.INVISIBLE
		
		
		// This alpha animator is built but never added to the set or started.
		ObjectAnimator.ofFloat(binding.storyRecycle, "alpha", 0.5f, 0f).apply {
			duration = 250L
		}
		
		animator.addListener(object : Animator.AnimatorListener {
			override fun onAnimationStart(animation: Animator) {
			
			}
			
			// When the slide ends, GONE collapses the space and the translation is reset to 0 at
			// the same time, so the group stays where the animation left it.
			override fun onAnimationEnd(animation: Animator) {
				binding.storyRecycle.visibility = View.GONE
				binding.animGroup.translationY = 0f
				binding.blackArrow.setImageResource(R.drawable.black_arrow_down)
			}
			
			override fun onAnimationCancel(animation: Animator) {
			
			}
			
			override fun onAnimationRepeat(animation: Animator) {
			
			}
		})
		
		val set = AnimatorSet()
		set.playTogether(animator)
		storyHideAnim = set
		set.start()
	}
	
	private fun initObserver() {
		// Each of these observers is removed again in onFragmentDestroy, as is the download
		// listener.
		notificationCenter.addObserver(this, NotificationCenter.storiesUpdated)
		notificationCenter.addObserver(this, NotificationCenter.storiesListUpdated)
		notificationCenter.addObserver(this, NotificationCenter.storyViewerClose)
		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closePhoto)
		LanmerexDownloadManager.currentAccountInstance.registerGlobalListener(this)
	}
	
	private fun initData() {
		checkDownloadUI()
		checkDownloadInfoUi()
		refreshStoryState()
		// Runs on every resume, so counts, stories and history are fresh whenever the menu
		// reappears.
		playHistoryPresenter.loadRecentPlayData(10)
	}
	
	private fun refreshStoryState() {
		storyPresenter.refreshStoryData()
		// The red dot is updated right after the refresh, so it reflects the presenter's state at
		// that point.
		updateRedPointState()
	}
	
	private fun updateRedPointState() {
		if (storyPresenter.hasUnreadStories()) {
			binding.redPoint.visibility = View.VISIBLE
		} else {
			binding.redPoint.visibility = View.GONE
		}
	}
	
	private fun checkDownloadInfoUi() {
		// Sums the sizes of finished downloads and shows them in whole megabytes. For example, 3
		// files totalling 5,767,168 bytes give 5,767,168 / 1,048,576 = 5.5, which toInt truncates
		// to 5.
		val allFinishDownload = LanmerexDownloadManager.currentAccountInstance.allFinishDownload
		val allDownloadCount = allFinishDownload.size
		var count = 0L
		for (downloadInfo: DownloadInfo in allFinishDownload) {
			count += downloadInfo.fileSize
		}
		val totalSize = count.toDouble()
		val downloadSummary = String.format(
			context.getString(
				R.string.download_file_text
			), allDownloadCount, (totalSize / (1024 * 1024)).toInt()
		)
		layoutSlideMenuBigIconBinding.downloadInfo.text = downloadSummary
	}
	
	/**
	 * While anything is downloading, the badge shows the size of allUnDownload and the animated
	 * icon plays. Its background is cleared to 0 so the static idle or pause image does not show
	 * behind it.
	 */
	private fun checkDownloadUI() {
		val current = LanmerexDownloadManager.currentAccountInstance
		val downloading = current.allDownloading.size
		val undownload = current.allUnDownload.size
		val downloadSummary = "$undownload"
		
		if (downloading > 0) {
			layoutSlideMenuBigIconBinding.downloadingCount.visibility = View.VISIBLE
			layoutSlideMenuBigIconBinding.downloadingCount.text = downloadSummary
			layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setAnimation(R.raw.download)
			layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setBackgroundResource(0)
			layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.playAnimation()
		} else {
			// With nothing downloading, the static icon is chosen instead. For example, with
			// pauseCount 2 and 3 unfinished items, the pause icon shows with the badge "3"; with 0
			// unfinished items, the idle icon shows and the badge is hidden.
			layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.cancelAnimation()
			layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setImageDrawable(null)
			val pause = current.pauseCount
			val unFinish = current.allUnDownload.size
			if (pause > 0 && unFinish > 0) {
				layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setBackgroundResource(R.drawable.ic_slide_download_pause)
			} else {
				layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.setBackgroundResource(R.drawable.ic_slide_download_idle)
			}
			
			if (unFinish > 0) {
				layoutSlideMenuBigIconBinding.downloadingCount.visibility = View.VISIBLE
				layoutSlideMenuBigIconBinding.downloadingCount.text = "$unFinish"
			} else {
				layoutSlideMenuBigIconBinding.downloadingCount.visibility = View.GONE
			}
		}
	}
	
	
	override fun onResume() {
		super.onResume()
		initData()
	}
	
	override fun onPause() {
		super.onPause()
		// The icon is only paused here. If downloads are still running, checkDownloadUI on the
		// next resume calls playAnimation again.
		if (layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.isAnimating) {
			layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.pauseAnimation()
		}
	}
	
	private fun initView() {
		initThemeSwitchButton()
		initClickListener()
		initStory()
		initRecentPlayRecycler()
	}
	
	private fun initThemeSwitchButton() {
		binding.btnSwitchTheme.setImageDrawable(sunDrawable)
		// Tints the icon with the action bar icon color; getThemeDescriptions reapplies the same
		// filter when the theme changes.
		binding.btnSwitchTheme.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_actionBarDefaultIcon), PorterDuff.Mode.MULTIPLY)
		binding.btnSwitchTheme.setOnClickListener {
			MainEntranceHelper.switchTheme()
			// Auto night mode is turned off so the manual switch is not overridden.
			Theme.turnOffAutoNight(this)
			doThemeIconAnim()
		}
		binding.btnSwitchTheme.setOnLongClickListener {
			// A long press opens the theme page with argument 1, while the font size entry below
			// opens it with 0.
			presentFragment(ThemeActivity(1))
			true
		}
	}
	
	private fun doThemeIconAnim() {
		// The end frame is chosen from the theme as reported after the switch call. If restart
		// returns false, start is used instead so the animation still runs.
		if (!Theme.isCurrentThemeDark()) {
			sunDrawable.setCustomEndFrame(36)
		} else {
			sunDrawable.setCustomEndFrame(0)
		}
		if (!sunDrawable.restart()) {
			sunDrawable.start()
		}
	}
	
	private fun initRecentPlayRecycler() {
		binding.layoutRecentPlay.playHistoryRecycle.let {
			it.layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
			it.adapter = recentPlayAdapter
			// Adds an 8dp gap between horizontal items.
			it.addItemDecoration(RecentPlayHorizontalSpaceDecoration(AutoSizeEtx.dp(8f)))
		}
		recentPlayAdapter.setListener(object : OnAdapterItemClickListener {
			override fun onItemClick(position: Int) {
				// The position indexes the adapter's current data, so the list must not change
				// between binding and the click.
				playHistoryPresenter.openVideo(recentPlayAdapter.getData()[position].messageObject)
			}
		})
	}
	
	private fun initClickListener() {
		binding.btClose.setOnClickListener { finishFragment() }
		
		// 设置位置
		slideSlideMenuBinding.apply {
			settingFontSize.setOnClickListener {
				// The existing comment in this group marks it as the settings section.
				presentFragment(ThemeActivity(0))
			}
			securitySetting.setOnClickListener {
				presentFragment(PrivacySettingsActivity())
			}
			notification.setOnClickListener {
				presentFragment(NotificationsSettingsActivity())
			}
			data.setOnClickListener {
				presentFragment(DataSettingsActivity())
			}
			power.setOnClickListener {
				presentFragment(LiteModeSettingsActivity())
			}
			chatFolder.setOnClickListener {
				presentFragment(FiltersSetupActivity())
			}
			devices.setOnClickListener {
				presentFragment(SessionsActivity(0))
			}
			language.setOnClickListener {
				presentFragment(LanguageSelectActivity())
			}
		}
		
		layoutSlideMenuBigIconBinding.apply {
			groupSaveMessage.setOnClickListener {
				openSavedMessagesPage()
			}
			groupWallet.setOnClickListener {
				// Opens the wallet link inside the in-app container, unlike enterOffical below,
				// which uses Browser.openUrl.
				Browser.openUrlInContainerActivity(context, USDT_URL)
			}
			groupSlideDownload.setOnClickListener {
				MainEntranceHelper.launchDownloadFragment(this@SlideMenuFragment)
			}
		}
		
		layoutLanmerexSettingGroupBinding.apply {
			aboutUs.setOnClickListener {
				presentFragment(MainEntranceHelper.getAboutLanmerexFragment())
			}
			// This securitySetting belongs to a different binding than the one above: it opens the
			// fund security page, not privacy settings.
			securitySetting.setOnClickListener {
				openSecurity()
			}
			contactPrivacySetting.setOnClickListener {
				presentFragment(MainEntranceHelper.getContactPrivacyFragment())
			}
			enterOffical.setOnClickListener {
				Browser.openUrl(context, OFFICIAL_URL)
			}
			trasnlateSetting.setOnClickListener {
				presentFragment(LanguageTranslateSettingActivity())
			}
			downloadSpeedSetting.setOnClickListener {
				MainEntranceHelper.launchBandwidthSettingFragment(this@SlideMenuFragment)
			}
		}
		
		binding.layoutRecentPlay.moreGroup.setOnClickListener {
			presentFragment(RecentPlayFragment())
		}
	}
	
	private fun initStory() {
		// Defaults to expanded when nothing is saved yet; onFragmentDestroy stores the last state
		// under this key.
		isExpandStory = NexusSP.getConfigSharedPreferences().getBoolean(LAST_STORY_EXPAND_STATE, true)
		
		binding.myStory.setOnClickListener { openMyStories() }
		binding.myStoryArrow.setOnClickListener { openMyStories() }
		initStoryRecyclerView()
		// Applies the saved state without animation; only taps on the title or arrow animate.
		initExpandState(isExpandStory)
		
		binding.storyTitle.setOnClickListener {
			changeExpandState(!isExpandStory)
		}
		binding.blackArrow.setOnClickListener {
			changeExpandState(!isExpandStory)
		}
	}
	
	private fun initExpandState(isExpandStory: Boolean) {
		if (isExpandStory) {
			binding.storyRecycle.visibility = View.VISIBLE
			binding.blackArrow.setImageResource(R.drawable.black_arrow_up)
		} else {
			binding.storyRecycle.visibility = View.GONE
			binding.blackArrow.setImageResource(R.drawable.black_arrow_down)
		}
		fixSettingGroupMargin(isExpandStory)
	}
	
	private fun initStoryRecyclerView() {
		binding.storyRecycle.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
		binding.storyRecycle.adapter = storyAdapter
	}
	
	private fun createStoryAdapter(): SuperAdapter<StoryDomain> {
		val domain = createStoryDomain()
		return object : SuperAdapter<StoryDomain>(domain) {
			init {
				// Binds this adapter to the presenter's list model inside init, so the model can
				// push story changes straight to the adapter.
				storyPresenter.getListModel().setAdapter(this)
				
				// One holder factory per item class, so StoryItem and StoryPostBean rows each get
				// their own holder type.
				registerHolderFactory(object : HolderFactor<StoryItem>(StoryItem::class.java) {
					override fun createHolder(parent: ViewGroup, viewType: Int): SuperViewHolder<*, StoryItem> {
						return StoryHolder(parent)
					}
				})
				
				registerHolderFactory(object : HolderFactor<StoryPostBean>(StoryPostBean::class.java) {
					override fun createHolder(parent: ViewGroup, viewType: Int): SuperViewHolder<*, StoryPostBean> {
						return StoryPostHolder(parent)
					}
				})
			}
		}
	}
	
	private fun openMyStories() {
		val args = Bundle()
		// Opens the media page for the current user's own id with type 1.
		args.putLong("dialog_id", UserConfig.getInstance(currentAccount).getClientUserId())
		args.putInt("type", 1)
		presentFragment(MediaActivity(args, null))
	}
	
	private fun createStoryDomain(): StoryDomain {
		// Forwards the story cells' actions to storyPresenter, so holders do not need a reference
		// to the presenter.
		return object : StoryDomain {
			override fun postStory() {
				storyPresenter.openStoryRecorder()
			}
			
			override fun getStoriesController(): StoriesController {
				return storyPresenter.getStoriesController()
			}
			
			override fun openStory(storyCell: StoryCellV2) {
				storyPresenter.openStoryForCell(storyCell, false)
			}
		}
	}
	
	override fun onFragmentDestroy() {
		super.onFragmentDestroy()
		// The expand state is saved first, so it is kept even though the rest of the teardown
		// follows.
		NexusSP.getConfigSharedPreferences().edit().putBoolean(LAST_STORY_EXPAND_STATE, isExpandStory).apply()
		storyPresenter.destroy()
		notificationCenter.removeObserver(this, NotificationCenter.storiesUpdated)
		notificationCenter.removeObserver(this, NotificationCenter.storiesListUpdated)
		notificationCenter.removeObserver(this, NotificationCenter.storyViewerClose)
		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closePhoto)
		LanmerexDownloadManager.currentAccountInstance.unregisterGlobalListener(this)
		layoutSlideMenuBigIconBinding.icSlideDowanloadIcon.cancelAnimation()
	}
	
	override fun onBackPressed(): Boolean {
		// If closeStoryViewer returns false, finishing is posted to the UI thread instead of run
		// inline. The method always returns false.
		if (!closeStoryViewer()) {
			AndroidUtilities.runOnUIThread {
				finishFragment()
			}
		}
		return false
	}
	
	private fun openSavedMessagesPage() {
		val args = Bundle()
		args.putLong("user_id", UserConfig.getInstance(currentAccount).getClientUserId())
		presentFragment(ChatActivity(args))
	}
	
	private fun openSecurity() {
		val args = Bundle()
		presentFragment(FundSecurityFragment(args))
	}
	
	override fun onDownloadFailed(downloadInfo: DownloadInfo, showRetry: Boolean) {
		checkDownloadUI()
	}
	
	override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
		checkDownloadUI()
	}
	
	override fun onDeleteDownload(downloadInfo: DownloadInfo) {
	
	}
	
	override fun onNewDownload(downloadInfo: DownloadInfo) {
	
	}
	
	override fun onDownloadInfoUpdate(downloadInfo: DownloadInfo, state: Int) {
	
	}
	
	/**
	 * The three story events only refresh story data and the red dot; closePhoto updates the
	 * progress of one recent-play item.
	 */
	override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
		when (id) {
			NotificationCenter.storiesUpdated,
			NotificationCenter.storiesListUpdated,
			NotificationCenter.storyViewerClose -> {
				refreshStoryState()
			}
			
			NotificationCenter.closePhoto -> {
				refreshVideoItem(args)
			}
		}
	}
	
	override fun onDownloadProgressUpdate(downloadInfo: DownloadInfo) {
	
	}
	
	override fun getBaseFragment(): BaseFragment {
		return this
	}
	
	/**
	 * Returning null means this fragment shows no action bar.
	 */
	override fun createActionBar(context: Context?): ActionBar? {
		return null
	}
	
	override fun isRightInOut(): Boolean {
		return false
	}
	
	override fun getViewScope(): CoroutineScope {
		// Coroutines launched for history and video refresh are tied to the root view's scope.
		return binding.root.getViewScope()
	}
	
	override fun showNoPlayHistoryView() {
		binding.layoutRecentPlay.noHistoryGroup.visibility = View.VISIBLE
		binding.layoutRecentPlay.playHistoryRecycle.visibility = View.GONE
	}
	
	override fun showPlayHistory(recentPlayResult: LoadRecentPlayResult) {
		binding.layoutRecentPlay.noHistoryGroup.visibility = View.GONE
		binding.layoutRecentPlay.playHistoryRecycle.visibility = View.VISIBLE
		// Replaces the whole history list with the result from the presenter.
		recentPlayAdapter.setData(recentPlayResult.recentPlayInfos)
	}
	
	override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
		val description = ArrayList<ThemeDescription>(1)
		// Only the callback is used, so a theme change just re-tints the switch button.
		description.add(ThemeDescription(null, 0, null, null, null, {
			binding.btnSwitchTheme.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_actionBarDefaultIcon), PorterDuff.Mode.MULTIPLY)
		}, 0))
		return description
	}
	
	private fun refreshVideoItem(args: Array<out Any?>) {
		// Expects args[0] to be the message id as an Int and args[1] the dialog id as a Long. The
		// lookup runs on the IO dispatcher and returns early when nothing is found.
		if (args.isNotEmpty()) {
			val msgId = args[0]
			val dialogIdArg = args[1]
			getViewScope().launch(Dispatchers.IO) {
				val mid = msgId as Int
				val dialogId = dialogIdArg as Long
				val queryResult = RecentPlayManager.queryInfoByMsgId(mid, dialogId) ?: return@launch
				// Adapter data is touched only on the main dispatcher. The item that matches both
				// message id and dialog id takes the queried watch time, position, progress and
				// finished flag, and only its row is redrawn.
				getViewScope().launch(Dispatchers.Main) {
					val adapterItem = recentPlayAdapter.getData().firstOrNull {
						it.messageId == queryResult.messageId && it.dialogId == queryResult.dialogId
					}
					if (adapterItem != null) {
						adapterItem.let {
							it.lastWatchTimeMs = queryResult.lastWatchTimeMs
							it.curWatchPosMs = queryResult.curWatchPosMs
							it.progress = queryResult.progress
							it.isPlayFinished = queryResult.isPlayFinished
						}
						recentPlayAdapter.notifyItemChanged(recentPlayAdapter.getData().indexOf(adapterItem))
					}
				}
			}
		}
	}
	
	
	companion object {
		const val USDT_URL = "https://t.me/wallet"
		
		const val OFFICIAL_URL = "https://chat.example/official-group"
		
		/**
		 * Preferences key for isExpandStory, shared by initStory and onFragmentDestroy.
		 */
		const val LAST_STORY_EXPAND_STATE = "last_story_expand_state"
	}
}
