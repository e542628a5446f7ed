/*
 * A horizontal slider that picks a sleep-timer duration from 0 to 90 minutes, with four labelled
 * ticks at 0, 30, 60 and 90. onSizeChanged lays out the track and the tick positions, and onDraw
 * and onTouchEvent both read them. The value sets both the filled part of the track and the thumb
 * position. A touch that starts on the thumb or the track begins a drag, and the value follows the
 * finger only once it passes the slop distance, reporting changes through onValueChanged. A tap
 * without movement snaps to the nearest tick and reports onTickSelected.
 */
package app.sleeptimer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.math.MathUtils

import com.lanmerex.common.AutoSizeEtx

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class TimerSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Index i pairs with timeLabels[i], and onDraw and the touch code index both lists
         * together, so both must keep the same length and order.
         */
        val timeValues = listOf(0, 30, 60, 90)
        val timeLabels = listOf(LocaleController.getString(R.string.Close), "30min", "60min", "90min")
    }

    interface SliderListener {
        fun onValueChanged(minutes: Int)
        fun onTickSelected(index: Int, minutes: Int)
    }

    /**
     * Every assignment is clamped to 0..90 and redraws the view, so setting 120 stores 90.
     */
    var value: Int = 0
        set(v) { field = v.coerceIn(0, 90); invalidate() }

    private var listener: SliderListener? = null

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = AutoSizeEtx.dpf2(12f)
        textAlign = Paint.Align.CENTER
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private val trackHeight = AndroidUtilities.dp(4f)
    private val thumbRadius = AndroidUtilities.dp(8f)
    /**
     * This is the grab radius around the thumb centre used on ACTION_DOWN. It is three times the
     * drawn thumbRadius.
     */
    private val touchRadius = AndroidUtilities.dp(24f)

    private val tickPositions = mutableListOf<Float>()
    private val tickRanges = mutableListOf<FloatRange>()

    private var trackStart: Int = 0
    private var trackEnd: Int = 0
    private var trackLength: Int = 0

    private var dragging = false
    private var touchDownX = 0f
    /**
     * The horizontal distance a drag must travel from touchDownX before the value follows the
     * finger. Smaller moves end as a tap.
     */
    private var touchSlop = AndroidUtilities.dp(8f).toFloat()
    private var moved = false

    data class FloatRange(val start: Float, val end: Float)

    fun setListener(listener: SliderListener) {
        this.listener = listener
    }

    /**
     * Uses a 16dp inset on each side and places each tick in proportion to its minutes. For
     * example, with a track from 16 to 316 px (length 300), 30 minutes lands at 16 + 30/90 × 300 =
     * 116.
     */
    private fun computeTicks() {
        val padX = AndroidUtilities.dp(16f)
        trackStart = padX
        trackEnd = width - padX
        trackLength = trackEnd - trackStart

        tickPositions.clear()
        tickRanges.clear()

        timeValues.forEachIndexed { i, minutes ->
            val x = trackStart + minutes.toFloat() / 90.0f * trackLength
            tickPositions.add(x)
            val rangeSize = trackLength * 0.05f
            tickRanges.add(FloatRange((x - rangeSize).coerceAtLeast(trackStart.toFloat()), (x + rangeSize).coerceAtMost(trackEnd.toFloat())))
        }
    }

    /**
     * Scans every tick. Only a strictly smaller distance replaces the best, so a tie keeps the
     * earlier index, and with no ticks laid out the result is 0.
     */
    private fun nearestTickIndex(touchX: Float): Int {
        var bestIndex = 0
        var bestDist = Float.MAX_VALUE
        tickPositions.forEachIndexed { i, px ->
            val dist = abs(touchX - px)
            if (dist < bestDist) {
                bestDist = dist
                bestIndex = i
            }
        }
        return bestIndex
    }

    /**
     * Clamps x to the track, maps it to a fraction and truncates to whole minutes. For example, x
     * 200 on a 16..316 track gives 184/300 × 90 = 55.2, which is stored as 55. The listener fires
     * only when the whole minute changes.
     */
    private fun updateValueFromX(touchX: Float) {
        val px = MathUtils.clamp(touchX, trackStart.toFloat(), trackEnd.toFloat())
        val fraction = (px - trackStart) / trackLength.toFloat()
        val rawMinutes = (fraction * 90).toInt()
        val newValue = rawMinutes.coerceIn(0, 90)
        if (newValue != value) {
            value = newValue
            listener?.onValueChanged(newValue)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val midY = height / 2f

        // Draw background track
        trackPaint.color = Theme.getColor(Theme.key_switchTrack)
        canvas.drawRect(trackStart.toFloat(), midY - trackHeight / 2f, trackEnd.toFloat(), midY + trackHeight / 2f, trackPaint)

        // Draw active track
        trackPaint.color = Theme.getColor(Theme.key_switchTrackChecked)
        // This uses the same minutes-to-x mapping as computeTicks, so the thumb sits exactly on a
        // tick when value equals that tick's minutes.
        val currentX = trackStart + value.toFloat() / 90.0f * trackLength
        canvas.drawRect(trackStart.toFloat(), midY - trackHeight / 2f, currentX, midY + trackHeight / 2f, trackPaint)

        // Draw tick marks and labels
        tickPositions.forEachIndexed { i, px ->
            trackPaint.color = if (timeValues[i] <= value) {
                Theme.getColor(Theme.key_switchTrackChecked)
            } else {
                Theme.getColor(Theme.key_switchTrack)
            }
            // Each tick is 2dp wide and twice the track height tall. Ticks at or below the value
            // are drawn in the active colour.
            canvas.drawRect(px - AndroidUtilities.dp(1f), midY - trackHeight, px + AndroidUtilities.dp(1f), midY + trackHeight, trackPaint)

            val label = timeLabels[i]
            val textWidth = textPaint.measureText(label)
            // Only the label whose tick exactly matches the value is highlighted, so a value
            // between ticks, such as 45, highlights none.
            textPaint.color = if (value == timeValues[i]) {
                Theme.getColor(Theme.key_windowBackgroundWhiteValueText)
            } else {
                Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2)
            }
            // The first and last labels move inward by half their width so they end flush with the
            // track ends. The middle labels centre on their tick.
            val textX = when (i) {
                0 -> (trackStart + textWidth / 2).toFloat()
                timeLabels.size - 1 -> (trackEnd - textWidth / 2).toFloat()
                else -> px
            }
            canvas.drawText(label, textX, midY - AndroidUtilities.dp(16f), textPaint)
        }

        // Draw thumb
        thumbPaint.color = Theme.getColor(Theme.key_switchTrackChecked)
        canvas.drawCircle(currentX, midY, thumbRadius.toFloat(), thumbPaint)

        // A translucent halo 1.5 times the thumb radius shows while dragging. Alpha goes back to
        // 255 because thumbPaint is reused on the next draw.
        if (dragging) {
            thumbPaint.color = Theme.getColor(Theme.key_switchTrackChecked)
            thumbPaint.alpha = 80
            canvas.drawCircle(currentX, midY, thumbRadius * 1.5f, thumbPaint)
            thumbPaint.alpha = 255
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // This is the height used when the parent does not fix it exactly.
        val desiredHeight = AndroidUtilities.dp(12f) + trackHeight + AndroidUtilities.dp(16f) + AndroidUtilities.dp(24f)
        val measuredWidth = if (widthMode == MeasureSpec.EXACTLY) widthSize else widthSize
        val measuredHeight = if (heightMode == MeasureSpec.EXACTLY) heightSize else desiredHeight

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Tick positions depend on the width, so they are rebuilt on every size change. Before the
     * first layout they are empty.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        computeTicks()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            // A down event falls into one of three cases. Within touchRadius of the thumb, it
            // starts a drag. Outside the band of touchRadius around the vertical centre, or
            // outside the track horizontally, only a hit within 20dp of a tick selects that tick
            // at once. Any other down event starts a drag from the track.
            MotionEvent.ACTION_DOWN -> {
                val thumbX = trackStart + value.toFloat() / 90.0f * trackLength
                val dist = sqrt(((x - thumbX).toDouble().pow(2.0)) + ((y - height / 2).toDouble().pow(2.0)))
                if (dist <= touchRadius) {
                    dragging = true
                    touchDownX = x
                    moved = false
                    // This keeps a parent, such as a scrolling sheet, from taking the gesture
                    // while the slider is dragged.
                    parent.requestDisallowInterceptTouchEvent(true)
                    invalidate()
                    return true
                }
                if (y < height / 2 - touchRadius || y > height / 2 + touchRadius || x < trackStart || x > trackEnd) {
                    tickPositions.forEachIndexed { i, px ->
                        if (abs(x - px) <= AndroidUtilities.dp(20f)) {
                            value = timeValues[i]
                            listener?.onTickSelected(i, value)
                            invalidate()
                            return true
                        }
                    }
                    // Returning false leaves the rest of the gesture to the parent.
                    return false
                }
                dragging = true
                touchDownX = x
                moved = false
                parent.requestDisallowInterceptTouchEvent(true)
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    // Once the slop is passed, moved stays true for the rest of the gesture, so
                    // later small moves still update the value.
                    if (!moved && abs(x - touchDownX) > touchSlop) moved = true
                    if (moved) {
                        updateValueFromX(x)
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                    return true
                }
                return false
            }
            // CANCEL is handled like UP, so a cancelled tap also snaps to a tick.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    parent.requestDisallowInterceptTouchEvent(false)
                    // A drag that never passed the slop counts as a tap, even if it began on the
                    // thumb, and snaps to the tick nearest the down point. For example, a down at
                    // x 200 on a 16..316 track picks 60 at x 216.
                    if (!moved) {
                        val idx = nearestTickIndex(touchDownX)
                        value = timeValues[idx]
                        listener?.onTickSelected(idx, value)
                    } else {
                        // After a real drag the final value is reported once more, on top of the
                        // per-minute reports from updateValueFromX.
                        listener?.onValueChanged(value)
                    }
                    invalidate()
                    return true
                }
                return false
            }
            else -> return super.onTouchEvent(event)
        }
    }
}
