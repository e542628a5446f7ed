/*
 * Shows the user's liked videos as a list fed by LikedVideosViewModel, where rows can be opened,
 * selected and removed from the liked set. The model drives everything. initViews makes a
 * MultiTypeAdapter the model's observer and starts the first load. The refresh and load-more
 * callbacks call loadVideos with a first-page or next-page flag. The change listener registered in
 * init keeps action mode, the selected-count view and the adapter in step with the model.
 * Selection lives only in the model: rows read it when bound and toggle it on tap or long press.
 * Deletion goes through cancelLikes with a blocking dialog listener that refreshes the empty view
 * when it ends.
 */
package com.lanmerex.explore

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.maze.suspect.ListContentFragmentTg
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.mydisk.FileInfo
import app.recentplay.RecentPlaySpacingDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ItemRecentPlayBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BackDrawable
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.EmbedBottomSheet
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.NumberTextView
import org.telegram.ui.FilteredSearchView
import org.telegram.ui.PhotoViewer
import app.analytics2.EventTracker
import app.ui.LayoutMargin

class VideoLikeFragment(arguments: Bundle? = null) : ListContentFragmentTg(arguments) {

    /**
     * Created with the fragment, so the listener in init is attached before any view exists; all
     * list, paging and selection state is held here.
     */
    private val model = LikedVideosViewModel()

    /**
     * One instance serves every loadVideos call: starting a load updates the layout state, and
     * ending one resets the refresh indicator.
     */
    private val loadCallback = LoadCallback()

    private val errorHandler = ErrorHandler()

    private var selectedCountView: NumberTextView? = null

    private var deleteItem: ActionBarMenuItem? = null

    inner class LoadCallback : LifecycleListener {
        override fun onStart() {
            updateLayoutState()
        }

        override fun onEnd() {
            resetRefreshState()
        }
    }

    inner class ErrorHandler : ErrorListener {
        override fun onError(error: Throwable) {
            // A detached fragment has no context, so the error is dropped silently; a null message
            // falls back to the exception's class name.
            context?.let {
                val string = error.message ?: error.javaClass.name
                Toast.makeText(it, string, Toast.LENGTH_SHORT).show()
            }
        }
    }

    init {
        model.setOnChangeListener(object : LikedVideosViewModel.OnChangeListener {
            // Runs on every model change. For example, the first long press takes the count from 0
            // to 1, which shows action mode and passes false to setEnableRefresh; clearing the last
            // selection hides action mode and passes true.
            override fun onChanged() {
                val selectedCount = model.selectedCount
                actionBar?.let {
                    if (selectedCount == 0) {
                        it.hideActionMode()
                    } else {
                        it.showActionMode()
                    }
                    contentLayout?.setEnableRefresh(!it.isActionModeShowed())
                }

                selectedCountView?.setNumber(model.selectedCount, true)

                val adapter = recyclerView?.adapter
                // A full rebind is used because any row's checkmark may have changed.
                adapter?.notifyDataSetChanged()
            }
        })
    }

    override fun getLoadMode(): Int {
        return model.loadDirection
    }

    override fun hasMore(): Boolean {
        return model.hasMore
    }

    override fun initViews(context: Context) {
        recyclerView?.let {
            it.addItemDecoration(RecentPlaySpacingDecoration(8))

            // The adapter gets its data from the model through the observer link, not from the
            // fragment.
            val adapter = MultiTypeAdapter(AdapterDataSource())
            model.addObserver(adapter)
            // This factory binds only FileInfo items, the type passed to ItemBinder.
            adapter.registerHolderFactory(FileHolderFactory(this))
            it.adapter = adapter

            val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.layoutManager = manager
        }

        emptyView?.let {
            it.title.visibility = View.GONE
            it.subtitle.visibility = View.GONE
            it.visibility = View.GONE
            it.showProgress(false)
        }

        contentLayout?.let {
            val hasMore = hasMore()
            it.setEnableLoadMore(hasMore)
            it.setNoMoreData(!hasMore)

            it.setEnableRefresh(true)
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // Pull to refresh: reload from the first page
                override fun onRefresh(state: RefreshLayout) {
                    // While a job is running, a refresh gesture is dropped rather than queued, so
                    // two loads never overlap.
                    if (model.isJobActive()) {
                        return
                    }

                    model.loadVideos(true, loadCallback, errorHandler)
                }

                // Load the next page
                override fun onLoadMore(state: RefreshLayout) {
                    if (model.isJobActive()) {
                        return
                    }

                    model.loadVideos(false, loadCallback, errorHandler)
                }
            })
        }

        // If the model is already loading, no request is made, and the layout state is updated
        // only while its job is still active; otherwise a fresh first-page load starts.
        if (model.loading) {
            if (!model.isJobActive()) {
                return
            }
            updateLayoutState()
        } else {
            model.loadVideos(true, loadCallback, errorHandler)
        }
    }

    private fun openMessage(message: MessageObject?) {
        // A row bound without a message reaches here with null and does nothing.
        message ?: return
        val media = MessageObject.getMedia(message.messageOwner)
        val webpage = media?.webpage

        // Only a webpage with a non-empty embed_url opens in the embed sheet; every other message,
        // including a webpage with an empty embed URL, opens in PhotoViewer with the no-op
        // provider.
        if (webpage != null && !TextUtils.isEmpty(webpage.embed_url)) {
            EmbedBottomSheet.show(this, message, EmbedProvider(), webpage.site_name, webpage.title, webpage.url, webpage.embed_url, webpage.embed_width, webpage.embed_height, false)
        } else {
            PhotoViewer.getInstance().setParentActivity(this)
            PhotoViewer.getInstance().openPhoto(message, 0L, 0L, 0L, PhotoProvider(), true)
        }
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonDrawable(BackDrawable(false))
        actionBar.setTitle(LocaleController.getString("like_video", R.string.like_video))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Id -1 comes from the back button; id 1 matches the delete item added below.
                when (id) {
                    -1 -> {
                        // With a selection active, back clears it instead of closing the fragment.
                        if (model.selectedCount > 0) {
                            model.clearSelection()
                        } else {
                            finishFragment()
                        }
                    }

                    1 -> {
                        // Each delete tap builds a new listener, and its dialog is created only
                        // when cancelLikes starts.
                        val foldDialog = ProgressDialogListener(context, this@VideoLikeFragment)
                        model.cancelLikes(foldDialog, errorHandler)
                    }
                }
            }
        })

        val menu = actionBar.createActionMode()

        val numberTextView = NumberTextView(context)
        numberTextView.setTextSize(19)
        numberTextView.setTextColor(Theme.getColor(Theme.key_actionBarActionModeDefaultIcon))

        menu.addView(numberTextView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, 72, 0, 0, 0))
        // Every touch on the counter is consumed here and goes no further.
        numberTextView.setOnTouchListener { _, _ ->
            true
        }

        selectedCountView = numberTextView

        deleteItem = menu.addItemWithWidthAndMargin(
            1,
            ContextCompat.getDrawable(context, R.drawable.msg_delete),
            AutoSizeEtx.dp(26F),
            LayoutMargin(0, 0, AutoSizeEtx.dp(16F), 0)
        )
        return actionBar
    }

    /**
     * Both providers keep the empty defaults of EmptyPhotoViewerProvider unchanged.
     */
    class PhotoProvider : PhotoViewer.EmptyPhotoViewerProvider()

    class EmbedProvider : PhotoViewer.EmptyPhotoViewerProvider()

    class FileHolderFactory(private val fragment: VideoLikeFragment) : ItemBinder(FileInfo::class.java) {
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // Inflation time is measured in wall-clock milliseconds and reported under the
            // factory's simple class name.
            val start = System.currentTimeMillis()
            val binding = ItemRecentPlayBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            val consumingTime = System.currentTimeMillis() - start
            EventTracker.instance.trackViewInflate(consumingTime, FileHolderFactory::class.java.simpleName)

            binding.root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            binding.recentPlayRoundView.setBackgroundRadius(6F)
            return FileViewHolder(binding, fragment, binding.root)
        }

        class FileViewHolder(
            private val binding: ItemRecentPlayBinding,
            private val fragment: VideoLikeFragment,
            root: LinearLayout
        ) : BaseViewHolder(root) {

            private val separator = SpannableStringBuilder("·")

            /**
             * The description joins file size and chat info. Size and chat give "<size> · <chat>".
             * A missing document or zero size gives " <chat>" with a leading space. A size with no
             * chat gives "<size> " with a trailing space.
             */
            private fun buildDescription(messageObject: MessageObject): CharSequence {
                val chat = FilteredSearchView.createFromInfoString(messageObject, 0)
                val document = messageObject.document
                var fileSize = 0L
                if (document != null) {
                    fileSize = document.size
                }

                val spannableStringBuilder = SpannableStringBuilder()
                if (fileSize != 0L) {
                    spannableStringBuilder.append(AndroidUtilities.formatFileSize(fileSize))
                    spannableStringBuilder.append(' ')
                }

                if (fileSize != 0L && !TextUtils.isEmpty(chat)) {
                    spannableStringBuilder.append(separator)
                }

                if (!TextUtils.isEmpty(chat)) {
                    spannableStringBuilder.append(' ').append(chat)
                }
                return spannableStringBuilder
            }

            override fun onBindData(data: Any?) {
                // The cast relies on the binder being registered for FileInfo; any other item
                // would throw here.
                val fileInfo = data as FileInfo
                super.onBindData(fileInfo)

                binding.videoName.text = fileInfo.filename
                val filename = fileInfo.filename
                val messageObject = fileInfo.messageObject
                // A row without a message shows a zero duration, no downloaded tag and an empty
                // description.
                if (messageObject == null) {
                    binding.recentPlayRoundView.setDuration(AndroidUtilities.formatDuration(0, false))
                    binding.recentPlayRoundView.bindMessage(null)
                    binding.recentPlayRoundView.setDownloadedTagVisible(false)
                    binding.videoDesc.text = ""
                } else {
                    val duration = messageObject.duration
                    binding.recentPlayRoundView.setDuration(AndroidUtilities.formatDuration(duration.toInt(), false))
                    binding.recentPlayRoundView.bindMessage(messageObject)
                    binding.recentPlayRoundView.setDownloadedTagVisible(fileInfo.isDownload)

                    binding.videoDesc.text = buildDescription(messageObject)
                }

                // The item's ct timestamp is shown when present; otherwise the row shows the
                // liked_video string.
                binding.videoWatchTime.text = fileInfo.ct?.let {
                    LocaleController.formatDateChat(it)
                } ?: LocaleController.getString("liked_video", R.string.liked_video)
                binding.videoProgressDesc.visibility = View.GONE

                // INVISIBLE rather than GONE keeps the row layout stable when selection toggles.
                binding.fileSelect.visibility = if (fragment.model.isSelected(fileInfo)) View.VISIBLE else View.INVISIBLE
                // The listeners are set again on every bind, so a recycled holder acts on its
                // current item.
                binding.root.setOnClickListener {
                    // Once anything is selected, a tap toggles selection instead of opening the
                    // video.
                    if (fragment.model.selectedCount > 0) {
                        fragment.model.toggleSelection(fileInfo)
                    } else {
                        fragment.openMessage(messageObject)
                    }
                }

                // A long press always toggles and consumes the event, which is how selection mode
                // starts.
                binding.root.setOnLongClickListener {
                    fragment.model.toggleSelection(fileInfo)
                    true
                }
            }
        }
    }

    class ProgressDialogListener(
        context: Context,
        private val fragment: VideoLikeFragment
    ) : LifecycleListener {

        /**
         * Because the dialog is lazy, it is built on the first onStart. If onEnd comes first, it
         * builds a dialog and dismisses it.
         */
        private val dialogHolder = lazy { createDialog(context) }

        private fun createDialog(context: Context): AlertDialog {
            val dialog = AlertDialog(context, 3)
            // The dialog cannot be cancelled, so it stays up until cancelLikes calls onEnd.
            dialog.setCanCancel(false)
            return dialog
        }

        override fun onStart() {
            dialogHolder.value.show()
        }

        override fun onEnd() {
            dialogHolder.value.dismiss()
            // The empty view is refreshed after deletion, since removing likes may leave the list
            // empty.
            fragment.refreshEmptyView()
        }
    }

    override fun onBackPressed(surplus: Boolean): Boolean {
        // While a selection exists, back is always swallowed by returning false; the selection is
        // cleared only when surplus is true.
        if (model.selectedCount > 0) {
            if (surplus) {
                model.clearSelection()
            }
            return false
        }
        return super.onBackPressed(surplus)
    }

    companion object
}
