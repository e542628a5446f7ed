/*
 * Vertical, non-reversed list layout for the video pager. After the RecyclerView detaches from the
 * window, it posts a scroll back to the snap helper's target page so the feed re-aligns on a whole
 * item. Failures during that scroll are reported to Crashlytics as exceptions tagged with a
 * "video_" prefix.
 */
package com.lanmerex.video

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.bot.auth.NexusWrapException as ReportedException
import org.telegram.messenger.AndroidUtilities

class SnapLayoutManager(context: Context, private val helper: PagerSnapHelper) : LinearLayoutManager(context, VERTICAL, false) {
    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        AndroidUtilities.runOnUIThread { scrollToSnapPosition(view) }
    }

    private fun scrollToSnapPosition(view: RecyclerView?) {
        if (view != null) {
            try {
                // With zero velocity the helper returns the page that is currently snapped.
                view.scrollToPosition(helper.findTargetSnapPosition(this, 0, 0))
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(ReportedException("video_$e", e))
            }
        }
    }
}
