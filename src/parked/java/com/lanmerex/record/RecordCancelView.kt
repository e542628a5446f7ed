/*
 * Cancel overlay for voice recording. It inflates its layout into itself, reports how long the
 * inflate took, and loads the wave animation once. The voiceAnim follows the view's state: it
 * stops on detach, resumes when the view becomes visible and pauses otherwise.
 */
package com.lanmerex.record

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.analytics2.EventTracker
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutVoiceRecordCancelBinding

class RecordCancelView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
	private val binding: LayoutVoiceRecordCancelBinding

	init {
		// Measure and report the inflate time
		val startTime = System.currentTimeMillis()
		binding = LayoutVoiceRecordCancelBinding.inflate(LayoutInflater.from(context), this, true)
		// The duration covers only the binding inflate, in wall-clock milliseconds, and is
		// measured before setWaveAnimation runs.
		val duration = System.currentTimeMillis() - startTime
		val name = RecordCancelView::class.java.simpleName
		EventTracker.trackViewInflate(duration, name)
		setWaveAnimation()
	}

	fun setWaveAnimation() {
		binding.voiceAnim.setAnimation(R.raw.voice_wave)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		binding.voiceAnim.stopAnim()
	}

	override fun onVisibilityChanged(changedView: View, visibility: Int) {
		super.onVisibilityChanged(changedView, visibility)
		// This also fires when an ancestor's visibility changes, so hiding a parent pauses the
		// animation even though this view's own visibility is unchanged.
		if (visibility == VISIBLE) {
			binding.voiceAnim.resumeAnim()
		} else {
			binding.voiceAnim.pauseAnim()
		}
	}
}
