/*
 * Tab layout that passes each touch event it intercepts or handles to an optional listener before
 * normal tab processing.
 */
package com.lanmerex.main

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.lanmerex.view.EmptyTouchView
import tablayout.TabLayout

class CustomTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): TabLayout(
    context,
    attrs,
    defStyleAttr
){
    @JvmField
    var touchListener: EmptyTouchView.TouchListener? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The listener only observes: its result is ignored, so super still decides interception,
        // and a null listener changes nothing.
        touchListener?.onTouch(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchListener?.onTouch(event)
        return super.onTouchEvent(event)
    }

    fun setHorizontalListener(listener: EmptyTouchView.TouchListener?) {
        this.touchListener = listener
    }
}
