/*
 * Base card for text-bearing timeline messages, built around one TimelineTextContentView.
 * setupContentContainer creates that view with 16dp side margins and routes its translate-bar
 * clicks to the PagerHost behind mDomainContext. bindTimelineData then fills the view and sets its
 * loading state from the summary helper, and updateTimelineData refreshes it in place according to
 * targetType. Subclasses call super first so that this view exists before they use it.
 */
package app.timeline

import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimelineTextContentView
import com.lanmerex.language.TranslationManager
import app.explore.timeline.PagerHost

abstract class TextCard(
    parent: ViewGroup
) : TimelineHolder(parent) {

    lateinit var timelineContentText: TimelineTextContentView

    override fun bindTimelineData( data: ForwardMessageObject) {
        super.bindTimelineData(data)
        // mDomainContext must be a PagerHost here; if it is not, the cast throws
        // ClassCastException.
        timelineContentText.fragment = (mDomainContext as PagerHost).getFragment()
        timelineContentText.bindContent(data, true, false)
        timelineContentText.showLoading = TranslationManager.getInstance().summaryHelper.isLoading(data)
    }

    override fun updateTimelineData( data: ForwardMessageObject, targetType: Int) {
        super.updateTimelineData(data, targetType)
        // Type 1 rebinds the text with its third flag set and then refreshes the loading state and
        // the reply. Type 2 refreshes only the loading state and the reply. Any other value does
        // nothing beyond the base update.
        when (targetType) {
            2 -> {
                timelineContentText.showLoading = TranslationManager.getInstance().summaryHelper.isLoading(data)
                // The reply view is refreshed only when the message has a reply.
                if (data.replyMessageObject != null) {
                    replayView.updateTextState(data.replyMessageObject)
                }
            }

            1 -> {
                timelineContentText.bindContent(data, true, true)
                timelineContentText.showLoading = TranslationManager.getInstance().summaryHelper.isLoading(data)
                if (data.replyMessageObject != null) {
                    replayView.updateTextState(data.replyMessageObject)
                }
            }
        }
    }

    override fun setupContentContainer(viewParent: FloatShowView) {
        timelineContentText = TimelineTextContentView(viewParent.context).apply {
            layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginStart = AutoSizeEtx.dp(16f)
                marginEnd = marginStart
            }
            translateBarClickListener = object : TimelineTextContentView.TranslateBarClickListener {
                override fun onTranslateClick() {
                    // data is null until a message is bound, so clicks before then are ignored;
                    // the translate click is forwarded to the host's pinItem.
                    (data as? ForwardMessageObject)?.apply {
                        (mDomainContext as PagerHost).pinItem(this)
                    }
                }

                override fun onCancelTranslateClick() {
                    (data as? ForwardMessageObject)?.apply {
                        (mDomainContext as PagerHost).selectItem(this)
                    }
                }

                override fun onAiCountClick() {
                    (data as? ForwardMessageObject)?.apply {
                        (mDomainContext as PagerHost).removeItem(this)
                    }
                }
            }
        }
        viewParent.addView(timelineContentText)

        addSkinSupportable(timelineContentText)
    }

    companion object
}
