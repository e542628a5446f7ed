/*
 * Shows one download entry in a thumbnail view and forwards taps and long presses on the row to
 * the fragment's domain context, which also decides whether the row is drawn as selected.
 */
package app.download.ui2

import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.download.DownloadFragment
import com.lanmerex.download.DownloadInfo
import app.media.view.DownloadThumbView

class DownloadMediaHolder(parent: ViewGroup) : BaseViewHolder(
    DownloadThumbView(parent.context),
) {
    val mediaView = itemView as DownloadThumbView

    fun bindDownloadInfo(data: DownloadInfo) {
        super.onBindData(data)

        mediaView.downloadInfo = data

        // The listeners are set again on every bind, so a recycled row always reports the entry it
        // currently shows.
        itemView.setOnClickListener { view ->

            (mDomainContext as DownloadFragment.DownloadItemActions).onItemClick(itemView, data)
        }

        itemView.setOnLongClickListener { view ->

            (mDomainContext as DownloadFragment.DownloadItemActions).onItemLongClick(view, data)

            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }

        itemView.isSelected = (mDomainContext as DownloadFragment.DownloadItemActions).canHandleItem(data)
    }

    // Routes the untyped base callback to the typed binder.
    override fun onBindData(data: Any?) {
        bindDownloadInfo(data as DownloadInfo)
    }
}
