/*
 * Lists recent-play records in the slide menu. Each row shows a rounded thumbnail with its
 * duration and progress, plus the file name. setData replaces the whole list and redraws it.
 * Tapping a row reports its adapter position to the registered listener, which can read the record
 * back through getData.
 */
package com.lanmerex.slidemenu

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanmerex.setting.OnAdapterItemClickListener
import com.lanmerex.recentplay.RecentPlayInfo

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.databinding.ItemSlideMenuRecentPlayBinding

class SlideMenuRecentPlayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val dataList = ArrayList<RecentPlayInfo>()

    private var listener: OnAdapterItemClickListener? = null

    fun setListener(listener: OnAdapterItemClickListener?) {
        this.listener = listener
    }

    /**
     * Returns the backing list itself, not a copy, so its contents change with the next setData
     * call.
     */
    fun getData(): List<RecentPlayInfo> {
        return dataList
    }

    fun setData(datas: List<RecentPlayInfo>) {
        dataList.clear()
        dataList.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return SlideMenuRecentPlayViewHolder(ItemSlideMenuRecentPlayBinding.inflate(layoutInflater, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type is created, so every holder arriving here is of this class and the
        // cast holds.
        val holder = holder as SlideMenuRecentPlayViewHolder
        val recentPlayInfo = dataList[position]
        holder.binding.apply {
            this.recentPlayRoundView.setBackgroundRadius(6f)
            // Duration is stored in milliseconds, so 95,000 ms becomes 95 s before formatting.
            val durationSec = TimeUnit.MILLISECONDS.toSeconds(recentPlayInfo.durationMs)
            recentPlayRoundView.setDuration(AndroidUtilities.formatDuration(durationSec.toInt(), false))
            var progress = recentPlayInfo.progress
            // A record with progress of exactly 1.0 is passed on as 0.99. Any other value goes
            // through unchanged.
            if (progress == 1.0f) {
                progress = 0.99f
            }
            recentPlayRoundView.setProgress(progress)
            this.videoName.text = recentPlayInfo.fileName
            recentPlayInfo.messageObject?.let {
                this.recentPlayRoundView.bindMessage(it)
            }
            root.setOnClickListener {
                listener?.onItemClick(position)
            }
        }

    }

    class SlideMenuRecentPlayViewHolder(val binding: ItemSlideMenuRecentPlayBinding) : RecyclerView.ViewHolder(binding.root) {

    }

    companion object {

    }

}
