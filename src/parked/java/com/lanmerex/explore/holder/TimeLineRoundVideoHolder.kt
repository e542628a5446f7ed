package com.lanmerex.explore.holder

import android.view.ViewGroup

import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.RoundVideoView

/**
 * Builds a timeline row that shows a round video view for the message. The view is added with only
 * a 16dp start margin and registered for skin changes. After the base bind, onBindData passes the
 * message to it.
 */
class TimeLineRoundVideoHolder(
    parent: ViewGroup
) : BaseTimelineHolder(parent) {

    /**
     * Set in onCreateView and required by onBindData.
     */
    private lateinit var roundVideView: RoundVideoView

    override fun onCreateView(viewParent: FloatShowView) {
        roundVideView = RoundVideoView(viewParent.context)
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = AutoSizeEtx.dp(16f)
        }
        viewParent.addView(roundVideView, layoutParams)
        addToSkinCompat(roundVideView)
    }

    override fun onBindData(data: MessageObjectV2) {
        super.onBindData(data)
        roundVideView.setMessageObject(data)
    }
}
