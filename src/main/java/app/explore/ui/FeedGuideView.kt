/*
 * A full overlay that shows localized guide texts and reports taps on its channel entry to
 * guideClickListener. The texts are set once, at construction. The click handler is attached each
 * time the view joins a window. The listener is read at tap time, so it can be set or replaced at
 * any point before the tap.
 */
package app.explore.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout

import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.LayoutFeedGuide2Binding

class FeedGuideView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var binding: LayoutFeedGuide2Binding

    var guideClickListener: GuideClickListener? = null

    init {
        binding = LayoutFeedGuide2Binding.inflate(LayoutInflater.from(context), this, true)
        // Each text is looked up by its key, with the matching resource id passed alongside.
        binding.selectYourVideo.text = LocaleController.getString("select_your_video", R.string.select_your_video)
        binding.channelEnteredDesc.text = LocaleController.getString("select_your_video2", R.string.select_your_video2)
        binding.toSelectChannel.text = LocaleController.getString("to_select_channel", R.string.to_select_channel)
    }

    fun bindClickListeners() {
        binding.channelEntered.setOnClickListener {
            // With no listener set, the tap is still taken by the entry but does nothing.
            guideClickListener?.onGuideClick()
        }
    }

    // Consumes every touch so nothing underneath the guide receives it
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true claims the whole gesture, so the later move and up events also come to
        // this view.
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach sets the same lambda again and replaces the earlier one, so repeated
        // attaches never stack callbacks.
        bindClickListeners()
    }

    interface GuideClickListener {
        fun onGuideClick()
    }
}
