/*
 * A NestedScrollView that can stop a child that gains focus from scrolling it. requestChildFocus
 * raises a flag around the super call, and the overridden scrollBy drops any scroll made while
 * that flag is up unless enableScrollWhenFocus is set. Nested scrolling is switched on at
 * construction.
 */
package com.lanmerex.shield

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView

class ListenerCompatScrollerView(
    context: Context,
    attrs: AttributeSet?
) : NestedScrollView(
    context, attrs
) {
    /**
     * True only while super.requestChildFocus runs, so scrollBy can tell focus-driven scrolls from
     * other scrolls.
     */
    private var requestingChildFocus = false
    /**
     * Defaults to false, so focus-driven scrolls are blocked until a caller opts in.
     */
    var enableScrollWhenFocus = false

    init {
        isNestedScrollingEnabled = true
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

    }

    override fun requestChildFocus(child: View?, focused: View?) {
        requestingChildFocus = true
        super.requestChildFocus(child, focused)
        // Cleared right after the super call so later scrollBy calls are not suppressed.
        requestingChildFocus = false
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return super.requestFocus(direction, previouslyFocusedRect)
    }

    // Scrolls caused by a child taking focus are ignored unless enabled
    override fun scrollBy(x: Int, y: Int) {
        if (requestingChildFocus && !enableScrollWhenFocus) {
            return
        }
        super.scrollBy(x, y)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return super.startNestedScroll(axes, type)
    }

    interface ScrollChangeListener {

    }

    fun setOnScrollChangeListenerCompat(listener: ScrollChangeListener) {

    }
}
