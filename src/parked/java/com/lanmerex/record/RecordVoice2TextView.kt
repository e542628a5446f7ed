/*
 * Shows a voice-to-text conversion in progress and then its result. After inflating and timing the
 * layout, it sets the localized in-progress label and the wave animation. showResult then hides
 * the in-progress group and shows an editable field holding the recognized text. getText2Send
 * reads that field back, so it returns whatever the user has edited, not only the original result.
 * The animation view follows visibility changes and detachment the same way as in the recording
 * view.
 */
package com.lanmerex.record

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.analytics2.EventTracker
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutVoiceToTextIngBinding

class RecordVoice2TextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var binding: LayoutVoiceToTextIngBinding

    init {
        val startTime = System.currentTimeMillis()
        binding = LayoutVoiceToTextIngBinding.inflate(LayoutInflater.from(context), this, true)
        // Report how long the layout took to inflate
        val duration = System.currentTimeMillis() - startTime
        EventTracker.instance.trackViewInflate(duration, RecordVoice2TextView::class.java.simpleName)
        // This is called only after binding is assigned, because initViews reads it.
        initViews()
    }

    fun initViews() {
        binding.voiceToTextIng.text = LocaleController.getString("voice_to_text_ing", R.string.voice_to_text_ing)
        binding.voiceAnim.setAnimation(R.raw.voice_wave)
    }

    fun showResult(resultText: String) {
        // The background, the group visibility and the arrow icon change together to mark the
        // finished state, so calling showResult again only replaces the text.
        binding.content.setBackgroundResource(R.drawable.bg_record_finished)
        binding.voiceToTextIngGroup.visibility = View.GONE
        binding.messageTextParent.visibility = View.VISIBLE
        binding.messageTextView.setText(resultText)
        binding.arrow.setImageDrawable(context.resources.getDrawable(R.drawable.arrow2))
    }

    fun getText2Send(): Editable {
        // Returns the field's live Editable, so edits the user makes after showResult appear in
        // it.
        return binding.messageTextView.text
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.voiceAnim.OooO()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            binding.voiceAnim.OooOo00()
        } else {
            binding.voiceAnim.OooOOoo()
        }
    }
}
