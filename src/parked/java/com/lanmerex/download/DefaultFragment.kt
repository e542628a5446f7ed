/*
 * Shows one page of the downloads screen: a RecyclerView of section titles, download rows, audio
 * rows, square media cells and an empty placeholder, fed by a DownloadRepository whose list model
 * owns the adapter. The repository is built in the constructor with a loading listener that
 * toggles the empty/loading views and the refresh layout's load-more state, but those callbacks do
 * nothing until onViewCreated has stored the binding. Row clicks, long clicks and filter requests
 * reach the fragment through an IHolderServer object, which forwards selection to the shared
 * download manager found on ServerBus. Bottom sheets read and change view, genre and sort types
 * back through that same object.
 */
package com.lanmerex.download

import com.lanmerex.download.DownloadManager as LanmerexDownloadManager
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.holder.DownloadAudioHolder
import com.lanmerex.download.holder.DownloadHolder
import com.lanmerex.download.holder.SquareMediaHolder
import com.lanmerex.download.holder.StickerEmptyHolder
import com.lanmerex.download.holder.TitleHolder
import com.lanmerex.download.repository.DownloadRepository
import com.lanmerex.download.sheet.SheetOfFile
import com.lanmerex.download.sheet.SheetOfMedia
import com.lanmerex.download.sheet.SheetOfSort
import com.lanmerex.explore.repository.LoadingListener
import com.lanmerex.life.ServerBus
import com.lanmerex.widget.LayoutHelper
import java.io.File
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.regular.databinding.LayoutFragmentDownloadBinding
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import org.telegram.ui.PhotoViewer

class DefaultFragment(bundle: Bundle? = null) : Fragment(), DownloadActivity.SubPager {

    /**
     * Assigned in init because its loading listener is built by a fragment method; the listener
     * reads binding, which stays null until the view exists.
     */
    private val repository: DownloadRepository

    /**
     * Looked up once by name and may be null; every use goes through a safe call, so actions
     * needing the manager are skipped when it is absent.
     */
    private val downloadServer = ServerBus.getInstance().find<DownloadActivity.DownloadManager>("DownloadManager")

    private var loadingView: FlickerLoadingView? = null
    private var emptyView: StickerEmptyView? = null
    // 277: full-width list rows, 278: square grid for downloaded photos and videos
    private var viewType = 277
    /**
     * Set at the end of onCreate so that the first setViewType call, made while restoring the
     * saved mode, neither writes that value straight back to storage nor notifies an adapter that
     * does not exist yet.
     */
    private var created = false

    /**
     * Stored only at the end of onViewCreated, after loadingView and emptyView exist, so a
     * non-null binding means both views are set; this is what makes the later emptyView!! uses
     * hold.
     */
    private var binding: LayoutFragmentDownloadBinding? = null

    init {
        arguments = bundle

        repository = DownloadRepository(createLoadListener())
    }

    /**
     * Switches between list and grid mode, only for repository types 1 and 2 and only when the
     * mode really changes; after onCreate it also persists the mode per repository type and
     * redraws every row so span sizes and holder kinds are recomputed.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setViewType(type: Int) {
        if ((repository.type == 1 || repository.type == 2) && viewType != type) {
            viewType = type

            if (!created)
                return

            DownloadRepository.setViewType(repository.type, viewType)
            binding?.downloadRecycler?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing "type" key both fall back to type 0.
        repository.type = arguments?.getInt("type", 0) ?: 0
        setViewType(DownloadRepository.getViewType(repository.type))

        // Registered here and unregistered in onDestroy, so the manager holds this page for the
        // fragment's whole life, not just while its view exists.
        downloadServer?.quote()?.registerSubPager(this)
        created = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_fragment_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = LayoutFragmentDownloadBinding.bind(view)

        // The loading view is handed to the empty view below, which shows it while
        // showProgress(true) is in effect.
        loadingView = FlickerLoadingView(binding.root.context).apply {
            setViewType(3)
            setRunAnim(false)
        }

        emptyView = StickerEmptyView(binding.root.context, loadingView, 1).apply {
            title.setText(LocaleController.getString("SearchEmptyViewDownloads", R.string.SearchEmptyViewDownloads))
            subtitle.visibility = View.GONE
            setStickerType(9)
            binding.root.addView(loadingView, LayoutHelper.createFrame(-1, -1, Gravity.CENTER))
            binding.root.addView(this@apply, LayoutHelper.createFrame(-1, -1, Gravity.CENTER))
            visibility = View.VISIBLE
            // Starts in the loading state until the repository reports the first result through
            // the listener or the adapter observer.
            showProgress(true, false)
        }

        // Pull-to-refresh is off; load-more is on but marked as having no more data until onEnd
        // learns otherwise from repository.isEnd.
        binding.downloadRefresh.apply {
            this.setEnableLoadMore(true)
            this.setEnableRefresh(false)
            this.setNoMoreData(true)
        }
        binding.downloadRecycler.apply {
            // Three spans per row: full-width rows take all three, grid cells take one, so a grid
            // row holds three media cells.
            this.layoutManager = GridLayoutManager(binding.root.context, 3, GridLayoutManager.VERTICAL, false).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        if (viewType == 277)
                            return 3
                        // Example: in mode 278 a downloaded photo gets span 1 and its neighbours
                        // fill the row; a title node or a still-downloading video gets span 3 and
                        // starts a new full-width row.
                        return when (val item = repository.listMode.get(position)) {
                            is DownloadInfo -> {
                                // downloaded photos and videos take one cell of the grid
                                if (item.downloadState() == 2) {
                                    val type = item.mediaType()
                                    if (type == 1 || type == 2)
                                        return 1
                                }
                                return 3
                            }
                            else -> 3
                        }
                    }
                }
            }
            this.itemAnimator = DefaultItemAnimator().apply {
                setDelayAnimations(false)
                supportsChangeAnimations = false
            }
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val layoutParams = view.layoutParams
                    val adapter = parent.adapter

                    if (layoutParams is GridLayoutManager.LayoutParams && adapter != null) {
                        // Full-width rows: the first title gets 8dp above it and later titles 16dp
                        // to separate sections, while other full-width rows get a 1dp bottom
                        // divider.
                        if (layoutParams.mSpanSize == 3) {
                            if (layoutParams.mViewHolder is TitleHolder) {
                                if (layoutParams.viewAdapterPosition == 0)
                                    outRect.set(0, AutoSizeEtx.dp(8f), 0, 0)
                                else
                                    outRect.set(0, AutoSizeEtx.dp(16f), 0, 0)
                            } else {
                                outRect.set(0, 0, 0, AutoSizeEtx.dp(1f))
                            }
                        } else {
                            // grid cells: gap on the right except for the last column, gap below except for the last row
                            val lineEnd = layoutParams.spanIndex == 2
                            // Counts the columns left to the right of this cell: for 12 items, a
                            // cell at position 11 in column 0 gives 11 + 2 = 13 ≥ 12, so it counts
                            // as the last row and gets no bottom gap.
                            val lastLine = layoutParams.viewAdapterPosition + (3 - layoutParams.spanIndex - 1) >= adapter.itemCount
                            outRect.set(0, 0, if (lineEnd) 0 else AutoSizeEtx.dp(2f), if (lastLine) 0 else AutoSizeEtx.dp(2f))
                        }
                    } else {
                        // Views without grid layout params or without an adapter get no offsets.
                        outRect.set(0, 0, 0, 0)
                    }
                }
            })
            this.adapter = createAdapter()
        }
        this.binding = binding
    }

    override fun onResume() {
        super.onResume()
        // Re-initialises the repository on every resume, so returning to the page reloads through
        // the listener given in the constructor.
        repository.init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.apply {
            // Detaching the adapter lets the recycler unbind its holders when the view goes away;
            // a later onViewCreated builds a fresh adapter.
            downloadRecycler.adapter = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadServer?.quote()?.unregisterSubPager(this)
        // Unregisters before destroying the repository, mirroring the order of setup in onCreate.
        repository.destroy()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun refreshSelectList() {
        // Goes through the adapter stored on the list model, which is null before createAdapter
        // runs; rows read selection via IHolderServer.isSelect.
        repository.listMode.adapter?.notifyDataSetChanged()
    }

    private fun createAdapter(): SuperAdapter<IHolderServer> {
        val adapter = SuperAdapter<IHolderServer>(createHolderServer())
        // The list model keeps the adapter so the repository and refreshSelectList can notify it
        // directly.
        repository.listMode.adapter = adapter

        adapter.registerHolderFactory(object : HolderFactor<ItemsNode>(ItemsNode::class.java) {

            override fun createHolder(
                parent: ViewGroup,
                subType: Int
            ): SuperViewHolder<*, ItemsNode> {
                return TitleHolder(parent)
            }
        })

        adapter.registerHolderFactory(object : HolderFactor<DownloadInfo>(DownloadInfo::class.java) {

            // Square holder only for downloaded photos and videos in grid mode, the same cases
            // that getSpanSize gives one span, so a one-span cell always gets the square holder.
            private val mediaType = registerSubViewTypeSelection {
                val type = it.mediaType()
                return@registerSubViewTypeSelection (type == 2 || type == 1) && this@DefaultFragment.viewType == 278 && it.downloadState() == 2
            }
            private val audioType = registerSubViewTypeSelection {
                it.messageObject.isMusic || it.messageObject.isVoice
            }

            override fun createHolder(parent: ViewGroup, subType: Int): SuperViewHolder<*, DownloadInfo> {
                if (subType == mediaType)
                    return SquareMediaHolder(parent)

                if (subType == audioType)
                    return DownloadAudioHolder(parent)

                return DownloadHolder(parent)
            }
        })

        adapter.registerHolderFactory(object : HolderFactor<ItemsNode.Empty>(ItemsNode.Empty::class.java) {

            override fun createHolder(
                parent: ViewGroup,
                subType: Int
            ): SuperViewHolder<*, ItemsNode.Empty> {
                return StickerEmptyHolder(parent)
            }
        })

        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

            // Ignored while the repository is loading, since the listener's onEnd settles the
            // empty view then; otherwise shows the placeholder only for an empty list, with
            // progress off.
            override fun onChanged() {
                binding?.apply {
                    if (repository.isLoading)
                        return
                    emptyView!!.apply {
                        if (repository.listMode.isEmpty()) {
                            visibility = View.VISIBLE
                            showProgress(false)
                        } else {
                            visibility = View.GONE
                            showProgress(false)
                        }
                    }
                }
            }

            // Inserts and removals route into onChanged so incremental updates also show or hide
            // the empty placeholder.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                onChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                onChanged()
            }
        })

        return adapter
    }

    private fun createHolderServer(): IHolderServer {
        // Also implements SheetOfMedia.TypeCall so filter can pass this same object to each sheet
        // as its callback.
        return object : IHolderServer, SheetOfMedia.TypeCall {

            override fun pauseAll() {
                (repository.listMode.getNode(0) as ItemsNode?)?.apply {
                    if (sizeOfDownloadInfo() == 0)
                        return@apply

                    LanmerexDownloadManager.currentAccountInstance.pauseAllDownloading(listView)
                }
            }

            override fun startAll() {
                (repository.listMode.getNode(0) as ItemsNode?)?.apply {
                    if (sizeOfDownloadInfo() == 0)
                        return@apply

                    LanmerexDownloadManager.currentAccountInstance.startAllDownloading(listView)
                }
            }

            override fun filter() {
                // Does nothing once the fragment has no context; the sheet kind depends on
                // repository.type: 3 gets the file sheet, 1 and 2 the media sheet, any other value
                // the sort sheet.
                context?.let { context ->
                    if(repository.type == 3) {
                        showBottomSheet(SheetOfFile(context, this))
                    } else
                    if (repository.type == 2 || repository.type == 1)
                        showBottomSheet(SheetOfMedia(context, this))
                    else
                        showBottomSheet(SheetOfSort(context, this))
                }
            }

            override fun click(view: View, downloadInfo: DownloadInfo) {
                val manager = downloadServer?.quote()

                // In action mode a tap only toggles selection and opens or pauses nothing.
                if (manager != null && manager.isActionModel) {
                    if (manager.isSelect(downloadInfo))
                        manager.unselect(downloadInfo)
                    else
                        manager.select(downloadInfo)
                    return
                }

                val downloadState = downloadInfo.downloadState()
                val msg = downloadInfo.messageObject
                if (!msg.isVoice && !msg.isMusic) {
                    when (downloadState) {
                        2 -> {
                            // Watch time is recorded before the manager check, so it is updated
                            // even when the file cannot be opened.
                            LanmerexDownloadManager.currentAccountInstance.updateFileWatchTime(downloadInfo)

                            if (manager == null)
                                return@click

                            val parentFragment = manager.fragment
                            val parentActivity = parentFragment.parentActivity ?: return@click
                            if (msg.isRoundVideo || msg.isVoice) {
                                MediaController.getInstance().playMessage(msg)
                                return@click
                            }

                            // Photos (message type 1) and videos open in the photo viewer;
                            // documents it can preview open there as a one-item list; anything
                            // else is handed to the system by its file path, and nothing happens
                            // when the path is null.
                            if (msg.type == 1 || msg.isVideo) {
                                PhotoViewer.getInstance().setParentActivity(parentFragment)
                                PhotoViewer.getInstance().openPhoto(msg, 0, 0, 0, object : PhotoViewer.EmptyPhotoViewerProvider() {}, true)
                            } else if (msg.canPreviewDocument()) {
                                val arr = ArrayList<MessageObject>()
                                arr.add(msg)
                                PhotoViewer.getInstance().setParentActivity(parentFragment)
                                PhotoViewer.getInstance().openPhoto(arr, 0, 0, 0, 0, PhotoViewer.EmptyPhotoViewerProvider())
                            } else {
                                downloadInfo.filePath?.let {
                                    AndroidUtilities.openDocumentForFile(msg, File(it), parentActivity, parentFragment)
                                }
                            }
                        }
                        0 -> {
                            // State 0 starts the download; every other state that is not 2 pauses
                            // it, so tapping a row in progress toggles it.
                            LanmerexDownloadManager.currentAccountInstance.startDownloading(downloadInfo)
                        }
                        else -> {
                            LanmerexDownloadManager.currentAccountInstance.pauseDownloading(downloadInfo)
                        }
                    }
                    return
                }

                // voice and music toggle playback in place
                LanmerexDownloadManager.currentAccountInstance.updateFileWatchTime(downloadInfo)
                // Pauses only when this very message is playing and not paused; in every other
                // case play is called, which resumes or starts it.
                if (MediaController.getInstance().isPlayingMessage(msg) && !MediaController.getInstance().isMessagePaused)
                    MediaController.getInstance().pauseMessage(msg)
                else
                    MediaController.getInstance().playMessage(msg)
            }

            override fun longClick(view: View, downloadInfo: DownloadInfo) {
                // Unlike click, a long press toggles selection whether or not action mode is on;
                // with no manager it does nothing.
                downloadServer?.quote()?.apply {
                    if (isSelect(downloadInfo))
                        unselect(downloadInfo)
                    else
                        select(downloadInfo)
                }
            }

            override val useViewType: Int
                get() = viewType

            override fun changeViewType(type: Int) {
                // Goes through setViewType, so sheets asking for a mode change have no effect
                // outside repository types 1 and 2.
                setViewType(type)
            }

            override val useGenreType: Int
                get() = repository.genreType

            override fun changeGenreType(type: Int) {
                repository.genreType = type
            }

            override val useSortType: Int
                get() = repository.sortType

            override fun changeSortType(type: Int) {
                repository.sortType = type
            }

            override fun isSelect(downloadInfo: DownloadInfo): Boolean {
                // Reports unselected when no download manager is available.
                return downloadServer?.quote()?.let {
                    it.isSelect(downloadInfo)
                } ?: false
            }

        }
    }

    private fun createLoadListener(): LoadingListener {
        return object : LoadingListener {
            override fun onStart() {
                // Before the view exists binding is null and load events are dropped.
                binding?.apply {
                    emptyView!!.apply {
                        if (repository.listMode.isEmpty()) {
                            this.visibility = View.VISIBLE
                            this.showProgress(true)
                        } else {
                            this.visibility = View.GONE
                            this.showProgress(false)
                            // Plays the load-more animation only when the refresh layout is not
                            // already in one of the load-more states, so an ongoing load is not
                            // restarted.
                            if (!(downloadRefresh.state == RefreshState.Loading
                                        || downloadRefresh.state == RefreshState.PullUpToLoad
                                        || downloadRefresh.state == RefreshState.ReleaseToLoad
                                        || downloadRefresh.state == RefreshState.LoadReleased)
                            ) {
                                downloadRefresh.autoLoadMoreAnimationOnly()
                            }
                        }
                    }
                }
            }

            /**
             * The error argument is not inspected; success and failure end the same way.
             */
            override fun onEnd(e: Throwable?) {
                binding?.apply {
                    emptyView!!.apply {
                        if (repository.listMode.isEmpty()) {
                            this.visibility = View.VISIBLE
                            this.showProgress(false)
                        } else {
                            this.visibility = View.GONE
                            this.showProgress(false)
                        }
                    }

                    // Only closes load-more when a load-more state is showing: when the repository
                    // reports the end it shows no more data, otherwise it re-enables load-more
                    // before finishing.
                    if (downloadRefresh.state == RefreshState.Loading
                        || downloadRefresh.state == RefreshState.PullUpToLoad
                        || downloadRefresh.state == RefreshState.ReleaseToLoad
                        || downloadRefresh.state == RefreshState.LoadReleased) {
                        if (repository.isEnd) {
                            downloadRefresh.finishLoadMoreWithNoMoreData()
                        } else {
                            downloadRefresh.setNoMoreData(false)
                            downloadRefresh.finishLoadMore()
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts any SheetOfFile, the type under which the media and sort sheets are passed too;
     * closeRun lets the sheet dismiss its own container.
     */
    private fun showBottomSheet(sheetOfFile: SheetOfFile) {
        val sheet = BottomSheet(sheetOfFile.context, false)
        sheetOfFile.closeRun = Runnable {
            sheet.dismiss()
        }
        sheet.setDimBehindAlpha(127)
        sheet.setCustomView(sheetOfFile)
        sheet.show()
        // The light status and navigation bar calls are made only on API 23 and later, and the
        // bars are set light whenever the current theme is not dark.
        if(Build.VERSION.SDK_INT >= 23){
            AndroidUtilities.setLightStatusBar(sheet.window,!Theme.isCurrentThemeDark())
            AndroidUtilities.setLightNavigationBar(sheet.window,!Theme.isCurrentThemeDark())
        }
    }

    companion object

    /**
     * Callbacks that row holders use to send user actions back to the fragment and to ask for
     * selection state.
     */
    interface IHolderServer: DomainContext {

        fun pauseAll()

        fun startAll()

        fun filter()

        fun click(view: View, downloadInfo: DownloadInfo)

        fun longClick(view: View, downloadInfo: DownloadInfo)

        fun isSelect(downloadInfo: DownloadInfo): Boolean

    }

}
