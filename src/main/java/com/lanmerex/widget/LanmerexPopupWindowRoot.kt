/*
 * Lays out one bubble view inside a full-window container so that it sits below or above an anchor
 * view. It draws a rounded background behind the bubble and an arrow pointing at the anchor's
 * horizontal center. setAnchorViewRef snapshots the screen positions of the anchor and of the
 * anchor's root view, and measure and layout use only the difference between them. onMeasure and
 * onLayout both decide drawArrow, dropping the arrow when space is short or the bubble must shift
 * too far, and onDraw reads that decision. applySkin rebuilds the background and arrow but keeps
 * their bounds and alpha.
 */
package com.lanmerex.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.common.dpf2
import java.lang.ref.WeakReference
import kotlin.math.max
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import skin.support.widget.SkinCompatViewGroup

@SuppressLint("ViewConstructor")
class LanmerexPopupWindowRoot(context: Context) : SkinCompatViewGroup(context) {

    /**
     * leftMargin and rightMargin keep the bubble that far from the container's sides. topMargin is
     * the gap below the anchor when toBottom is true, and bottomMargin is the gap above it
     * otherwise. Without an anchor, the bubble sits at leftMargin, topMargin.
     */
    data class AnchorParams(
        val leftMargin: Int = 0,
        val topMargin: Int = 0,
        val rightMargin: Int = 0,
        val bottomMargin: Int = 0,
        val toBottom: Boolean = true,
    )

    /**
     * When the referent has been collected, layout falls back to the margin position without an
     * arrow.
     */
    var anchorView: WeakReference<View>? = null

    var anchorParams: AnchorParams? = null

    /**
     * 气泡
     */
    var contentView: View? = null

    /**
     * Used whenever anchorParams is null: zero margins, with the bubble below the anchor.
     */
    private val emptyAnchorParams = AnchorParams()

    /**
     * Null turns the arrow off for every layout. applySkin replaces it.
     */
    private var arrow: Drawable? = ContextCompat.getDrawable(getContext(), R.drawable.lanmerex_popup_arrow)

    /**
     * Corner radius of bg. It is also the straight edge the arrow must keep clear of the bubble's
     * corners.
     */
    private val bgRadii = 6f.dpf2()

    /**
     * All eight radii are equal, giving four identical round corners. onLayout sets the bounds to
     * the bubble's box.
     */
    private var bg: GradientDrawable = GradientDrawable().apply {
        cornerRadii = FloatArray(8) { bgRadii }
        setColor(ContextCompat.getColor(context, R.color.popup_bg))
    }

    /**
     * Written in onMeasure and onLayout, read in onDraw.
     */
    private var drawArrow = true

    init {
        // A ViewGroup otherwise skips onDraw, which paints the background and arrow.
        setWillNotDraw(false)
    }

    /**
     * Only removeView and addView run here. contentView itself is cleared and set by onViewRemoved
     * and onViewAdded.
     */
    fun setContent(view: View?) {
        if (view == contentView) return
        contentView?.also { removeView(it) }
        view?.also { addView(it) }
    }

    /**
     * Positions are captured at this call. Later moves of the anchor are not tracked until this is
     * called again.
     */
    fun setAnchorViewRef(ref: WeakReference<View>?, params: AnchorParams?) {
        anchorView = ref
        anchorParams = params
        updateLocation()
    }

    /**
     * Target of the "BgAlpha" animator in the popup's start animation. The bubble view's own alpha
     * is untouched.
     */
    fun setBgAlpha(alpha: Int) {
        arrow?.alpha = alpha
        bg.alpha = alpha
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val selfWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        val selfWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val selfHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        val selfHeightMode = MeasureSpec.getMode(heightMeasureSpec)

        val content = contentView
        drawArrow = false

        // Without a visible bubble, the container takes the size offered. When the spec is
        // unspecified with a zero size, it takes the real screen size.
        if (content == null || content.visibility == GONE) {
            val realScreenSize = AndroidUtilities.getRealScreenSize()
            setMeasuredDimension(
                if (selfWidthMode == MeasureSpec.UNSPECIFIED && selfWidthSize == 0)
                    realScreenSize.x
                else
                    selfWidthSize,
                if (selfHeightMode == MeasureSpec.UNSPECIFIED && selfHeightSize == 0)
                    realScreenSize.y
                else
                    selfHeightSize
            )
            return
        }

        // 准备气泡的 MeasureSpecs
        val arrow = arrow
        val myAnchorParams = fetchMyAnchorParams()
        // Space reserved above the bubble's box: the distance from the root's top to the anchor's
        // bottom when the bubble goes below, or to the anchor's top otherwise, clamped at zero.
        // For example, an anchor at y 300 that is 40 tall, with the root at y 0, gives 340. With
        // topMargin 8 and bottomMargin 0 that becomes 348, and an arrow 12 tall makes 360, taken
        // from the height offered to the bubble.
        val btmDiff = if (myAnchorParams.toBottom)
            max(0, anchorViewLocation[1] - myLocation[1] + (anchorView?.get()?.measuredHeight ?: 0))
        else
            max(0, anchorViewLocation[1] - myLocation[1])
        var selfPaddingVerticalCompat =
            0 + btmDiff + (myAnchorParams.topMargin + myAnchorParams.bottomMargin)
        var selfPaddingHorizontalCompat =
            0 + (myAnchorParams.leftMargin + myAnchorParams.rightMargin)

        if (arrow != null) {
            // The bubble must be wide enough for two corner radii plus the arrow. For example,
            // radius 18 and arrow 36 need 72. A bounded width below that drops the arrow.
            val minWidthNeed = (bgRadii * 2 + arrow.intrinsicWidth).toInt()
            drawArrow = !(selfWidthMode != MeasureSpec.UNSPECIFIED && selfWidthSize < minWidthNeed)
        }

        // With no height limit, the arrow's height is always reserved. Both branches measure the
        // bubble the same way.
        if (selfHeightMode == MeasureSpec.UNSPECIFIED) {
            if (drawArrow) {
                selfPaddingVerticalCompat += arrow!!.intrinsicHeight
            }
            measureChildWithMargins(
                content,
                widthMeasureSpec,
                selfPaddingHorizontalCompat,
                heightMeasureSpec,
                selfPaddingVerticalCompat
            )
        } else {
            if (drawArrow) {
                // 因为想方便本类的调用者，而且气泡又不能被挤扁，
                // 指定高度时尝试能不能同时把箭头画得下，画不下就放弃箭头🤣
                if (selfHeightSize < arrow!!.intrinsicHeight) {
                    drawArrow = false
                } else {
                    selfPaddingVerticalCompat += arrow.intrinsicHeight
                }
            }
            measureChildWithMargins(
                content,
                widthMeasureSpec,
                selfPaddingHorizontalCompat,
                heightMeasureSpec,
                selfPaddingVerticalCompat
            )

        }

        // Wraps to padding plus bubble size only for an unspecified spec with a zero size.
        // Otherwise it keeps the offered size.
        setMeasuredDimension(
            if (selfWidthMode == MeasureSpec.UNSPECIFIED && selfWidthSize == 0)
                selfPaddingHorizontalCompat + content.measuredWidth
            else
                selfWidthSize,
            if (selfHeightMode == MeasureSpec.UNSPECIFIED && selfHeightSize == 0)
                selfPaddingVerticalCompat + content.measuredHeight
            else
                selfHeightSize
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var childTopL: Int
        var childBottom: Int
        var childLeftL: Int
        var childRightL: Int

        val content = contentView
        if (content == null || content.visibility == GONE) {
            drawArrow = false
            return
        }

        // 气泡布局
        val arrow = arrow
        val anchorView = anchorView?.get()
        val params = fetchMyAnchorParams()
        if (arrow == null) {
            drawArrow = false
        }

        // With no anchor, the bubble goes at leftMargin, topMargin without an arrow, and the
        // anchor offsets are ignored.
        if (anchorView == null) {
            drawArrow = false
            childLeftL = params.leftMargin
            childTopL = params.topMargin
            childRightL = childLeftL + content.measuredWidth
            childBottom = childTopL + content.measuredHeight
            content.layout(childLeftL, childTopL, childRightL, childBottom)
            bg.setBounds(childLeftL, childTopL, childRightL, childBottom)
        } else {
            val anchorCenterX = anchorViewLocation[0] - myLocation[0] + anchorView.measuredWidth / 2
            var lossBetweenEdgeAndCenter = Int.MAX_VALUE

            // 判断箭头能不能显示的下
            if (drawArrow) {
                // This is the slack on each side between a centered arrow and the corner: (bubble
                // width − arrow width) / 2 − radius. For example, a 200-wide bubble with a 36-wide
                // arrow and radius 18 gives 64. If the arrow is already off, the slack stays at
                // MAX_VALUE, so the overflow checks never drop it.
                lossBetweenEdgeAndCenter =
                    ((content.measuredWidth - arrow!!.intrinsicWidth) / 2 - bgRadii).toInt()
                if (lossBetweenEdgeAndCenter < 0) {
                    drawArrow = false
                }
            }

            // The bubble starts centered on the anchor and is then pushed in from the edges. For
            // example, with anchor center 50, width 200 and leftMargin 16, the left edge is -50
            // and the overflow is 66. Since 66 is over 64, the arrow is dropped and the bubble
            // moves to 16.
            childLeftL = anchorCenterX - (content.measuredWidth / 2)

            // 左缘处理
            val overflowedFromLeft = -(childLeftL - params.leftMargin)
            if (overflowedFromLeft > 0) {
                // 气泡被左缘裁切
                if (overflowedFromLeft > lossBetweenEdgeAndCenter) {
                    drawArrow = false
                }
                childLeftL += overflowedFromLeft
            }
            childRightL = childLeftL + content.measuredWidth

            // 右缘处理
            val overflowedFromRight =
                -(right - left - params.rightMargin - childRightL)
            if (overflowedFromRight > 0) {
                // 气泡被右缘裁切
                if (overflowedFromRight > lossBetweenEdgeAndCenter) {
                    drawArrow = false
                }
                childRightL -= overflowedFromRight
                childLeftL -= overflowedFromRight
            }

            // Below the anchor, the bubble's top is anchor bottom + topMargin, plus the arrow
            // height when drawn. Above it, the bubble's bottom is anchor top − bottomMargin, minus
            // the arrow height.
            if (params.toBottom) {
                childTopL = anchorViewLocation[1] - myLocation[1] + anchorView.measuredHeight + params.topMargin
                childTopL += if (drawArrow) {
                    arrow!!.intrinsicHeight
                } else {
                    0
                }
                childBottom = childTopL + content.measuredHeight

            } else {
                childBottom = anchorViewLocation[1] - myLocation[1] - params.bottomMargin
                if (drawArrow) {
                    childBottom -= arrow!!.intrinsicHeight
                }
                childTopL = childBottom - content.measuredHeight
            }

            // 箭头布局
            if (drawArrow) {
                // The arrow stays centered on the anchor however far the bubble shifted. It fills
                // the gap between the margin and the bubble.
                val arrowL = anchorCenterX - arrow!!.intrinsicWidth / 2
                val arrowR = arrowL + arrow.intrinsicWidth

                val arrowT: Int
                val arrowB: Int
                if (params.toBottom) {
                    arrowT =
                        anchorViewLocation[1] - myLocation[1] + anchorView.measuredHeight + params.topMargin
                    arrowB = arrowT + arrow.intrinsicHeight
                } else {
                    arrowB = anchorViewLocation[1] - myLocation[1] - params.bottomMargin
                    arrowT = arrowB - arrow.intrinsicHeight
                }
                arrow.setBounds(arrowL, arrowT, arrowR, arrowB)
            }

            content.layout(childLeftL, childTopL, childRightL, childBottom)
            bg.setBounds(childLeftL, childTopL, childRightL, childBottom)
        }
    }

    /**
     * Children get MarginLayoutParams, which measureChildWithMargins in onMeasure reads.
     */
    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(params: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return MarginLayoutParams(params)
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (child === contentView) {
            contentView = null
        }
    }

    /**
     * Any added child becomes contentView, so the last one added is the bubble.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child !== contentView) {
            contentView = child
        }
    }

    /**
     * bg is painted first so the arrow sits over it. Above the anchor, the same drawable is turned
     * 180 degrees about its center to face the anchor.
     */
    override fun onDraw(canvas: Canvas) {
        bg.draw(canvas)

        val params = fetchMyAnchorParams()
        val arrow = arrow

        if (drawArrow && arrow != null) {
            if (params.toBottom) {
                arrow.draw(canvas)
            } else {
                canvas.save()
                canvas.rotate(
                    180f,
                    arrow.bounds.exactCenterX(),
                    arrow.bounds.exactCenterY()
                )
                arrow.draw(canvas)
                canvas.restore()
            }
        }
    }

    /**
     * Reloads both drawables for the current skin. The arrow is replaced only if one exists and
     * the new one loads. Old bounds are kept, so no relayout is needed, and setBgAlpha restores
     * alpha and redraws.
     */
    override fun applySkin() {
        super.applySkin()
        val alpha = bg.alpha
        if (arrow != null) {
            ContextCompat.getDrawable(context, R.drawable.lanmerex_popup_arrow)?.also {
                it.bounds = arrow!!.bounds
                arrow = it
            }
        }
        val bgBounds = bg.bounds
        bg = GradientDrawable().apply {
            cornerRadii = FloatArray(8) { bgRadii }
            setColor(ContextCompat.getColor(context, R.color.popup_bg))
            bounds = bgBounds
        }
        setBgAlpha(alpha)
    }

    private val myLocation = intArrayOf(0, 0) // 根视图在屏幕上的位置

    private val anchorViewLocation = intArrayOf(0, 0) // 锚点在屏幕上的位置

    /**
     * Zeros both locations when the anchor is gone, so their differences vanish. requestLayout
     * then reruns measure and layout with the new positions.
     */
    private fun updateLocation() {
        val view = anchorView?.get()

        if (view == null) {
            anchorViewLocation[0] = 0
            anchorViewLocation[1] = 0
            myLocation[0] = 0
            myLocation[1] = 0
        } else {
            view.getLocationOnScreen(anchorViewLocation)
            view.rootView.getLocationOnScreen(myLocation)
        }

        requestLayout()
    }

    private fun fetchMyAnchorParams(): AnchorParams {
        return anchorParams ?: emptyAnchorParams
    }
}
