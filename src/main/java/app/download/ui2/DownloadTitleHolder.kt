/*
 * Renders the header of a download group, with a label, a count and total-size line, and then
 * either a bulk action toggle or a filter control. A full bind sets the title and description
 * without animation. A partial update of type 11 reformats only the description, with animation.
 * Each click reads the group bound at that moment and passes the action to the fragment's domain
 * context.
 */
package app.download.ui2

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadFragment
import com.lanmerex.download.DownloadQueue
import app.ui2.LayoutParamsFactory
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.ItemDownloadTitleBinding
import org.telegram.ui.Components.AnimatedTextView

class DownloadTitleHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_download_title, parent, false),
) {
    val binding = ItemDownloadTitleBinding.bind(itemView)

    /**
     * The action label is built in code and appended to the inflated root, so it sits after the
     * views that come from the layout.
     */
    val actionView = AnimatedTextView(itemView.context, true, true, true).apply {
        setTextSize(AutoSizeEtx.dpf2(12f))
        setGravity(Gravity.END)
        setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.windowBackgroundWhiteValueText
            )
        )
    }

    init {
        binding.root.addView(
            actionView,
            LayoutParamsFactory.createLinearGravityMargins(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL,
                0,
                0,
                16,
                0
            )
        )
        // The group is read when the click happens, not when the listener is created, so it always
        // matches the latest bind; if nothing is bound, the click does nothing.
        actionView.setOnClickListener {
            val data = this.data as DownloadQueue?
            if (null != data) {
                // The same isNotifyEnabled flag picks both the label in updateDescription and the
                // action here, so the text and the behaviour stay in step.
                if (data.notifyEnabled) {
                    (mDomainContext as DownloadFragment.DownloadItemActions).resumeAllDownloads()
                } else {
                    (mDomainContext as DownloadFragment.DownloadItemActions).pauseAllDownloads()
                }
            }
        }
    }

    fun bindTitle(data: DownloadQueue) {
        super.onBindData(data)
        binding.downloadTitleTitle.text = data.label

        updateDescription(data, false)
    }

    fun updateDescription(data: DownloadQueue, animated: Boolean) {
        // For example, a count2 of 3 and a totalSize of 2097152 fill the two placeholders with "3"
        // and a formatted size such as "2 MB".
        binding.downloadTitleDes.text = String.format(
            LocaleController.getString("DownloadTitleDesc", R.string.DownloadTitleDesc),
            data.count2, AndroidUtilities.formatFileSize(data.totalSize)
        )

        // Only kind 0 shows the action label; every other kind hides it and shows the filter, so
        // the two controls are never visible together.
        if (data.category == 0) {
            actionView.isVisible = true
            binding.downloadTitleFilter.isVisible = false

            actionView.setText(
                if (data.notifyEnabled) {
                    LocaleController.getString("ResumeAll", R.string.ResumeAll)
                } else {
                    LocaleController.getString("PauseAll", R.string.PauseAll)

                }, animated
            )
        } else {
            actionView.isVisible = false
            binding.downloadTitleFilter.isVisible = true

            // The filter listener is attached only in this branch, and it is set again on each
            // update.
            binding.downloadTitleFilterContainer.setOnClickListener {
                (mDomainContext as DownloadFragment.DownloadItemActions).showActionSheet()
            }
        }
    }

    fun onPartialUpdate(data: DownloadQueue, type: Int) {
        super.onUpdate(data, type)

        // Types other than 11 reach only the base onUpdate and change nothing in this view.
        when (type) {

            11 -> {
                updateDescription(data, true)
            }
        }
    }

    /**
     * Sends the untyped base bind to the typed binder; data that is not a DownloadQueue fails the
     * cast.
     */
    override fun onBindData(data: Any?) {
        bindTitle(data as DownloadQueue)
    }

    /**
     * Update callbacks take the same route, so partial refreshes go through onPartialUpdate.
     */
    override fun onUpdate(data: Any?, type: Int) {
        onPartialUpdate(data as DownloadQueue, type)
    }
}
