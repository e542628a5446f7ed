/*
 * Binds the header row of a download list section: the section title, a line with its file count
 * and formatted total size, and one of two controls chosen by the node's type. Type 0 nodes get an
 * AnimatedTextView built in code. It reads "Resume all" or "Pause all" from currentAllPause and,
 * when tapped, calls startAll or pauseAll on the holder's domain context. Other nodes show the
 * filter control, which calls filter(). A full bind sets the text without animation, while an
 * update of kind 11 refreshes only the description and control text, animated.
 */
package com.lanmerex.download.holder

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DefaultFragment
import com.lanmerex.download.ItemsNode
import com.lanmerex.widget.LayoutHelper
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.ItemDownloadTitleBinding
import org.telegram.ui.Components.AnimatedTextView

class TitleHolder(parent: ViewGroup) :
    SuperViewHolder<DefaultFragment.IHolderServer, ItemsNode>(
        LayoutInflater.from(parent.context).inflate(R.layout.item_download_title, parent, false)
    ) {

    private val binding = ItemDownloadTitleBinding.bind(itemView)
    /**
     * Built and added to the root layout once per holder, so rebinding only changes its text and
     * visibility.
     */
    private val opText = AnimatedTextView(itemView.context, true, true, true).apply {
        setTextSize(AutoSizeEtx.dpf2(12f))
        setGravity(Gravity.END)
        setTextColor(ContextCompat.getColor(itemView.context, R.color.color_primary))
        binding.root.addView(
            this, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL,
                0,
                0,
                16,
                0
            )
        )
        setOnClickListener {
            // Does nothing if no node is bound yet. The action follows the flag at tap time: a
            // section that is all paused resumes everything, and any other section pauses
            // everything.
            data?.apply {
                if(currentAllPause) {
                    mDomainContext.startAll()
                } else {
                    mDomainContext.pauseAll()
                }
            }

        }
    }

    override fun onBindData(data: ItemsNode) {
        super.onBindData(data)
        binding.downloadTitleTitle.text = data.title
        bindDesc(data, false)
    }

    override fun onUpdate(data: ItemsNode, updateType: Int) {
        super.onUpdate(data, updateType)
        // 11: the header summary changed
        if(updateType == 11) {
            // 11 equals DownloadRepository's UPDATE_TYPE_ALL (0x0b), the payload it sends with row
            // 0 when a section's counts or pause flag change.
            bindDesc(data, true)
        }
    }

    private fun bindDesc(node: ItemsNode, animate: Boolean) {
        binding.downloadTitleDes.text = String.format(
            LocaleController.getString("DownloadTitleDesc", R.string.DownloadTitleDesc),
            node.fileCount,
            AndroidUtilities.formatFileSize(node.fileSize)
        )
        if (node.type == 0) {
            opText.visibility = View.VISIBLE
            binding.downloadTitleFilter.visibility = View.GONE
            opText.setText(
                if(node.currentAllPause) {
                    LocaleController.getString("ResumeAll", R.string.ResumeAll)
                } else {
                    LocaleController.getString("PauseAll", R.string.PauseAll)
                }, animate
            )

        } else {
            opText.visibility = View.GONE
            binding.downloadTitleFilter.visibility = View.VISIBLE

            binding.downloadTitleFilterContainer.setOnClickListener {
                mDomainContext.filter()
            }
        }
    }


}
