/*
 * Hosts the voice-recording layout. It inflates the layout, reports how long that took, loads the
 * wave animation and shows elapsed time through setTime. The animation view is driven by the stop
 * calls, by visibility changes and by detachment from the window. stopRecording also tells
 * recordPresenter to begin its record timer, so the presenter must be set beforehand or that step
 * is skipped.
 */
package com.lanmerex.record

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.analytics2.EventTracker
import app.voice.state.VoiceRecordPresenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutVoiceRecordingBinding

class RecordIngView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var binding: LayoutVoiceRecordingBinding

    init {
        // The timestamp is taken just before inflation, so the measured duration covers only the
        // inflate call.
        val startTime = System.currentTimeMillis()
        binding = LayoutVoiceRecordingBinding.inflate(LayoutInflater.from(context), this, true)
        // Report how long the layout took to inflate
        val duration = System.currentTimeMillis() - startTime
        EventTracker.instance.trackViewInflate(duration, RecordIngView::class.java.simpleName)

        // This runs after binding is assigned, because setupAnimation reads binding.
        setupAnimation()
    }

    fun setupAnimation() {
        binding.voiceAnim.setAnimation(R.raw.voice_wave)
    }

    fun stopAnimation() {
        binding.voiceAnim.OooOOoo()
    }

    fun stopRecording() {
        binding.voiceAnim.OooOo00()
        // With no presenter set, only the animation call runs and no timer starts.
        recordPresenter?.beginRecordTimer()
    }

    fun setTime(time: String) {
        binding.timeText.text = time
    }

    var recordPresenter: VoiceRecordPresenter? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.voiceAnim.OooO()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any state other than VISIBLE, such as INVISIBLE or GONE, takes the else branch, which
        // makes the same call as stopAnimation.
        if (visibility == VISIBLE) {
            binding.voiceAnim.OooOo00()
        } else {
            binding.voiceAnim.OooOOoo()
        }
    }
}
