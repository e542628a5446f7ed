/*
 * Shows recent-play video entries in a RecyclerView and keeps a separate multi-selection over
 * them. Callers replace the list with setData or extend it with addData. Taps and long-presses go
 * to toggleSelection, which reports the change through selectionListener and redraws one row.
 * While anything is selected, a plain tap toggles selection instead of opening the item, so
 * selection mode lasts until the selection empties or is cleared. removeSelectedItems drops the
 * chosen entries from data and clears the selection. Binding reads selectedItems to show the check
 * mark, so both lists must stay in step with the rows.
 */
package app.recentplay

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.recentplay.RecentPlayInfo
import app.analytics2.EventTracker
import app.util2.TimeFormatter
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ItemRecentPlayBinding
import org.telegram.ui.FilteredSearchView
import java.util.concurrent.TimeUnit

class RecentPlayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class BindingViewHolder(val binding: ItemRecentPlayBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * This is the list that backs the rows, and getData returns it directly, so changes made
     * through that reference skip the notify calls.
     */
    private val data = ArrayList<RecentPlayInfo>()

    /**
     * Items are matched with equals through contains and remove, so two equal entries share one
     * selected state.
     */
    private val selectedItems = ArrayList<RecentPlayInfo>()

    var itemClickListener: ItemClickListener? = null
    var selectionListener: IntSelectionListener? = null

    fun isEmpty(): Boolean {
        return data.isEmpty()
    }

    private val separator = SpannableStringBuilder("·")

    fun removeSelectedItems() {
        val remainingItems = selectedItems.toSet()
        data.removeAll(remainingItems)
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * A selected row is removed from the selection and any other row is added. In both cases the
     * listener gets the row position, and only that row is rebound so its check mark updates.
     */
    fun toggleSelection(item: RecentPlayInfo, position: Int) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
            selectionListener?.onPageRemoved(position)
        } else {
            selectedItems.add(item)
            selectionListener?.onPageSelected(position)
        }
        notifyItemChanged(position)
    }

    fun addData(newList: List<RecentPlayInfo>) {
        data.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Unlike setData, this does not notify the adapter, so the caller has to refresh the view.
     */
    fun clearAll() {
        data.clear()
        selectedItems.clear()
    }

    fun clearSelection() {
        selectedItems.clear()
    }

    /**
     * Returns the live selection list, not a copy.
     */
    fun getSelectedItems(): List<RecentPlayInfo> {
        return selectedItems
    }

    /**
     * With a non-zero size and non-empty info, the text is the size, a space, the separator, a
     * space, then the info. With zero size, it is a leading space and the info. With empty info,
     * it is the size and a trailing space.
     */
    fun buildInfoText(msgInfo: RecentPlayInfo): CharSequence {
        val info = FilteredSearchView.createFromInfoString(msgInfo.messageObject, 0)
        val infoText = SpannableStringBuilder()

        if (msgInfo.fileSize!= 0L) {
            infoText.append(AndroidUtilities.formatFileSize(msgInfo.fileSize))
            infoText.append(' ')
        }
        if (msgInfo.fileSize!= 0L && !TextUtils.isEmpty(info)) {
            infoText.append(separator)
        }
        if (!TextUtils.isEmpty(info)) {
            infoText.append(' ').append(info)
        }

        return infoText
    }

    fun getData(): List<RecentPlayInfo> {
        return data
    }

    fun setData(newList: List<RecentPlayInfo>) {
        data.clear()
        data.addAll(newList)
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemBinding = (holder as BindingViewHolder).binding
        val item = data[position]
        val context = itemBinding.recentPlayRoundView.context
        itemBinding.recentPlayRoundView.setBackgroundRadius(6f)
        // For example, a durationMs of 95000 becomes 95 seconds before formatting, and any
        // sub-second part is truncated.
        val durationSeconds = TimeUnit.MILLISECONDS.toSeconds(item.durationMs).toInt()
        itemBinding.recentPlayRoundView.setDuration(AndroidUtilities.formatDuration(durationSeconds, false))
        itemBinding.videoName.text = item.fileName

        item.messageObject?.let {
            itemBinding.recentPlayRoundView.bindMessage(it)
        }
        itemBinding.recentPlayRoundView.setDownloadedTagVisible(item.isDownloaded)

        itemBinding.videoDesc.text = buildInfoText(item)

        // Progress is a fraction. A value of 0.99 or more counts as finished, while 0.987 shows 98
        // because toInt truncates, and the percent sign is added after formatting.
        val progressText = if ((item.progress * 100) >= 99) {
            LocaleController.getString(R.string.play_finished)
        } else {
            val desc = LocaleController.getString(R.string.video_progress_desc)
            val progressValue = (item.progress * 100).toInt()
            String.format(desc, progressValue) + "%"
        }
        itemBinding.videoProgressDesc.text = progressText

        itemBinding.videoWatchTime.text =
            TimeFormatter.formatTimeAgo(context, item.lastWatchTimeMs)

        itemBinding.fileSelect.visibility = if (selectedItems.contains(item))View.VISIBLE else View.GONE

        itemBinding.root.setOnClickListener {
            handleItemClick(position, item)
        }

        itemBinding.root.setOnLongClickListener {
            handleItemLongClick(position, item)
        }

    }

    // A tap toggles selection while any item is selected, otherwise it opens the item
    private fun handleItemClick(position: Int, item: RecentPlayInfo) {
        if (selectedItems.isEmpty()) {
            itemClickListener?.onItemClick(position)
        } else {
            toggleSelection(item, position)
        }
    }

    /**
     * Returning true consumes the long press, so no ordinary click fires after it.
     */
    private fun handleItemLongClick(position: Int, item: RecentPlayInfo): Boolean {
        toggleSelection(item, position)
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The wall-clock milliseconds spent in inflate are reported together with the adapter's
        // simple class name.
        val __timeNs__ = System.currentTimeMillis()
        val binding = ItemRecentPlayBinding.inflate(inflater, parent, false)
        // report how long the inflation took
        val __durationMs = System.currentTimeMillis() - __timeNs__
        EventTracker.trackViewInflate(__durationMs, RecentPlayAdapter::class.java.simpleName)
        return RecentPlayAdapter.BindingViewHolder(binding)
    }

    companion object
}
