/*
 * Replaces a span of text with a rounded pill showing the localized unread-messages label; the
 * covered characters themselves are never drawn. getSize reserves a 4dp leading gap plus the
 * padded label width. draw paints the pill from x plus 4dp, centered on the midpoint between the
 * line's top and bottom. Colors and label are read once when the span is created.
 */
package ui.row

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import app.common.DensityUtils.dp
import app.common.DensityUtils.dpFloat
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

/**
 *  未读消息 标签
 **/
class UnreadBadgeSpan : ReplacementSpan() {
    /**
     *  背景
     **/
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.getColor(Theme.key_chats_message)
    }
    /**
     *  文本
     **/
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.getColor(Theme.key_windowBackgroundWhite)
        textSize = dpFloat(12)
    }
    /**
     *  内边距
     **/
    private val paddingLeft = dp(10)
    private val paddingRight = dp(10)
    private val paddingTop = dp(2)
    private val paddingBottom = dp(2)
    /**
     *  圆角
     **/
    private val cornerRadius = dpFloat(12)
    /**
     *  文本
     **/
    private val label = LocaleController.getString(R.string.UnreadMessages)

    override fun draw(canvas: Canvas,
                      text: CharSequence,
                      start: Int,
                      end: Int,
                      x: Float,
                      top: Int,
                      y: Int,
                      bottom: Int,
                      paint: Paint) {
        // 背景
        val textWidth = textPaint.measureText(label)
        // Ascent is negative, so descent - ascent is the full glyph box height. For example,
        // ascent -11 and descent 3 give 14.
        val textHeight = textPaint.fontMetrics.run { descent - ascent }
        val bgWidth = paddingLeft + textWidth + paddingRight
        val bgHeight = paddingTop + textHeight + paddingBottom
        // The pill is centered on the line's top-bottom midpoint rather than on the baseline y.
        val centerY = top + (bottom - top) / 2f
        val rect = RectF(
            x + dp(4),
            centerY - bgHeight / 2,
            x + bgWidth + dp(4),
            centerY + bgHeight / 2
        )

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint)

        // 文本
        val textY = centerY - (textPaint.fontMetrics.run { descent + ascent } / 2)
        canvas.drawText(label, x + dp(4) + paddingLeft, textY, textPaint)
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // The reserved width is the 4dp gap plus the padded label width, truncated to an Int, and
        // it matches the pill's right edge in draw.
        return (dp(4) + paddingLeft + textPaint.measureText(label) + paddingRight).toInt()
    }
}
