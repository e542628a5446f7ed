/*
 * Draws the tab flow layout's indicator as a rectangle, rounded when tabRoundSize is not -1,
 * placed under or beside the selected tab. config works out the starting rectangle from the
 * current child's bounds and the mTabBean margins, but only while mTabRect is still empty, and
 * then asks for a redraw. Vertical layouts move the rectangle through valueChange here, and
 * horizontal ones hand off to the base class. mTabBean is dereferenced with !! on every path, so
 * it must be set before config, valueChange or draw runs.
 */
package com.lanmerex.explore.view

import android.graphics.Canvas
import android.graphics.Paint
import com.cyvazo.tablib.bean.TabValue
import com.cyvazo.tablib.view.action.BaseVpAction
import com.cyvazo.tablib.view.flow.base.AbsFlowLayout

class ThemableFixRectAction : BaseVpAction() {

    companion object

    override fun config(parentView: AbsFlowLayout) {
        super.config(parentView)
        mPaint.strokeCap = Paint.Cap.ROUND
        val child = parentView.getChildAt(mCurrentIndex)
        // A rectangle that is not empty is kept, so a later config call does not reposition the
        // indicator.
        if (child != null && mTabRect.isEmpty) {
            var left: Float
            var top: Float
            var right: Float
            var bottom: Float
            if (isLeftAction) {
                //左侧
                left = (child.left + mTabBean!!.tabMarginLeft).toFloat()
                top = (child.top + mTabBean!!.tabMarginTop).toFloat()
                right = (left + mTabBean!!.tabWidth).toFloat()
                bottom = (child.bottom - mTabBean!!.tabMarginBottom).toFloat()
                // A tabHeight of -1 keeps the height given by the margins; any other value centers
                // the bar. Example: a child 100 high with tabHeight 40 gives space 30, so top
                // moves down 30 and bottom becomes top plus 40.
                if (mTabBean!!.tabHeight != -1) {
                    val space = (child.measuredHeight - mTabBean!!.tabHeight) / 2
                    top += space.toFloat()
                    bottom = top + mTabBean!!.tabHeight
                }
            } else if (isRightAction) {
                //右侧
                left = (child.right - mTabBean!!.tabMarginRight).toFloat()
                top = (child.top + mTabBean!!.tabMarginTop).toFloat()
                right = (left - mTabBean!!.tabWidth).toFloat()
                bottom = (top + mTabBean!!.tabHeight).toFloat()
                if (mTabBean!!.tabHeight != -1) {
                    val space = (child.measuredHeight - mTabBean!!.tabHeight) / 2
                    top += space.toFloat()
                    bottom = top + mTabBean!!.tabHeight
                }
            } else {
                //底部
                left = (child.left + mTabBean!!.tabMarginLeft).toFloat()
                // The bottom bar sits at the child's bottom edge, shifted by the top margin and
                // raised by its own height and bottom margin.
                top = (child.bottom + mTabBean!!.tabMarginTop - mTabBean!!.tabHeight - mTabBean!!.tabMarginBottom).toFloat()
                bottom = (top + mTabBean!!.tabHeight).toFloat()
                right = (child.right - mTabBean!!.tabMarginRight).toFloat()
                // Example: a child 200 wide with tabWidth 60 gives space 70, so the bar spans from
                // left+70 to left+130.
                if (mTabBean!!.tabWidth != -1) {
                    val space = (child.measuredWidth - mTabBean!!.tabWidth) / 2
                    left += space.toFloat()
                    right = left + mTabBean!!.tabWidth
                }
            }
            // Kotlin's indexed assignment here calls RectF.set(left, top, right, bottom).
            mTabRect[left, top, right] = bottom
        }
        parentView.postInvalidate()
    }

    override fun valueChange(value: TabValue) {

        if (isVertical) {
            //如果是竖向的，那么就是动态修改上下坐标
            mTabRect.top = value.top
            mTabRect.bottom = value.bottom
            if (isLeftAction) {
                mTabRect.left = value.left
                mTabRect.right = mTabRect.left + mTabBean!!.tabWidth
            } else {
                mTabRect.left = value.right
                mTabRect.right = mTabRect.left - mTabBean!!.tabWidth
            }
        } else {
            super.valueChange(value)
        }
    }

    override fun draw(canvas: Canvas) {
        if (mTabBean!!.tabRoundSize != -1) {
            canvas.drawRoundRect(
                mTabRect,
                mTabBean!!.tabRoundSize.toFloat(),
                mTabBean!!.tabRoundSize.toFloat(),
                mPaint
            )
        } else {
            canvas.drawRect(mTabRect, mPaint)
        }
    }

    /**
     * Exposes mCurrentIndex so that ThemableTabFlowLayout can re-select the current tab after a
     * color change.
     */
    fun getCurrentIndex(): Int {
        return mCurrentIndex
    }
}
