/*
 * Gives fragments a shared loading overlay: a StickerEmptyView wrapping a FlickerLoadingView. The
 * overlay is built on first request and added to the container the subclass returns.
 * changeLoadingState shows or hides it and toggles its progress. Because creation attaches the
 * overlay, getContainerView must be usable before the first call.
 */
package com.lanmerex.recentplay

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.ui2.LayoutParamsFactory
import com.lanmerex.layoutinflate.AsyncInflateFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

abstract class BaseLoadingFragment(
	bundle: Bundle? = null,
	layoutResId: Int
) : AsyncInflateFragment(layoutResId, bundle) {

	/**
	 * Cached overlay. It stays null until getLoadingView runs with a context, then it is reused so
	 * it is added only once.
	 */
	private var loadingView: StickerEmptyView? = null

	private val mLayoutResId = layoutResId

	fun changeLoadingState(isLoading: Boolean, isFull: Boolean = false) {
		getLoadingView()?.apply {
			// Only isFull controls visibility, so changeLoadingState(true) with the default
			// isFull=false turns progress on while the overlay stays hidden.
			visibility = if (isFull) View.VISIBLE else View.GONE
			showProgress(isLoading)
		}
	}

	abstract fun getContainerView(): ViewGroup

	// Lazily creates the loading view and attaches it to the container
	fun getLoadingView(): StickerEmptyView? {
		if (loadingView == null) {
			// When there is no context it returns null without caching, so a later call tries
			// again.
			val context = context ?: return null
			val loadingView = FlickerLoadingView(context)
			loadingView.setViewType(1)
			val fileBinding = StickerEmptyView(context, loadingView, 1)
			fileBinding.subtitle.visibility = View.GONE
			fileBinding.visibility = View.GONE
			fileBinding.addView(loadingView, 0)
			fileBinding.showProgress(false)
			fileBinding.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))

			getContainerView().addView(fileBinding, LayoutParamsFactory.createFrameMarginStartEnd(-1, -1f, Gravity.CENTER, 0f, 0f, 0f, 60f))

			this.loadingView = fileBinding
		}
		return loadingView
	}

	/** changeLoadingState under the name the label screens call. */
	fun setLoadingState(isLoading: Boolean, isFull: Boolean = false) {
		changeLoadingState(isLoading, isFull)
	}
}
