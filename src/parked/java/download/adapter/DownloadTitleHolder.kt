/*
 * Shows a download queue's title row with a description built from the item count and total size.
 * Depending on the sort mode, the row also shows either an animated pause/resume action or a
 * filter control. The action view is created in code and appended to the inflated root, while the
 * rest comes through view binding. bindTitle refreshes everything without animation, and
 * bindUpdate refreshes the status with animation only for update type 11. Every user action is
 * passed to the host cast to DownloadListener.
 */
package download.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadFragment.DownloadListener
import com.lanmerex.download.DownloadQueue
import com.lanmerex.widget.LayoutParamsFactory
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.ItemDownloadTitleBinding
import org.telegram.ui.Components.AnimatedTextView

class DownloadTitleHolder(parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_title, parent, false)) {

    private fun handleActionClick(holder: DownloadTitleHolder, view: View) {
        // The queue is read from the holder's bound data, so a tap before any bind does nothing.
        val data = holder.data as DownloadQueue?
        data?.let {
            // When downloading is enabled (nothing is downloading) the action resumes all
            // downloads, otherwise it pauses them, as the label says.
            if (data.isDownloadEnabled) {
                (holder.mDomainContext as DownloadListener).resumeAll()
            } else {
                (holder.mDomainContext as DownloadListener).pauseAll()
            }
        }
    }

    /**
     * It is an AnimatedTextView so that setText with animated set to true can transition between
     * the Resume and Pause labels during updates.
     */
    private val actionText = AnimatedTextView(
        itemView.context,
        true, true, true
    )

    private val titleBinding = ItemDownloadTitleBinding.bind(itemView)

    init {
        actionText.setTextSize(AutoSizeEtx.dpf2(12f))
        actionText.setGravity(Gravity.END)
        actionText.setTextColor(
            ContextCompat.getColor(itemView.context, R.color.windowBackgroundWhiteValueText)
        )
        // Appended after the children already in the inflated root, so it is laid out last in that
        // row.
        titleBinding.root.addView(actionText, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL, 0, 0, 16, 0))
        actionText.setOnClickListener { handleActionClick(this, it) }

    }

    private fun updateStatus(data: DownloadQueue, animated: Boolean) {
        // The localized format string receives the item count and then the total size formatted by
        // formatFileSize.
        titleBinding.downloadTitleDes.text =
            String.format(
                LocaleController.getString("DownloadTitleDesc", R.string.DownloadTitleDesc),
                data.itemCount2,
                AndroidUtilities.formatFileSize(data.totalFileSize)
            )
        // Sort mode 0 shows the pause/resume action, any other mode shows the filter
        if (data.sortMode == 0) {
            actionText.visibility = View.VISIBLE
            titleBinding.downloadTitleFilter.visibility = View.GONE
            actionText.setText(
                if (data.isDownloadEnabled) LocaleController.getString("ResumeAll", R.string.ResumeAll)
                else LocaleController.getString("PauseAll", R.string.PauseAll),
                animated
            )
        } else {
            actionText.visibility = View.GONE
            titleBinding.downloadTitleFilter.visibility = View.VISIBLE
            // This listener is set again each time this branch runs. Mode 0 only hides
            // downloadTitleFilter and does not clear the listener.
            titleBinding.downloadTitleFilterContainer.setOnClickListener {
                handleFilterClick(this)
            }
        }
    }

    private fun handleFilterClick(holder: DownloadTitleHolder) {
        val listener = holder.mDomainContext as DownloadListener
        listener.toggleFilter()
    }

    fun bindTitle(data: DownloadQueue) {
        super.onBindData(data)
        titleBinding.downloadTitleTitle.text = data.title
        updateStatus(data, false)
    }

    fun bindUpdate(data: DownloadQueue, type: Int) {
        super.onUpdate(data, type)
        // Other update types still reach the base onUpdate but leave the status text and action
        // unchanged.
        if (type == 11) {
            updateStatus(data, true)
        }
    }

    override fun onBindData(data: Any) {
        bindTitle(data as DownloadQueue)
    }

    override fun onUpdate(data: Any, type: Int) {
        bindUpdate(data as DownloadQueue, type)
    }
}
