/*
 * Wraps a SeekBarWaveform in a standalone View. The wrapped object holds the progress, waveform
 * and drag state, while this view forwards layout size, drawing and touch to it and redraws on
 * change. When the user drags, the delegate writes the new progress to audioToSendMessageObject
 * and asks MediaController to seek there. With no message object set, dragging changes the bar but
 * seeks nothing.
 */
package com.lanmerex.record

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util2.UiHelper
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.ui.Components.SeekBarWaveform
import app.voicerecord.ui.WaveformSeekBarDelegate

class SeekBarWaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    /**
     * This value is subtracted on both sides in onLayout to get the waveform width.
     */
    var horizontalPadding: Float = 0f

    private var seekBarWaveform = SeekBarWaveform(context)

    var audioToSendMessageObject: MessageObject? = null

    init {
        // Seek the playing audio when the user drags the waveform
        seekBarWaveform.setDelegate(WaveformSeekBarDelegate(this))
    }

    val isDragging: Boolean
        get() = seekBarWaveform.isDragging

    fun setProgress(progress: Float) {
        seekBarWaveform.setProgress(progress)
        invalidate()
    }

    fun setWaveform(waveform: ByteArray) {
        seekBarWaveform.setWaveform(waveform)
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The colors are set on every draw, before drawing, so the waveform always uses the
        // current resource colors.
        seekBarWaveform.setColors(UiHelper.getColorCompat(context, R.color.white_40), UiHelper.getColorCompat(context, R.color.white), UiHelper.getColorCompat(context, R.color.white_40))
        seekBarWaveform.draw(canvas, this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // For example, a 300 px wide view with horizontalPadding 12 gives the waveform a width of
        // 276; fractional results are truncated by toInt.
        seekBarWaveform.setSize((right - left - horizontalPadding * 2).toInt(), bottom - top)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val result = seekBarWaveform.onTouch(event.action, event.x, event.y)
        // Only a handled touch triggers a redraw, and unhandled events fall through to View's
        // default handling.
        if (result) {
            invalidate()
        }
        return result || super.onTouchEvent(event)
    }

    companion object {
        /** A drag on the waveform (WaveformSeekBarDelegate): seeks the recording being previewed. */
        @JvmStatic
        fun handleSeekBarDrag(view: SeekBarWaveformView, progress: Float) {
            view.audioToSendMessageObject?.let {
                // The progress is stored on the message object as well as sent to the player.
                it.audioProgress = progress
                MediaController.getInstance().seekToProgress(it, progress)
            }
        }
    }
}
