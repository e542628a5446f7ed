/*
 * Extends the text holder with a voice view added after the text in the same container, both with
 * 16dp side margins. After each text measure pass, a listener sets the voice view's top margin
 * from whether the text is visible and drawn without its bar. Binding fills the text first, then
 * the voice view.
 */
package com.lanmerex.explore.holder

import android.view.View
import android.view.ViewGroup
import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimeLineVoiceView
import com.lanmerex.explore.view.timeline.TimelineTextContentView

class TimeLineVoiceHolder(parent: ViewGroup) : TimeLineTextHolder(parent) {

    private lateinit var timeLineVoiceView: TimeLineVoiceView


    override fun onCreateView(viewParent: FloatShowView) {
        // Called first so the text view exists and is added before the voice view, and so the
        // listener below can be attached to it.
        super.onCreateView(viewParent)
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        params.apply {
            marginStart = AutoSizeEtx.dp(16f)
            marginEnd = marginStart
        }
        val parent = viewParent
        timeLineVoiceView = TimeLineVoiceView(parent.context)
        timeLineVoiceView.layoutParams = params
        parent.addView(timeLineVoiceView)
        addToSkinCompat(timeLineVoiceView)
        // Space the voice view below the text only when the text is shown without a bar
        timelineContentText.setOnMeasureCompleteListener(object : TimelineTextContentView.OnMeasureCompleteListener {
            override fun onComplete() {
                val layoutParams = timeLineVoiceView.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    // Visible text with no bar gives a 12dp gap. Hidden text or a shown bar gives
                    // 0, which also clears a 12dp margin left by an earlier measure.
                    if (timelineContentText.visibility != View.GONE && timelineContentText.isShowBar.not()) {
                        layoutParams.apply {
                            topMargin = AutoSizeEtx.dp(12f)
                        }
                    } else {
                        layoutParams.apply {
                            topMargin = 0
                        }
                    }
                }
            }
        })
    }

    override fun onBindData(data: MessageObjectV2) {
        super.onBindData(data)
        timeLineVoiceView.bindMessageObject(data)
    }

    companion object
}
