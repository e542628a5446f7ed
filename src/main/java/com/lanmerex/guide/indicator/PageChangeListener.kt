/*
 * Converts ViewPager or ViewPager2 page selections into single forward or backward steps on a
 * PageIndicator, remembering the last selected page.
 */
package com.lanmerex.guide.indicator

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

class PageChangeListener(private val indicator: PageIndicator) : ViewPager2.OnPageChangeCallback(),
	ViewPager.OnPageChangeListener {
	private var selectedPage = 0
	
	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
	}
	
	override fun onPageSelected(position: Int) {
		// Reselecting a page does nothing; any jump, however far, moves only one step.
		if (position != selectedPage) {
			if (selectedPage < position) {
				indicator.swipeNext()
			} else {
				indicator.swipePrevious()
			}
		}
		selectedPage = position
	}
	
	override fun onPageScrollStateChanged(state: Int) {
	}
}
