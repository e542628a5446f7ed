/*
 * Wraps a SquareMediaView as a cell for one DownloadInfo. Binding passes the item to the view,
 * sends click and long click to mDomainContext, and mirrors the item's selection in the view's
 * selected state.
 */
package com.lanmerex.download.holder

import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.download.DefaultFragment
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.view.SquareMediaView

class SquareMediaHolder(parent: ViewGroup) : SuperViewHolder<DefaultFragment.IHolderServer, DownloadInfo>(SquareMediaView(parent.context)) {

	private val squareView = itemView as SquareMediaView

	override fun onBindData(data: DownloadInfo) {
		super.onBindData(data)
		squareView.setDownloadInfo(data)
		itemView.setOnClickListener {
			mDomainContext.click(itemView, data)
		}

		itemView.setOnLongClickListener {
			mDomainContext.longClick(it, data)
			true
		}
		itemView.isSelected = mDomainContext.isSelect(data)
	}
}
