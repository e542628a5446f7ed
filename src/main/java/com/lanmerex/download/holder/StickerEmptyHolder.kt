/*
 * Builds a fixed-height empty-state row for a list: a 250 dp FrameLayout whose only child is a
 * centered StickerEmptyView showing a localized tip, with no subtitle and no progress. The holder
 * exposes the root and that view so callers can adjust them after creation.
 */
package com.lanmerex.download.holder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.StickerEmptyView

private fun createStickerEmptyLayout(parent: ViewGroup) = FrameLayout(parent.context).apply {
	layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoSizeEtx.dp(250F))
	val stickerView = StickerEmptyView(parent.context, null, 1).apply {
		title.text = LocaleController.getString("FilterEmptyTips", R.string.FilterEmptyTips)
		id = R.id.only_show
		subtitle.visibility = View.GONE
		setStickerType(9)
		visibility = View.VISIBLE
		showProgress(false)
	}

	this.addView(stickerView, LayoutHelper.createFrame(-1, -1, Gravity.CENTER))
}

class StickerEmptyHolder<T>(parent: ViewGroup) : SuperViewHolder<DomainContext,T>(createStickerEmptyLayout(parent)) {

	fun configRoot(): View = itemView

	/**
	 * This lookup finds the view because the layout builder gives the sticker view this id before
	 * the superclass receives the layout.
	 */
	private val icon = itemView.findViewById<StickerEmptyView>(R.id.only_show)

	fun configIcon() = icon
}
