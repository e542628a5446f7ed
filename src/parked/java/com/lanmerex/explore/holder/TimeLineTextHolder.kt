/*
 * Timeline row holder for text. onCreateView adds a full-width text content view with 16dp side
 * margins. onBindData gives it the fragment and message, and onUpdate refreshes it in place. Both
 * reread the loading flag from the shared translation controller.
 */
package com.lanmerex.explore.holder

import android.view.ViewGroup
import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimelineTextContentView
import com.lanmerex.language.TranslateServer

open class TimeLineTextHolder(
    parent: ViewGroup
) : BaseTimelineHolder(parent) {

    /**
     * Protected so subclasses can add views around it. It is set in onCreateView, which must run
     * before any bind or update.
     */
    protected lateinit var timelineContentText: TimelineTextContentView

    override fun onCreateView(viewParent: FloatShowView) {
        val parent = viewParent
        timelineContentText = TimelineTextContentView(parent.context)
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val margin = AutoSizeEtx.dp(16f)
        params.marginStart = margin
        params.marginEnd = margin
        timelineContentText.layoutParams = params
        parent.addView(timelineContentText)
        addToSkinCompat(timelineContentText)
    }

    override fun onBindData(data: MessageObjectV2) {
        super.onBindData(data)
        timelineContentText.setFragment(mDomainContext.fragment)
        timelineContentText.setMessageObject(data)
        timelineContentText.isShowLoading = TranslateServer.getInstance().mTimelineTranslateController.isTranslating(data)
    }

    override fun onUpdate(data: MessageObjectV2, flag: Int) {
        super.onUpdate(data, flag)
        // Only flag 1 refreshes the text, passing true to setMessageObject, and also refreshes the
        // replied-to message text when there is one. Other flags only reach the base class.
        if (flag == 1) {
            timelineContentText.setMessageObject(data, true)
            timelineContentText.isShowLoading = TranslateServer.getInstance().mTimelineTranslateController.isTranslating(data)
            data.replyMessageObject?.let {
                replayControl.updateTextContent(it)
            }
        }
    }

    companion object
}
