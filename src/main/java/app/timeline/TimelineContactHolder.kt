/*
 * Timeline row whose content area holds a ContactTimelineView. The view is created and added with
 * 16dp start and end margins when the base constructor calls setupContentContainer. Each bind
 * first fills the shared fields, then passes the host's fragment and the message to the view.
 */
package app.timeline

import android.view.ViewGroup
import app.explore.timeline.ContactTimelineView
import app.explore.timeline.PagerHost
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView

class TimelineContactHolder(parent: ViewGroup) : TimelineHolder(parent) {

    /**
     * Declared lateinit with no initializer, so the value assigned during the base constructor is
     * not reset when this class initializes.
     */
    lateinit var timeLineContactView:ContactTimelineView

    override fun bindTimelineData(data: ForwardMessageObject) {
        super.bindTimelineData(data)
        val host = mDomainContext as PagerHost
        timeLineContactView.fragment = host.fragment
        timeLineContactView.bindMessage(data)
    }

    override fun setupContentContainer(viewParent: FloatShowView) {
        val dp16 = AutoSizeEtx.dp(16F)
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.marginStart = dp16
        layoutParams.marginEnd = dp16

        timeLineContactView = ContactTimelineView(viewParent.context)
        timeLineContactView.layoutParams = layoutParams
        viewParent.addView(timeLineContactView)
    }
}
