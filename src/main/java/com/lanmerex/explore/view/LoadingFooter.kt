/*
 * Refresh footer that, once loading finishes, stops the progress indicator and hides it. An
 * animatable drawable is stopped only if it is running; any other drawable has its rotation
 * snapped back to zero at once.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout

class LoadingFooter(
    context: Context, attrs: AttributeSet?
) : ClassicsFooter(context, attrs) {

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        val iconView = mProgressView
        if (mProgressView.drawable is Animatable) {
            if ((mProgressView.drawable as Animatable).isRunning) {
                (mProgressView.drawable as Animatable).stop()
            }
        } else {
            iconView.animate().rotation(0f).duration = 0
        }
        iconView.visibility = GONE
        // Zero is returned to the refresh layout as the finish duration.
        return 0
    }
}
