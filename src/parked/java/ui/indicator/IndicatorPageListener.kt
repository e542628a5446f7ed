/*
 * Turns page-change events from either ViewPager or ViewPager2 into single-step indicator moves.
 * Each newly selected page moves the indicator one step forward or back, compared with the last
 * page it recorded.
 */
package ui.indicator

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.lanmerex.guide.indicator.PageIndicator

class IndicatorPageListener(private val indicator: PageIndicator) : ViewPager2.OnPageChangeCallback(), ViewPager.OnPageChangeListener {

    override fun onPageSelected(position: Int) {
        if (currentPage == position) {
            return
        }

        if (currentPage < position) {
            indicator.selectNext()
        } else {
            indicator.selectPrevious()
        }
        currentPage = position
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // no op
    }

    override fun onPageScrollStateChanged(state: Int) {
        // no op
    }

    /**
     * Starts at 0, so a first selection of page 0 returns early and moves nothing.
     */
    private var currentPage: Int = 0
}
