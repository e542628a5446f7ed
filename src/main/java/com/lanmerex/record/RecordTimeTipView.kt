package com.lanmerex.record

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmerex.common.AutoSizeEtx

/**
 * The record sheet's middle tip while recording (RecordBottomDialog's centerTip): a blinking dot
 * and the elapsed time. startRecordTime starts the presenter's record timer, whose ticks come back
 * through the sheet as updateRecordTime; releaseRecordTime stops the blinking when the recording
 * pauses or the sheet goes away.
 */
class RecordTimeTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private var recordPresenter: RecordPresenter? = null
    private val dot = View(context)
    private val timeText = TextView(context)
    private var blink: ObjectAnimator? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        dot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        addView(dot, LayoutParams(AutoSizeEtx.dp(10f), AutoSizeEtx.dp(10f)))
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        timeText.text = "0:00,00"
        addView(timeText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftMargin = AutoSizeEtx.dp(8f)
        })
    }

    fun setRecordPresenter(presenter: RecordPresenter) {
        recordPresenter = presenter
    }

    fun startRecordTime() {
        recordPresenter?.startRecordTime()
        blink?.cancel()
        blink = ObjectAnimator.ofFloat(dot, ALPHA, 1f, 0.2f).apply {
            duration = 600
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun releaseRecordTime() {
        blink?.cancel()
        blink = null
        dot.alpha = 1f
    }

    fun updateRecordTime(time: String) {
        timeText.text = time
    }
}
