/*
 * Shows a guide overlay that inflates its layout into itself, sets three localized texts and
 * consumes every touch. A click on the channelEntered view is forwarded to guideClickListener.
 * That click handler is bound each time the view attaches to a window.
 */
package banner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.LayoutFeedGuide2Binding

class PageLists constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned in init, so it is always set before any other member uses it.
     */
    private lateinit var binding: LayoutFeedGuide2Binding
    /**
     * Optional; while it is null, a click on channelEntered does nothing.
     */
    var guideClickListener: GuideClickListener? = null

    init {
        // Passing this with attachToParent true adds the inflated views as children of this
        // layout.
        binding = LayoutFeedGuide2Binding.inflate(LayoutInflater.from(context), this, true)

        binding.selectYourVideo.text = LocaleController.getString("select_your_video", R.string.select_your_video)
        binding.channelEnteredDesc.text = LocaleController.getString("select_your_video2", R.string.select_your_video2)
        binding.toSelectChannel.text = LocaleController.getString("to_select_channel", R.string.to_select_channel)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binding on every attach replaces the earlier listener instead of adding a second one.
        bindClickListener()
    }

    // Consume all touches so they don't reach views underneath the guide
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    private fun bindClickListener() {
        binding.channelEntered.setOnClickListener {
            onChannelEnteredClick(it)
        }
    }

    private fun onChannelEnteredClick(view: View) {
        guideClickListener?.onGuideClick()
    }

    interface GuideClickListener {
        fun onGuideClick()
    }
}
