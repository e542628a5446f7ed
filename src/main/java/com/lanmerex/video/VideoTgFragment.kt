/*
 * Shows a full-screen, vertically paged video feed for one dialog, built from a refresh layout
 * that wraps a RecyclerView whose adapter turns MessageObjects into video holders. Data comes from
 * a VideoFeedDataSource created in onFragmentCreate from the arguments and flows through loadData
 * into the adapter. FeedPageController reports page changes, which update currentIndex and drive
 * PreloadHelper to fetch more in either direction. The player callback gives holders their play
 * configuration, the evravio saved-state check and the options sheet (share, save, collect, open
 * elsewhere, jump to chat). Observers are registered at creation and removed at destruction; they
 * trigger reloads, pauses and button refreshes.
 */
package com.lanmerex.video

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.PagerSnapHelper
import app.ui2.LayoutParamsFactory as LayoutUtil
import app.ui2.LifecycleListener as LoadCallback
import forward.ForwardHelper as CollectHelper
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter as HolderAdapter
import com.lanmerex.TmExApp.maze.suspect.ListContentFragmentTg
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.explore.feed.FeedOrientationView as FeedHorizontalLayout
import com.lanmerex.explore.feed.FeedPlayerView
import com.lanmerex.explore.feed.FeedVideoViewHolder as FeedVideoHolder
import com.lanmerex.player.IPlayConfigProvider
import com.lanmerex.premium.BandwidthSettingFragment
import com.lanmerex.video.player.FeedVideoManager
import guide.VideoGuide
import java.io.File
import app.explore.callback.ListReceiver as ItemsLoadedListener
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
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.CacheControlActivity
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.FlickerLoadingView
import evravio.EvravioAccount as EvravioManager
import pikpakbtn.EvravioButtonState
import pikpakmsg.EvravioMessageManager as EvravioMessageController
import msgkey.MessageKeys as EvravioKeys
import com.lanmerex.video.player.FeedVideoManager as PlaybackMonitor
import app.analytics4.VideoPlaybackReporter as PlaybackReporter
import app.analytics4.VideoPlaybackStats as PlaybackSession
import app.refresh.SkinRefreshLayout as VideoRefreshLayout
import feedrefresh.FeedRefreshFooter as RefreshFooterView
import app.refresh.RefreshHeaderView
import skin.androidx.SkinCompatRecyclerView
import app.explore2.VisibleItemTracker as FeedPageController
import app.explore2.VideoPlayerHost as FeedPlayerCallback
import videofeed.PreloadHelper
import videofeed.VideoFeedDataSource
import videofeed.VideoFeedParams
import app.explore2.VideoResourcesProvider
import app.videofilter.VideoFilterStore as VideoFilter
import feed.viewer.FeedMediaRouter as VideoLayoutSetting
import app.cache.settings.VideoFilterDialog
import app.cache.settings.VideoOptionsView as VideoOptionView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Takes an optional bundle and a preset message list. The list reaches VideoFeedParams only when
 * the arguments contain dialog_id.
 */
class VideoTgFragment(
    bundle: Bundle? = null,
    val messages: List<MessageObject>? = null
) : ListContentFragmentTg(bundle), NotificationCenter.NotificationCenterDelegate, ItemsLoadedListener {
    // Dialog id and message id of the message the cached playback session belongs to
    private var playbackKey: Pair<Long, Int>? = null
    private var loadListener: VideoLayoutSetting.FeedOpenListener? = null
    /**
     * Supplies the feed pages. When it is null, loadData does nothing and resetRefreshState falls
     * back to the base class.
     */
    private var dataController: VideoFeedDataSource? = null
    /**
     * Tips overlay. setDisplayMode hides its tips before any page scroll.
     */
    private var floatView: VideoPlayerTipsView? = null
    private var headerView: RefreshHeaderView? = null
    private var adapter: HolderAdapter? = null
    /**
     * Session cached by getPlaybackSession for the message whose key is held in playbackKey.
     */
    private var currentPlayer: PlaybackSession? = null
    /**
     * Tracks the snapped page. Its current position goes along with each load and picks the
     * message for the collect action.
     */
    private var feedController: FeedPageController? = null
    private var feedHeader: RefreshFooterView? = null
    /**
     * Built on first access through the evravioController getter, for the account that is selected
     * at that moment.
     */
    private val lazyEvravioController = lazy { createEvravioController() }
    /**
     * Its tag is matched against videoFilterUpdate notifications, and the empty view's buttons
     * call select(0) on it.
     */
    var entryKey: VideoFilter = VideoFilter.FACTORY.getStore("dialog")
    /**
     * Last page index reported by the page listener. It is reset to -1 when a load starts, in
     * clearViews and on destroy.
     */
    private var currentIndex = -1
    private val lazyCollectHelper = lazy { createCollectHelper() }
    private var autoPlay = true
    /**
     * Shared completion callback for feed loads. A first load wraps it to add its own steps.
     */
    private val pageCallback: LoadCallback = object : LoadCallback {
        override fun onEnd() {
            resetRefreshState()
            val dataSource = dataController
            // After a load, jumps without animation to the data source's start position when the
            // source has one.
            if (dataSource != null && dataSource.hasStartPosition()) {
                recyclerView?.scrollToPosition(dataSource.startPosition().index())
            }
        }

        override fun onStart() {
            updateLayoutState()
        }
    }
    /**
     * Passed as the error receiver for every loadData call.
     */
    private val errorListener = ErrorListener()
    /**
     * Routes taps on the tips overlay: the float tip opens cache settings, the mobile tip opens
     * video settings and the wifi tip opens the video guide.
     */
    private val floatClickListener = object : VideoPlayerTipsView.FloatClickListener {
        override fun onFloatClick(view: View) {
            presentFragment(CacheControlActivity())
        }

        override fun onMobileClick(view: View) {
            presentFragment(VideoSettingFragment())
        }

        override fun onWifiClick(view: View) {
            VideoGuide.open(view.context)
        }
    }
    private val playerCallback = object : FeedPlayerCallback {
        // Created once for the callback object, so every holder shares one provider tied to this
        // fragment's playback sessions.
        private val playConfigProvider: IPlayConfigProvider = PlayConfigProvider(this@VideoTgFragment)

        override fun getPlayConfig(): IPlayConfigProvider {
            return playConfigProvider
        }

        override fun isMuted(): Boolean {
            return true
        }

        override fun isAutoPlayEnabled(): Boolean {
            return true
        }

        override fun hasNextMessage(): Boolean {
            return false
        }

        // A message may play only when the evravio controller reports its key as saved.
        override fun canPlayMessage(messageObject: MessageObject): Boolean {
            return evravioController.isSaved(EvravioKeys.of(messageObject))
        }

        override fun setSpeedIndex(index: Int) {
        }

        // Always hides the tips first. With loop play on, it stops there and stays on the current
        // page.
        override fun setDisplayMode(mode: Int) {
            val tipsView = floatView ?: return
            tipsView.tipsTrack.clear()
            if (VideoSettingFragment.isPlayModel()) return

            val view = recyclerView ?: return
            val adapter = view.adapter ?: return
            // Treats mode as the current position and smooth-scrolls one page on, capped at
            // itemCount. For example, mode 3 with 10 items scrolls to position 4.
            view.smoothScrollToPosition(Math.min(mode + 1, adapter.itemCount))
        }

        @Suppress("UNCHECKED_CAST")
        override fun getPlaylist(): List<MessageObject> {
            // Returns whatever list the RecyclerView's HolderAdapter holds right now, cast to
            // messages.
            val view = recyclerView
            val data = view?.adapter?.let { (it as HolderAdapter).data }
            return data as List<MessageObject>
        }

        // Opens a bottom sheet of options for the message. Speed changes are reported through
        // setPlaybackSpeed, and each option that completes its action closes the sheet.
        override fun playMessage(message: MessageObject) {
            val context = this@VideoTgFragment.context ?: return
            val sheet = BottomSheet(context, false)
            val optionView = VideoOptionView(context)
            optionView.setCollectVisible(true)
            optionView.setOnPlaybackSpeedChanged { f -> setPlaybackSpeed(message, f) }
            optionView.onOptionClickListener = (object : VideoOptionView.OptionListener {
                override fun onShareFile(view: View) {
                    val fragment = getBaseFragment() ?: return
                    val act = fragment.parentActivity ?: return
                    val isVideo = message.isVideo()
                    try {
                        // construct file path from message
                        var file: File? = null
                        val path = message.messageOwner.attachPath
                        if (path != null) {
                            val temp = File(path)
                            if (temp.exists()) {
                                file = temp
                            }
                        }
                        if (file == null) {
                            file = FileLoader
                                .getInstance(UserConfig.selectedAccount)
                                .getPathToMessage(message.messageOwner)
                        }

                        if (file != null && !file.exists()) {
                            val directory = FileLoader.getDirectory(4)
                            val temp = File(directory, file.name)
                            file = temp
                        }

                        // With no file on disk, the user is told to download it first and the
                        // sheet stays open.
                        if (file == null || !file.exists()) {
                            showDownloadDialog(message, act, fragment, fragment.resourceProvider)
                            return
                        }
                        val intent = Intent(Intent.ACTION_SEND)
                        // Videos are always shared as video/mp4; other media use the message's own
                        // MIME type.
                        if (isVideo) {
                            intent.setType("video/mp4")
                        } else {
                            intent.setType(message.getMimeType())
                        }
                        // From API 24 a content URI from the app's FileProvider is used, with a
                        // read grant. If getUriForFile throws, the plain file URI is used instead.
                        if (Build.VERSION.SDK_INT >= 24) {
                            try {
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(act, ApplicationLoader.getApplicationId() + ".provider", file))
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            } catch (ignore: Exception) {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                        }
                        // The sheet closes only after the share chooser has started.
                        act.startActivityForResult(Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile)), 500)
                        sheet.dismiss()
                    } catch (e: Throwable) {
                        return
                    }
                }

                override fun onSpeedChange(view: View) {
                    sheet.dismiss()
                }

                override fun onLoadSpeed(view: View) {
                    sheet.dismiss()
                    val fragment = getBaseFragment() ?: return
                    fragment.presentFragment(BandwidthSettingFragment())
                }

                override fun onSave(view: View) {
                    // Playback reporting is cleared before the permission and file checks, so it
                    // happens even when saving stops early.
                    clearPlayback(message)
                    val fragment = getBaseFragment() ?: return
                    val act = fragment.parentActivity ?: return
                    // Up to API 28, or when scoped storage is disabled, writing needs
                    // WRITE_EXTERNAL_STORAGE. If it is missing, it is requested and this tap ends,
                    // so the user must tap save again after granting it.
                    if ((Build.VERSION.SDK_INT <= 28 || BuildVars.NO_SCOPED_STORAGE)
                        && act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ) {
                        act.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4)
                        return
                    }
                    val hasVideo = message.isVideo()
                    try {
                        // check file exists
                        var file: File? = null
                        val path = message.messageOwner.attachPath
                        if (path != null) {
                            val temp = File(path)
                            if (temp.exists()) {
                                file = temp
                            }
                        }
                        if (file == null) {
                            file = FileLoader.getInstance(UserConfig.selectedAccount).getPathToMessage(message.messageOwner)
                        }
                        if (file != null && !file.exists()) {
                            val directory = FileLoader.getDirectory(4)
                            val temp = File(directory, file.name)
                            file = temp
                        }
                        if (file == null || !file.exists()) {
                            showDownloadDialog(message, act, fragment, fragment.resourceProvider)
                            return
                        }
                        // The sheet closes before saving starts. The gallery bulletin appears from
                        // the save completion callback.
                        sheet.dismiss()
                        MediaController.saveFile(file.toString(), act, if (hasVideo) 1 else 0, null, null) { _ ->
                            BulletinFactory.createSaveToGalleryBulletin(fragment, hasVideo, fragment.resourceProvider).show()
                        }
                    } catch (e: Throwable) {
                        return
                    }
                }

                override fun onCollect(view: View) {
                    // Collects the message at the pager's current position, which is not
                    // necessarily the message the sheet was opened for. A position of -1 means no
                    // page is snapped.
                    val controller = feedController ?: return
                    val index = controller.currentPosition
                    if (index == -1) return
                    val dataSource = dataController ?: return
                    val messageObject = dataSource.getMessage(index) ?: return
                    val list = ArrayList<MessageObject>()
                    list.add(messageObject)
                    sheet.dismiss()
                    getCollectHelper().showForwardDialogs(null, container as FrameLayout?, list, true)
                }

                override fun onOtherApp(view: View) {
                    val fragment = getBaseFragment() ?: return
                    val act = fragment.parentActivity ?: return
                    val resourceProvider = fragment.resourceProvider
                    // If the file opens in another app the sheet closes. Otherwise a download
                    // prompt appears and the sheet stays open.
                    if (AndroidUtilities.openForView(message, act, resourceProvider, false)) {
                        sheet.dismiss()
                        return
                    }
                    showDownloadDialog(message, act, fragment, resourceProvider)
                }

                override fun onJumpToGroup(view: View) {
                    val fragment = getBaseFragment() ?: return
                    val bundle = Bundle()
                    var dialogId = message.dialogId
                    // Builds ChatActivity arguments by dialog kind: encrypted chat id, user id, or
                    // chat id for groups and channels.
                    if (DialogObject.isEncryptedDialog(dialogId)) {
                        bundle.putInt("enc_id", DialogObject.getEncryptedChatId(dialogId))
                    } else if (DialogObject.isUserDialog(dialogId)) {
                        bundle.putLong("user_id", dialogId)
                    } else {
                        val currentChat = MessagesController.getInstance(UserConfig.selectedAccount).getChat(-dialogId)
                        if (currentChat != null) {
                            val migratedTo = currentChat.migrated_to
                            // A migrated group opens as its channel, and the old dialog id is kept
                            // under migrated_to. For example, dialog -100 migrated to channel 555
                            // gives migrated_to -100 and chat_id 555.
                            if (migratedTo != null) {
                                bundle.putLong("migrated_to", dialogId)
                                dialogId = -migratedTo.channel_id
                            }
                        }
                        bundle.putLong("chat_id", -dialogId)
                    }
                    bundle.putInt("message_id", message.id)
                    fragment.presentFragment(ChatActivity(bundle))
                    sheet.dismiss()
                }
            })

            sheet.setBackgroundColor(ContextCompat.getColor(context, R.color.graySection))
            // No dimming behind the sheet, so the video stays fully visible under it.
            sheet.setDimBehindAlpha(0)
            sheet.setCustomView(optionView)
            sheet.show()
            // Status and navigation bars switch to light mode only when the current theme is not
            // dark.
            AndroidUtilities.setLightStatusBar(sheet.window, !Theme.isCurrentThemeDark())
            AndroidUtilities.setLightNavigationBar(sheet.window, !Theme.isCurrentThemeDark())
        }

        // Stays -1 from the start of a load until the page listener reports a real position.
        override fun getCurrentIndex(): Int {
            return this@VideoTgFragment.currentIndex
        }

        override fun isPlayerReady(): Boolean {
            return false
        }

        override fun setMuted(loop: Boolean) {
            autoPlay = loop
        }

        override fun isFullscreen(): Boolean {
            return autoPlay
        }

        override fun getDuration(): Int {
            return AutoSizeEtx.dp(26f)
        }

        override fun releasePlayer() {
        }

        override fun getBaseFragment(): BaseFragment {
            return this@VideoTgFragment
        }

        override fun onPlayStateChange(playing: Boolean) {
        }
    }

    /**
     * Passes along the adapter field. initViews separately gives the data source the adapter it
     * creates there.
     */
    fun setDataController(dataController: VideoFeedDataSource?) {
        this.dataController = dataController
        dataController?.setAdapter(adapter)
    }

    /**
     * Resumes the FeedPlayerView of the snapped page and does nothing when there is no current
     * holder. It pairs with stopCurrentVideo around the filter dialog.
     */
    fun playCurrentVideo() {
        feedController?.getCurrentViewHolder()?.let { holder ->
            val player = holder.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)!!
            player.startPlayer()
        }
    }

    fun setLoadListener(loadListener: VideoLayoutSetting.FeedOpenListener?) {
        this.loadListener = loadListener
    }

    fun getCollectHelper(): CollectHelper {
        return lazyCollectHelper.value
    }

    override fun getNavigationBarColor(): Int {
        return Color.BLACK
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }

    override fun isSwipeBackEnabled(event: MotionEvent): Boolean {
        return false
    }

    override fun onFragmentCreate(): Boolean {
        // current_index defaults to -1. Together with dialog_id, topic_id and the recent-in-top
        // flag it sets up the data source. Without dialog_id no source exists, and the feed shows
        // its empty state.
        val args = arguments
        if (args != null) {
            val currentIndex = args.getInt("current_index", -1)
            if (args.containsKey("dialog_id")) {
                val dialogId = args.getLong("dialog_id", 0L)
                val topicId = args.getLong("topic_id", 0L)
                val recentInTop = args.getBoolean("key_recent_in_top", false)
                setDataController(VideoFeedDataSource(VideoFeedParams(dialogId, currentIndex, messages, topicId, recentInTop)))
            }
        }
        // Observers are added here and removed in onFragmentDestroy, so the two lists must stay in
        // step.
        initObserver()
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        // Teardown order: observers, load listener and data source first, then the account's
        // shared FeedVideoManager player, pending loads and caches, and finally the page listener
        // and index.
        super.onFragmentDestroy()
        unregisterObservers()
        loadListener = null
        dataController?.release()
        FeedVideoManager.getCurrentAccountInstance().releasePlayer()
        FeedVideoManager.getCurrentAccountInstance().cancelAllLoad()
        FeedVideoManager.getCurrentAccountInstance().stopAllCache()
        feedController?.setListener(null)
        currentIndex = -1
    }

    override fun onPause() {
        super.onPause()
        // Pausing the fragment pauses the global playback monitor and makes paging inactive;
        // onResume reverses both.
        PlaybackMonitor.getCurrentAccountInstance().pause()
        feedController?.setScrolling(false)
    }

    override fun onResume() {
        super.onResume()
        PlaybackMonitor.getCurrentAccountInstance().start()
        feedController?.setScrolling(true)
    }

    override fun onItemsLoaded(messageObjects: List<*>) {
        // Newly loaded messages are checked against evravio before the current page's buttons
        // refresh. Nothing happens when the fragment has no context.
        val context = context ?: return
        evravioController.saveMessages(messageObjects as List<MessageObject>, context, false)
        updateEvravioButtons()
    }

    override fun getLoadMode(): Int {
        // Reports 0 when there is no data source.
        val dataSource = dataController ?: return 0
        return dataSource.loadState()
    }

    override fun hasMore(): Boolean {
        val dataSource = dataController ?: return false
        return !dataSource.isNoMoreData(true)
    }

    // first: toast when nothing more arrives, empty: reset the source first, next: load forward
    private fun loadData(first: Boolean = false, empty: Boolean = false, next: Boolean = false) {
        val dataSource = dataController ?: return
        // A reset load runs whatever the current load state is. Otherwise any non-zero load state
        // makes this call a no-op.
        if (empty) {
            dataSource.reset()
        } else if (dataSource.loadState() != 0) {
            return
        }
        // Nothing is requested when the source reports no more data in the chosen direction; next
        // set to true is a forward load.
        if (dataSource.isNoMoreData(next)) {
            return
        }
        // The page index is cleared until the page listener reports again after the load.
        currentIndex = -1
        // A first load also shows a toast when nothing more exists afterwards, and returns to the
        // top when the source has no start position.
        if (first) {
            val local = object : LoadCallback {
                override fun onEnd() {
                    pageCallback.onEnd()
                    if (dataSource.isNoMoreData(next)) {
                        Toast.makeText(context, R.string.NoMoreData, Toast.LENGTH_SHORT).show()
                    }
                    if (!dataSource.hasStartPosition()) {
                        recyclerView?.scrollToPosition(0)
                    }
                }

                override fun onStart() {
                    pageCallback.onStart()
                }
            }
            // The pager's current position, or null before the pager exists, is handed to the data
            // source together with the direction.
            dataSource.load(local, errorListener, next, feedController?.currentPosition)
            return
        }
        dataSource.load(pageCallback, errorListener, next, feedController?.currentPosition)
    }

    /**
     * Always false, so initViews goes on to its own initial load.
     */
    fun shouldAutoLoad(): Boolean {
        return false
    }

    override fun resetRefreshState() {
        // Without a data source the base class handles the refresh state.
        val dataSource = dataController
        if (dataSource == null) {
            super.resetRefreshState()
            return
        }
        val adapter = recyclerView?.adapter
        // The empty view hides when the adapter has items and shows otherwise; its progress is
        // stopped in both cases.
        if (adapter != null && adapter.itemCount != 0) {
            emptyView?.let {
                it.showProgress(false)
                it.setVisibility(View.GONE)
            }
        } else {
            emptyView?.let {
                it.setVisibility(View.VISIBLE)
                it.showProgress(false)
            }
        }
        val layout = contentLayout ?: return
        // The finishing calls depend on the layout state: the pull-down refresh states, the
        // pull-up load states, or anything else.
        when (layout.state) {
            RefreshState.Refreshing, RefreshState.PullDownToRefresh, RefreshState.ReleaseToRefresh, RefreshState.RefreshReleased -> {
                layout.finishRefresh()
                // When nothing older remains, setEnableRefresh(false) is applied after finishRefresh.
                if (dataSource.isNoMoreData(false)) {
                    layout.setEnableRefresh(false)
                }
            }

            RefreshState.Loading, RefreshState.PullUpToLoad, RefreshState.ReleaseToLoad, RefreshState.LoadReleased -> {
                // A load with nothing further calls finishLoadMoreWithNoMoreData. Otherwise it calls finishLoadMore and then
                // setNoMoreData(false).
                if (dataSource.isNoMoreData(true)) {
                    layout.finishLoadMoreWithNoMoreData()
                } else {
                    layout.finishLoadMore()
                    layout.setNoMoreData(false)
                }
            }

            else -> {
                // In any other state the two directions are checked independently.
                if (dataSource.isNoMoreData(true)) {
                    layout.setNoMoreData(true)
                }
                if (dataSource.isNoMoreData(false)) {
                    layout.setEnableRefresh(false)
                }
            }
        }
    }

    override fun initViews(context: Context) {
        // Starts hidden, with title and subtitle gone and progress on. resetRefreshState later
        // decides whether it shows.
        emptyView?.let {
            it.title.setVisibility(View.GONE)
            it.subtitle.setVisibility(View.GONE)
            it.setVisibility(View.GONE)
            it.showProgress(true)
        }
        loadingView?.let {
            it.setViewType(290)
            it.setSpeed(600.0F)
        }
        recyclerView?.let { view ->
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(view)
            // The layout manager keeps the snap helper so it can re-align the page after being
            // detached.
            val manager = SnapLayoutManager(context, snapHelper)
            view.setLayoutManager(manager)
            // The adapter hands playerCallback to its holders. Through the factory and filter,
            // only MessageObject items get FeedVideoHolder views.
            val adapter = HolderAdapter(playerCallback)
            dataController?.setAdapter(adapter)
            val filter = MessageObjectFilter()
            adapter.registerHolderFactory(FeedVideoHolderFactory(filter))
            view.setAdapter(adapter)
        }
        contentLayout?.let { layout ->
            layout.setEnableOverScrollBounce(false)
            layout.setEnableOverScrollDrag(false)
            layout.setEnableScrollContentWhenLoaded(false)
            layout.setEnableLoadMoreWhenContentNotFull(false)
            layout.setFooterTriggerRate(0.3F)
            layout.setDragRate(0.3F)
            layout.setEnableFooterFollowWhenNoMoreData(false)
            layout.setEnableRefresh(true)
            layout.setEnableAutoLoadMore(true)
            layout.setNoMoreData(false)
            // onRefresh starts a default load and onLoadMore starts a forward load.
            layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadData(next = true)
                }
            })
        }
        if (shouldAutoLoad()) return
        val dataSource = dataController
        // With no data source only the empty state is shown. Existing data skips the reload;
        // otherwise the first load starts here.
        if (dataSource == null) {
            resetRefreshState()
            return
        }
        if (dataSource.hasData()) return
        loadData()
    }

    override fun clearViews() {
        super.clearViews()
        // The views are gone, so the page listener is detached and the index is forgotten.
        feedController?.setListener(null)
        currentIndex = -1
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = VideoActionBar(context, resourceProvider)
        // Adds 4dp of extra height and top padding so the bar content sits slightly lower.
        val margin = AutoSizeEtx.dp(4f)
        actionBar.setExtraHeight(margin)
        actionBar.setPadding(0, margin, 0, 0)
        actionBar.setCastShadows(false)
        actionBar.setAddToContainer(false)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Item id -1 comes from the back button and closes the feed.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        // Tapping the label turns off VideoLayoutSetting, shows a tip about reopening, and closes
        // the feed.
        actionBar.getLabelView().setOnClickListener { _ ->
            VideoLayoutSetting.setOpenInFeed(false)
            Toast.makeText(parentActivity, LocaleController.getString("reopen_video_tips", R.string.reopen_video_tips), Toast.LENGTH_SHORT).show()
            finishFragment()
        }
        return actionBar
    }

    override fun createView(context: Context): View {
        val root = MatchParentFrameLayout(context)
        this.fragmentView = root
        container = root
        root.setBackgroundColor(Color.BLACK)
        root.setLayoutParams(ViewGroup.LayoutParams(-1, -1))
        val loader = VideoRefreshLayout(context)
        root.addView(loader, LayoutUtil.createFrame(-1, -1.0F))
        val header = RefreshHeaderView(context, null, 0)
        headerView = header
        // The header and footer are set on the refresh layout before the RecyclerView becomes its
        // content.
        loader.setRefreshHeader(header)
        val feedHeader = RefreshFooterView(context, null, 0)
        feedHeader.setLayoutParams(ViewGroup.LayoutParams(-1, -2))
        loader.setRefreshFooter(feedHeader)
        this.feedHeader = feedHeader
        val recycler = SkinCompatRecyclerView(context)
        // 2 is View.OVER_SCROLL_NEVER, so there is no overscroll glow at the edges of the feed.
        recycler.overScrollMode = 2
        recycler.setLayoutParams(ViewGroup.LayoutParams(-1, -1))
        loader.setRefreshContent(recycler)
        recyclerView = recycler
        val animator = FeedPageController(recycler)
        // PreloadHelper asks for more pages near either end. A request where loadPrevious is false
        // becomes a forward load.
        val switch = PreloadHelper(recycler) { loadPrevious: Boolean ->
            loadData(next = !loadPrevious)
        }
        animator.setListener {
            val index = animator.currentPosition
            // A -1 position keeps the previous currentIndex, but the preload helper still receives
            // every value.
            if (index != -1) {
                currentIndex = index
            }
            switch.onPageSelected(index)
        }
        this.feedController = animator
        contentLayout = loader
        val loading = FlickerLoadingView(context, VideoResourcesProvider())
        loading.setViewType(1)
        loadingView = loading
        val empty = FeedEmptyView(context, loading, this)
        // Inserted as the first child, the loading view is drawn beneath the empty view's own
        // content.
        empty.addView(loading, 0)
        root.addView(empty, LayoutUtil.createFrame(-1, -1.0F))
        emptyView = empty
        val tips = VideoPlayerTipsView(context)
        root.addView(tips, LayoutUtil.createFrame(-1, -1.0F))
        tips.floatClickListener = floatClickListener
        // Tips are placed below the action bar's measured height, or at 0 when there is no bar.
        tips.topOffsetProvider = (object : VideoPlayerTipsView.TopOffsetProvider {
            override fun getTopOffset(): Int {
                val view = actionBar ?: return 0
                return view.measuredHeight
            }
        })
        floatView = tips
        // The action bar is added last so it draws above the feed, the empty view and the tips.
        val bar = actionBar
        if (bar != null) {
            root.addView(bar)
        }
        // Runs only after the recycler, content layout, loading view and empty view are set,
        // because it configures each of them.
        initViews(context)
        return root
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.videoFilterUpdate) {
            // Only a filter update carrying this fragment's tag resets the source and reloads from
            // scratch.
            if (args[0] == entryKey.tag) {
                loadData(first = true, empty = true)
            }
            return
        }
        if (id == NotificationCenter.refreshSystemBarColor) {
            val launch = MainEntranceHelper.getILaunchActivity()
            if (launch != null) {
                launch.checkSystemBarColors(true, true, true)
            }
            return
        }
        if (id == NotificationCenter.openBottomSheet) {
            // A bottom sheet opening anywhere pauses the current video.
            stopCurrentVideo()
            return
        }
        if (id == NotificationCenter.evravioMessageStateUpdated) {
            updateEvravioButtons()
        }
    }

    private fun initObserver() {
        // Three topics use the global center. Evravio updates come from this account's
        // notificationCenter, and unregisterObservers mirrors that split.
        NotificationCenter.getGlobalInstance()
            .addObserver(this, NotificationCenter.videoFilterUpdate)
        NotificationCenter.getGlobalInstance()
            .addObserver(this, NotificationCenter.refreshSystemBarColor)
        NotificationCenter.getGlobalInstance()
            .addObserver(this, NotificationCenter.openBottomSheet)
        notificationCenter.addObserver(this, NotificationCenter.evravioMessageStateUpdated)
    }

    private fun unregisterObservers() {
        NotificationCenter.getGlobalInstance()
            .removeObserver(this, NotificationCenter.videoFilterUpdate)
        NotificationCenter.getGlobalInstance()
            .removeObserver(this, NotificationCenter.refreshSystemBarColor)
        NotificationCenter.getGlobalInstance()
            .removeObserver(this, NotificationCenter.openBottomSheet)
        notificationCenter.removeObserver(this, NotificationCenter.evravioMessageStateUpdated)
    }

    private val currentMessage: MessageObject?
        get() {
            // Only a FeedVideoHolder yields a message; any other holder, or no holder, gives null.
            val holder = feedController?.getCurrentViewHolder()
            return if (holder is FeedVideoHolder) holder.data as MessageObject? else null
        }

    private val evravioController: EvravioMessageController
        get() = lazyEvravioController.value

    private fun updateEvravioButtons() {
        val message = currentMessage ?: return
        val holder = feedController?.getCurrentViewHolder()
        val feedHolder = holder as? FeedVideoHolder ?: return
        val player = feedHolder.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer) ?: return
        // The landscape layout's button and the player's own button both show the same saved
        // state, passed with true and false respectively.
        val entry = evravioController.isSaved(EvravioKeys.of(message))
        val root = player.horizontalRoot
        if (root is FeedHorizontalLayout) {
            EvravioButtonState.update(root.evravioBtn, entry, true)
        }
        EvravioButtonState.update(player.evravioBtn, entry, false)
    }

    internal fun showFilterDialog() {
        val context = context ?: return
        // The dialog is placed below the action bar height. It pauses playback when shown, and its
        // close button resumes it.
        val dialog = VideoFilterDialog(context, actionBar?.measuredHeight ?: 0, entryKey)
        dialog.setOnShowListener { stopCurrentVideo() }
        dialog.setDismissCallback { playCurrentVideo() }
        dialog.show()
    }

    fun stopCurrentVideo() {
        feedController?.getCurrentViewHolder()?.let { holder ->
            val player = holder.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)!!
            player.pausePlayer()
        }
    }

    fun getPlaybackEntry(): String? {
        // Without video_playback_entry no playback session is created, and the reporter calls
        // below receive null.
        return arguments?.getString("video_playback_entry")
    }

    fun getPlayRunnable(message: MessageObject): Runnable? {
        // This and the reporter calls below all pass the entry, whether the message is a round
        // video, and the message's account.
        return PlaybackReporter.createDownloadAction(
            getPlaybackEntry(),
            message.isRoundVideo(),
            message.currentAccount
        )
    }

    fun setPlaybackSpeed(message: MessageObject, speed: Float) {
        PlaybackReporter.trackSpeedClick(
            getPlaybackEntry(),
            message.isRoundVideo(),
            speed,
            message.currentAccount
        )
    }

    fun pausePlayback(message: MessageObject) {
        PlaybackReporter.trackFullscreenClick(
            getPlaybackEntry(),
            message.isRoundVideo(),
            message.currentAccount
        )
    }

    fun releasePlayback(message: MessageObject) {
        PlaybackReporter.trackForwardClick(
            getPlaybackEntry(),
            message.isRoundVideo(),
            message.currentAccount
        )
    }

    fun clearPlayback(message: MessageObject) {
        PlaybackReporter.trackSaveClick(
            getPlaybackEntry(),
            message.isRoundVideo(),
            message.currentAccount
        )
    }

    private fun showDownloadDialog(
        message: MessageObject,
        activity: Activity,
        fragment: BaseFragment,
        resourceProvider: Theme.ResourcesProvider?
    ) {
        val builder = AlertDialog.Builder(activity, resourceProvider)
        builder.setTitle(LocaleController.getString("LanmerexAppName", R.string.LanmerexAppName))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        val cacheManager = FileLoader.getInstance(message.currentAccount)
        // A video whose file is already loading gets the stream-download hint; anything else gets
        // the plain download hint.
        if (message.isVideo() && cacheManager.isLoadingFile(message.getFileName())) {
            builder.setMessage(LocaleController.getString("PleaseStreamDownload", R.string.PleaseStreamDownload))
        } else {
            builder.setMessage(LocaleController.getString("PleaseDownload", R.string.PleaseDownload))
        }
        fragment.showDialog(builder.create())
    }

    // Reuses the session while the same message is requested; needs a playback entry argument
    fun getPlaybackSession(messageObject: MessageObject): PlaybackSession? {
        val entry = getPlaybackEntry() ?: return null
        val key = messageObject.dialogId to messageObject.id
        // A new session is created only when the message changes, and it is told whether an
        // earlier one existed. The first message gives false, repeat calls for it return the
        // cached session, and a second message gives true.
        if (key != playbackKey) {
            currentPlayer = PlaybackSession.create(entry, messageObject, messageObject.currentAccount, playbackKey != null, null)
            playbackKey = key
        }
        return currentPlayer
    }

    /**
     * White-on-drawable action bar with a right-aligned label that sits below the status bar when
     * the bar covers it.
     */
    class VideoActionBar(context: Context, resourcesProvider: Theme.ResourcesProvider?) : ActionBar(context, resourcesProvider) {
        private val container = FrameLayout(context)
        private val labelView = TextView(context)

        init {
            // Applies the style before adding the full-height container (gravity 5) that holds the
            // label.
            applyStyle()
            addView(container, LayoutUtil.createFrameGravity(-2, -1, 5))
            labelView.setPadding(AutoSizeEtx.dp(13f), AutoSizeEtx.dp(6f), AutoSizeEtx.dp(13f), AutoSizeEtx.dp(6f))
            labelView.setBackgroundResource(R.drawable.bg_tg_video_back_btn)
            labelView.setTextColor(Color.WHITE)
            labelView.text = LocaleController.getString("VideoChangeLayout", R.string.VideoChangeLayout)
            container.addView(labelView, LayoutUtil.createFrameWithMargins(-2, -2f, 16, 0f, 0f, 13f, 0f))
        }

        fun applyStyle() {
            setItemsColor(Color.WHITE, false)
            // Calls super.setBackground for the drawable. Because setBackgroundColor here does
            // nothing, colour calls from the base class cannot replace it.
            super.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_video_text))
        }

        fun getLabelView(): TextView {
            return labelView
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // When the bar occupies the status bar, the label container is pushed down by the
            // status bar height before measuring.
            val statusBarHeight = if (occupyStatusBar) AndroidUtilities.statusBarHeight else 0
            val params = container.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = statusBarHeight
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        override fun setBackgroundColor(color: Int) {
        }
    }

    companion object {
        /**
         * Each call fetches the controller for the currently selected account; the fragment keeps
         * only the first one through its lazy field.
         */
        fun createEvravioController(): EvravioMessageController {
            return EvravioManager.getInstance(UserConfig.selectedAccount).messageManager()
        }

        fun createCollectHelper(): CollectHelper {
            return CollectHelper()
        }

        @JvmStatic
        fun resolveColor(colorKey: Int): Int {
            if (colorKey == Theme.key_actionBarDefaultSubmenuBackground) {
                return Theme.getColor(Theme.key_video_loading_back)
            }
            return if (colorKey == Theme.key_listSelector)
                Theme.getColor(Theme.key_video_loading_selector)
            else
                Theme.getColor(colorKey)
        }
    }
}
