/*
 * Lets the user pull a single child, usually a horizontally scrolling one, past its right end. As
 * a nested-scrolling parent it receives the child's scroll, and once a gesture is judged
 * horizontal it turns leftover horizontal scroll into its own scrollX, with growing resistance, up
 * to maxScrollWidth. A bulging shape with an arrow icon fills the revealed strip and is
 * repositioned on every scroll change. Crossing hapticThreshold gives one haptic tick, and
 * releasing while still past it notifies onChildDragListener. Every release animates scrollX back
 * to zero, and as a nested-scrolling child the container forwards whatever it doesn't use to its
 * own ancestors.
 */
package com.lanmerex.explore.view.drag

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.NestedScrollingParent
import androidx.core.view.NestedScrollingParentHelper
import com.lanmerex.common.AutoSizeEtx
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import org.telegram.group.R
import skin.widget.SkinViewGroup

class HorizontalDragContainer : SkinViewGroup, NestedScrollingParent, NestedScrollingChild {

    companion object {
        /**
         * Upper bound for scrollX, enforced by scrollTo and approached asymptotically by the
         * resistance in scrollBy; also reported as the arrow drawable's intrinsic width.
         */
        private val maxScrollWidth = AutoSizeEtx.dp(24f)

        /**
         * Pull distance, a little below maxScrollWidth, past which a release counts as a completed
         * drag and the haptic tick fires.
         */
        private val hapticThreshold = AutoSizeEtx.dp(20f)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, def: Int) : super(context, attrs, def) {
        arrowDrawable = ArrowDrawable(getContext())
        touchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop

        // Registers the view as the drawable's callback target so invalidateSelf calls from
        // setAlpha and setColorFilter have somewhere to go.
        arrowDrawable?.callback = this

        // ViewGroups skip onDraw by default; without this the arrow shape would never be painted.
        setWillNotDraw(false)

        isNestedScrollingEnabled = true
    }

    var onChildDragListener: OnChildDragListener? = null


    fun interface OnChildDragListener {

        fun onDragReleased(view: View)
    }

    private val parentHelper = NestedScrollingParentHelper(this)

    private val childHelper = NestedScrollingChildHelper(this)

    private var arrowDrawable: ArrowDrawable? = null

    private var totalDx = 0
    private var totalDy = 0
    private var scrollAnimator: ValueAnimator? = null
    private var isDragging = false
    private var hasTriggeredHaptic = false
    private var touchSlop = 0

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(getContext(), attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // Adding a second child throws, so measure and layout only ever deal with child 0.
        if (childCount > 1) {
            throw IllegalStateException("must one child")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val child = getChildAt(0)
        if (child.visibility == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The child gets the full incoming specs minus its margins; the container then sizes
        // itself from the child's measured size plus margins and padding.
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val lp = child.layoutParams as MarginLayoutParams

        setMeasuredDimension(
            resolveChildSize(
                MeasureSpec.getMode(widthMeasureSpec),
                MeasureSpec.getSize(widthMeasureSpec),
                child.measuredWidth,
                paddingStart + paddingEnd + lp.marginStart + lp.marginEnd
            ),
            resolveChildSize(
                MeasureSpec.getMode(heightMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec),
                child.measuredHeight,
                paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin
            )
        )
    }

    /**
     * EXACTLY keeps the spec size, AT_MOST takes the smaller of the spec size and child plus
     * padding, and UNSPECIFIED takes child plus padding. For example, AT_MOST 300 with a 280 child
     * and 16 padding gives 296.
     */
    private fun resolveChildSize(mode: Int, size: Int, childSize: Int, padding: Int): Int {
        return when (mode) {
            MeasureSpec.EXACTLY -> {
                size
            }

            MeasureSpec.AT_MOST -> {
                min(size, childSize + padding)
            }

            MeasureSpec.UNSPECIFIED -> {
                childSize + padding
            }

            else -> {
                size
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) {
            return
        }
        val child = getChildAt(0)
        if (child.visibility == GONE) {
            return
        }
        val lp = child.layoutParams as MarginLayoutParams

        val left = paddingLeft + lp.marginStart
        val top = paddingTop + lp.topMargin

        // The child is pinned at the top-left padding and margin corner; horizontal dragging comes
        // from this view's scrollX, not from moving the child.
        child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)

        arrowDrawable?.updateBounds(this)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow
        )
    }

    override fun getNestedScrollAxes(): Int {
        return parentHelper.nestedScrollAxes
    }

    override fun hasNestedScrollingParent(): Boolean {
        return childHelper.hasNestedScrollingParent()
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        arrowDrawable?.draw(canvas)
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return dispatchNestedPreFling(velocityX, velocityY)
    }

    /**
     * Runs before the child scrolls. It first decides whether this gesture is a horizontal drag,
     * then lets a reverse pull shrink an existing over-scroll before the child gets to scroll
     * back.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (!isDragging) {
            this.totalDx += abs(dx)
            this.totalDy += abs(dy)

            // Direction lock: summed absolute horizontal travel must both exceed vertical travel
            // and reach the touch slop. It is decided once per gesture, since the sums are reset
            // only in onNestedScrollAccepted.
            if (totalDx > totalDy && totalDx >= touchSlop) {
                isDragging = true
                // Stops any running reset animation so it doesn't fight the finger.
                cancelAnimation()

                requestDisallowInterceptTouchEvent(true)
            }
        }
        if (isDragging && scrollX > 0 && dx < 0) {
            // The container gives back at most what it has scrolled. For example, with scrollX 15
            // and dx -20, it scrolls by -15 to reach 0 and the remaining -5 is offered to the
            // ancestors.
            val availableCanConsume = min(scrollX, -dx)
            val realToConsume = -availableCanConsume
            scrollBy(realToConsume, 0)
            // Once the pull falls back under the threshold, the flag is cleared, so a release
            // there does not fire the listener.
            if (scrollX <= hapticThreshold && hasTriggeredHaptic) {
                hasTriggeredHaptic = false
            }

            consumed[0] = realToConsume

            val parentConsumed = IntArray(2)
            val remainedDx = dx - realToConsume
            dispatchNestedPreScroll(remainedDx, dy, parentConsumed, null)

            consumed[0] += parentConsumed[0]
            consumed[1] = parentConsumed[1]

        } else {
            dispatchNestedPreScroll(dx, dy, consumed, null)
        }
    }

    /**
     * Runs after the child scrolls; horizontal scroll the child couldn't use, because it is at its
     * end, becomes this view's over-pull.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        if (isDragging) {
            if (dxUnconsumed != 0) {
                scrollBy(dxUnconsumed, 0)
                val currentScrollX = scrollX
                // Haptic feedback fires only on the first crossing above the threshold; dropping
                // back below re-arms it for another crossing in the same gesture.
                if (currentScrollX > hapticThreshold) {
                    if (!hasTriggeredHaptic) {
                        hasTriggeredHaptic = true

                        performHapticFeedback(
                            HapticFeedbackConstants.LONG_PRESS,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                        )
                    }
                } else {
                    hasTriggeredHaptic = false
                }
            }

            // While dragging, all horizontal movement is reported upward as consumed, so an outer
            // horizontal scroller doesn't move along with the pull.
            childHelper.dispatchNestedScroll(dxConsumed + dxUnconsumed, dyConsumed, 0, dyUnconsumed, null)
        } else {
            childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null)
        }
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        totalDx = 0
        totalDy = 0
        parentHelper.onNestedScrollAccepted(child, target, axes)
        startNestedScroll(axes)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        arrowDrawable?.updateBounds(this)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {
        // Accepts nested scroll on any axis while enabled; direction filtering happens later in
        // onNestedPreScroll.
        return isEnabled
    }

    override fun onStopNestedScroll(target: View) {
        parentHelper.onStopNestedScroll(target)
        stopNestedScroll()
        isDragging = false
        // Every release springs back, whether or not the threshold was reached.
        animateReset()

        // A flag still set at release means the pull ended beyond hapticThreshold; the listener is
        // posted so it runs after the current nested-scroll callback has returned.
        if (hasTriggeredHaptic) {
            hasTriggeredHaptic = false
            onChildDragListener?.let { listener ->
                post { listener.onDragReleased(this) }
            }
        }
    }

    override fun scrollBy(x: Int, y: Int) {
        // Only outward pulls are damped; negative x, used when shrinking the over-pull, passes
        // through at full size.
        if (x > 0) {
            // resistance grows as the scroll approaches maxScrollWidth
            val rate = 0.3 + 0.7 * (scrollX / maxScrollWidth.toDouble()).pow(1.6)
            // At scrollX 0 the rate is 0.3, so 10 px becomes 7. At half of maxScrollWidth the rate
            // is about 0.53, so 10 px becomes 4. At the maximum the rate is 1, so nothing moves.
            // Truncation also drops 1 px steps to 0.
            val newDx = (x * (1 - rate)).toInt()
            super.scrollBy(newDx, y)
        } else {
            super.scrollBy(x, y)
        }
    }

    override fun scrollTo(x: Int, y: Int) {
        // View.scrollBy routes through scrollTo, so both the drag and the reset animation are
        // clamped to 0..maxScrollWidth here.
        super.scrollTo(max(0, min(x, maxScrollWidth)), y)
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.isNestedScrollingEnabled = enabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return childHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        childHelper.stopNestedScroll()
    }

    private fun cancelAnimation() {
        scrollAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        scrollAnimator = null
    }

    /**
     * Animates scrollX from its current value to 0 over 200 ms with deceleration; each frame goes
     * through scrollTo, which triggers onScrollChanged and so repositions the arrow shape.
     */
    private fun animateReset() {
        if (scrollX == 0) return
        cancelAnimation()
        scrollAnimator = ValueAnimator.ofInt(scrollX, 0).apply {
            addUpdateListener { animation ->
                (animation.animatedValue as? Int)?.let {
                    scrollTo(max(0, it), 0)
                }
            }
            interpolator = DecelerateInterpolator()
            duration = 200
            start()
        }
    }

    /**
     * On a skin change, the icon and colour are reloaded, and bounds are recomputed because the
     * new icon's intrinsic size may differ.
     */
    override fun applySkin() {
        super.applySkin()
        arrowDrawable?.let { drawable ->
            drawable.loadResources()
            drawable.updateBounds(this)
        }
        invalidate()
    }

    /**
     * Curved highlight plus arrow icon drawn in the container's own canvas coordinates, which
     * include the scroll offset.
     */
    private class ArrowDrawable(private val context: Context) : Drawable() {
        private var arrowIcon: Drawable? = null
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val path = Path()

        private val stretchFactor = 2.75f
        private val anchorFraction = 0.55f

        init {
            loadResources()
        }

        fun updateBounds(view: HorizontalDragContainer) {
            val scrollX = view.scrollX
            val contentWidth = view.width

            // The shape is 2.75 times the pull distance, so it extends left past the revealed gap
            // over the child's area. Because onDraw runs before children are dispatched, the child
            // paints over that overlap.
            val shapeWidth = if (scrollX > 0) (scrollX * stretchFactor).toInt() else 0
            // The view's width plus scrollX is the visible right edge in scrolled coordinates. For
            // example, a width of 1000 and scrollX of 20 give right 1020 and left 965.
            val right = contentWidth + scrollX
            val left = right - shapeWidth
            val top = 0
            // The shape height is capped at 100 dp even when the view is taller.
            val bottom = min(view.height, AutoSizeEtx.dp(100f))

            setBounds(left, top, right, bottom)
            val b = bounds


            path.reset()

            path.moveTo(b.right.toFloat(), b.top.toFloat())

            // A quadratic curve from the top-right corner, with its control point at the left
            // middle, back to the bottom-right corner; closing it forms a bulge pointing into the
            // content.
            path.quadTo(b.left.toFloat(), (b.top + b.height() / 2).toFloat(), b.right.toFloat(), b.bottom.toFloat())


            path.close()

            arrowIcon?.let { icon ->
                val center = (b.left + b.width() * anchorFraction).toInt()
                val offset = center + AutoSizeEtx.dp(6f)
                val iconWidth = icon.intrinsicWidth
                val iconHeight = icon.intrinsicHeight
                val iconTop = b.top + (b.height() - iconHeight) / 2
                icon.setBounds(offset, iconTop, offset + iconWidth, iconTop + iconHeight)
            }
        }

        fun loadResources() {
            // Called from init and again from applySkin, so both the icon and the fill colour
            // follow the current skin.
            arrowIcon = ContextCompat.getDrawable(context, R.drawable.ic_lanmerex_drag_arrow)
            paint.color = ContextCompat.getColor(context, R.color.groupcreate_spanBackground)
        }

        override fun draw(canvas: Canvas) {
            canvas.drawPath(path, paint)

            arrowIcon?.draw(canvas)

        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
            invalidateSelf()
        }

        override fun getOpacity(): Int {
            return -2
        }

        override fun getIntrinsicWidth(): Int = maxScrollWidth
    }
}
