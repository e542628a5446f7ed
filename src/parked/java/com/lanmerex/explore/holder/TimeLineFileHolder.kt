/*
 * Builds a timeline row that shows a message's text through the parent holder, with a file view
 * added under it. onCreateView adds the file view with 16dp side margins and hooks the text view's
 * measure callback to set its top margin. onBindData lets the parent bind the text first, then
 * hands the same message to the file view.
 */
package com.lanmerex.explore.holder

import android.view.View
import android.view.ViewGroup

import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FileShowView
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimelineTextContentView

class TimeLineFileHolder(
    parent: ViewGroup
) : TimeLineTextHolder(parent) {

    /**
     * Assigned in onCreateView, so that must run before onBindData uses it.
     */
    private lateinit var fileShow: FileShowView

    override fun onCreateView(viewParent: FloatShowView) {
        super.onCreateView(viewParent)
        val ctx = viewParent.context
        fileShow = FileShowView(ctx)

        viewParent.addView(fileShow, ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = AutoSizeEtx.dp(16f)
            marginEnd = marginStart
        })
        addToSkinCompat(fileShow)

        // Runs after the text view measures, when its visibility and bar state for this message
        // are known.
        timelineContentText.setOnMeasureCompleteListener(object : TimelineTextContentView.OnMeasureCompleteListener {
            override fun onComplete() {
                val layoutParams = fileShow.layoutParams
                if (layoutParams !is ViewGroup.MarginLayoutParams) {
                    return
                }
                // Gives 12dp of space only when text is visible and no bar is shown; otherwise the
                // file view sits right under it.
                if (timelineContentText.visibility != View.GONE && !timelineContentText.isShowBar) {
                    layoutParams.topMargin = AutoSizeEtx.dp(12f)
                } else {
                    layoutParams.topMargin = 0
                }
            }
        })
    }

    override fun onBindData(data: MessageObjectV2) {
        super.onBindData(data)
        fileShow.setMessageObject(data)
    }

}
