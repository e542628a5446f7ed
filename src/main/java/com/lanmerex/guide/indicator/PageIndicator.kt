/*
 * A row of dots under a pager, one per page, with the current page's dot filled. setViewPager
 * takes the page count from the pager's adapter and follows its page changes through a
 * PageChangeListener, which moves the selection one dot per change with swipeNext/swipePrevious.
 */
package com.lanmerex.guide.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.lanmerex.common.AutoSizeEtx

class PageIndicator @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
) : View(context, attrs) {
	
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val radius = AutoSizeEtx.dp(3f).toFloat()
	private val gap = AutoSizeEtx.dp(10f)
	
	var count = 0
		private set
	var selected = 0
		private set
	
	fun setViewPager(pager: ViewPager) {
		count = pager.adapter?.count ?: 0
		selected = pager.currentItem
		pager.addOnPageChangeListener(PageChangeListener(this))
		requestLayout()
		invalidate()
	}
	
	fun swipeNext() {
		if (selected < count - 1) {
			selected++
			invalidate()
		}
	}
	
	fun swipePrevious() {
		if (selected > 0) {
			selected--
			invalidate()
		}
	}
	
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val width = if (count == 0) 0 else gap * (count - 1) + (radius * 2).toInt()
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((radius * 2).toInt(), heightMeasureSpec))
	}
	
	override fun onDraw(canvas: Canvas) {
		val cy = height / 2f
		for (i in 0 until count) {
			paint.color = if (i == selected) 0xff3390ec.toInt() else 0xffd6dade.toInt()
			canvas.drawCircle(radius + i * gap, cy, radius, paint)
		}
	}
}
