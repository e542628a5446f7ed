/*
 * Fills its bounds with a rectangle or rounded rectangle and centres a single character of text on
 * it. The fill is a vertical two-colour gradient, or one flat colour after setColor. setText cuts
 * the string down to its first emoji or code point and lays it out once. draw rebuilds the
 * gradient only when the height or the alpha-adjusted colours change, and alpha is applied to the
 * fill colours at draw time.
 */
package com.lanmerex.explore.view.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.core.graphics.ColorUtils

import com.lanmerex.common.AutoSizeEtx

import kotlin.math.round

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.Emoji

class TextDrawable : Drawable() {

    private var textLayout: StaticLayout? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var color = 0

    private var color2 = 0

    /**
     * Starts true with both colours 0, so draw takes the gradient path until setColor is called.
     */
    private var hasGradient = true

    private var gradient: LinearGradient? = null

    /**
     * Height and colours the cached gradient was built for; any mismatch in draw builds a new one.
     */
    private var gradientBottom = 0

    private var gradientColor1 = 0

    private var gradientColor2 = 0

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Only values above 0 give rounded corners; the default -1 draws a square rectangle.
     */
    private var roundRadius = -1

    private var alpha = 255

    init {
        textPaint.color = Color.WHITE
        textPaint.typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
        textPaint.textSize = AutoSizeEtx.dpf2(18f)
    }

    fun setColor(color: Int) {
        // Stores the same colour in both slots and turns the gradient off, so draw uses a flat
        // fill.
        hasGradient = false
        color2 = color
        this@TextDrawable.color = color2
        invalidateSelf()
    }

    fun setRoundRadius(radius: Int) {
        roundRadius = radius
        invalidateSelf()
    }

    fun setText(text: String?) {
        if (text == null) {
            if (textLayout != null) {
                textLayout = null
                invalidateSelf()
            }
            return
        }
        val textFile = takeFirstCharacter(text)

        try {
            // The layout width is the rounded measured width of that one character. If
            // construction throws, the previous layout stays in place.
            textLayout = StaticLayout(
                textFile,
                textPaint,
                round(textPaint.measureText(textFile)).toInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
            )
            invalidateSelf()
        } catch (_: Throwable) {
        }
    }

    override fun draw(canvas: Canvas) {
        val bound = bounds
        val width = bound.width()
        val height = bound.height()
        if (hasGradient) {
            val clr1 = ColorUtils.setAlphaComponent(color, alpha)
            val clr2 = ColorUtils.setAlphaComponent(color2, alpha)
            if (gradient == null || gradientBottom != bound.height() || gradientColor1 != clr1 || gradientColor2 != clr2) {
                gradientBottom = bounds.height()
                gradientColor1 = clr1
                gradientColor2 = clr2
                gradient = LinearGradient(
                    0F, 0F, 0F,
                    bounds.height().toFloat(),
                    gradientColor1, gradientColor2,
                    Shader.TileMode.CLAMP
                )
            }
            paint.shader = gradient
        } else {
            paint.shader = null
            paint.color = ColorUtils.setAlphaComponent(color, alpha)
        }
        canvas.save()
        // Drawing in bounds-local coordinates lines up the gradient, built from y 0 to the height,
        // with the rect drawn over the same range.
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        if (roundRadius > 0) {
            AndroidUtilities.rectTmp.set(
                0f, 0f, width.toFloat(), height.toFloat()
            )
            canvas.drawRoundRect(
                AndroidUtilities.rectTmp,
                roundRadius.toFloat(), roundRadius.toFloat(), paint
            )
        } else {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }

        if (textLayout != null) {
            // Centres the text: in 48×48 bounds, a layout 12 wide and 22 high is shifted by (18,
            // 13).
            canvas.translate(
                (width - textLayout!!.width) / 2f,
                (height - textLayout!!.height) / 2f
            )
            textLayout!!.draw(canvas)
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }

    /**
     * Keeps a leading emoji whole when the first parsed emoji starts at index 0. Otherwise it
     * keeps the first code point, so a surrogate pair is not split. An empty string gives an empty
     * result because the count is clamped to at most 1.
     */
    private fun takeFirstCharacter(string: String): String {
        val emoji = Emoji.parseEmojis(string)
        return if (emoji != null && emoji.isNotEmpty() && emoji[0].start == 0) {
            string.substring(0, emoji[0].end)
        } else string.substring(
            0,
            string.offsetByCodePoints(0, string.codePointCount(0, string.length).coerceAtMost(1))
        )
    }
}
