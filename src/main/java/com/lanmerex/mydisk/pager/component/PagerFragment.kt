/*
 * Gives an AndroidX Fragment the same empty and progress handling as BasePagerFragment, but a
 * subclass supplies the target view group by overriding container. onCreate builds the loader
 * through createPager and registers as its listener. The listener callbacks add the empty view to
 * container on first use and show it only while the loader has no data. There is no readiness
 * gate, so the callbacks act whenever container and pager are both non-null. onDestroyView forgets
 * the empty view, so the next view gets a new one.
 */
package com.lanmerex.mydisk.pager.component

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui2.LayoutParamsFactory
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

abstract class PagerFragment<P : PagerLoader.PagerRequest, Re : PagerLoader>(bundle: Bundle? = null) : Fragment(), PagerLoader.PagerListener
{

	/** 加载管理器 */
	var pager: Re? = null
		private set

	/** 空视图 */
	var emptyView: StickerEmptyView? = null
		private set

	// The default null disables every empty-view update. An override should keep returning the
	// same group, because the view is added only when emptyView is null.
	open val container: ViewGroup?
		get() = null

	init
	{
		arguments = bundle
	}

	override fun onLoading()
	{
		val container = container
		val pager = pager

		if (container != null && pager != null)
		{
			addEmptyView(container)
			val emptyView = emptyView!!

			// Example: a first fetch with no items shows the view with progress. A later append
			// with items already present hides it.
			if (pager.isEmpty())
			{
				emptyView.visibility = View.VISIBLE
				emptyView.showProgress(true)
			}
			else
			{
				emptyView.showProgress(false)
				emptyView.visibility = View.GONE
			}
		}
	}

	override fun onError(e: Throwable?)
	{
		val container = container
		val pager = pager

		if (container != null && pager != null)
		{
			addEmptyView(container)
			val emptyView = emptyView!!

			if (pager.isEmpty())
			{
				emptyView.visibility = View.VISIBLE
				emptyView.showProgress(false)
			}
			else
			{
				emptyView.showProgress(false)
				emptyView.visibility = View.GONE
			}
		}
	}

	open fun createPager(): Re? = null

	open fun addEmptyView(parent: ViewGroup)
	{
		if (emptyView == null)
		{
			val flickerLoadingView = FlickerLoadingView(parent.context)
			setupLoadingView(flickerLoadingView)

			// Both views are added to parent, the empty view last so it draws above the loading
			// view. emptyView is assigned only after both are attached, so a failure while
			// building leaves it null.
			val stickerEmptyView = StickerEmptyView(parent.context, flickerLoadingView, 1)
			stickerEmptyView.subtitle.visibility = View.GONE
			stickerEmptyView.visibility = View.VISIBLE
			stickerEmptyView.stickerView.imageReceiver.setAutoRepeatCount(1)
			setupEmptyView(stickerEmptyView)
			parent.addView(flickerLoadingView, LayoutParamsFactory.createFrameGravity(-1, -1, Gravity.CENTER))
			parent.addView(stickerEmptyView, LayoutParamsFactory.createFrameGravity(-1, -1, Gravity.CENTER))
			emptyView = stickerEmptyView
		}
	}

	open fun setupLoadingView(flickerLoadingView: FlickerLoadingView)
	{
		flickerLoadingView.setViewType(3)
		flickerLoadingView.setRunAnim(false)
	}

	open fun setupEmptyView(stickerEmptyView: StickerEmptyView)
	{
		stickerEmptyView.title.text = LocaleController.getString("SearchEmptyViewDownloads", R.string.SearchEmptyViewDownloads)
		stickerEmptyView.setStickerType(9)
		stickerEmptyView.showProgress(true, false)
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		// Assigned after super.onCreate and before any view exists, so loads started once the view
		// is created already reach this listener.
		pager = createPager()?.also { it.listener = this }
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
		// The old empty view belonged to the destroyed hierarchy. Clearing it lets addEmptyView
		// build a new one, while the pager itself outlives the view.
		emptyView = null
	}
}
