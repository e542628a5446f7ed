/*
 * Shows a voice or audio message in a timeline row: a mm:ss duration, plus either a waveform bar
 * drawn by this view or the file name. bindMessageObject is the entry point. It stores the
 * message, fills in the duration and picks the waveform or the title, then turns drawing on.
 * onDraw reads the stored message and the flag that bindSeekbar sets, so nothing is painted until
 * a bind has run. Dragging a bar reports back through onSeekBarDrag, which writes the progress
 * into the stored message.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import kotlin.math.roundToInt
import org.telegram.group.R
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MediaController
import org.telegram.messenger.regular.databinding.ItemTimelineVoiceBinding
import org.telegram.tgnet.TLRPC.TL_documentAttributeAudio
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.SeekBar
import org.telegram.ui.Components.SeekBarWaveform
import org.telegram.ui.Components.URLSpanNoUnderline
import skin.support.widget.SkinCompatFrameLayout

class TimeLineVoiceView constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
): SkinCompatFrameLayout(context, attr, defStyleAttr), SeekBar.SeekBarDelegate {

    private var messageObject: MessageObjectV2? = null

    private lateinit var itemTimelineVoiceBinding: ItemTimelineVoiceBinding
    private var seekBarWaveform: SeekBarWaveform
    private var seekBar: SeekBar
    /**
     * Set to true by bindSeekbar when the message has a waveform; onDraw uses it to choose which
     * bar to paint.
     */
    private var useSeekBarWaveform: Boolean = false

    /**
     * Sizes in dp, read only by updateSeekBarWaveformWidth, so a change takes effect at the next
     * bind of a message with a waveform.
     */
    var seekBarWidthDp = 134f
    var seekBarHeightDp = 38f

    init {
        itemTimelineVoiceBinding = ItemTimelineVoiceBinding.inflate(LayoutInflater.from(context), this, true)
        seekBar = object : SeekBar(this@TimeLineVoiceView) {
            override fun onTimestampUpdate(link: URLSpanNoUnderline) {
                // Timestamp links are not handled in the timeline
            }
        }

        setBackgroundResource(R.drawable.timeline_voice_bg)
        // Both bars report drags to this view; the waveform bar also gets this view as its parent
        // view.
        seekBar.setDelegate(this@TimeLineVoiceView)
        seekBarWaveform = SeekBarWaveform(context)
        seekBarWaveform.setDelegate(this@TimeLineVoiceView)
        seekBarWaveform.setParentView(this@TimeLineVoiceView)

    }

    fun setBgWidth(width: Int) {
        itemTimelineVoiceBinding.root.apply {
            // If the root has no layout params yet, new FrameLayout params are made; either way
            // the width is set in pixels, and reassigning the params makes the new width apply.
            val params = layoutParams ?: FrameLayout.LayoutParams(AutoSizeEtx.dp(width), FrameLayout.LayoutParams.WRAP_CONTENT)
            params.width = AutoSizeEtx.dp(width)
            this.layoutParams = params
        }
    }

    fun setMusicTitleSize(fontSize: Int) {
        // The font size is converted by AutoSizeEtx.dp and passed as raw pixels, so it scales like
        // the other dp sizes.
        itemTimelineVoiceBinding.musicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(fontSize).toFloat())
    }


    fun setMusicTimeSize(fontSize: Int) {
        itemTimelineVoiceBinding.voiceTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(fontSize).toFloat())
    }

    fun setIconSize(iconSize: Int) {
        itemTimelineVoiceBinding.iconPlay.apply {
            val params = layoutParams ?: ViewGroup.LayoutParams(AutoSizeEtx.dp(iconSize.toFloat()), AutoSizeEtx.dp(iconSize.toFloat()))
            params.height = AutoSizeEtx.dp(iconSize.toFloat())
            params.width = AutoSizeEtx.dp(iconSize.toFloat())
            layoutParams = params
        }
    }

    fun bindMessageObject(messageObject: MessageObjectV2?) {
        this.messageObject = messageObject
        messageObject?.run {
            bindDuration(messageObject)
            bindSeekbar(messageObject)
        }
        // A ViewGroup skips onDraw by default, so this is needed for the bar to be painted at all.
        this.setWillNotDraw(false)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no waveform nothing is painted here; the file name shown by bindSeekbar stands in
        // for the bar.
        if (messageObject?.waveform == null) {
            return
        }
        // Colors are set again on every draw, so theme colors are read fresh each time.
        val color = context.resources.getColor(R.color.text_334577f7)

        seekBarWaveform.setColors(
            color,
            color,
            getThemedColor(Theme.key_chat_outVoiceSeekbarSelected)
        )
        seekBar.setColors(
            color,
            color,
            getThemedColor(Theme.key_chat_outAudioSeekbarFill),
            getThemedColor(Theme.key_chat_outAudioSeekbarFill),
            getThemedColor(Theme.key_chat_outAudioSeekbarSelected)
        )
        // save and restore keep the translation from reaching any drawing done after this method.
        canvas.save()
        val loc = IntArray(2)
        itemTimelineVoiceBinding.voiceTime.getLocationInWindow(loc)
        val parent = IntArray(2)
        getLocationInWindow(parent)
        // Both positions are window coordinates, so their difference is the time label's offset
        // inside this view. For example, the label at x=200 and this view at x=40
        // give a shift of 160 px. The bar then starts in line with the label, 3dp lower.
        canvas.translate(
            (loc[0] - parent[0]).toFloat(),
            AutoSizeEtx.dp(3f).toFloat()
        )
        if (useSeekBarWaveform) {
            seekBarWaveform.setAlpha(1.0f)
            seekBarWaveform.draw(canvas, this)
        } else {
            seekBar.setAlpha(1.0f)
            seekBar.draw(canvas)
        }
        canvas.restore()
    }



    private fun getThemedColor(key: Int): Int {
        return Theme.getColor(key)
    }

    private fun bindSeekbar(v: MessageObjectV2){
        val waveform = v.waveform
        if (waveform != null) {
            useSeekBarWaveform = true
            seekBarWaveform.setWaveform(waveform)
            // Progress is not pushed while the user drags, so a rebind does not move the bar away
            // from the finger.
            if (!seekBarWaveform.isDragging) {
                seekBarWaveform.setProgress(v.audioProgress, true)
            }

            seekBarWaveform.setMessageObject(v)
            updateSeekBarWaveformWidth()

            // INVISIBLE rather than GONE keeps the title's space in the layout while the waveform
            // is drawn over it.
            itemTimelineVoiceBinding.musicTitle.visibility = View.INVISIBLE
        } else {
            itemTimelineVoiceBinding.musicTitle.visibility = View.VISIBLE
            // Without a waveform the plain file name of the document is shown instead.
            val name = FileLoader.getDocumentFileName(v.document)
            itemTimelineVoiceBinding.musicTitle.text = name
        }
    }

    private fun updateSeekBarWaveformWidth() {
        // Both bars get the same pixel size, whichever one onDraw ends up painting.
        seekBarWaveform.setSize(AutoSizeEtx.dp(seekBarWidthDp), AutoSizeEtx.dp(seekBarHeightDp))
        seekBar.setSize(AutoSizeEtx.dp(seekBarWidthDp), AutoSizeEtx.dp(seekBarHeightDp))
    }

    /**
     * Updates the duration text.
     */
    private fun bindDuration(v: MessageObjectV2) {
        val doc = v.document

        // Variable to hold the duration
        var duration = 0

        // Check if the message is playing
        if (!MediaController.getInstance().isPlayingMessage(v)) {
            // If it's not playing, loop through the document attributes
            for (attribute in doc.attributes) {
                if (attribute is TL_documentAttributeAudio) {
                    // Found an audio attribute, extract its duration
                    duration = attribute.duration.roundToInt()
                    break
                }
            }
        } else {
            // If it's playing, use the progress in seconds
            duration = v.audioProgressSec
        }

        // Get the TextView that displays the voice time
        val voiceTime: TextView = itemTimelineVoiceBinding.voiceTime

        // Format the duration into minutes and seconds and set the text of the TextView
        val text = String.format("%02d:%02d", duration / 60, duration % 60)
        // For example, 75 seconds gives "01:15". Minutes are not capped, so 3700 seconds gives
        // "61:40".
        voiceTime.text = text
    }

    override fun onSeekBarDrag(progress: Float) {
        // This only updates the stored progress; it does not redraw the view or seek playback.
        messageObject?.audioProgress = progress
    }

    companion object {
    }

}
