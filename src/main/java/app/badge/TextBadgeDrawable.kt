/*
 * Draws a filled rectangle or rounded rectangle, with either a vertical two-color gradient or a
 * solid color, and centers the first emoji or first character of a string on top in white. setText
 * builds one StaticLayout that draw reuses. draw rebuilds its cached gradient only when the height
 * or the alpha-adjusted colors change. Alpha from setAlpha is applied to the background colors
 * only, so the text paint keeps its own opacity.
 */
package app.badge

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
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.Emoji
import kotlin.math.round

class TextBadgeDrawable : Drawable() {
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var startColor = 0
    private var endColor = 0
    private var gradient: LinearGradient? = null
    private var cachedHeight = 0
    private var cachedStartColor = 0
    private var cachedEndColor = 0
    private var useGradient = true
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var textLayout: StaticLayout? = null
    /**
     * draw uses a plain rectangle for any value of zero or less, including this default of -1.
     */
    private var cornerRadius = -1
    private var alpha = 255

    /**
     * Keeps the whole first emoji span when one starts at index 0. Otherwise it keeps the first
     * code point, so a surrogate pair stays whole because offsetByCodePoints returns 2, not 1. In
     * the fallback, text with no code points gives an end index of 0 and an empty result.
     */
    private fun extractLeadingEmoji(text: String): String {
        val spans = Emoji.parseEmojis(text)
        return if (!spans.isNullOrEmpty() && spans[0].start == 0) {
            text.substring(0, spans[0].end)
        } else {
            val length = text.codePointCount(0, text.length)
            val endIndex = text.offsetByCodePoints(0, 1.coerceAtMost(length))
            text.substring(0, endIndex)
        }
    }

    fun setSolidColor(color: Int) {
        useGradient = false
        startColor = color
        endColor = color
        invalidateSelf()
    }

    fun setCornerRadius(radius: Int) {
        cornerRadius = radius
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

        val leadingEmoji = extractLeadingEmoji(text)

        try {
            // The layout is exactly as wide as the rounded measured width of the prefix, so draw
            // can center it by its own width. For example, a measured 23.6 px gives a 24 px
            // layout. If construction throws, the error is swallowed and the previous layout
            // stays.
            val textWidth = round(textPaint.measureText(leadingEmoji))
            textLayout = StaticLayout(leadingEmoji, textPaint, textWidth.toInt(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
            invalidateSelf()
        } catch (e: Throwable) {
        }
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val width = bounds.width()
        val height = bounds.height()

        if (useGradient) {
            val start = ColorUtils.setAlphaComponent(startColor, alpha)
            val end = ColorUtils.setAlphaComponent(endColor, alpha)
            // The cache key is the colors after alpha is applied, so a setAlpha call alone forces
            // a new shader. Going from 255 to 128 changes both keys.
            if (gradient == null || cachedHeight != bounds.height() || cachedStartColor != start || cachedEndColor != end) {
                cachedHeight = bounds.height()
                cachedStartColor = start
                cachedEndColor = end
                // The gradient spans y=0 to the height in local coordinates, which matches the
                // canvas after the translate below.
                gradient = LinearGradient(
                    0f,
                    0f,
                    0f,
                    cachedHeight.toFloat(),
                    start,
                    end,
                    Shader.TileMode.CLAMP
                )
            }
            backgroundPaint.setShader(gradient)
        } else {
            backgroundPaint.setShader(null)
            backgroundPaint.setColor(ColorUtils.setAlphaComponent(startColor, alpha))
        }

        canvas.save()
        // Moving the origin to the bounds corner lets every shape start at 0,0. restore undoes
        // this translate and the text translate together.
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        if (cornerRadius > 0) {
            val rect = AndroidUtilities.rectTmp
            rect.set(0F, 0F, width.toFloat(), height.toFloat())
            canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), backgroundPaint)
        } else {
            canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), backgroundPaint)
        }
        textLayout?.let {
            // Centers the text: 40x40 bounds and a 24x30 layout put it at (8, 5).
            canvas.translate((width - it.width) / 2f, (height - it.height) / 2f)
            it.draw(canvas)
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // 不需要实现颜色过滤
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    init {
        textPaint.color = Color.WHITE
        textPaint.typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
        textPaint.textSize = AutoSizeEtx.dpf2(18F)
    }
}
