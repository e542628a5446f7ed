/*
 * Lays tabs out in a horizontally scrolling flow and keeps the scroll offset valid. onMeasure
 * either splits the screen width evenly across tabCountPerScreen tabs or sums the natural widths
 * when that count is -1, then stores the result in contentWidth. onLayout then finds where the
 * content ends and clamps scrollX and scrollOffset into that range.
 */
package com.lanmerex.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import app.ui.SkinTabFlowLayout

class TabVpFlowLayoutHFix constructor(context: Context, attrs: AttributeSet?) :
	SkinTabFlowLayout(context, attrs)
{

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
	{
		super.onLayout(changed, l, t, r, b)
		// content ends at the right edge of the last visible child
		var scrollWidth = paddingLeft + paddingRight
		for (i in childCount - 1 downTo 0)
		{
			val child = getChildAt(i)
			if (child.visibility != View.GONE)
			{
				scrollWidth = child.right + paddingRight
				break
			}
		}

		// keep the scroll position inside the scrollable range
		val maxCO: Int = (scrollWidth - width).coerceAtLeast(0)
		val scrollX = scrollX
		val co: Int = scrollX.coerceIn(0, maxCO)
		if (co != scrollX)
		{
			scrollTo(co, 0)
			// scrollOffset is kept equal to the real scroll position after clamping.
			scrollOffset = co
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
	{
		val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
		val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
		val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
		var sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
		val childCount = childCount
		// With an exact width the share per tab is based on the display width; otherwise it uses
		// the size from the spec.
		val screenWidth = if (MeasureSpec.EXACTLY == modeWidth)
		{
			resources.displayMetrics.widthPixels
		} else
		{
			sizeWidth
		}
		var height = 0
		var width = 0

		for (i in 0 until childCount)
		{
			val child = getChildAt(i)
			if (child.visibility != View.GONE)
			{
				measureChild(child, widthMeasureSpec, heightMeasureSpec)
				val lp = child.layoutParams as ViewGroup.MarginLayoutParams
				if (tabCountPerScreen != -1)
				{
					// with a fixed tab count every tab gets an equal share of the width
					lp.width = (screenWidth * 1.0f / tabCountPerScreen).toInt()
					child.layoutParams = lp
					width = screenWidth
				} else
				{
					width += child.measuredWidth + lp.leftMargin + lp.rightMargin
				}
				height = Math.max(
					height,
					child.measuredHeight + lp.topMargin + lp.bottomMargin
				)
			}
		}

		if (MeasureSpec.EXACTLY != modeHeight)
		{
			// For a non-exact height, the view wraps the tallest child's height plus its margins
			// and the vertical padding.
			sizeHeight = height + paddingTop + paddingBottom
		}
		if (tabCountPerScreen == -1)
		{

			if (MeasureSpec.EXACTLY == modeWidth)
			{
				width = sizeWidth
			} else
			{
				width += paddingLeft + paddingRight
			}
		}
		// The measured width is never larger than the size from the spec.
		contentWidth = Math.min(width, sizeWidth)

		setMeasuredDimension(contentWidth, sizeHeight)
	}
}
