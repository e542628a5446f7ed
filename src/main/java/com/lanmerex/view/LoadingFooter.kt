/*
 * Ends the refresh footer's loading indicator when a refresh finishes, whether or not it
 * succeeded. An animatable drawable is stopped if it is running; otherwise the view's rotation is
 * reset to 0 at once. In both cases the progress view is hidden and 0 is returned.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.api.RefreshLayout

class LoadingFooter constructor(context: Context, attr: AttributeSet?) :
    ThemableRefreshFooter(context, attr) {

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        val drawable = mProgressView.drawable
        if (drawable is Animatable) {
            if (drawable.isRunning) {
                drawable.stop()
            }
        } else {
            mProgressView.animate().rotation(0f).setDuration(0)
        }
        mProgressView.visibility = GONE
        return 0
    }
}
