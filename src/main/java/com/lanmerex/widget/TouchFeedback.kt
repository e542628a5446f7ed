/*
 * Press feedback for views that act on a tap: while pressed the view shrinks a little and dims,
 * and when the finger lifts or the touch is cancelled it springs back and onRelease runs.
 */
package com.lanmerex.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

object TouchFeedback {
    private const val PRESSED_SCALE = 0.96f
    private const val PRESSED_ALPHA = 0.8f

    @SuppressLint("ClickableViewAccessibility")
    fun apply(view: View, onRelease: Runnable?) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).alpha(PRESSED_ALPHA).setDuration(100).start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(100).start()
                    onRelease?.run()
                }
            }
            false
        }
    }
}
