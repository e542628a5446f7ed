/*
 * Shows recently played videos in a RecyclerView and tracks a multi-selection over them. The
 * adapter owns dataList: addData appends a page and setData replaces it. The selection lives in
 * mutableSelectDataList and is matched by RecentPlayInfo equality. A long click toggles an item,
 * and while any item is selected, a plain click also toggles instead of reaching the item click
 * listener. deleteSelectData removes every selected item from the data and clears the selection.
 */
package com.lanmerex.recentplay

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.util.TimeUtils
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ItemRecentPlayBinding
import org.telegram.ui.FilteredSearchView
import java.util.concurrent.TimeUnit

class RecentPlayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var dataList = arrayListOf<RecentPlayInfo>()
    /**
     * Selected items in the order they were picked. getSelectDataList returns this same live list,
     * not a copy.
     */
    private val mutableSelectDataList = mutableListOf<RecentPlayInfo>()

    private val dotSpan = SpannableStringBuilder("·")

    fun getData(): List<RecentPlayInfo> = dataList

    var listener: OnAdapterItemClickListener? = null

    var itemSelectListener: ItemSelectListener? = null

    fun getSelectDataList() = mutableSelectDataList

    fun addData(datas: List<RecentPlayInfo>) {
        dataList.addAll(datas)
        notifyDataSetChanged()
    }

    fun setData(datas: List<RecentPlayInfo>) {
        dataList.clear()
        dataList.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Empties both the data and the selection but does not notify the adapter.
     */
    fun clearAllData() {
        dataList.clear()
        mutableSelectDataList.clear()
    }

    fun clearSelectDataList() {
        mutableSelectDataList.clear()
    }

    fun deleteSelectData() {
        // 从 data 中移除 select 中的元素
        dataList.removeAll(mutableSelectDataList.toSet())
        mutableSelectDataList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ItemRecentPlayBinding.inflate(layoutInflater, parent, false)
        return RecentPlayViewHolder(binding)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RecentPlayViewHolder).bindData(dataList[position], position)
    }

    class RecentPlayViewHolder(val binding: ItemRecentPlayBinding) :
        RecyclerView.ViewHolder(binding.root)

    private fun RecentPlayViewHolder.bindData(info: RecentPlayInfo, position: Int) {
        val context = binding.recentPlayRoundView.context
        binding.recentPlayRoundView.setBackgroundRadius(6f)
        /**
         * For example, a durationMs of 125000 gives 125 seconds, which is passed to formatDuration
         * as an Int.
         */
        val durationS = TimeUnit.MILLISECONDS.toSeconds(info.durationMs)
        val duration = AndroidUtilities.formatDuration(durationS.toInt(), false)
        binding.recentPlayRoundView.setDuration(duration)
        binding.videoName.text = info.fileName
        info.messageObject?.run {
            binding.recentPlayRoundView.bindVideoThumb(this)
        }
        binding.recentPlayRoundView.setDownloadedTagVisible(info.isDownloaded)
        binding.videoDesc.text = getVideoDesc(info)
        /**
         * getProgress times 100, truncated. For example, 0.995 becomes 99 and shows the finished
         * text, while 0.42 becomes 42 and shows the formatted progress text followed by %.
         */
        val progress = (info.getProgress() * 100).toInt()
        val finishedDesc = if (progress >= 99) {
            context.resources.getString(R.string.play_finished)
        } else {
            val descFormat = context.resources.getString(R.string.video_progress_desc)
            String.format(descFormat, progress) + "%"
        }
        binding.videoProgressDesc.text = finishedDesc
        binding.videoWatchTime.text = TimeUtils.formatTime(context, info.getLastWatchTimeMs())

        /**
         * The check mark follows selection membership, which is why changeItemSelectState calls
         * notifyItemChanged to rebind the row.
         */
        binding.fileSelect.visibility = if (mutableSelectDataList.contains(info)) View.VISIBLE else View.GONE

        /**
         * position is captured at bind time, so these listeners depend on a rebind after each data
         * change to stay current.
         */
        binding.root.setOnClickListener {
            // With nothing selected, a click goes to the item listener. Once selection mode is
            // active, clicks toggle selection instead.
            if (mutableSelectDataList.isEmpty()) {
                listener?.onItemClick(position)
            } else {
                changeItemSelectState(info, position)
            }
        }

        binding.root.setOnLongClickListener {
            changeItemSelectState(info, position)
            true
        }
    }

    /**
     * Toggles membership, passes the bound position to itemSelectListener, then rebinds that row
     * to refresh its check mark.
     */
    private fun changeItemSelectState(info: RecentPlayInfo, position: Int) {
        if (mutableSelectDataList.contains(info)) {
            mutableSelectDataList.remove(info)
            itemSelectListener?.onItemUnSelect(position)
        } else {
            mutableSelectDataList.add(info)
            itemSelectListener?.onItemSelect(position)
        }
        notifyItemChanged(position)
    }

    /**
     * With both size and file info present, the result is the size, a space, the dot, a space and
     * the info. A zero size drops the size and the dot, which leaves a leading space before the
     * info.
     */
    private fun getVideoDesc(info: RecentPlayInfo): CharSequence {
        val fileInfo = FilteredSearchView.createFromInfoString(info.messageObject, 0)

        val desc = SpannableStringBuilder()
        info.run {
            if (fileSize != 0L) {
                desc.append(AndroidUtilities.formatFileSize(fileSize)).append(' ')
            }
        }

        if (info.fileSize != 0L && !TextUtils.isEmpty(fileInfo)) {
            desc.append(dotSpan)
        }

        if (!TextUtils.isEmpty(fileInfo)) {
            desc.append(' ').append(fileInfo)
        }
        return desc
    }
}
