/*
 * Recycler view that keeps touch gestures when it is nested inside another scrolling parent.
 */
package com.lanmerex.setting.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import skin.androidx.SkinCompatRecyclerView

class AccountCompatRecyclerView(context: Context, attrs: AttributeSet?) :
    SkinCompatRecyclerView(context, attrs) {

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            // On each new gesture, parents are told not to intercept, so the moves that follow
            // stay here.
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(e)
    }
}
