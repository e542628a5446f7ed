/*
 * Runs a full-screen video feed that pages vertically, one video per screen, and manages the
 * action bar, refresh header and footer, empty state and guide overlays around it. createView
 * builds the views and the lateinit FeedRepository, and initContent attaches the repository to a
 * FeedAdapter driven by feedCallback. A PagerSnapHelper and PageTracker feed the snapped index
 * into currentPosition, which the player callbacks and holder lookups read. Lifecycle calls route
 * through onPlaybackStateChanged, which pauses playback or loads, clears and reloads the feed
 * depending on the limit layer and pending refresh flags. Notifications, membership changes and
 * ContextWatcher events arrive asynchronously and only set flags or act on the current page.
 */
package com.lanmerex.explore.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.lanmerex.TmExApp.adapter.BaseViewHolder as BaseHolder
import com.lanmerex.TmExApp.adapter.FeedAdapter
import com.lanmerex.TmExApp.adapter.HolderFactory
import com.lanmerex.TmExApp.maze.suspect.ListContentFragmentTg
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.compatible.popupwindow.ControlAssist as PopupControlAssist
import com.lanmerex.compatible.popupwindow.PopupHandle as PopupWindowCompat
import com.lanmerex.explore.VideoLikeFragment
import com.lanmerex.explore.feed.FeedPlayerView
import action.BatchAction
import com.lanmerex.explore.feed.FeedVideoViewHolder as FeedVideoHolder
import com.lanmerex.explore.feed.FeedOrientationView as HorizontalFeedRoot
import com.lanmerex.main.HomeFragment
import com.lanmerex.player.IPlayConfigProvider
import com.lanmerex.premium.BandwidthSettingFragment
import com.lanmerex.recentplay.RecentPlayFragment
import com.lanmerex.video.GroupSelectFragment
import com.lanmerex.video.VideoFloatLayer
import com.lanmerex.video.VideoSettingFragment
import com.lanmerex.video.VoiceMuteController as VideoSoundState
import com.lanmerex.video.player.FeedVideoManager
import com.lanmerex.video.player.TgPlayConfigProvider
import com.lanmerex.view.EmptyTouchView
import app.explore.ui.FeedGuideView
import app.ui2.LayoutParamsFactory as Layouts
import app.ui2.LifecycleListener as LoadCallback
import app.ui2.ErrorListener as LoadErrorListener
import app.ui2.SkinPopupWindow as MenuPopupWindow
import app.ui2.AnchorPopupView as PopupAnchor
import app.refresh.SkinRefreshLayout as FeedRefreshLayout
import feedpager.FeedPlayerConfig
import app.explore2.VisibleItemTracker as PageTracker
import feedrefresh.FeedRefreshFooter
import app.refresh.RefreshHeaderView as FeedRefreshHeader
import feedrepo.FeedRepository
import java.io.File
import membership.MembershipState
import app.ui.LayoutMargin as ItemMargins
import msgkey.MessageKeys
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.BuildVars
import org.telegram.messenger.DialogObject
import org.telegram.messenger.FileLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.ItemFeedVideoBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.ActionBarMenuSubItem
import org.telegram.ui.ActionBar.ActionBarPopupWindow
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.INavigationLayout
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.CacheControlActivity
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import evravio.EvravioAccount
import pikpakbtn.EvravioButtonState
import pikpakmsg.EvravioMessageManager
import pikpaksave.EvravioSaveCallback
import app.bot.auth.NexusWrapException as VideoException
import skin.androidx.SkinCompatRecyclerView
import skin.support.widget.SkinCompatFrameLayout
import app.ui2.SkinHelper as SkinObservers
import skin.widget.SkinSupportable as SkinApplyListener
import skin.widget.OptionTextView as SkinTextView
import tracking.FeedPageState
import app.videofilter.VideoFilterStore as VideoFilterConfig
import videogroup.GroupStore
import app.cache.settings.VideoFilterDialog
import app.cache.settings.VideoOptionsView
import app.scope.ViewScopes.getActivityScope
import app.scope.ViewScopes.getViewScope
import watcher.ContextWatcher

class VideoFragment(arguments: Bundle? = null) : ListContentFragmentTg(), LoadErrorListener,
    NotificationCenter.NotificationCenterDelegate, ContextWatcher.Listener, EvravioSaveCallback {
    /**
     * Watcher bound to the current context and replaced by setParentLayout whenever that context
     * changes; onResume starts it, onPause stops it, and this fragment is its listener through
     * onStateChanged.
     */
    var videoHelper: ContextWatcher? = null
    /**
     * Assigned only in createView; any call that reads it earlier (updateMoreItem,
     * onPlaybackStateChanged, getLoadingState, loadFeed) throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repository: FeedRepository
    /**
     * Counts every resumed onPlaybackStateChanged call and is passed to the float layer's tips
     * tracker, so the first resume sends 1, the second 2 and so on.
     */
    private var resumeCount = 0
    private var settingItem: ActionBarMenuSubItem? = null
    private var likeItem: ActionBarMenuSubItem? = null
    /**
     * Makes the automatic load on resume or membership change happen once; it is set back to false
     * only when the limit layer forces the feed to be cleared, so the next unlimited call loads
     * again.
     */
    private var loadingShown = false

    private var topRefreshLayout: FeedRefreshHeader? = null
    private var footerView: FeedRefreshFooter? = null
    private var floatView: VideoFloatLayer? = null
    private var snapTracker: PageTracker? = null
    private var guideView: FeedGuideView? = null
    /**
     * Set by the refreshFeedVideo notification and consumed on the next resume, which clears the
     * feed and reloads it, so a refresh never happens while the page is paused.
     */
    private var refreshPending = false
    private var filterItem: ActionBarMenuSubItem? = null
    private var moreItem: ActionBarMenuItem? = null
    private var historyItem: ActionBarMenuSubItem? = null
    private var observerAccount = UserConfig.selectedAccount

    /**
     * Membership changes go through the same limit check as a resume; the state value passed in is
     * not read by refreshIfNeed.
     */
    private val refreshCallback = MembershipState.Listener { refreshIfNeed(it) }

    /**
     * Plain forwarder to the fragment's own load hooks; loadFeed uses it directly for ordinary
     * loads and wraps it for the pull-to-refresh path.
     */
    private val loadCallback = object : LoadCallback {
        override fun onEnd() {
            resetRefreshState()
        }

        override fun onStart() {
            updateLayoutState()
        }
    }

    /**
     * Buttons on the float layer open cache control, video settings or the purchase flow; each
     * click is handled on its own, with no shared state.
     */
    private val actionListener = object : VideoFloatLayer.FloatClickListener {
        override fun onCacheClick(view: View) {
            presentFragment(CacheControlActivity())
        }

        override fun onSettingClick(view: View) {
            presentFragment(VideoSettingFragment())
        }

        override fun onPurchaseClick(view: View) {
            MembershipState.openPurchase(view.context)
        }
    }

    /**
     * Tapping the guide always opens group selection on its first tab, because init_index is fixed
     * to 0.
     */
    private val guideListener = object : FeedGuideView.GuideClickListener {
        override fun onGuideClick() {
            openGroupFilter(0)
        }

        fun openGroupFilter(initIndex: Int) {
            val args = Bundle()
            args.putInt("init_index", initIndex)
            presentFragment(GroupSelectFragment(args))
        }
    }

    /**
     * Shared filter configuration; its tag identifies which videoFilterUpdate notifications apply
     * to this feed, and EmptyFilterView calls it to reset filters.
     */
    private val configStore = VideoFilterConfig.getInstance()

    /**
     * Resolved on first use against the account selected at that moment, and the same manager is
     * kept for the fragment's lifetime.
     */
    private val tipsTrackProvider: EvravioMessageManager by lazy {
        EvravioAccount.getInstance(UserConfig.selectedAccount).messageManager()
    }

    /**
     * Index of the snapped page, or -1 when none is known; loadFeed, clearViews and
     * onFragmentDestroy reset it, and the tracker only ever writes non-negative values.
     */
    private var currentPosition = -1

    /**
     * The constructor bundle becomes the fragment's arguments before any lifecycle callback can
     * read them.
     */
    init {
        this.arguments = arguments
    }

    /**
     * Configuration and callback object handed to FeedAdapter in initContent; the adapter and its
     * holders use it for playback settings, page events, options and paging.
     */
    private val feedCallback = object : FeedPlayerConfig {
        private val playConfigProvider = TgPlayConfigProvider()

        override fun providePlayConfig(): IPlayConfigProvider = playConfigProvider

        override fun isPreviewMode(): Boolean = false

        override fun isSinglePlay(): Boolean = false

        override fun isFeedMode(): Boolean = true

        override fun isSavedToEvravio(messageObject: MessageObject): Boolean {
            return tipsTrackProvider.isSaved(MessageKeys.of(messageObject))
        }

        // On a page change the tips are hidden and the menu closed before the tips update for the
        // new page, so nothing from the previous video stays on screen.
        override fun onPageSelected(position: Int) {
            floatView?.let {
                it.hideTips()
                it.hideMenu()
                it.updateTips()
            }
        }

        // After a video ends, the view scrolls to the next page unless repeat mode is on, for
        // example from position 3 to 4; loadMoreIfAtEnd then shows the guide if that was the last
        // item of the last page. Nothing happens if the float layer has not been created.
        override fun onPlayCompleted(position: Int) {
            floatView?.let {
                it.onPlayFinished()
                // Move on to the next video unless repeat is on
                if (!VideoSettingFragment.isPlayModel()) {
                    val rv = recyclerView ?: return
                    val adapter = rv.adapter ?: return
                    rv.smoothScrollToPosition(Math.min(position + 1, adapter.itemCount))
                }
                loadMoreIfAtEnd()
            }
        }

        // Hands the adapter's own data list to the caller as a list of messages; it relies on the
        // adapter being the FeedAdapter set in initContent.
        @Suppress("UNCHECKED_CAST")
        override fun getMessages(): List<MessageObject> {
            val adapter = recyclerView?.adapter
            val data = if (adapter != null) (adapter as FeedAdapter).data else null
            return data as List<MessageObject>
        }

        // Builds a bottom sheet with one handler per option; it returns without showing anything
        // if the fragment has no context, and each handler needs the base fragment and its
        // activity.
        override fun showOptions(messageObject: MessageObject) {
            val context = context ?: return
            val sheet = BottomSheet(context, false)
            val optionsView = VideoOptionsView(context)
            optionsView.onOptionClickListener = object : VideoOptionsView.OptionListener {
                override fun onSave(view: View) {
                    val baseFragment = getBaseFragment() ?: return
                    val parentActivity = baseFragment.parentActivity ?: return
                    // On API 28 and below, or when scoped storage is switched off, writing needs
                    // the external storage permission; a result other than 0 (PERMISSION_GRANTED)
                    // starts the request and leaves the sheet open, so the user has to tap save
                    // again after granting.
                    if ((Build.VERSION.SDK_INT <= 28 || BuildVars.NO_SCOPED_STORAGE) &&
                        parentActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0
                    ) {
                        parentActivity.requestPermissions(
                            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                            4
                        )
                        return
                    }
                    // saveFile takes the media kind as an int, so 1 marks a video and 0 anything
                    // else.
                    val video = if (messageObject.isVideo) 1 else 0
                    try {
                        // Looks for the file in three places in order: the message's attach path
                        // if it exists, then FileLoader's path for the message, then a file with
                        // the same name in FileLoader.getDirectory(4).
                        var file: File? = null
                        if (messageObject.messageOwner.attachPath != null) {
                            val attachFile = File(messageObject.messageOwner.attachPath)
                            if (attachFile.exists()) {
                                file = attachFile
                            }
                        }
                        if (file == null) {
                            file = FileLoader.getInstance(UserConfig.selectedAccount)
                                .getPathToMessage(messageObject.messageOwner)
                        }
                        if (file != null && !file.exists()) {
                            file = File(FileLoader.getDirectory(4), file.name)
                        }
                        // The sheet is closed before the save starts, and the gallery bulletin is
                        // shown from saveFile's completion callback.
                        if (file != null && file.exists()) {
                            sheet.dismiss()
                            MediaController.saveFile(
                                file.toString(), parentActivity, video, null, null
                            ) { _: Uri? ->
                                BulletinFactory.createSaveToGalleryBulletin(
                                    baseFragment,
                                    video != 0,
                                    baseFragment.resourceProvider
                                ).show()
                            }
                            return
                        }
                        // No local file was found, so the sheet stays open and a dialog asks the
                        // user to download first.
                        showDownloadDialog(
                            messageObject, parentActivity, baseFragment,
                            baseFragment.resourceProvider
                        )
                    } catch (e: Throwable) {
                        Toast.makeText(
                            parentActivity,
                            LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onCollect(view: View) {
                    sheet.dismiss()
                }

                override fun onLoadSpeed(view: View) {
                    sheet.dismiss()
                    val baseFragment = getBaseFragment() ?: return
                    baseFragment.presentFragment(BandwidthSettingFragment())
                }

                // Resolves the file the same way as save, then shares it through the system
                // chooser; if no file is found the download dialog is shown instead.
                override fun onShareFile(view: View) {
                    val baseFragment = getBaseFragment() ?: return
                    val parentActivity = baseFragment.parentActivity ?: return
                    val video = messageObject.isVideo
                    try {
                        var file: File? = null
                        if (messageObject.messageOwner.attachPath != null) {
                            val attachFile = File(messageObject.messageOwner.attachPath)
                            if (attachFile.exists()) {
                                file = attachFile
                            }
                        }
                        if (file == null) {
                            file = FileLoader.getInstance(UserConfig.selectedAccount)
                                .getPathToMessage(messageObject.messageOwner)
                        }
                        if (file != null && !file.exists()) {
                            file = File(FileLoader.getDirectory(4), file.name)
                        }
                        if (file != null && file.exists()) {
                            val intent = Intent("android.intent.action.SEND")
                            // Videos are always shared as video/mp4 whatever the message reports;
                            // other media use the message's own MIME type.
                            if (video) {
                                intent.type = "video/mp4"
                            } else {
                                intent.type = messageObject.mimeType
                            }
                            // On API 24 and later a content URI from FileProvider, with authority
                            // applicationId plus ".provider" and a read grant, is used; if
                            // getUriForFile throws, a plain file URI is used instead, which is
                            // also what older versions get.
                            if (Build.VERSION.SDK_INT >= 24) {
                                try {
                                    intent.putExtra(
                                        "android.intent.extra.STREAM",
                                        FileProvider.getUriForFile(
                                            parentActivity,
                                            ApplicationLoader.getApplicationId() + ".provider",
                                            file
                                        )
                                    )
                                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                } catch (e: Exception) {
                                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file))
                                }
                            } else {
                                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file))
                            }
                            // The chooser is started for a result with request code 500, and the
                            // sheet is closed only after the launch call returns.
                            parentActivity.startActivityForResult(
                                Intent.createChooser(
                                    intent,
                                    LocaleController.getString("ShareFile", R.string.ShareFile)
                                ),
                                500
                            )
                            sheet.dismiss()
                        } else {
                            showDownloadDialog(
                                messageObject, parentActivity, baseFragment,
                                baseFragment.resourceProvider
                            )
                        }
                    } catch (e: Throwable) {
                        Toast.makeText(
                            parentActivity,
                            LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // openForView returns true when it could open the file, and only then is the sheet
                // closed; otherwise the download dialog appears and the sheet stays open.
                override fun onOtherApp(view: View) {
                    val baseFragment = getBaseFragment() ?: return
                    val parentActivity = baseFragment.parentActivity ?: return
                    val resourceProvider = baseFragment.resourceProvider
                    if (AndroidUtilities.openForView(messageObject, parentActivity, resourceProvider, false)) {
                        sheet.dismiss()
                        return
                    }
                    showDownloadDialog(messageObject, parentActivity, baseFragment, resourceProvider)
                }

                // Builds ChatActivity arguments from the dialog id: encrypted dialogs pass enc_id,
                // users pass user_id, and other chats pass the positive chat id taken from the
                // negative dialog id.
                override fun onJumpToGroup(view: View) {
                    val baseFragment = getBaseFragment() ?: return
                    val bundle = Bundle()
                    var dialogId = messageObject.dialogId
                    if (DialogObject.isEncryptedDialog(dialogId)) {
                        bundle.putInt("enc_id", DialogObject.getEncryptedChatId(dialogId))
                    } else if (DialogObject.isUserDialog(dialogId)) {
                        bundle.putLong("user_id", dialogId)
                    } else {
                        val chat = MessagesController.getInstance(UserConfig.selectedAccount)
                            .getChat(-dialogId)
                        if (chat != null) {
                            // A migrated chat opens its channel instead: for dialog -100 migrated
                            // to channel 500, migrated_to holds -100 and chat_id becomes 500.
                            val migratedTo = chat.migrated_to
                            if (migratedTo != null) {
                                bundle.putLong("migrated_to", dialogId)
                                dialogId = -migratedTo.channel_id
                            }
                        }
                        bundle.putLong("chat_id", -dialogId)
                    }
                    bundle.putInt("message_id", messageObject.id)
                    baseFragment.presentFragment(ChatActivity(bundle))
                    sheet.dismiss()
                }
            }
            // The sheet uses the gray section color with no dimming behind it, and the light
            // status and navigation bar icons follow whether the current theme is dark.
            sheet.setBackgroundColor(ContextCompat.getColor(context, R.color.graySection))
            sheet.setDimBehindAlpha(0)
            sheet.setCustomView(optionsView)
            sheet.show()
            AndroidUtilities.setLightStatusBar(sheet.window, !Theme.isCurrentThemeDark())
            AndroidUtilities.setLightNavigationBar(sheet.window, !Theme.isCurrentThemeDark())
        }

        // Passes on the tracked snapped index, so the adapter sees -1 until the tracker reports a
        // page after a load or a reset.
        override fun getPlayingPosition(): Int {
            return currentPosition
        }

        override fun isGuideVisible(): Boolean {
            return guideView?.visibility == View.VISIBLE
        }

        // Mute lives in the VideoSoundState singleton, so toggling it on one page applies to every
        // page and keeps its value across fragment instances.
        override fun setMuted(muted: Boolean) {
            VideoSoundState.instance.setMuted(muted)
        }

        override fun isMuted(): Boolean {
            return VideoSoundState.instance.isMuted()
        }

        // Fixed 15dp gap, scaled through AutoSizeEtx, given to the player views as their bottom
        // offset.
        override fun getBottomOffset(): Int {
            return AutoSizeEtx.dp(15f)
        }

        // A load-more request from the adapter passes preCache false, so on the last page it does
        // nothing at all; otherwise it starts a reset load.
        override fun loadMore() {
            handleRefreshRequest(false)
        }

        // Always returns this fragment; the nullable type comes from the FeedPlayerConfig
        // interface.
        override fun getBaseFragment(): BaseFragment? {
            return this@VideoFragment
        }

        override fun onPlayStateChange(isPlaying: Boolean) {
        }
    }

    /**
     * Does nothing until createActionBar has stored the menu item.
     */
    fun setMoreItemVisible(show: Boolean) {
        moreItem?.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setGuideVisible(show: Boolean) {
        if (show) {
            guideView?.visibility = View.VISIBLE
        } else {
            guideView?.visibility = View.GONE
        }
    }

    /**
     * The more button shows when the repository reports no groups, or when the caller allows it
     * and the feed is empty; with groups present and size 0 it is visible for true and hidden for
     * false.
     */
    fun updateMoreItem(overrideShowFloat: Boolean) {
        val showMore = repository.isGroupEmpty() || (overrideShowFloat && repository.size() == 0)
        setMoreItemVisible(showMore)
    }

    /**
     * Filter, bottom sheet and system bar events come from the global center, feed refresh from
     * the selected account's center, and the saved-state update from the fragment's own center;
     * removeObservers must detach from the same instances.
     */
    private fun initObserver() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.videoFilterUpdate)
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.openBottomSheet)
        observerAccount = UserConfig.selectedAccount
        NotificationCenter.getInstance(observerAccount)
            .addObserver(this, NotificationCenter.refreshFeedVideo)
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.refreshSystemBarColor)
        notificationCenter.addObserver(this, NotificationCenter.evravioMessageStateUpdated)
    }

    private fun removeObservers() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.videoFilterUpdate)
        NotificationCenter.getInstance(observerAccount)
            .removeObserver(this, NotificationCenter.refreshFeedVideo)
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.refreshSystemBarColor)
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.openBottomSheet)
        notificationCenter.removeObserver(this, NotificationCenter.evravioMessageStateUpdated)
    }

    /**
     * With the limit layer showing, the feed is cleared, both content layout flags are set to
     * false, the empty view is hidden and loadingShown is reset; otherwise the flags are set to
     * true and one load starts. Nothing happens before the float layer exists.
     */
    private fun refreshIfNeed(state: Int) {
        val floatLayer = floatView ?: return
        if (floatLayer.isLimitShowing()) {
            repository.clear()
            loadingShown = false
            contentLayout?.let {
                it.setEnableAutoLoadMore(false)
                it.setEnableRefresh(false)
            }
            emptyView?.visibility = View.GONE
        } else if (!loadingShown) {
            contentLayout?.let {
                it.setEnableAutoLoadMore(true)
                it.setEnableRefresh(true)
            }
            loadingShown = true
            loadFeed()
        }
    }

    /**
     * Detaching the tracker's listener keeps an old tracker from writing currentPosition after the
     * views are cleared.
     */
    override fun clearViews() {
        super.clearViews()
        snapTracker?.setListener(null)
        currentPosition = -1
    }

    /**
     * The membership listener and observers are registered before the base class runs, so events
     * from this point on reach the fragment.
     */
    override fun onFragmentCreate(): Boolean {
        MembershipState.addListener(refreshCallback)
        initObserver()
        return super.onFragmentCreate()
    }

    /**
     * Observers and the membership listener are removed to match onFragmentCreate, and the more
     * item is made visible again before the fragment goes away.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        removeObservers()
        snapTracker?.setListener(null)
        currentPosition = -1
        setMoreItemVisible(true)
        MembershipState.removeListener(refreshCallback)
    }

    /**
     * The watcher stops first, then onPlaybackStateChanged sees isPaused as true and pauses
     * playback, caching and tips.
     */
    override fun onPause() {
        super.onPause()
        videoHelper?.stop()
        setMoreItemVisible(true)
        onPlaybackStateChanged()
    }

    /**
     * The watcher restarts, then onPlaybackStateChanged runs its resume branch, which may load,
     * clear or reload the feed.
     */
    override fun onResume() {
        super.onResume()
        videoHelper?.start()
        onPlaybackStateChanged()
    }

    /**
     * Keeps exactly one ContextWatcher for the current context: with no context the old watcher is
     * stopped and dropped; with a new context it is replaced, and the new one starts only if the
     * fragment is not paused, since otherwise onResume starts it.
     */
    override fun setParentLayout(layout: INavigationLayout?) {
        super.setParentLayout(layout)
        val ctx = context
        val helper = videoHelper
        if (ctx == null) {
            if (helper != null) {
                helper.stop()
                helper.setListener(null)
                videoHelper = null
            }
        } else if (helper == null || helper.getBoundContext() != ctx) {
            if (helper != null) {
                helper.stop()
                helper.setListener(null)
                videoHelper = null
            }
            val watcher = ContextWatcher(ctx)
            watcher.setListener(this)
            videoHelper = watcher
            if (!isPaused) {
                watcher.start()
            }
        }
    }

    /**
     * Sets up a white-on-drawable action bar with 4dp of extra top padding and no shadow; it is
     * not added to the container here because createView adds it last, over the feed.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        val padding = AutoSizeEtx.dp(4f)
        actionBar.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_video_text))
        actionBar.setItemsColor(Color.WHITE, false)
        actionBar.setExtraHeight(padding)
        actionBar.setPadding(0, padding, 0, 0)
        actionBar.setCastShadows(false)
        actionBar.setAddToContainer(false)
        actionBar.setTitleColor(Color.WHITE)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("video_name", R.string.video_name))

        val menu = actionBar.createMenu()
        // Every item this menu creates becomes a VideoMenuItem, so its popup goes through
        // PopupAssistFactory instead of the default popup.
        menu.setDefaultItemFactory { _, itemContext, parentMenu, backgroundColor, iconColor, text, resourcesProvider ->
            VideoMenuItem(
                itemContext, parentMenu,
                backgroundColor, iconColor, text,
                resourcesProvider, this
            )
        }
        // The more button has id 0 and is 24dp wide with a 12dp right margin; its sub items use
        // ids 1 to 4, which onItemClick dispatches.
        val moreNavigationMenu = menu.addItemWithWidthAndMargin(
            0, R.drawable.ic_video_bar_more,
            AutoSizeEtx.dp(24f),
            ItemMargins(0, 0, AutoSizeEtx.dp(12f), 0)
        )
        // All four sub items share one color delegate and the same 124dp minimum width and 15dp
        // text size.
        val colorDelegate = SubItemColorDelegate()
        val itemWidth = AutoSizeEtx.dp(124f)
        val itemTextSize = AutoSizeEtx.dpf2(15f)

        var currentItem = moreNavigationMenu.addSubItem(
            1, 0, ContextCompat.getDrawable(
                context, R.drawable.ic_video_filter
            ),
            LocaleController.getString("VideoFilter", R.string.VideoFilter),
            true,
            false
        ).setColorDelete(colorDelegate)
        currentItem.setMinimumWidth(itemWidth)
        currentItem.setTextSize(itemTextSize)
        filterItem = currentItem

        currentItem = moreNavigationMenu.addSubItem(
            2, 0, ContextCompat.getDrawable(
                context, R.drawable.ic_video_setting
            ),
            LocaleController.getString("VideoSetting", R.string.VideoSetting),
            true,
            false
        ).setColorDelete(colorDelegate)
        currentItem.setMinimumWidth(itemWidth)
        currentItem.setTextSize(itemTextSize)
        settingItem = currentItem

        currentItem = moreNavigationMenu.addSubItem(
            3, 0, ContextCompat.getDrawable(
                context, R.drawable.ic_video_like
            ),
            LocaleController.getString("likedVideo", R.string.likedVideo),
            true,
            false
        ).setColorDelete(colorDelegate)
        currentItem.setMinimumWidth(itemWidth)
        currentItem.setTextSize(itemTextSize)
        likeItem = currentItem

        currentItem = moreNavigationMenu.addSubItem(
            4, 0, ContextCompat.getDrawable(
                context, R.drawable.ic_browse_history
            ),
            LocaleController.getString("BrowseHistory", R.string.BrowseHistory),
            true,
            false
        ).setColorDelete(colorDelegate)
        currentItem.setMinimumWidth(itemWidth)
        currentItem.setTextSize(itemTextSize)
        historyItem = currentItem

        moreNavigationMenu.setFitSubItems(true)

        moreItem = moreNavigationMenu

        // Id -1 is the back button; 1 opens the filter dialog, 2 settings, 3 liked videos and 4
        // browse history. Id 0, the more button itself, has no branch and only opens its submenu.
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> {
                        finishFragment()
                    }

                    1 -> {
                        showMoreDialog()
                    }

                    2 -> {
                        presentFragment(VideoSettingFragment())
                    }

                    3 -> {
                        presentFragment(VideoLikeFragment())
                    }

                    4 -> {
                        presentFragment(RecentPlayFragment())
                    }
                }
            }
        })

        return actionBar
    }

    /**
     * Builds the view tree. The repository has to exist before initContent attaches the adapter;
     * it uses the activity's scope if there is one and the root view's scope otherwise.
     */
    override fun createView(context: Context): View {
        val root = MatchParentFrameLayout(context)
        repository = FeedRepository(getActivityScope(parentActivity) ?: getViewScope(root))
        fragmentView = root
        createTipsHolder(root)

        root.setBackgroundColor(Color.BLACK)
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Children are added in drawing order: refresh content, empty view, float layer, guide and
        // finally the action bar, so the bar and the guide sit above the feed.
        val content = FeedRefreshLayout(context)
        root.addView(content, Layouts.createFrame(-1, -1f))
        val topRefresh = FeedRefreshHeader(context, null, 0).apply {
            extendMoveListener = (object : FeedRefreshHeader.ExtendMoveListener {
                override fun onExtendMove(progress: Float) {
                    // The action bar fades out as the header stretches: a progress of 0.4 gives an
                    // alpha of 0.6, and 1 hides it fully.
                    this@VideoFragment.actionBar?.alpha = 1 - progress
                }
            })
            layoutParams = SmartRefreshLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AutoSizeEtx.dp(100f)
            )
        }
        topRefreshLayout = topRefresh
        content.setRefreshHeader(topRefresh)
        val footer = FeedRefreshFooter(context, null, 0).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        content.setRefreshFooter(footer)
        footerView = footer

        val recycler = SkinCompatRecyclerView(context).apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        content.setRefreshContent(recycler)
        recyclerView = recycler

        // The tracker ignores -1 results, so currentPosition keeps the last real page while the
        // list is between pages.
        snapTracker = PageTracker(recycler).also { tracker ->
            tracker.setListener {
                val position = tracker.currentPosition
                if (position != -1) {
                    currentPosition = position
                }
            }
        }
        contentLayout = content

        // The loading placeholder resolves its colors through loadingColor rather than straight
        // from the theme.
        val loader = FlickerLoadingView(context, object : Theme.ResourcesProvider {
            override fun getColor(key: Int): Int = loadingColor(key)
        }).apply {
            setViewType(1)
        }
        loadingView = loader
        // The loader goes in at child index 0 of the empty view, so the empty view's own content
        // draws over it.
        val empty = EmptyFilterView(context, loader, this).apply {
            addView(loader, 0)
        }
        root.addView(empty, Layouts.createFrame(-1, -1f))
        emptyView = empty
        val floatLayer = VideoFloatLayer(context).apply {
            root.addView(this, Layouts.createFrame(-1, -1f))
            setFloatClickListener(actionListener)
            // The float layer starts below the action bar's measured height, or at 0 when there is
            // no bar.
            setTopOffsetProvider(object : VideoFloatLayer.TopOffsetProvider {
                override fun getTopOffset(): Int = this@VideoFragment.actionBar?.measuredHeight ?: 0
            })
        }
        floatView = floatLayer
        val guide = FeedGuideView(context).apply {
            root.addView(this, Layouts.createFrame(-1, -1f))
            guideClickListener = guideListener
        }
        guideView = guide
        // The guide starts hidden; it appears only once loading or playback reaches the end of the
        // last page.
        setGuideVisible(false)
        actionBar?.let { actionBar ->
            root.addView(actionBar, Layouts.createFrame(-1, -2f))
        }
        // Runs last because it configures the empty view, loader, recycler view and content layout
        // set up above.
        initViews(context)

        return root
    }

    /**
     * Filter updates reload only when the first argument matches this config's tag; feed refresh
     * only sets a flag applied on resume; opening a bottom sheet pauses the current player;
     * saved-state changes refresh the save buttons.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.videoFilterUpdate) {
            if (args[0] == configStore.tag) {
                loadFeed(true, true)
            }
        } else if (id == NotificationCenter.refreshFeedVideo) {
            refreshPending = true
        } else if (id == NotificationCenter.refreshSystemBarColor) {
            MainEntranceHelper.getILaunchActivity()?.checkSystemBarColors(
                true,
                true,
                true
            )
        } else if (id == NotificationCenter.openBottomSheet) {
            stopCurrentPlayer()
        } else if (id == NotificationCenter.evravioMessageStateUpdated) {
            updateEvravioState()
        }
    }

    /**
     * Resumes the player of the snapped holder; nothing happens when the tracker has no current
     * holder, and this is the path used when the filter dialog closes.
     */
    fun handleCurrentPlayerClick() {
        val holder = snapTracker?.getCurrentViewHolder() ?: return
        holder.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)?.startPlayer()
    }

    /**
     * Single place where pause and resume take effect: the paused state is published, then either
     * playback, caching and tips stop, or the feed is checked and the tracker reactivated.
     */
    fun onPlaybackStateChanged() {
        FeedPageState.setPaused(isPaused)
        if (isPaused) {
            snapTracker?.setScrolling(false)
            FeedVideoManager.getCurrentAccountInstance().stopAllCache()
            floatView?.let {
                it.tipsTrack.stop()
                it.pause()
            }
        } else {
            resumeCount++
            floatView?.tipsTrack?.track(resumeCount)
            if (floatView?.isLimitShowing() == true) {
                loadingShown = false
                repository.clear()
                contentLayout?.let {
                    it.setEnableAutoLoadMore(false)
                    it.setEnableRefresh(false)
                }
                emptyView?.visibility = View.GONE
            } else if (!loadingShown) {
                contentLayout?.let {
                    it.setEnableAutoLoadMore(true)
                    it.setEnableRefresh(true)
                }
                loadingShown = true
                loadFeed()
            }
            snapTracker?.setScrolling(true)

            // A pending refresh always wins and clears the feed; otherwise, on the last page, the
            // more item is updated, and if groups are selected but the repository reports none,
            // the feed is reloaded.
            if (refreshPending) {
                setGuideVisible(false)
                loadFeed(true, true)
                refreshPending = false
            } else if (repository.isLastPage()) {
                updateMoreItem(true)
                if (GroupStore.getInstance().getSelectedGroups().isNotEmpty()) {
                    if (repository.isGroupEmpty()) {
                        setGuideVisible(false)
                        loadFeed(true, true)
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the float layer reports a block, so currentPosition is then left as it
     * was. preCache clears the feed first. With loadMore set, the end callback also shows a
     * no-more-data toast when needed and scrolls back to the top.
     */
    fun loadFeed(
        loadMore: Boolean = false,
        preCache: Boolean = false,
        resetFeed: Boolean = false
    ) {
        if (VideoFloatLayer.isBlocked()) return

        if (preCache) {
            repository.clear()
        }
        currentPosition = -1
        if (loadMore) {
            repository.load(object : LoadCallback {
                override fun onEnd() {
                    loadCallback.onEnd()
                    if (repository.isNoMoreData()) {
                        context?.let {
                            Toast.makeText(
                                it, R.string.NoMoreData, Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    recyclerView?.scrollToPosition(0)
                }

                override fun onStart() {
                    loadCallback.onStart()
                }
            }, this, resetFeed)
            return
        }
        repository.load(loadCallback, this, resetFeed)
    }

    /**
     * The message says the file is still streaming when a video is currently loading, and asks for
     * a download otherwise; the OK button only closes the dialog.
     */
    private fun showDownloadDialog(
        obj: MessageObject, activity: Activity,
        fragment: BaseFragment, resourcesProvider: Theme.ResourcesProvider?
    ) {
        val builder = AlertDialog.Builder(activity, resourcesProvider)
        builder.setTitle(LocaleController.getString("LanmerexAppName", R.string.LanmerexAppName))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        if (obj.isVideo && FileLoader.getInstance(obj.currentAccount)
                .isLoadingFile(obj.fileName)
        ) {
            builder.setMessage(
                LocaleController.getString(
                    "PleaseStreamDownload",
                    R.string.PleaseStreamDownload
                )
            )
        } else {
            builder.setMessage(LocaleController.getString("PleaseDownload", R.string.PleaseDownload))
        }
        fragment.showDialog(builder.create())
    }

    /**
     * Looks up whether the snapped message is saved and updates both save buttons, the one on the
     * horizontal root only when that root is a HorizontalFeedRoot; it returns early without a
     * message, a FeedVideoHolder or a player view.
     */
    fun updateEvravioState() {
        val obj = getCurrentMessage() ?: return
        val holder = snapTracker?.getCurrentViewHolder() as? FeedVideoHolder ?: return
        val dataView = holder.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer) ?: return
        val saved = tipsTrackProvider.isSaved(MessageKeys.of(obj))
        val horizontalRoot = dataView.horizontalRoot
        if (horizontalRoot is HorizontalFeedRoot) {
            EvravioButtonState.update(horizontalRoot.evravioBtn, saved, true)
        }
        EvravioButtonState.update(dataView.evravioBtn, saved, false)
    }

    /**
     * Passes touches that the tab layout treats as empty to this item's player as horizontal
     * input.
     */
    class TouchForwardListener(val binding: ItemFeedVideoBinding) : EmptyTouchView.TouchListener {
        override fun onTouch(event: MotionEvent) {
            binding.videoPlayer.handleSeekTouch(event)
        }
    }

    /**
     * Acts only when the snapped index is the adapter's last one and the repository is on its last
     * page; with 10 items that is position 9, where playback pauses and the guide appears.
     */
    private fun loadMoreIfAtEnd() {
        val rv = recyclerView ?: return
        val adapter = rv.adapter ?: return
        val position = snapTracker?.currentPosition ?: -1
        if (position != -1 && position == adapter.itemCount - 1) {
            if (repository.isLastPage()) {
                stopCurrentPlayer()
                setGuideVisible(true)
            }
        }
    }

    /**
     * Pauses the player of the snapped holder; does nothing when no holder is tracked.
     */
    fun stopCurrentPlayer() {
        val holder = snapTracker?.getCurrentViewHolder() ?: return
        holder.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)?.pausePlayer()
    }

    /**
     * Returns null when there is no snapped holder or it is not a FeedVideoHolder.
     */
    fun getCurrentMessage(): MessageObject? {
        val holder = snapTracker?.getCurrentViewHolder() as? FeedVideoHolder
        return holder?.data as MessageObject?
    }

    /**
     * The filter dialog is placed using the action bar's measured height; playback pauses while it
     * is open and resumes through handleCurrentPlayerClick when it closes.
     */
    private fun showMoreDialog() {
        val context = context ?: return

        val dialog = VideoFilterDialog(
            context,
            actionBar?.measuredHeight ?: 0,
            VideoFilterConfig.getInstance()
        )
        dialog.setOnShowListener {
            stopCurrentPlayer()
        }
        dialog.setDismissCallback {
            handleCurrentPlayerClick()
        }
        dialog.show()
    }

    override fun onError(throwable: Throwable) {
    }

    /**
     * Saves the selected messages through the account's message manager, then refreshes the save
     * buttons for the current page; nothing happens once the fragment is detached.
     */
    override fun onMessagesSelected(selected: List<MessageObject>) {
        val rootView = context ?: return
        tipsTrackProvider.saveMessages(selected, rootView, false)
        updateEvravioState()
    }

    override fun getNavigationBarColor(): Int {
        return Color.BLACK
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }

    /**
     * Called by the ContextWatcher; the type value is ignored and the float layer simply refreshes
     * its state.
     */
    override fun onStateChanged(type: Int) {
        floatView?.refreshState()
    }

    /**
     * Returns 0 when idle and 1 when only refreshing; loading more takes precedence, so if both
     * flags are true the result is -1.
     */
    override fun getLoadMode(): Int {
        return if (!repository.isRefreshing() && !repository.isLoadingMore()) {
            0
        } else if (repository.isLoadingMore()) {
            -1
        } else {
            1
        }
    }

    override fun hasMore(): Boolean {
        return !repository.isNoMoreData()
    }

    /**
     * After the base handling, an empty feed on its last page shows the guide, and the more item
     * is re-evaluated with the empty-feed case allowed.
     */
    override fun resetRefreshState() {
        super.resetRefreshState()
        if (repository.size() == 0 && repository.isLastPage()) {
            setGuideVisible(true)
        }
        updateMoreItem(true)
    }

    /**
     * The empty view starts hidden in its progress state with its title and subtitle hidden; the
     * loader gets view type 290 and speed 600.
     */
    override fun initViews(context: Context) {
        emptyView?.apply {
            title.visibility = View.GONE
            subtitle.visibility = View.GONE
            visibility = View.GONE
            showProgress(true)
        }
        loadingView?.apply {
            setViewType(290)
            setSpeed(600f)
        }
        // The snap helper is attached before the layout manager that needs it, and the adapter is
        // attached to the repository before the recycler view gets it; only MessageObject items
        // match the video holder factory.
        recyclerView?.let { recycler ->
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(recycler)
            recycler.layoutManager = SnapLayoutManager(context, snapHelper)
            val adapter = FeedAdapter(feedCallback)
            repository.attachAdapter(adapter)
            val messageFilter = MessageObjectFilter()
            adapter.registerHolderFactory(
                FeedVideoHolderFactory(messageFilter)
            )
            recycler.adapter = adapter
        }

        contentLayout?.apply {
            setEnableOverScrollBounce(false)
            setEnableOverScrollDrag(false)
            setEnableScrollContentWhenLoaded(false)
            setEnableLoadMoreWhenContentNotFull(false)
            setDragRate(0.3f)
            setEnableFooterFollowWhenNoMoreData(false)
            setEnableRefresh(true)
            setEnableAutoLoadMore(true)
            setEnableLoadMore(false)
            // Pull-to-refresh reloads without clearing first, while the footer's load-more goes
            // through handleRefreshRequest, which checks for the end of the last page.
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadFeed(true, false)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    handleRefreshRequest(true)
                }
            })
        }

        // Passing false means only an empty group set can show the more item at this stage.
        updateMoreItem(false)
    }

    /**
     * Each holder inflates its own binding and registers a callback so that when the player
     * reports a HomeFragment, that fragment's tab layout sends empty horizontal touches to this
     * player.
     */
    class FeedVideoHolderFactory(messageFilter: HolderFactory.HolderMatcher) : HolderFactory(messageFilter) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseHolder {
            val binding =
                ItemFeedVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            binding.videoPlayer.tabLayoutRegisterCall = BatchAction { fragment ->
                if (fragment is HomeFragment) {
                    fragment.tabLayout?.setHorizontalListener(TouchForwardListener(binding))
                }
            }
            return FeedVideoHolder(binding.root)
        }
    }

    /**
     * On the last page no load starts; for footer requests the end check runs and onLoadEnd is
     * posted to the UI thread. Otherwise a reset load starts without loadMore or preCache.
     */
    private fun handleRefreshRequest(preCache: Boolean) {
        if (repository.isLastPage()) {
            if (preCache) {
                loadMoreIfAtEnd()
                AndroidUtilities.runOnUIThread {
                    resetRefreshState()
                }
            }
            return
        }
        loadFeed(false, false, true)
    }

    /**
     * Decides which items FeedVideoHolderFactory builds holders for: exactly the MessageObject
     * instances.
     */
    class MessageObjectFilter : HolderFactory.HolderMatcher {
        override fun matches(data: Any): Boolean {
            return data is MessageObject
        }
    }

    /**
     * Empty state for the feed, with a title and a row of two buttons added under the sticker
     * view's content; updateEmptyContent picks the text and visibility each time progress ends.
     */
    class EmptyFilterView(
        context: Context,
        flicker: FlickerLoadingView,
        fragment: VideoFragment
    ) : StickerEmptyView(context, flicker, 1) {
        private val titleView = SkinTextView(context)
        private val actionRow = LinearLayout(context)
        private val clearButton = SkinTextView(context)
        private val spacer = Space(context)
        private val reselectButton = SkinTextView(context)
        /**
         * Reapplies the skin to the three text views it creates itself whenever the skin changes.
         */
        private val skinCallback = SkinApplyListener {
            titleView.applySkin()
            clearButton.applySkin()
            reselectButton.applySkin()
        }

        init {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(16.0f))
            titleView.setMaxLines(1)
            titleView.setEllipsize(TextUtils.TruncateAt.END)
            titleView.setTextColorRes(R.color.chats_unreadCounter)
            titleView.text =
                LocaleController.getString("VideoFilterEmpty", R.string.VideoFilterEmpty)
            linearLayout.addView(
                titleView,
                Layouts.createLinearMargins(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER,
                    0,
                    8, 0, 0
                )
            )
            linearLayout.addView(
                actionRow,
                Layouts.createLinearMargins(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER,
                    0,
                    18, 0, 0
                )
            )

            // With 8dp padding the buttons get 16dp horizontal and 8dp vertical padding and are at
            // least 96dp wide.
            val padding = AutoSizeEtx.dp(8.0f)
            clearButton.setMaxLines(1)
            clearButton.setEllipsize(TextUtils.TruncateAt.MIDDLE)
            clearButton.text =
                LocaleController.getString("VideoFilterEmptyClear", R.string.VideoFilterEmptyClear)
            clearButton.setTextColorRes(R.color.chats_unreadCounter)
            clearButton.gravity = Gravity.CENTER
            clearButton.setBackgroundResource(R.drawable.bg_video_empty_btn)
            clearButton.setOnClickListener {
                // Clear resets the shared filter config with 0.
                fragment.configStore.resetFilter(0)
            }
            clearButton.minimumWidth = AutoSizeEtx.dp(96.0f)
            clearButton.setPadding(padding * 2, padding, padding * 2, padding)
            actionRow.addView(
                clearButton,
                Layouts.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )

            // An 8-unit spacer separates the two buttons; updateEmptyContent hides it together
            // with the clear button.
            actionRow.addView(
                spacer,
                Layouts.createLinear(8, 0)
            )

            reselectButton.setMaxLines(1)
            reselectButton.setEllipsize(TextUtils.TruncateAt.MIDDLE)
            reselectButton.text = LocaleController.getString("VideoFilterEmptyRe", R.string.VideoFilterEmptyRe)
            reselectButton.minimumWidth = AutoSizeEtx.dp(96.0f)
            reselectButton.setOnClickListener {
                fragment.configStore.resetFilter(0)
            }
            reselectButton.setTextColorRes(R.color.chats_unreadCounter)
            reselectButton.gravity = Gravity.CENTER
            reselectButton.setBackgroundResource(R.drawable.bg_video_empty_btn)
            reselectButton.setPadding(padding * 2, padding, padding * 2, padding)
            // With no groups at all the user is sent to group selection; otherwise the filter
            // dialog opens.
            reselectButton.setOnClickListener {
                if (GroupStore.getInstance().getGroupCount() == 0) {
                    fragment.presentFragment(GroupSelectFragment())
                } else {
                    fragment.showMoreDialog()
                }
            }
            actionRow.addView(
                reselectButton,
                Layouts.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            // Registers the skin callback with the context's inflater so the texts above follow
            // skin changes.
            SkinObservers.register(LayoutInflater.from(context), skinCallback)
        }

        /**
         * The content is recomputed before the base class switches the state, so the view already
         * holds the right texts when progress ends.
         */
        override fun showProgress(progress: Boolean, isSearch: Boolean) {
            if (!progress) {
                updateEmptyContent()
            }
            super.showProgress(progress, isSearch)
        }

        /**
         * With no groups, only the title, reading NoChannelSelect, and a reselect button labeled
         * ToSelect are shown. With groups, the title and buttons appear only while filters are
         * active; with zero filters both are hidden.
         */
        fun updateEmptyContent() {
            if (GroupStore.getInstance().getGroupCount() == 0) {
                titleView.visibility = View.VISIBLE
                actionRow.visibility = View.VISIBLE

                titleView.text =
                    LocaleController.getString("NoChannelSelect", R.string.NoChannelSelect)

                clearButton.visibility = View.GONE
                spacer.visibility = View.GONE

                reselectButton.visibility = View.VISIBLE
                reselectButton.text =
                    LocaleController.getString("ToSelect", R.string.ToSelect)
                return
            }

            val visibility =
                if (VideoFilterConfig.getInstance().getFilterCount() != 0) View.VISIBLE else View.GONE
            titleView.visibility = visibility
            titleView.text =
                LocaleController.getString("VideoFilterEmpty", R.string.VideoFilterEmpty)

            actionRow.visibility = visibility

            if (visibility == View.VISIBLE) {
                clearButton.visibility = View.VISIBLE
                spacer.visibility = View.VISIBLE
                reselectButton.visibility = View.VISIBLE
                reselectButton.text =
                    LocaleController.getString("VideoFilterEmptyRe", R.string.VideoFilterEmptyRe)
            }
        }
    }

    /**
     * Measures like a FrameLayout, ignoring padding and foreground: children are measured last to
     * first, its size is the largest child plus margins resolved against the parent specs, and
     * when either spec is not EXACTLY the match_parent children are measured again to that size.
     */
    class MatchParentFrameLayout(context: Context) : SkinCompatFrameLayout(context) {
        private val matchParentChildren = ArrayList<View>(2)

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val childCount = childCount
            val measureMatchParentChildren =
                View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY ||
                        View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY
            matchParentChildren.clear()
            var maxWidth = 0
            var childState = 0
            var maxHeight = 0
            for (i in childCount - 1 downTo 0) {
                val child = getChildAt(i)
                if (child.visibility != View.GONE) {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                    // Margins are read through FrameLayout.LayoutParams, so every visible child
                    // needs that type or this cast throws.
                    val lp = child.layoutParams as FrameLayout.LayoutParams
                    maxWidth = Math.max(
                        maxWidth,
                        child.measuredWidth + lp.leftMargin + lp.rightMargin
                    )
                    maxHeight = Math.max(
                        maxHeight,
                        child.measuredHeight + lp.topMargin + lp.bottomMargin
                    )
                    childState = View.combineMeasuredStates(childState, child.measuredState)
                    if (measureMatchParentChildren &&
                        (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.MATCH_PARENT)
                    ) {
                        matchParentChildren.add(child)
                    }
                }
            }

            // Child states are merged so a child that was too small is passed on; the height state
            // is shifted into the height bits. Under AT_MOST 1080x2000 with the tallest child
            // 1800, the height becomes 1800.
            setMeasuredDimension(
                View.resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                View.resolveSizeAndState(
                    maxHeight,
                    heightMeasureSpec,
                    childState shl View.MEASURED_HEIGHT_STATE_SHIFT
                )
            )

            val count = matchParentChildren.size
            // The second pass runs only with two or more match_parent children; a single one was
            // already measured against the parent specs.
            if (count > 1) {
                for (i in 0 until count) {
                    val child: View = matchParentChildren[i]
                    val lp = child.layoutParams as ViewGroup.MarginLayoutParams
                    // A match_parent dimension becomes EXACTLY this view's measured size minus
                    // margins, never below 0; other dimensions use the usual child spec rules.
                    val childWidthMeasureSpec = if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        View.MeasureSpec.makeMeasureSpec(
                            Math.max(
                                0,
                                measuredWidth - lp.leftMargin - lp.rightMargin
                            ),
                            View.MeasureSpec.EXACTLY
                        )
                    } else {
                        ViewGroup.getChildMeasureSpec(
                            widthMeasureSpec,
                            lp.leftMargin + lp.rightMargin,
                            lp.width
                        )
                    }
                    val childHeightMeasureSpec = if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        View.MeasureSpec.makeMeasureSpec(
                            Math.max(
                                0,
                                measuredHeight - lp.topMargin - lp.bottomMargin
                            ),
                            View.MeasureSpec.EXACTLY
                        )
                    } else {
                        ViewGroup.getChildMeasureSpec(
                            heightMeasureSpec,
                            lp.topMargin + lp.bottomMargin,
                            lp.height
                        )
                    }
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                }
            }
        }
    }

    /**
     * Vertical linear layout that keeps the snap helper so the list can be put back on a whole
     * page after it detaches.
     */
    class SnapLayoutManager(
        context: Context,
        private val snapHelper: PagerSnapHelper,
    ) : LinearLayoutManager(context, VERTICAL, false) {

        override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler) {
            super.onDetachedFromWindow(view, recycler)
            // Re-align to the snapped page once the list is attached again
            AndroidUtilities.runOnUIThread {
                view.scrollToSnapPosition(snapHelper, this)
            }
        }

        companion object {
            private fun RecyclerView?.scrollToSnapPosition(
                helper: PagerSnapHelper,
                layoutManager: SnapLayoutManager
            ) {
                if (this != null) {
                    try {
                        // Zero velocity makes findTargetSnapPosition choose the page closest to
                        // the current offset; any throwable is reported to Crashlytics as a
                        // VideoException whose message starts with "video_".
                        scrollToPosition(helper.findTargetSnapPosition(layoutManager, 0, 0))
                    } catch (th: Throwable) {
                        FirebaseCrashlytics.getInstance().recordException(
                            VideoException("video_$th", th)
                        )
                    }
                }
            }
        }
    }

    /**
     * Icon and text use one fixed opaque color, while selector and divider return 0, which is
     * fully transparent in ARGB.
     */
    class SubItemColorDelegate : ActionBarMenuSubItem.ColorDelegate {
        override fun getColorForIcon(): Int = Color.parseColor("#FF333333")

        override fun getColorForText(): Int = Color.parseColor("#FF333333")

        override fun getColorForSelector(): Int = 0

        override fun getDividerColor(): Int = 0
    }

    /**
     * Menu item whose popup is created and shown through PopupAssistFactory; the assist is created
     * on first request and cached in popupAssist.
     */
    class VideoMenuItem(
        context: Context, parentMenu: ActionBarMenu, backgroundColor: Int, iconColor: Int,
        text: Boolean, resourcesProvider: Theme.ResourcesProvider?,
        private val fragment: VideoFragment,
    ) : ActionBarMenuItem(context, parentMenu, backgroundColor, iconColor, text, resourcesProvider) {
        var popupAssist: PopupControlAssist? = null
        /**
         * Gives the nested assist a reference to this item to anchor the popup to.
         */
        private val self = this

        override fun createControlAssist(): PopupControlAssist {
            var assist = popupAssist
            if (assist == null) {
                assist = PopupAssistFactory(fragment, this)
                popupAssist = assist
            }
            return assist
        }

        private class PopupAssistFactory(
            val fragment: VideoFragment,
            val item: VideoMenuItem
        ) : PopupControlAssist {

            /**
             * Creates a full-size popup that cannot be dismissed by touching outside, is not
             * clipped and has no animation; each time a window is created the filter and setting
             * sub items reset their delegate colors.
             */
            override fun createPopupWindow(targetView: View): PopupWindowCompat {
                val window = MenuPopupWindow(
                    targetView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    setOutsideTouchable(false)
                    setClippingEnabled(false)
                    setAnimationEnabled(false)
                    setPopupBackground(-1)
                }

                fragment.filterItem?.resetColorForDelegate()
                fragment.settingItem?.resetColorForDelegate()

                return window
            }

            override fun getPopupWindowItemDrawableRes(): Int = 0

            /**
             * Dispatches on the popup's type: ActionBarPopupWindow is shown at a location or as a
             * dropdown and can be updated with the given bounds; MenuPopupWindow is anchored to
             * the item with 10dp and 8dp offsets; null or other types are ignored.
             */
            override fun updateOrShowPopup(
                popupWindow: PopupWindowCompat?,
                show: Boolean,
                update: Boolean,
                atLocation: Boolean,
                anchor: View,
                offset: Int,
                x: Int,
                y: Int,
                width: Int,
                height: Int,
            ) {
                popupWindow ?: return
                when (popupWindow) {
                    is ActionBarPopupWindow -> {
                        if (show) {
                            if (atLocation) {
                                popupWindow.showAtLocation(anchor, Gravity.LEFT or Gravity.TOP, x, y)
                            } else {
                                popupWindow.showAsDropDown(anchor, x, y)
                            }
                        }
                        if (update) {
                            popupWindow.update(anchor, x, y, width, height)
                        }
                    }

                    is MenuPopupWindow -> {
                        if (show) {
                            val params = PopupAnchor.AnchorParams(
                                0,
                                AutoSizeEtx.dp(10f),
                                AutoSizeEtx.dp(8f),
                                0,
                                true
                            )
                            popupWindow.showAtAnchor(item.self, params)
                        }
                        if (update) {
                            popupWindow.update()
                        }
                    }
                }
            }
        }
    }

    companion object {
        // Loading placeholder uses the video palette instead of the submenu/selector colors
        private fun loadingColor(key: Int): Int {
            if (key == Theme.key_actionBarDefaultSubmenuBackground) {
                return Theme.getColor(Theme.key_video_loading_back)
            }
            if (key == Theme.key_listSelector) {
                return Theme.getColor(Theme.key_video_loading_selector)
            }
            // Any key other than those two goes straight to the current theme.
            return Theme.getColor(key)
        }
    }
}
