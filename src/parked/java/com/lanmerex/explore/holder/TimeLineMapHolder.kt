package com.lanmerex.explore.holder

import android.view.ViewGroup

import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimeLineMapView

/**
 * Builds a timeline row that shows only a map view for the message, with no text part.
 * onCreateView adds the view with 16dp side margins, and onBindData, after the base bind, passes
 * the message to it. The map view is not added to the skin list.
 */
class TimeLineMapHolder(
    parent: ViewGroup
) : BaseTimelineHolder(parent) {

    /**
     * Set in onCreateView and required by onBindData.
     */
    private lateinit var timeLineMapView: TimeLineMapView

    override fun onCreateView(viewParent: FloatShowView) {
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = AutoSizeEtx.dp(16f)
            marginEnd = marginStart
        }
        val ctx = viewParent.context
        timeLineMapView = TimeLineMapView(ctx).apply {
            this.layoutParams = layoutParams
        }
        viewParent.addView(timeLineMapView)
    }

    override fun onBindData(data: MessageObjectV2) {
        super.onBindData(data)
        timeLineMapView.bindMessageObject(data)
    }
}
