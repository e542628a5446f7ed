/*
 * Base activity that wires two swipe-back mechanisms into the lifecycle and offers status bar
 * setup. In onCreate, the edge swipe layout is attached unless disableSwipeBack returns true. The
 * SwipeBackHelper page is set up only when enableSwipeBack returns true, and by default it is off.
 * onCreate, onPostCreate and onDestroy each re-check useSwipeBack, so an override should return
 * the same value for the activity's whole life.
 */
package com.lanmerex.TmExtApp.app

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.BarProperties
import com.gyf.immersionbar.ImmersionBar
import com.jude.swipbackhelper.SwipeBackHelper
import me.dkzwm.widget.esl.EasySwipeManager
import me.dkzwm.widget.esl.graphics.MIUIDrawer

open class BaseTmExtActivity : AppCompatActivity()
{

	open fun disableSwipeBack(): Boolean =
		false

	open fun enableSwipeBack(): Boolean =
		false

	open fun useSwipeBack(): Boolean =
		enableSwipeBack() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		if (!disableSwipeBack())
		{
			setSwipeLayout()
		}
		if (useSwipeBack())
		{
			SwipeBackHelper.onCreate(this)
			SwipeBackHelper.getCurrentPage(this).setSwipeEdgePercent(1F).setSwipeSensitivity(1F).setSwipeRelateEnable(true).setPageTranslucent(true)
		}
	}

	override fun onPostCreate(savedInstanceState: Bundle?)
	{
		super.onPostCreate(savedInstanceState)
		if (useSwipeBack())
		{
			SwipeBackHelper.onPostCreate(this)
		}
	}

	override fun onDestroy()
	{
		EasySwipeManager.detach(this)
		if (useSwipeBack())
		{
			SwipeBackHelper.onDestroy(this)
		}
		super.onDestroy()
	}

	fun setSwipeLayout()
	{
		EasySwipeManager.attach(this)?.apply {
			direction = 1
			drawer = MIUIDrawer(this@BaseTmExtActivity)
			// A completed swipe acts like the back button
			setSwipeListener {
				onBackPressed()
			}
		}
	}

	fun setupStatusBar(call : (bar : BarProperties) -> Unit)
	{
		// init() comes last because it applies the settings configured above it in this block.
		ImmersionBar.with(this).run {
			statusBarDarkFont(true)
			autoStatusBarDarkModeEnable(true)
			setOnBarListener {
				call(it)
			}
			init()
		}
	}

	companion object
	{

	}

}
