package com.lanmerex.record

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

/**
 * The record sheet's middle tip once a recording has stopped (RecordBottomDialog's
 * centerTipRecordFinish): a play/pause button, the recorded waveform (drag to seek) and the
 * length; or, after a voice-to-text without any text, that notice. Playback goes through the
 * presenter, which previews the recording with MediaController.
 */
class RecordWaveTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private var recordPresenter: RecordPresenter? = null
    private val playBt = TextView(context)
    private val voiceWave = SeekBarWaveformView(context)
    private val timeText = TextView(context)
    private val emptyResult = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        playBt.text = "\u25B6"
        playBt.contentDescription = LocaleController.getString(R.string.AccDescrPlayVoice)
        playBt.setPadding(AutoSizeEtx.dp(8f), 0, AutoSizeEtx.dp(8f), 0)
        playBt.setOnClickListener {
            val presenter = recordPresenter ?: return@setOnClickListener
            if (playBt.isSelected) {
                presenter.pauseAudio()
                setPlaying(false)
            } else if (presenter.playAudio()) {
                setPlaying(true)
            }
        }
        addView(playBt, LayoutParams(LayoutParams.WRAP_CONTENT, AutoSizeEtx.dp(36f)))
        addView(voiceWave, LayoutParams(0, AutoSizeEtx.dp(30f), 1f))
        addView(timeText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        emptyResult.text = LocaleController.getString(R.string.record_text_empty)
        emptyResult.visibility = View.GONE
        addView(emptyResult, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun setPlaying(playing: Boolean) {
        playBt.isSelected = playing
        playBt.text = if (playing) "\u2016" else "\u25B6"
    }

    fun setRecordPresenter(presenter: RecordPresenter) {
        recordPresenter = presenter
    }

    fun showRecordWave(waveform: ByteArray) {
        emptyResult.visibility = View.GONE
        playBt.visibility = View.VISIBLE
        voiceWave.visibility = View.VISIBLE
        timeText.visibility = View.VISIBLE
        voiceWave.audioToSendMessageObject = recordPresenter?.audioToSendMessageObject
        voiceWave.setWaveform(waveform)
    }

    fun updateRecordTime(time: String) {
        timeText.text = time
    }

    fun updateVoicePlayProgress(progress: Float) {
        // A drag on the wave wins over the player's progress.
        if (!voiceWave.isDragging) {
            voiceWave.setProgress(progress)
        }
    }

    fun finishPlayVoice() {
        setPlaying(false)
        voiceWave.setProgress(0f)
    }

    fun showVoice2TextEmtpyResult() {
        playBt.visibility = View.GONE
        voiceWave.visibility = View.GONE
        timeText.visibility = View.GONE
        emptyResult.visibility = View.VISIBLE
    }
}
