/*
 * Panel shown after a voice recording finishes. It plays the recording back through the attached
 * VoiceRecordPresenter and draws its waveform and time, or it switches to an empty-result notice.
 * The selected state of playBt mirrors playback: a click pauses when the button is selected, and
 * it selects the button only if playRecording reports success. recordPresenter must be set before
 * showWaveform or a play click, otherwise playback does nothing and the wave gets a null message.
 */
package com.lanmerex.record

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.analytics2.EventTracker
import app.voice.state.VoiceRecordPresenter
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutRecordFinishedBinding

class RecordFinishedView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
	private val binding: LayoutRecordFinishedBinding
	var recordPresenter: VoiceRecordPresenter? = null

	companion object {
		@JvmStatic
		fun onPlayClick(obj: RecordFinishedView, view: View) {
			// Clicks on an invisible view are ignored.
			if (view.visibility == VISIBLE) {
				// The state is read from the clicked view but written to obj.binding.playBt, so
				// the two agree only when the click comes from playBt, which is how bindListeners
				// wires it.
				val isSelected = view.isSelected
				if (isSelected) {
					obj.binding.playBt.isSelected = false
					obj.recordPresenter?.pausePlayback()
				} else {
					// A null presenter counts as not playing, so the button stays unselected.
					val isPlaying = obj.recordPresenter?.playRecording() ?: false
					if (isPlaying) {
						obj.binding.playBt.isSelected = true
					}
				}
			}
		}
	}

	init {
		// Measure and report the inflate time
		val startTime = System.currentTimeMillis()
		binding = LayoutRecordFinishedBinding.inflate(LayoutInflater.from(context), this, true)
		val duration = System.currentTimeMillis() - startTime
		val name = RecordFinishedView::class.java.simpleName
		EventTracker.trackViewInflate(duration, name)
		bindListeners()
	}

	/**
	 * This clears the button and the wave progress without calling the presenter, so it doesn't
	 * stop playback by itself.
	 */
	fun resetPlayState() {
		binding.playBt.isSelected = false
		binding.voiceWave.setProgress(0f)
	}

	fun bindListeners() {
		val emptyTips = LocaleController.getString("voice_to_text_result_empty", R.string.voice_to_text_result_empty)
		binding.emptyResult.text = emptyTips

		val check = OnClickListener {
			onPlayClick(this@RecordFinishedView, it)
		}
		binding.playBt.setOnClickListener(check)
	}

	fun showEmptyResult() {
		val drawableRight = ContextCompat.getDrawable(context, R.drawable.icon_ai_to_limit)
		binding.emptyResult.apply {
			setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null)
			compoundDrawablePadding = AutoSizeEtx.dp(4f)
			visibility = VISIBLE
		}
		binding.content.setBackgroundResource(R.drawable.bg_record_cancel)
		binding.arrow.setImageResource(R.drawable.arrow3)
		//波形等
		binding.recordFinishGroup.visibility = INVISIBLE
		binding.timeText.visibility = GONE

	}

	fun showWaveform(waveform: ByteArray){
		binding.recordFinishGroup.visibility = VISIBLE
		// This undoes nothing that showEmptyResult set, so the empty notice and its background
		// stay if both are called.
		binding.playBt.visibility = VISIBLE
		binding.voiceWave.setAudioToSendMessageObject(recordPresenter?.getRecordMessage())
		binding.voiceWave.setWaveform(waveform)
	}

	fun setTimeText(time: String) {
		binding.timeText.text = time
	}

	fun updateProgress(progress: Float) {
		// Updates are skipped while the user drags the wave, so playback progress doesn't
		// overwrite the drag position.
		if(!binding.voiceWave.isDragging){
			binding.voiceWave.setProgress(progress)
		}
	}
}
