/*
 * Lets a vertical RecyclerView act as a nested-scrolling parent for a scrolling child inside it,
 * taking over scroll distance and flings the child cannot use. It accepts only vertical nested
 * scrolls, and only while its layout manager scrolls vertically. NestedScrollingParentHelper
 * records the accepted axes between onNestedScrollAccepted and onStopNestedScroll.
 */
package com.lanmerex.setting.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.NestedScrollingParent
import androidx.core.view.NestedScrollingParentHelper
import skin.androidx.SkinCompatRecyclerView

class NestedCompatRecyclerView(context: Context, attrs: AttributeSet?) : SkinCompatRecyclerView(context, attrs), NestedScrollingParent {
	private val nestedScrollingHelper = NestedScrollingParentHelper(this)

	override fun getNestedScrollAxes() = nestedScrollingHelper.nestedScrollAxes

	override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
		val velocityYInt = velocityY.toInt()
		// The sign of the velocity picks the direction; if the child is already at its end that
		// way, this list flings instead and returns true so the child does not fling.
		if (!target.canScrollVertically(velocityYInt)) {
			fling(0, velocityY.toInt())
			return true
		}
		return super.onNestedPreFling(target, velocityX, velocityY)
	}

	override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
		// Only the vertical distance the child could not consume moves this list.
		scrollBy(0, dyUnconsumed)
	}

	override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
		nestedScrollingHelper.onNestedScrollAccepted(child, target, axes)
	}

	override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {
		return layoutManager?.canScrollVertically() == true && axes == SCROLL_AXIS_VERTICAL
	}

	override fun onStopNestedScroll(child: View) {
		nestedScrollingHelper.onStopNestedScroll(child)
	}

}
