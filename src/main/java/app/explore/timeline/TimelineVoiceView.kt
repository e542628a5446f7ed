/*
 * Shows a voice or audio message in a timeline item as a rounded bubble with a play icon, a time
 * label, and either a file-name title or a hand-drawn seek bar. bindMessage stores the message and
 * runs updateTime and updateTitle. updateTitle decides whether the waveform is used and sizes both
 * bars, and onDraw paints the chosen bar lined up with the time label. The view is the delegate of
 * both bars, so drags write back into the bound message's audioProgress. The size setters take dp
 * and convert it through AutoSizeEtx.
 */
package app.explore.timeline

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.tabs.ForwardMessageObject
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import com.lanmerex.common.AutoSizeEtx
import durations.DurationUtils
import org.telegram.group.R
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MediaController
import org.telegram.messenger.regular.databinding.ItemTimelineVoiceBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.SeekBar
import org.telegram.ui.Components.SeekBarWaveform
import org.telegram.ui.Components.URLSpanNoUnderline
import skin.support.widget.SkinCompatFrameLayout

/**
 * 时间线音频查看器
 */
class TimelineVoiceView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SkinCompatFrameLayout(context, attrs, defStyleAttr),
    SeekBar.SeekBarDelegate {

    /**
     * Set to true by updateTitle when the bound message has a waveform; onDraw reads it to pick
     * which bar to draw.
     */
    private var useWaveform = false

    /**
     * Last message given to bindMessage, possibly null; onDraw checks its waveform and
     * onSeekBarDrag writes progress into it.
     */
    var message: ForwardMessageObject? = null

    val seekBarWaveform: SeekBarWaveform

    val seekBar: SeekBar

    /**
     * Size fields in dp take effect only when updateSeekBarSize runs, which updateTitle calls for
     * waveform messages.
     */
    var seekBarWidthDp: Float = 134f

    var seekBarHeightDp: Float = 38f

    private var binding: ItemTimelineVoiceBinding


    /**
     * The layout is inflated first because the skin callback and every later method go through
     * binding; the skin hook reapplies the bubble background whenever the skin is applied.
     */
    init {
        binding = ItemTimelineVoiceBinding.inflate(LayoutInflater.from(context), this, true)
        seekBar = object : SeekBar(this) {
            override fun onTimestampUpdate(link: URLSpanNoUnderline) {
            }
        }
        SkinViewHelper.attachSkinSupport(this) {
            applyBubbleBackground(this, context)
        }
        seekBar.setDelegate(this)
        seekBarWaveform = SeekBarWaveform(context)
        seekBarWaveform.setDelegate(this)
        seekBarWaveform.setParentView(this)
    }

    private fun getThemeColor(key: Int): Int {
        return Theme.getColor(key)
    }

    /**
     * If MediaController is not playing this message, the label shows the total length from the
     * document's first audio attribute, or 0 when there is none; while it plays, it shows the
     * current playback second. 125 seconds gives 02:05, and 3700 gives 61:40, since minutes are
     * not wrapped into hours.
     */
    fun updateTime(messageObject: ForwardMessageObject) {
        val document = messageObject.document
        var duration = 0
        if (!MediaController.getInstance().isPlayingMessage(messageObject)) {
            for (a in document.attributes.indices) {
                val attribute = document.attributes[a]
                if (attribute is TLRPC.TL_documentAttributeAudio) {
                    duration = DurationUtils.toSeconds(attribute.duration)
                    break
                }
            }
        } else {
            duration = messageObject.audioProgressSec
        }
        binding.voiceTime.text =
            String.format("%02d:%02d", duration / 60, duration % 60)
    }

    /**
     * With a waveform, INVISIBLE hides the title but keeps its space, and progress is not pushed
     * while the user drags, so a live drag is not overwritten. Without one, the document's file
     * name is shown.
     */
    fun updateTitle(messageObject: ForwardMessageObject) {
        val waveform = messageObject.waveform
        if (waveform != null) {
            useWaveform = true
            seekBarWaveform.setWaveform(waveform)
            if (!seekBarWaveform.isDragging) {
                seekBarWaveform.setProgress(messageObject.audioProgress, true)
            }
            seekBarWaveform.setMessageObject(messageObject)
            updateSeekBarSize()
            binding.musicTitle.visibility = INVISIBLE
        } else {
            binding.musicTitle.visibility = VISIBLE
            val fileName = FileLoader.getDocumentFileName(messageObject.document)
            binding.musicTitle.text = fileName
        }
    }

    /**
     * A null message only clears the stored reference, and the labels keep their old text;
     * setWillNotDraw(false) is needed because a layout view skips onDraw by default.
     */
    fun bindMessage(m: ForwardMessageObject?) {
        message = m
        if (m != null) {
            updateTime(m)
            updateTitle(m)
        }
        setWillNotDraw(false)
        invalidate()
    }

    fun updateSeekBarSize() {
        seekBarWaveform.setSize(AutoSizeEtx.dp(seekBarWidthDp), AutoSizeEtx.dp(seekBarHeightDp))
        seekBar.setSize(AutoSizeEtx.dp(seekBarWidthDp), AutoSizeEtx.dp(seekBarHeightDp))
    }

    override fun isSeekBarDragAllowed(): Boolean {
        return super<SeekBar.SeekBarDelegate>.isSeekBarDragAllowed()
    }

    /**
     * Bar colors are reapplied on every draw. The canvas is shifted right by the time label's
     * window x minus this view's window x, and 3 dp down: label at 200 and view at 40 give 160 px.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (message?.waveform == null) return
        val color = context.resources.getColor(R.color.windowBackgroundWhiteValueText)
        seekBarWaveform.setColors(color, color, getThemeColor(Theme.key_chat_outVoiceSeekbarSelected))
        val color1 = color
        seekBar.setColors(
            color,
            color1,
            getThemeColor(Theme.key_chat_outAudioSeekbarFill),
            getThemeColor(Theme.key_chat_outAudioSeekbarFill),
            getThemeColor(Theme.key_chat_outAudioSeekbarSelected)
        )
        canvas.save()
        val location = IntArray(2)
        binding.voiceTime.getLocationInWindow(location)
        val parentLocation = IntArray(2)
        getLocationInWindow(parentLocation)
        canvas.translate((location[0] - parentLocation[0]).toFloat(), AutoSizeEtx.dp(3f).toFloat())

        if (useWaveform) {
            seekBarWaveform.setAlpha(1f)
            seekBarWaveform.draw(canvas, this)
        } else {
            seekBar.setAlpha(1f)
            seekBar.draw(canvas)
        }
        canvas.restore()
    }


    override fun onSeekBarContinuousDrag(progress: Float) {
        super<SeekBar.SeekBarDelegate>.onSeekBarContinuousDrag(progress)
    }

    /**
     * The dragged value becomes the message's audioProgress, which updateTitle feeds back into the
     * waveform on the next bind.
     */
    override fun onSeekBarDrag(progress: Float) {
        message?.audioProgress = progress
    }

    override fun onSeekBarPressed() {
        super<SeekBar.SeekBarDelegate>.onSeekBarPressed()
    }

    override fun onSeekBarReleased() {
        super<SeekBar.SeekBarDelegate>.onSeekBarReleased()
    }

    override fun reverseWaveform(): Boolean {
        return super<SeekBar.SeekBarDelegate>.reverseWaveform()
    }

    /**
     * Reuses the root's layout params if it has any, otherwise builds wrap-content-height ones;
     * only the width is set.
     */
    fun setBgWidth(dp: Int) {
        val params = binding.root.layoutParams
            ?: FrameLayout.LayoutParams(AutoSizeEtx.dp(dp.toFloat()), FrameLayout.LayoutParams.WRAP_CONTENT)
        params.width = AutoSizeEtx.dp(dp.toFloat())
        binding.root.layoutParams = params
    }

    fun setIconSize(dp: Int) {
        val params = binding.iconPlay.layoutParams
            ?: ViewGroup.LayoutParams(AutoSizeEtx.dp(dp.toFloat()), AutoSizeEtx.dp(dp.toFloat()))
        params.height = AutoSizeEtx.dp(dp.toFloat())
        params.width = AutoSizeEtx.dp(dp.toFloat())
        binding.iconPlay.layoutParams = params
    }

    /**
     * Size is passed in pixels after AutoSizeEtx conversion, so the system font scale is not
     * applied.
     */
    fun setMusicTimeSize(dp: Int) {
        binding.voiceTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(dp.toFloat()).toFloat())
    }

    fun setMusicTitleSize(dp: Int) {
        binding.musicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(dp.toFloat()).toFloat())
    }

    companion object {

        /**
         * Rounded drawable in the outgoing-bubble color with 8 dp rounding.
         */
        private fun applyBubbleBackground(view: TimelineVoiceView, context: Context) {
            view.background = DrawableFactory.createRoundedDrawable(
                ContextCompat.getColor(context, R.color.chat_outBubble),
                AutoSizeEtx.dpf2(8f)
            )
        }
    }
}
