/*
 * Timeline card for forwarded file messages: after the parent TextCard builds its text content, a
 * document view is added below it with 16dp side margins and registered for skin updates. Each
 * bind goes to the parent first and then to the document view. The document view's top margin is
 * recomputed each time the text content finishes measuring, so the gap follows whether the text is
 * shown and whether it is folded.
 */
package app.timeline

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.DocumentMessageView
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimelineTextContentView

class TimelineFileHolder(parent: ViewGroup) : TextCard(parent) {
    /**
     * Created in setupContentContainer and used by bindTimelineData, so setup must run before any
     * bind.
     */
    lateinit var fileShow: DocumentMessageView

    override fun bindTimelineData(data: ForwardMessageObject) {
        super.bindTimelineData(data)
        fileShow.setMessageObject(data)
    }

    override fun setupContentContainer(viewParent: FloatShowView) {
        super.setupContentContainer(viewParent)
        fileShow = DocumentMessageView(viewParent.context)
        viewParent.addView(fileShow, MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT).also {
            it.marginStart = AutoSizeEtx.dp(16f)
            it.marginEnd = it.marginStart
        })
        addSkinSupportable(fileShow)
        timelineContentText.onMeasureCompleteListener = object : TimelineTextContentView.OnMeasureCompleteListener {
            override fun onComplete() {
                val lp = fileShow.layoutParams as? MarginLayoutParams ?: return
                // Text that is hidden or folded gives no gap, otherwise 12dp; the value is written
                // into the existing params and takes effect on the next layout pass.
                if (timelineContentText.visibility == View.GONE || timelineContentText.isFolded()) {
                    lp.topMargin = 0
                } else {
                    lp.topMargin = AutoSizeEtx.dp(12f)
                }
            }
        }
    }
}
