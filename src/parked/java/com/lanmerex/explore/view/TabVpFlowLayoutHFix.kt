/*
 * Measures a tab flow layout in one of two modes, chosen by tabVisibleCount. When it is -1, the
 * width is the sum of the child widths plus margins and padding, or the exact spec size. Otherwise
 * each visible child gets an equal share of a reference width, and the layout takes that width.
 * The height is the exact spec size or the tallest child plus vertical padding, and the final
 * width is capped at the spec size and stored in measuredTotalWidth.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.util.AttributeSet

import com.cyvazo.tablib.view.flow.TabVpFlowLayout

import kotlin.math.min

class TabVpFlowLayoutHFix : TabVpFlowLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val cCount = childCount
        var cWidth = 0
        var cHeight = 0
        // Under an EXACTLY width spec the reference is the screen width rather than the spec size;
        // the final min still caps the result at widthSize.
        val realWidth = if (widthMode == MeasureSpec.EXACTLY) resources.displayMetrics.widthPixels else widthSize
        var measureWidth = 0
        for (i in 0 until cCount) {
            val childView = getChildAt(i)
            if (childView.visibility == GONE) {
                continue
            }
            measureChild(childView, widthMeasureSpec, heightMeasureSpec)
            val cParams = childView.layoutParams as MarginLayoutParams
            if (tabVisibleCount != -1) {
                // With a 1080px reference and 4 visible tabs, each child gets a width of 270. The
                // width goes into the layout params after measureChild has already run, so it only
                // takes effect on a later measure pass.
                cParams.width = (realWidth * 1f / tabVisibleCount).toInt()
                childView.layoutParams = cParams
                measureWidth = realWidth
            } else {
                cWidth = cWidth + childView.measuredWidth + cParams.leftMargin + cParams.rightMargin
                measureWidth = cWidth
            }
            // The height of gone children is ignored, because the loop skips them before this
            // point.
            cHeight = cHeight.coerceAtLeast(childView.measuredHeight + cParams.topMargin + cParams.bottomMargin)
        }
        heightSize = if (heightMode == MeasureSpec.EXACTLY) heightSize else cHeight + paddingTop + paddingBottom
        measureWidth = if (tabVisibleCount == -1) {
            if (widthMode == MeasureSpec.EXACTLY) widthSize else measureWidth + paddingLeft + paddingRight
        } else {
            measureWidth
        }
        measuredTotalWidth = min(measureWidth, widthSize)
        setMeasuredDimension(measuredTotalWidth, heightSize)
    }
}
