/*
 * Measures children like a FrameLayout. It takes the largest child size including margins and
 * resolves its own size from the specs. When it is not measured exactly on both axes, it measures
 * its MATCH_PARENT children again at the final size so they fill it. The list of such children is
 * rebuilt on every pass.
 */
package com.lanmerex.video

import android.content.Context
import android.view.View
import java.util.ArrayList
import skin.support.widget.SkinCompatFrameLayout

class MatchParentFrameLayout(context: Context) : SkinCompatFrameLayout(context) {
    private val matchParentChildren = ArrayList<View>(2)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childCount = childCount
        // Re-measuring is needed only when one of the two specs is not EXACTLY, because otherwise
        // children already got the final size.
        val measureMatchParentChildren =
            MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        matchParentChildren.clear()

        var maxWidth = 0
        var maxHeight = 0
        var childState = 0

        // Children are measured from last to first. Hidden (GONE) children take no part in the
        // size or the re-measure list.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                val lp = child.layoutParams as LayoutParams
                maxWidth = maxOf(maxWidth, child.measuredWidth + lp.leftMargin + lp.rightMargin)
                maxHeight = maxOf(maxHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
                childState = combineMeasuredStates(childState, child.measuredState)
                if (measureMatchParentChildren) {
                    if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                        matchParentChildren.add(child)
                    }
                }
            }
        }

        // The height state is shifted by 16 bits, the measured-height state position used by View.
        setMeasuredDimension(
            resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
            resolveSizeAndState(maxHeight, heightMeasureSpec, childState shl 16)
        )

        val count = matchParentChildren.size
        // Re-measuring happens only with two or more MATCH_PARENT children. For example, with an
        // AT_MOST 1080 width and two such children measured at 200 and 500, both are measured
        // again at exactly 500 minus their margins.
        if (count > 1) {
            for (i in 0 until count) {
                val child = matchParentChildren[i]
                val lp = child.layoutParams as MarginLayoutParams
                // A MATCH_PARENT side gets an exact size of the measured size minus margins, never
                // below 0. Other sides reuse the parent spec.
                val childWidthSpec = if (lp.width == LayoutParams.MATCH_PARENT) {
                    MeasureSpec.makeMeasureSpec(
                        maxOf(0, measuredWidth - lp.leftMargin - lp.rightMargin),
                        MeasureSpec.EXACTLY
                    )
                } else {
                    getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width)
                }
                val childHeightSpec = if (lp.height == LayoutParams.MATCH_PARENT) {
                    MeasureSpec.makeMeasureSpec(
                        maxOf(0, measuredHeight - lp.topMargin - lp.bottomMargin),
                        MeasureSpec.EXACTLY
                    )
                } else {
                    getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height)
                }
                child.measure(childWidthSpec, childHeightSpec)
            }
        }
    }
}
