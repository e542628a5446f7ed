/*
 * Draws its text as a small badge: white text at a fixed 8dp size over a rounded rectangle filled
 * with a left-to-right gradient between two fixed colors. getSize and draw both set the paint to
 * the same 8dp size, so the width reserved during measurement matches the width drawn.
 */
package com.lanmerex.setting

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.style.ReplacementSpan
import androidx.core.graphics.withTranslation
import app.common.dp
import kotlin.math.roundToInt
import org.telegram.messenger.AndroidUtilities

class GradientTextSpan : ReplacementSpan() {

    /**
     * Used for both corner radii of the badge rectangle.
     */
    private val cornerRadius = 2.dp

    /**
     * The paddings and offsets are plain pixels, not dp, so the badge has the same 4-pixel side
     * padding at every density.
     */
    private val paddingStart = 4f
    private val topOffset = 1f
    private val bottomOffset = 1f

    private val paddingEnd = 4f

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (text.isNullOrEmpty()) return

        val originalTextSize = paint.textSize
        // Half the gap between the badge text size and the surrounding size; if 8.dp is 24 and the
        // original size is 42, offset is -9 and the badge is drawn 9 pixels higher.
        var offset = (8.dp - originalTextSize) / 2

        paint.textSize = 8.dp
        val content = text.subSequence(start, end).toString()
        val textWidth = paint.measureText(content)
        val fontMetrics = paint.fontMetrics
        // Ascent is negative, so this is the top of the glyphs, and drawY raises the rectangle one
        // more pixel.
        val baselineY = y + fontMetrics.ascent
        val drawY = baselineY - topOffset

        // Reuses a shared scratch rectangle; its width is the text width plus both paddings,
        // matching getSize.
        val bounds = AndroidUtilities.rectTmp.apply {
            set(
                x,
                drawY,
                x + textWidth + paddingStart + paddingEnd,
                y + fontMetrics.descent + bottomOffset
            )
        }

        val originalShader = paint.shader
        paint.shader = LinearGradient(
            bounds.left, bounds.top,
            bounds.right, bounds.top,
            Color.parseColor("#3C9EFF"),
            Color.parseColor("#69EBFF"),
            Shader.TileMode.CLAMP
        )
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        // The shader is restored before the text is drawn, so only the rectangle gets the gradient
        // and the text is plain white.
        canvas.withTranslation(0f, offset) {
            drawRoundRect(bounds, cornerRadius, cornerRadius, paint)

            paint.shader = originalShader
            paint.color = Color.WHITE
            drawText(
                content,
                0,
                content.length,
                x + paddingStart,
                y.toFloat(),
                paint
            )
        }
    }

    /**
     * Returns the badge width rounded to whole pixels, or 0 for empty text. It leaves fm
     * untouched, so the surrounding text sets the line height.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (text.isNullOrEmpty()) return 0
        paint.textSize = 8.dp
        val textWidth = paint.measureText(text, start, end)
        return (textWidth + paddingStart + paddingEnd).roundToInt()
    }
}
