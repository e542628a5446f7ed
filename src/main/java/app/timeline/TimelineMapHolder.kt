/*
 * Timeline card for forwarded location messages: it extends TimelineHolder rather than TextCard
 * and overrides setupContentContainer without calling super, so the container holds only a map
 * view with 16dp side margins. Each bind passes the message to the parent and then to the map
 * view, which must already exist from setup.
 */
package app.timeline

import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import app.explore.timeline.MapTimelineView
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView

class TimelineMapHolder(parent: ViewGroup) : TimelineHolder(parent) {
    lateinit var timeLineMapView: MapTimelineView
    override fun bindTimelineData(data: ForwardMessageObject) {
        super.bindTimelineData(data)
        timeLineMapView.bindMessage(data)
    }

    override fun setupContentContainer(viewParent: FloatShowView) {
        val lp = MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT).also {
            it.marginStart = AutoSizeEtx.dp(16f)
            it.marginEnd = it.marginStart
        }
        timeLineMapView = MapTimelineView(viewParent.context)
        timeLineMapView.layoutParams = lp
        viewParent.addView(timeLineMapView)
    }
}
