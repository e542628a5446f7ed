/*
 * Shows a round video message in a timeline card: setupContentContainer builds a wrap-content
 * RoundVideoPreview inset 16dp from the start and registers it for skinning, and each bind passes
 * the message to the preview after the base holder has bound it.
 */
package app.timeline

import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.RoundVideoPreview

class RoundVideoCard(
    parent: ViewGroup,
) : TimelineHolder(parent) {
    private lateinit var roundVideView: RoundVideoPreview

    override fun bindTimelineData(data: ForwardMessageObject) {
        super.bindTimelineData(data)
        // The lateinit preview exists only after setupContentContainer has run, so binding before
        // setup throws UninitializedPropertyAccessException.
        roundVideView.messageObject = data
    }

    override fun setupContentContainer(viewParent: FloatShowView) {
        roundVideView = RoundVideoPreview(viewParent.context)
        viewParent.addView(roundVideView, MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = AutoSizeEtx.dp(16f)
        })
        addSkinSupportable(roundVideView)
    }
}
