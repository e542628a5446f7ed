/*
 * Makes the ViewPager size itself to its tallest page when its height is not fixed by the parent.
 * Each child is measured at the resolved width and height. Its height is then reduced by the gap
 * between its animation container and the animation inside it, and the largest result becomes the
 * pager height. super.onMeasure always receives exact specs, so the base pager lays out at the
 * size chosen here.
 */
package com.lanmerex.guide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.util2.ViewHelper
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R

class GuideViewPager(context: Context, attr: AttributeSet?) : ViewPager(context, attr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // An unspecified width of zero falls back to the real screen width.
        if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.EXACTLY && widthSize == 0) {
            widthSize = AndroidUtilities.getRealScreenSize().x
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.UNSPECIFIED && heightSize == 0) {
                heightSize = AndroidUtilities.getRealScreenSize().y
            }

            val count = childCount
            var largest = 0

            for (i in 0 until count) {
                val child = getChildAt(i)
                // Forcing layout on the whole subtree makes each page measure again instead of
                // reusing a cached size.
                with(ViewHelper) { child.forceLayoutRecursive() }
                child.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                        heightSize, MeasureSpec.EXACTLY
                    )
                )
                var h = child.measuredHeight
                val imageView = child.findViewById<View>(R.id.lottie_anim_container)
                // Every page must contain both views. For example, a page measuring 800 with a 400
                // container and a 300 animation counts as 700.
                h -= imageView!!.measuredHeight - child.findViewById<View>(R.id.lottie_anim)!!.measuredHeight
                if (h > largest) {
                    largest = h
                }
            }

            // Under AT_MOST the tallest page is used only if it fits; with a 600 limit and 700
            // largest, 600 stays. An unspecified height always takes the largest.
            if (heightMode != MeasureSpec.AT_MOST || largest <= heightSize) {
                heightSize = largest
            }
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                widthSize, MeasureSpec.EXACTLY
            ), MeasureSpec.makeMeasureSpec(
                heightSize, MeasureSpec.EXACTLY
            )
        )
    }

}
