/*
 * Adds a voice player under the text of a TextCard. The parent's setup adds the text view first,
 * and then a TimelineVoiceView inset 16dp is added after it. On bind, the text is filled before
 * the voice view.
 */
package app.timeline

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimelineTextContentView
import app.explore.timeline.TimelineVoiceView

class VoiceCard(
    parent: ViewGroup,
) : TextCard(parent) {

    private lateinit var timeLineVoiceView: TimelineVoiceView

    override fun bindTimelineData(data: ForwardMessageObject) {
        super.bindTimelineData(data)
        timeLineVoiceView.bindMessage(data)
    }


    override fun setupContentContainer(viewParent: FloatShowView) {
        super.setupContentContainer(viewParent)

        val layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = AutoSizeEtx.dp(16f)
            marginEnd = marginStart
        }

        timeLineVoiceView = TimelineVoiceView(viewParent.context).apply {
            this.layoutParams = layoutParams
        }

        viewParent.addView(timeLineVoiceView)
        addSkinSupportable(timeLineVoiceView)

        // 调整TopMargin
        timelineContentText.onMeasureCompleteListener = object : TimelineTextContentView.OnMeasureCompleteListener {
            // Runs after the text view has measured. The voice view gets no top margin when the
            // text is gone or folded, and a 12dp top margin otherwise, so a visible, unfolded
            // transcript leaves a 12dp gap above the player.
            override fun onComplete() {
                val layoutParams = timeLineVoiceView.layoutParams
                // If the parent has replaced the params with a type that has no margins, topMargin
                // cannot be set, so the listener returns.
                if (layoutParams !is MarginLayoutParams) {
                    return
                }

                if (timelineContentText.visibility == View.GONE || timelineContentText.isFolded()) {
                    layoutParams.topMargin = 0
                } else {
                    layoutParams.topMargin = AutoSizeEtx.dp(12f)
                }
            }
        }
    }

    companion object
}
