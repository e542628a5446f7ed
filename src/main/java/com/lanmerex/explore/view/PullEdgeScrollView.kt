/*
 * Gives a vertical scroll container a rubber-band pull at its top and bottom edges. Once the
 * content is at an edge and the finger keeps moving past it, the first child scrolls its own
 * content instead of the container moving. Both touch entry points feed one handler, which tracks
 * a single active pointer and a baseline Y. On release the child's offset animates back to zero,
 * and the listener hears the sum of both scroll positions throughout.
 */
package com.lanmerex.explore.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class PullEdgeScrollView(context: Context, attributeSet: AttributeSet?) :
    NestedScrollView(context, attributeSet) {

    /**
     * Receives the container's scrollY plus the child's own scrollY, so a pull past the top
     * reports a negative number.
     */
    interface OnPullScrollListener {
        fun onPullOffset(offset: Int)
    }

    /**
     * First child; its scrollY is the pull offset, zero at rest and negative when pulled down from
     * the top.
     */
    private lateinit var dragView: View

    private var lastTouchY: Int = 0

    private var isDragging: Boolean = false

    private var dragStartY: Int = 0

    private var isAnimating: Boolean = false

    private var animator: ValueAnimator? = null

    private var scrollListener: OnPullScrollListener? = null

    private var activePointerId = -1

    private fun handleTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y.toInt()
                activePointerId = event.getPointerId(0)
                // A touch during the spring-back stops the animation and continues the pull from
                // the current offset.
                if (isAnimating) {
                    animator?.cancel()
                    isAnimating = false
                    isDragging = true
                }
            }

            MotionEvent.ACTION_MOVE -> {

                val i = event.findPointerIndex(activePointerId)
                if (i == -1) return
                val eventY = event.getY(i).toInt()
                var deltaY: Int = lastTouchY - eventY

                // The bottom is reached when the container's scroll covers the child's height
                // minus the viewport height.
                val isAtBottom: Boolean = scrollY >= dragView.height - height
                val isAtTop: Boolean = scrollY == 0

                if (!isDragging) {
                    if ((isAtBottom && deltaY > 0) || (isAtTop && deltaY < 0)) {
                        if (abs(deltaY) > 0) {
                            isDragging = true
                            dragStartY = eventY
                        }
                    } else {
                        // Away from the edges the baseline follows the finger, so a pull starts
                        // from the newest movement rather than from where the finger went down.
                        lastTouchY = eventY
                    }
                }

                if (isDragging) {
                    // Moving further away from the rest position only follows the finger at half speed
                    if ((dragView.scrollY > 0 && deltaY > 0) || (dragView.scrollY < 0 && deltaY < 0)) {
                        // Example: at the top with offset -10, a finger moving down 10 pixels
                        // gives deltaY -10, which is halved to -5, so the offset becomes -15.
                        deltaY = (deltaY * 0.5f).toInt()
                    }
                    // Moving back never overshoots the rest position
                    if (dragView.scrollY > 0 && dragView.scrollY < -deltaY || dragView.scrollY < 0 && dragView.scrollY > -deltaY) {
                        // Example: with offset -5, a finger moving up 8 pixels gives deltaY 8.
                        // Since -5 > -8, deltaY becomes 5, the offset lands on zero, and the drag
                        // ends below.
                        deltaY = -dragView.scrollY
                    }
                    dragView.scrollBy(0, deltaY)
                    scrollListener?.onPullOffset(dragView.scrollY + scrollY)
                    if (dragView.scrollY == 0) {
                        isDragging = false
                    }
                    // Halving truncates 1 to 0; keeping the old baseline then lets small movements
                    // add up instead of being lost.
                    if (deltaY != 0) {
                        lastTouchY = eventY
                    }
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                activePointerId = -1
                lastTouchY = 0
                isDragging = false
                if (dragView.scrollY != 0) {
                    animateBack()
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.actionIndex
                lastTouchY = event.getY(index).toInt()
                activePointerId = event.getPointerId(index)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.actionIndex
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    // The lifted pointer was the tracked one, so tracking moves to another finger
                    // and the baseline resets to its Y to avoid a jump.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    lastTouchY = event.getY(newPointerIndex).toInt()
                    activePointerId = event.getPointerId(newPointerIndex)
                } else {
                    val activePointerIndex = event.findPointerIndex(activePointerId)
                    lastTouchY = event.getY(activePointerIndex).toInt()
                }
            }
        }
    }

    private fun setupDragView() {
        this.overScrollMode = OVER_SCROLL_NEVER
        getChildAt(0)?.also {
            dragView = it
        }
        setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            scrollListener?.onPullOffset(scrollY + dragView.scrollY)
        })
    }

    private fun animateBack() {
        isAnimating = true
        // Moves the child from its current offset to zero over 300 ms and reports each frame;
        // reaching zero clears isAnimating.
        animator = ValueAnimator.ofInt(dragView.scrollY, 0).apply {
            duration = 300
            addUpdateListener {
                dragView.scrollTo(dragView.scrollX, it.animatedValue as Int)
                scrollListener?.onPullOffset(dragView.scrollY + scrollY)
                if (dragView.scrollY == 0) {
                    isAnimating = false
                }
            }
            start()
        }
    }

    override fun onFinishInflate() {
        // dragView is taken from the first child here, and every move, release and scroll callback
        // reads it.
        setupDragView()
        super.onFinishInflate()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        handleTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (isDragging || isAnimating) {
            // Skipping the superclass while pulling or springing back stops the container from
            // changing its own scroll position during that time.
            return
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        handleTouchEvent(ev)
        return super.onTouchEvent(ev)
    }

    fun setOnScrollListener(l: OnPullScrollListener) {
        this.scrollListener = l
    }

}
