/*
 * Binds a DownloadInfo into a SquareMediaView cell and forwards taps and long presses to the host,
 * which it reads from mDomainContext cast to DownloadListener. onBindData casts its argument and
 * delegates to bindDownloadInfo, which also asks the listener for the item's selected state.
 */
package download.adapter

import android.view.View
import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.download.DownloadFragment.DownloadListener
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.view.SquareMediaView

class DownloadMediaHolder(parent: ViewGroup) : BaseViewHolder(SquareMediaView(parent.context)) {

    private fun handleClick(holder: DownloadMediaHolder, info: DownloadInfo, view: View) {
        val domainContext = holder.mDomainContext as DownloadListener
        domainContext.onMediaClick(holder.itemView, info)
    }

    private fun handleLongClick(holder: DownloadMediaHolder, info: DownloadInfo, view: View): Boolean {
        val domainContext = holder.mDomainContext as DownloadListener
        domainContext.onMediaLongClick(view, info)
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }

    private val mediaView = itemView as SquareMediaView

    fun bindDownloadInfo(data: DownloadInfo) {
        super.onBindData(data)
        mediaView.setDownloadInfo(data)
        // The listeners are replaced on every bind, so a recycled holder reports its current data
        // rather than an earlier item.
        itemView.setOnClickListener { handleClick(this, data, it) }
        itemView.setOnLongClickListener { handleLongClick(this, data, it) }
        val selected = (mDomainContext as DownloadListener).isSelected(data)
        itemView.isSelected = selected
    }

    override fun onBindData(data: Any) {
        bindDownloadInfo(data as DownloadInfo)
    }


}
