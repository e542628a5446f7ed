/*
 * Forwards touches on an empty overlay to a seek bar and replays taps the seek bar does not take
 * to a video info group. The down event only records its x, a horizontal move restarts the gesture
 * for the seek bar, and an unclaimed up is sent to videoInfoViewGroup as a down-up pair.
 */
package com.lanmerex.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs

class EmptyTouchView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attr, defStyleAttr) {

    var seekbarView: SeekbarView? = null
    var videoInfoViewGroup: ViewGroup? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (seekbarView == null){
            return false
        }
        if (event?.action == MotionEvent.ACTION_DOWN){
            downX = event.x
            scrollIntercepted = false
            // Claiming the down keeps the rest of the gesture coming here, but the seek bar only
            // sees the gesture once it receives a forwarded event.
            return true
        } else if (event?.action == MotionEvent.ACTION_MOVE && scrollIntercepted.not()) {
            // The drag threshold is 10 pixels. With a down at x=100, a move to 105 stays a move,
            // but a move to 112 is rewritten as a down, and this happens only once per gesture.
            if (abs(event.x - downX) > 10){
                // 左右滑动
                event.action = MotionEvent.ACTION_DOWN
                scrollIntercepted = true
            }
        }

        if (event?.action == MotionEvent.ACTION_UP){
            downX = 0f
        }

        val handleTouch = seekbarView?.handleTouch(event?.action ?: 0, event?.x ?: 0f, (seekbarView?.height ?: 0).toFloat() )
        if (handleTouch == true) {
            // Once the seek bar claims an event, ancestors are stopped from intercepting the rest
            // of the drag.
            parent.requestDisallowInterceptTouchEvent(true)
            seekbarView?.invalidate()
            return true
        }
        if (event?.action == MotionEvent.ACTION_UP){
            event.action = MotionEvent.ACTION_DOWN
            videoInfoViewGroup?.dispatchTouchEvent(event)
            event.action = MotionEvent.ACTION_UP
            videoInfoViewGroup?.dispatchTouchEvent(event)
        }
        return false
    }
    interface TouchListener{
        fun onTouch(event: MotionEvent)
    }

    private var downX = 0f
    private var scrollIntercepted = false
}
