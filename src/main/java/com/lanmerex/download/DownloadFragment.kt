/*
 * Shows one category of downloads in a RecyclerView, where each row is either full width or a cell
 * in a three-column grid, and handles taps on those rows. The category number comes from the
 * fragment arguments. It is read in onCreate and pushed into a DownloadListAdapter controller,
 * which owns the sections, filter, sort and loading state. The multi-type adapter built in
 * onViewCreated shows those sections. A refresh listener and an adapter observer together decide
 * whether the sticker empty view is shown and whether it shows progress. Clicks go through an
 * action callback that asks a host fetched from ServerBus about selection mode, then plays, opens,
 * resumes or pauses the item. NotificationCenter events about the wait list refresh a header row,
 * so observers are registered after the binding exists and removed in onDestroy.
 */
package com.lanmerex.download

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import org.telegram.ui.Components.MessengerItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.life.ServerBus
import com.lanmerex.music.view.PlayListFragment
import download.panel.DownloadListAdapter
import app.analytics4.FlagHolder
import app.download.ui2.DownloadAudioViewHolder
import app.download.ui2.DownloadFileViewHolder
import app.download.ui2.DownloadMediaHolder
import app.download.ui2.DownloadTitleHolder
import app.download.ui2.StickerEmptyViewHolder
import app.ui2.LayoutParamsFactory
import app.explore.viewmodel.LoadListener
import com.scwang.smart.refresh.layout.constant.RefreshState
import app.download.DownloadSheet
import app.download.SortPanel
import app.download.ViewDownloadSheet
import app.ui2.SkinHelper
import app.account2.mViewHolder
import app.download.ui.DownloadTitleFormatter
import util.ListUtils
import java.io.File
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.LayoutFragmentDownloadBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import org.telegram.ui.PhotoViewer

/**
 * The Bundle is copied into Fragment.arguments in init so that onCreate can read "type" from it.
 * parentFragment is only used to push other screens, and those pushes do nothing when it is null.
 * Because both parameters default to null, Kotlin also generates a no-argument constructor.
 */
class DownloadFragment(
    arguments: Bundle? = null,
    private val parentFragment: BaseFragment? = null,
) : Fragment(), DownloadActivity.SubPager, NotificationCenter.NotificationCenterDelegate {

    /**
     * The adapter is built with this object as its domain context. View holders can therefore ask
     * whether an item is selected, forward clicks and long clicks, and trigger bulk pause or
     * resume or the options sheet.
     */
    interface DownloadItemActions : DomainContext {
        fun canHandleItem(downloadInfo: DownloadInfo): Boolean
        fun onItemClick(view: View, downloadInfo: DownloadInfo)
        fun pauseAllDownloads()
        fun showActionSheet()
        fun resumeAllDownloads()
        fun onItemLongClick(view: View, downloadInfo: DownloadInfo)
    }

    init {
        this.arguments = arguments
    }


    /**
     * Assigned in onViewCreated before the adapter is attached. Its readers, the adapter observer
     * and the refresh listener, return early while binding is null.
     */
    private lateinit var emptyView: StickerEmptyView
    /**
     * Becomes true only at the end of onCreate. The setDownloadType call inside onCreate therefore
     * restores the saved view type without saving it again or notifying an adapter that does not
     * exist yet.
     */
    private var isCreated: Boolean = false
    /**
     * Null until onViewCreated binds the inflated layout. Every view access in callbacks goes
     * through it or returns early.
     */
    private var binding: LayoutFragmentDownloadBinding? = null

    private lateinit var loadingView: FlickerLoadingView

    /**
     * topInset is filled by setBottomPanelHeight and becomes the root's top padding. bottomInset
     * becomes the recycler's bottom padding.
     */
    private var topInset = 0
    private var bottomInset = 0

    // The account whose NotificationCenter currently holds this fragment's observers.
    private var observedAccount = UserConfig.selectedAccount

    /**
     * Built during construction, so the refresh listener exists before any view does. This is why
     * that listener must tolerate a null binding.
     */
    private val downloadController = DownloadListAdapter(createRefreshListener())
    /**
     * Gives PhotoViewer the PHOTO_PROVIDER_ENTRY playback entry when media is opened from this
     * list.
     */
    private val photoProvider: DownloadPhotoProvider = DownloadFragment.DownloadPhotoProvider()
    /**
     * Called once per view creation. It attaches the controller's sections to the new adapter and
     * registers one binder per item class: DownloadQueue rows become title holders, DownloadInfo
     * rows become media, audio or file holders, and DownloadQueue.Placeholder rows become
     * empty-state holders.
     */
    private fun createAdapter(): MultiTypeAdapter {
        return MultiTypeAdapter(createActionCallback()).apply {
            // After this call, sections.adapter points at the new adapter, which refresh() relies
            // on to redraw.
            downloadController.getSections().attach(this)
        }.apply {
            registerHolderFactory(MusicHolderFactory(DownloadQueue::class.java))
            registerHolderFactory(object : ItemBinder(DownloadInfo::class.java) {
                // This sub type matches under the same conditions that make getSpanSize return 1,
                // so the compact media holders and the single-column grid cells stay in step. For
                // example, an item with mediaType 1 and downloadState 2 matches only while
                // downloadType is 278. After a switch to 277, the next notifyDataSetChanged gives
                // it another holder.
                val mediaViewType: Int =
                    registerSubViewTypeSelection {
                        it as DownloadInfo
                        val mediaType = it.mediaType()
                        (mediaType == 2 ||
                                mediaType == 1)
                                && downloadType == 278
                                && it.downloadState() == 2
                    }

                // Matches voice or music messages. A null messageObject never matches.
                val musicViewType: Int =
                    registerSubViewTypeSelection {
                        it as DownloadInfo
                        it.messageObject != null && (it.messageObject!!.isMusic || it.messageObject!!.isVoice)
                    }

                // Any view type other than the two registered sub types, including an item that
                // matched neither selection, is rendered with DownloadFileViewHolder.
                override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                    return when (viewType) {
                        mediaViewType -> DownloadMediaHolder(parent)
                        musicViewType -> DownloadAudioViewHolder(parent)
                        else -> DownloadFileViewHolder(parent)
                    }
                }
            })
            registerHolderFactory(DownloadHolderFactory(DownloadQueue.Placeholder::class.java))
            // Keeps the empty view in step with the sections whenever the whole list changes or
            // rows are inserted or removed. It is skipped while the controller is refreshing,
            // because the refresh listener handles that phase. Item-changed and move notifications
            // are not overridden, so they leave the empty view as it is.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    if (binding == null) {
                        return
                    }
                    if (downloadController.isRefreshing()) {
                        return
                    }
                    val sections = downloadController.getSections()
                    val emptyView = emptyView
                    // Both branches turn the progress indicator off. Only the visibility differs,
                    // depending on whether any section exists.
                    if (sections.isEmpty()) {
                        emptyView.visibility = View.VISIBLE
                        emptyView.showProgress(false)
                    } else {
                        emptyView.visibility = View.GONE
                        emptyView.showProgress(false)
                    }
                }

                // Inserting rows can end an empty state, so it is handled exactly like a full
                // change.
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    onChanged()
                }

                // Removing rows can empty the list, so the same visibility check runs.
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    onChanged()
                }
            })

        }
    }

    /**
     * Pushes the playlist screen onto the parent fragment. Nothing happens when this fragment was
     * created without a parent.
     */
    private fun openPlayList(view: View) {
        parentFragment?.presentFragment(PlayListFragment())
    }

    /**
     * The bus entry is looked up once, at construction. Its value is read and cast to
     * DownloadActivity.DownloadCallback on every use, so the host may appear or change later. A null
     * entry or value means there is no host.
     */
    private val downloadBus: ServerBus.Value? = ServerBus.getInstance().get(DOWNLOAD_MANAGER_CONTEXT)

    // 277 keeps every item full width; 278 puts downloaded media items into a three-column grid.
    private var downloadType: Int = 277

    /**
     * The view type changes only when the controller's type is 1 or 2 and the new value differs
     * from the current one. For example, with controller type 0, a call with 278 returns at once
     * and the list stays at 277. Before onCreate finishes, only the field is updated. After that,
     * the choice is saved per controller type and the adapter is notified.
     */
    private fun setDownloadType(type: Int) {
        if (
            (
                    downloadController.getDownloadType() != 2 &&
                            downloadController.getDownloadType() != 1) ||
            downloadType == type)
            return
        downloadType = type
        if (!isCreated) {
            return
        }
        DownloadListAdapter.setView(
            downloadController.getDownloadType(),
            type,
        )

        // A full data-set change makes the adapter re-run the sub view type selections and the
        // span lookup for the new mode.
        binding?.downloadRecycler?.adapter?.notifyDataSetChanged()
    }

    /**
     * Shows the wait-download row only for controller type 0 when the selected DownloadManager
     * instance has waiting items. The title is formatted from that list. Otherwise the row is
     * hidden. It runs on view creation and on both observed notifications.
     */
    private fun updateWaitDownloadGroup() {
        val waitDownloadListGroup = binding?.waitDownloadListGroup ?: return
        val downloadInstance = DownloadManager.getSelectedInstance()
        val list = downloadInstance.waitDownloadList
        if (downloadController.getDownloadType() == 0 && list.isNotEmpty()) {
            waitDownloadListGroup.visibility = View.VISIBLE
            // The click listener is set again on every visible update and opens
            // WaitDownloadFragment through the parent fragment.
            waitDownloadListGroup.setOnClickListener { openWaitDownloadList(it) }
            val instance = DownloadManager.getSelectedInstance()
            val list = instance.waitDownloadList
            val title = DownloadTitleFormatter.formatTitle(list)
            binding?.waitDownloadCount?.text = title
        } else {
            waitDownloadListGroup.visibility = View.GONE
        }
    }

    private fun openWaitDownloadList(view: View) {
        parentFragment?.presentFragment(WaitDownloadFragment())
    }

    /**
     * Observes the NotificationCenter of whichever account is selected at call time.
     * unregisterObservers uses that same stored account when it is called from onDestroy.
     */
    private fun registerObservers() {
        observedAccount = UserConfig.selectedAccount
        val account = observedAccount
        val notifications = NotificationCenter.getInstance(account)
        notifications.addObserver(this, NotificationCenter.waitDownloadDelete)
        notifications.addObserver(this, NotificationCenter.waitDownload2Download)
    }

    private fun unregisterObservers() {
        val account = observedAccount
        val notifications = NotificationCenter.getInstance(account)
        notifications.removeObserver(this, NotificationCenter.waitDownloadDelete)
        notifications.removeObserver(this, NotificationCenter.waitDownload2Download)
    }

    /**
     * Stores the inset and reapplies it as the recycler's bottom padding. Before the view exists,
     * the value is only kept for onViewCreated.
     */
    override fun setBottomInset(inset: Int) {
        bottomInset = inset
        applyPadding()
    }

    /**
     * The panel height is stored as topInset and becomes the root view's top padding.
     */
    override fun setBottomPanelHeight(height: Int) {
        topInset = height
        applyPadding()
    }

    /**
     * Redraws every row through the adapter attached to the sections. When no adapter has been
     * attached yet, the safe call makes this a no-op.
     */
    override fun refresh() {
        downloadController.getSections().adapter?.notifyDataSetChanged()
    }

    /**
     * The root view keeps its left, right and bottom padding and only takes the top inset. The
     * recycler gets zero top padding and the bottom inset. With clipToPadding off, rows can scroll
     * into the bottom padding area.
     */
    fun applyPadding() {
        binding?.root?.apply {
            setPadding(paddingLeft, topInset, paddingRight, paddingBottom)
        }
        binding?.downloadRecycler?.apply {
            setPadding(paddingLeft, 0, paddingRight, bottomInset)
            clipToPadding = false
        }
    }


    /**
     * Used while the controller is constructed, before any view exists, so both callbacks return
     * early while binding is null.
     */
    fun createRefreshListener(): LoadListener {
        return object : LoadListener {
            /**
             * After a failed load, the empty view is shown without progress if no sections exist.
             * If the refresh layout is in one of the load states, it is then finished in one of
             * two ways. While the controller still reports loading, finishLoadMoreWithNoMoreData is called. Otherwise
             * setNoMoreData(false) and finishLoadMore are called.
             */
            override fun onError(e: Throwable?) {
                val bind = binding ?: return
                val sections = downloadController.getSections()
                val emptyView = emptyView
                if (sections.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                    emptyView.showProgress(false)
                } else {
                    emptyView.visibility = View.GONE
                    emptyView.showProgress(false)
                }
                if (bind.downloadRefresh.state == RefreshState.Loading ||
                    bind.downloadRefresh.state == RefreshState.PullUpToLoad ||
                    bind.downloadRefresh.state == RefreshState.ReleaseToLoad ||
                    bind.downloadRefresh.state == RefreshState.LoadReleased
                ) {
                    if (downloadController.isLoading()) {
                        bind.downloadRefresh.finishLoadMoreWithNoMoreData()
                    } else {
                        bind.downloadRefresh.setNoMoreData(false)
                        bind.downloadRefresh.finishLoadMore()
                    }
                }
            }

            /**
             * When a load starts on an empty list, the empty view shows its progress indicator.
             * When rows already exist, the empty view is hidden instead. In that case autoLoadMoreAnimationOnly is
             * called on the refresh layout, but only if it is not already in one of the load
             * states.
             */
            override fun onStart() {
                val bind = binding ?: return
                val sections = downloadController.getSections()
                val emptyView = emptyView
                if (sections.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                    emptyView.showProgress(true)
                } else {
                    emptyView.visibility = View.GONE
                    emptyView.showProgress(false)
                    val downloadRefresh = bind.downloadRefresh
                    if (downloadRefresh.state != RefreshState.Loading &&
                        downloadRefresh.state != RefreshState.PullUpToLoad &&
                        downloadRefresh.state != RefreshState.ReleaseToLoad &&
                        downloadRefresh.state != RefreshState.LoadReleased
                    ) {
                        bind.downloadRefresh.autoLoadMoreAnimationOnly()
                    }
                }
            }
        }
    }


    /**
     * Returns a local class that implements both DownloadItemActions and
     * ViewDownloadSheet.ViewTypeCall. The adapter and any sheet opened from it therefore share one
     * object. Its filter and sort accessors forward to the controller, and the view-type setter
     * goes through setDownloadType.
     */
    fun createActionCallback(): DownloadItemActions {
        class DownloadActionCallback : DownloadItemActions, ViewDownloadSheet.ViewTypeCall {
            /**
             * Reports true only when a host exists and says the item is selected. Without a host,
             * nothing counts as selected.
             */
            override fun canHandleItem(downloadInfo: DownloadInfo): Boolean {
                val handler = downloadBus?.getValue<Any?>() as DownloadActivity.DownloadCallback?
                return handler?.isItemSelected(downloadInfo) ?: false
            }

            /**
             * Checks run in a fixed order. Selection mode wins first. Next, an item without a
             * message is ignored. Voice and music are handled before the download state is
             * checked, and the state then picks between opening, resuming and pausing.
             */
            override fun onItemClick(view: View, downloadInfo: DownloadInfo) {
                val handler = downloadBus?.getValue<Any?>() as DownloadActivity.DownloadCallback?
                // While selecting, a click toggles the item instead of opening it.
                if (handler != null && handler.isSelectionMode()) {
                    if (handler.isItemSelected(downloadInfo)) {
                        handler.unselect(downloadInfo)
                    } else {
                        handler.select(downloadInfo)
                    }
                    return
                }

                val state = downloadInfo.downloadState()
                val messageObject = downloadInfo.messageObject ?: return
                // The host fragment's account is preferred, and the globally selected account is
                // the fallback. That account picks the DownloadManager that records clicks and
                // opens.
                val account = handler?.getFragment()?.currentAccount ?: UserConfig.selectedAccount
                val instance = DownloadManager.getInstance(account)

                // Audio is toggled with MediaController, whatever the download state. For example,
                // tapping a voice message that is not playing starts it, and markOpened runs only
                // if this message is now playing and is not being streamed. Tapping it again while
                // it plays just pauses it. Both taps call markClicked.
                if (messageObject.isVoice || messageObject.isMusic) {
                    instance.markClicked(downloadInfo)
                    val controller = MediaController.getInstance()
                    val isPlaying = controller.isPlayingMessage(messageObject)
                    if (isPlaying && !controller.isMessagePaused) {
                        controller.pauseMessage(messageObject)
                    } else {
                        if (controller.playMessage(messageObject) && !isPlaying && controller.isPlayingMessage(
                                messageObject
                            ) && !controller.isStreamingCurrentAudio
                        ) {
                            instance.markOpened(downloadInfo)
                        }
                    }
                    return
                }

                when (state) {
                    2 -> {
                        instance.markClicked(downloadInfo)

                        // Opening a file needs the host fragment and its activity. Without them
                        // the click ends after markClicked.
                        val fragment = handler?.getFragment() ?: return
                        val activity = fragment.parentActivity ?: return

                        // A round video counts as opened only when playback starts fresh for this
                        // message and the player's current URI uses the "file" scheme.
                        if (messageObject.isRoundVideo) {
                            val controller = MediaController.getInstance()
                            val isPlaying = controller.isPlayingMessage(messageObject)
                            if (controller.playRoundVideoFrom(messageObject, false, PHOTO_PROVIDER_ENTRY) &&
                                !isPlaying &&
                                controller.videoPlayer?.currentUri?.scheme == EXTRA_ARG_FILE
                            ) {
                                instance.markOpened(downloadInfo)
                            }
                            return
                        }

                        // The helper consumes the click whenever the local file exists. Otherwise
                        // control falls through to the regular viewers below.
                        if (messageObject.needDrawBluredPreview()) {
                            if (shouldShowBlurredPreview(fragment, downloadInfo, messageObject, instance)) {
                                return
                            }
                        }

                        // Messages of type 1 and videos open in PhotoViewer from the local file
                        // path. The data root is passed as the tips container. FlagHolder is
                        // enabled on this path, while the blurred-preview path and onDestroy
                        // disable it.
                        if (messageObject.type == 1 || messageObject.isVideo()) {
                            PhotoViewer.getInstance().setParentActivity(fragment)
                            PhotoViewer.getInstance()
                                .setParentTipsContainer(binding?.dataRoot)
                            FlagHolder.setEnabled(true)
                            if (PhotoViewer.getInstance()
                                    .openPhoto(
                                        messageObject,
                                        photoProvider,
                                        true,
                                        downloadInfo.filePath
                                    )
                            ) {
                                instance.markOpened(downloadInfo)
                            }
                            // The two viewer items are hidden after openPhoto, whether or not it
                            // opened.
                            PhotoViewer.getInstance().setAllMediaItemVisibility(View.GONE)
                            PhotoViewer.getInstance().setChangeToFeedItemVisibility(View.GONE)
                            return
                        }

                        // Previewable documents open in PhotoViewer as a one-message list at index
                        // 0.
                        if (messageObject.canPreviewDocument()) {
                            val messages = ArrayList<org.telegram.messenger.MessageObject>()
                            messages.add(messageObject)
                            PhotoViewer.getInstance().setParentActivity(fragment)
                            FlagHolder.setEnabled(true)
                            if (PhotoViewer.getInstance().openPhoto(
                                    messages,
                                    0,
                                    0L,
                                    0L,
                                    0L,
                                    photoProvider
                                )
                            ) {
                                instance.markOpened(downloadInfo)
                            }
                            return
                        }

                        // Last resort: hands the file to AndroidUtilities. markOpened runs only
                        // when that call returns true.
                        if (AndroidUtilities.openDocumentForFile(
                                messageObject,
                                File(downloadInfo.filePath),
                                activity,
                                fragment
                            )
                        ) {
                            instance.markOpened(downloadInfo)
                        }
                    }

                    // State 0 resumes the download, with false as the second argument. Every state
                    // other than 0 and 2 pauses instead. For example, state 1 leads to
                    // pauseDownload.
                    0 -> {
                        instance.resumeDownload(downloadInfo, false)
                    }

                    else -> {
                        instance.pauseDownload(downloadInfo)
                    }
                }
            }

            /**
             * A long click toggles selection even outside selection mode. Without a host it does
             * nothing.
             */
            override fun onItemLongClick(view: View, downloadInfo: DownloadInfo) {
                val handler = downloadBus?.getValue<Any?>() as DownloadActivity.DownloadCallback? ?: return
                if (handler.isItemSelected(downloadInfo)) {
                    handler.unselect(downloadInfo)
                } else {
                    handler.select(downloadInfo)
                }
            }

            /**
             * Filter and sort values live in the controller, so the sheets read and write them
             * there.
             */
            override fun setGenreType2(genreFilter: Int) {
                downloadController.setGenreFilter(genreFilter)
            }

            override fun getGenreType2(): Int {
                return downloadController.getGenreFilter()
            }

            override fun setSortType2(sortOrder: Int) {
                downloadController.setSortOrder(sortOrder)
            }

            override fun getSortType2(): Int {
                return downloadController.getSortOrder()
            }

            /**
             * Goes through setDownloadType, so a rejected value leaves getViewType unchanged.
             */
            override fun setDownloadTypeFromAction(viewType: Int) {
                setDownloadType(viewType)
            }

            override fun getViewType(): Int {
                return downloadType
            }

            /**
             * Works on the section stored under id 0. A missing section or an empty queue does
             * nothing. Otherwise all its downloads are resumed through the selected
             * DownloadManager instance.
             */
            override fun resumeAllDownloads() {
                val downloadQueue =
                    downloadController.getSections().findItemById(0) as DownloadQueue? ?: return
                if (downloadQueue.size() == 0) {
                    return
                }
                val instance = DownloadManager.getSelectedInstance()
                instance.resumeDownloads(downloadQueue.getDownloads())
            }

            /**
             * Mirrors resumeAllDownloads: it pauses every download in the section under id 0, if
             * that section exists and is not empty.
             */
            override fun pauseAllDownloads() {
                val downloadQueue =
                    downloadController.getSections().findItemById(0) as DownloadQueue? ?: return
                if (downloadQueue.size() == 0) {
                    return
                }
                val instance = DownloadManager.getSelectedInstance()
                instance.pauseDownloads(downloadQueue.getDownloads())
            }

            /**
             * The sheet depends on the controller type: 3 opens DownloadSheet, 1 or 2 opens
             * ViewDownloadSheet, and any other type opens SortPanel. Each receives this callback.
             * Without a context nothing is shown.
             */
            override fun showActionSheet() {
                val context = context ?: return
                if (downloadController.getDownloadType() == 3) {
                    showSheet(DownloadSheet(context, this))
                    return
                }
                if (downloadController.getDownloadType() == 2 ||
                    downloadController.getDownloadType() == 1
                ) {
                    showSheet(ViewDownloadSheet(context, this))
                    return
                }
                val sheet = SortPanel(context, this)
                showSheet(sheet)
            }
        }
        return DownloadActionCallback()
    }

    // Opens the local file in the selection viewer; returns true whenever the file exists.
    private fun shouldShowBlurredPreview(
        fragment: BaseFragment,
        downloadInfo: DownloadInfo,
        messageObject: org.telegram.messenger.MessageObject,
        instance: DownloadManager,
    ): Boolean {
        // An empty path, a missing file or a path that is not a regular file returns false, so the
        // caller keeps looking for another way to open the item.
        if (downloadInfo.filePath.isEmpty()) return false
        val file = File(downloadInfo.filePath)
        if (!file.exists() || !file.isFile) return false

        // The PhotoEntry carries only the absolute path and the video flag, with every other field
        // zero.
        val photoEntry = MediaController.PhotoEntry(
            0,
            0,
            0L,
            file.absolutePath,
            0,
            messageObject.isVideo(),
            0,
            0,
            0L
        )
        val entries = ListUtils.newArrayList<Any>(photoEntry)

        PhotoViewer.getInstance().setParentActivity(fragment)
        // FlagHolder is turned off for this select viewer, unlike the other viewer paths.
        FlagHolder.setEnabled(false)
        val opened = PhotoViewer.getInstance().openPhotoForSelect(
            entries,
            0,
            -1,
            false,
            object : PhotoViewer.EmptyPhotoViewerProvider() {
                // The provider reuses this fragment's playback entry and returns the clicked
                // message as the playback message.
                override fun getVideoPlaybackEntry(): String = photoProvider.videoPlaybackEntry
                override fun getVideoPlaybackMessage(): org.telegram.messenger.MessageObject? = messageObject
            },
            null
        )
        if (opened) {
            instance.markOpened(downloadInfo)
        }
        return true
    }

    /**
     * Wraps the sheet view in a BottomSheet. The sheet's close callback dismisses that same
     * BottomSheet. The status bar and navigation bar are made light unless the current theme is
     * dark.
     */
    fun showSheet(o: DownloadSheet) {
        val bottomSheet = BottomSheet(o.context, false)
        o.closeRun = Runnable {
            dismissSheet(bottomSheet)
        }
        bottomSheet.setDimBehindAlpha(127)
        bottomSheet.setCustomView(o)
        bottomSheet.show()

        AndroidUtilities.setLightStatusBar(bottomSheet.window, !Theme.isCurrentThemeDark())
        AndroidUtilities.setLightNavigationBar(bottomSheet.window, !Theme.isCurrentThemeDark())
    }

    fun dismissSheet(b: BottomSheet) {
        b.dismiss()
    }

    /**
     * A waitDownloadDelete event only updates the header row. A waitDownload2Download event first
     * reloads the list with true, then updates the header.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.waitDownloadDelete -> {
                updateWaitDownloadGroup()
            }
            NotificationCenter.waitDownload2Download -> {
                downloadController.reload(true)
                updateWaitDownloadGroup()
            }
        }
    }

    /**
     * The controller type must be set before setDownloadType runs, because that method checks it.
     * For example, type 2 with a saved 278 yields grid mode, while type 0 stays at 277 whatever
     * was saved. isCreated is still false at this point, so nothing is re-saved. The fragment then
     * registers itself as a pager with the host, if one exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = arguments?.getInt("type", 0)
            ?: 0
        downloadController.setDownloadType(type)
        setDownloadType(DownloadListAdapter.getView(type))
        val handler = downloadBus?.getValue<Any?>() as DownloadActivity.DownloadCallback?
        handler?.onSubPagerAdded(this)
        isCreated = true
    }

    /**
     * Inflates without attaching to the container. The binding is created later, in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_fragment_download, container, false)
        return view
    }

    /**
     * Undoes what onCreate and onViewCreated set up: the observers, the FlagHolder state, the
     * pager entry and the controller's listeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterObservers()
        FlagHolder.setEnabled(false)
        val handler = downloadBus?.getValue<Any?>() as DownloadActivity.DownloadCallback?
        handler?.onSubPagerRemoved(this)
        downloadController.unregisterListeners()
    }

    /**
     * Detaches the adapter from the recycler. The next onViewCreated builds a fresh one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.downloadRecycler?.adapter = null
    }

    /**
     * Reloads the controller's list on every resume.
     */
    override fun onResume() {
        super.onResume()
        downloadController.reload()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bind = LayoutFragmentDownloadBinding.bind(view)
        binding = bind
        bind.waitDownloadTitle.setText(
            LocaleController.getString(R.string.wait_download)
        )
        bind.myMusicListTitle.setText(
            LocaleController.getString(R.string.my_music_list)
        )
        // The flicker view, with view type 3 and its animation off, is given to StickerEmptyView
        // as its progress view. Both are added over dataRoot at full size and centered.
        loadingView = FlickerLoadingView(bind.root.context)
        loadingView.setViewType(3)
        loadingView.setRunAnim(false)
        val stickerEmptyView = StickerEmptyView(bind.root.context, loadingView, 1)
        stickerEmptyView.title.text = LocaleController.getString("SearchEmptyViewDownloads", R.string.SearchEmptyViewDownloads)
        stickerEmptyView.subtitle.visibility = View.GONE
        stickerEmptyView.setStickerType(9)
        bind.dataRoot.addView(loadingView, LayoutParamsFactory.createFrameGravity(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        ))

        bind.dataRoot.addView(stickerEmptyView,
            LayoutParamsFactory.createFrameGravity(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            ))
        // The empty view starts visible with progress on, until the refresh listener or the
        // adapter observer decides otherwise.
        stickerEmptyView.visibility = View.VISIBLE
        stickerEmptyView.showProgress(true, false)
        emptyView = stickerEmptyView
        bind.downloadRefresh.setEnableLoadMore(true)
        bind.downloadRefresh.setEnableRefresh(false)
        bind.downloadRefresh.setNoMoreData(true)
        bind.downloadRecycler.apply {
            // A grid with three spans is always used. Full-width rows take all three spans, so the
            // same manager serves both view types.
            val manager = GridLayoutManager(
                bind.root.context, 3, RecyclerView.VERTICAL, false)
            manager.spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                // In mode 277 every row spans the full width. Otherwise only DownloadInfo items
                // with downloadState 2 and mediaType 1 or 2 take one span, three per row. For
                // example, a state-2 item with mediaType 3 still spans 3.
                override fun getSpanSize(position: Int): Int {
                    if (downloadType == 277) {
                        return 3
                    }
                    val item = downloadController.getSections()[position]
                    if (item is DownloadInfo && item.downloadState() == 2) {
                        when(item.mediaType()){
                            1,
                            2 -> {
                                return 1
                            }

                            else -> {
                                return 3
                            }
                        }
                    }
                    return 3
                }
            }
            layoutManager = manager
            // Change animations are off, so rows updated through notifyItemChanged are rebound in
            // place.
            itemAnimator = MessengerItemAnimator().apply {
                setDelayAnimations(false)
                supportsChangeAnimations = false
            }
            addItemDecoration(DownloadItemDecoration())
            // A new adapter is created for each view, and it reattaches the controller's sections.
            adapter = createAdapter()
            clipToPadding = false
            // Applies the insets that were stored before the view existed.
            applyPadding()

        }
        // Only controller type 4 shows the music list row. It gets a tinted background and opens
        // the playlist when tapped.
        if (downloadController.getDownloadType() == 4) {
            context?.let {
                val drawable = ContextCompat.getDrawable(it, R.drawable.bg_recnet_chat)
                if (drawable != null) {
                    drawable.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(it, R.color.chat_inFileBackground), PorterDuff.Mode.MULTIPLY
                    )
                    bind.myMusicListGroup.background = drawable
                    val inflater = LayoutInflater.from(it)
                    SkinHelper.applyBackgroundTint(inflater, drawable, R.color.chat_inFileBackground)
                }
            }

            bind.myMusicListGroup.visibility = View.VISIBLE
            bind.myMusicListGroup.setOnClickListener { openPlayList(it) }
        } else {
            bind.myMusicListGroup.visibility = View.GONE
        }

        // The wait-download row gets the same tinted background. Whether it is visible is decided
        // by updateWaitDownloadGroup.
        context?.let {
            val drawable = ContextCompat.getDrawable(it, R.drawable.bg_recnet_chat)
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(it, R.color.chat_inFileBackground), PorterDuff.Mode.MULTIPLY
                )
                bind.waitDownloadListGroup.background = drawable
                val inflater = LayoutInflater.from(it)
                SkinHelper.applyBackgroundTint(inflater, drawable, R.color.chat_inFileBackground)
            }
        }
        // The header is updated from the current wait list before observers are added. Later
        // notifications then keep it current.
        updateWaitDownloadGroup()
        binding = bind
        registerObservers()
    }
    /**
     * Spacing for full-width rows: title holders get a top gap of 8 dp at adapter position 0 and
     * 16 dp elsewhere, and other full-width rows get a 1 dp bottom gap.
     */
    private class DownloadItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val layoutParams = view.layoutParams
            val adapter = parent.adapter
            // Items without grid layout params, or a recycler without an adapter, get no offsets.
            if (layoutParams !is GridLayoutManager.LayoutParams || adapter == null) {
                outRect.set(0, 0, 0, 0)
                return
            }
            if (layoutParams.spanSize == 3) {
                if (layoutParams.mViewHolder is DownloadTitleHolder) {
                    if (layoutParams.viewAdapterPosition == 0) {
                        outRect.set(0, AutoSizeEtx.dp(8F), 0, 0)
                    } else {
                        outRect.set(0, AutoSizeEtx.dp(16F), 0, 0)
                    }
                } else {
                    outRect.set(0, 0, 0, AutoSizeEtx.dp(1F))
                }
            } else {
                // Grid cells get a gap on their right unless last in the row, and below unless in the last row.
                outRect.set(
                    0,
                    0,
                    if (layoutParams.spanIndex != 2) {
                        // A 2 dp gap is added after columns 0 and 1.
                        AutoSizeEtx.dp(2F)
                    } else {
                        0
                    },
                    if (layoutParams.viewAdapterPosition + (2 - layoutParams.spanIndex) < adapter.itemCount) {
                        AutoSizeEtx.dp(2F)
                    } else {
                        0
                    }
                )
            }
        }

    }

    /**
     * Registered for DownloadQueue in createAdapter, so each queue section renders as a
     * DownloadTitleHolder.
     */
    private class MusicHolderFactory(type: Class<*>) : ItemBinder(type) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return DownloadTitleHolder(parent)
        }
    }
    /**
     * Registered for DownloadQueue.Placeholder, so each placeholder row renders as a
     * StickerEmptyViewHolder.
     */
    private class DownloadHolderFactory(type: Class<*>) : ItemBinder(type) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return StickerEmptyViewHolder(parent)
        }
    }

    /**
     * Its playback entry is the same PHOTO_PROVIDER_ENTRY passed to playRoundVideoFrom.
     */
    private class DownloadPhotoProvider : PhotoViewer.EmptyPhotoViewerProvider() {
        override fun getVideoPlaybackEntry(): String = PHOTO_PROVIDER_ENTRY
    }

    /**
     * DOWNLOAD_MANAGER_CONTEXT is the ServerBus key for the host. EXTRA_ARG_FILE is compared with
     * the video player's URI scheme.
     */
    companion object {
        private const val DOWNLOAD_MANAGER_CONTEXT = "DownloadManager"
        private const val PHOTO_PROVIDER_ENTRY = "download_manager"
        private const val EXTRA_ARG_FILE = "file"
    }
}
