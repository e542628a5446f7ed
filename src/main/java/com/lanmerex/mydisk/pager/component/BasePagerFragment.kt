/*
 * Provides a base screen that owns a paged loader and shows an empty or progress view over its
 * content as that loader reports state. onFragmentCreate builds the loader through createPager and
 * registers this fragment as its listener. createView then keeps the inflated root as container
 * and passes it to initContent. The loader's onLoading and onError callbacks add the empty view to
 * container on first use and show it only while the loader holds no data, but only once isReady
 * returns true. clearViews drops the view references, so a later createView and callback build
 * fresh views.
 */
package com.lanmerex.mydisk.pager.component

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanmerex.layoutinflate.AsyncInflateFragment
import app.ui2.LayoutParamsFactory
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView
import skin.support.widget.SkinCompatFrameLayout

/** 分页加载 Fragment 基类 */
abstract class BasePagerFragment<P : PagerLoader.PagerRequest, Re : PagerLoader>(
	bundle: Bundle?,
	layoutId: Int
) : AsyncInflateFragment(layoutId, bundle), PagerLoader.PagerListener
{
	/** 加载管理器 */
	var pager: Re? = null
		private set

	/** 主容器 */
	var container: SkinCompatFrameLayout? = null
		private set

	/** 空视图 */
	var emptyView: StickerEmptyView? = null
		private set

	/** 初始化内容 */
	abstract fun initContent(content: FrameLayout)

	// Gates the state callbacks. With the default false, onLoading and onError never touch the
	// views, so a subclass must override it once its content can host the empty view.
	open fun isReady(): Boolean = false

	override fun clearViews()
	{
		super.clearViews()

		container = null
		emptyView = null
	}

	override fun onLoading()
	{
		val container = container
		val pager = pager

		if (isReady() && container != null && pager != null)
		{
			addEmptyView(container)
			// An override of addEmptyView must call super, because only this class can assign the
			// privately set field. Otherwise this assertion throws.
			val emptyView = emptyView!!

			// Example: the first page is loading and no items exist, so the view is shown with
			// progress. A later append with items present hides it, so the list stays visible.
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

		if (isReady() && container != null && pager != null)
		{
			addEmptyView(container)
			val emptyView = emptyView!!

			// After an error, the view stays visible without progress only when nothing was
			// loaded. Loaded items stay on screen with the view hidden.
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
		// Creates the pair once per view lifecycle. The loading view is given to the empty view's
		// constructor, and both are added to parent with the empty view last, so it sits above.
		if (emptyView == null)
		{
			val flickerLoadingView = FlickerLoadingView(parent.context)
			setupLoadingView(flickerLoadingView)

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

	override fun onFragmentCreate(): Boolean
	{
		// A null from createPager leaves pager null, so onLoading and onError skip all view work.
		pager = createPager()?.also { it.listener = this }
		return super.onFragmentCreate()
	}

	override fun createView(context: Context): View
	{
		val view = super.createView(context)
		// The layout's root must be a SkinCompatFrameLayout; any other root makes this cast throw.
		container = view as SkinCompatFrameLayout
		initContent(view)
		return view
	}
}
