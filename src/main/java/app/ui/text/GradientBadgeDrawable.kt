/*
 * Draws a filled badge, either a vertical two-colour gradient or a solid colour, with optional
 * rounded corners, and centres one white text or emoji cluster on it. The setters only update
 * fields and call invalidateSelf. draw reads that state on every frame and rebuilds the cached
 * LinearGradient only when the height or the alpha-adjusted colours change. setText lays the text
 * out once as a StaticLayout whose width is the rounded measured width, and draw centres that
 * layout inside the bounds.
 */
package app.ui.text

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

class GradientBadgeDrawable : Drawable() {

	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

	private var startColor: Int = 0
	private var endColor: Int = 0

	private var useGradient = true
	/**
	 * Values of zero or below draw square corners, and that includes the default of -1.
	 */
	private var cornerRadius: Int = -1

	/**
	 * draw uses this to replace the alpha of the fill colours instead of scaling it. The text
	 * paint keeps its own opacity.
	 */
	private var drawAlpha: Int = 255

	private var gradient: LinearGradient? = null

	/**
	 * These work with cachedHeight as the cache key for the gradient. They hold the colours after
	 * drawAlpha is applied, so a change of alpha also rebuilds the shader.
	 */
	private var cachedStartColor: Int = 0
	private var cachedEndColor: Int = 0
	private var cachedHeight: Int = 0

	private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
		color = Color.WHITE
		typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
		textSize = AutoSizeEtx.dpf2(18f)
	}

	private var layout: StaticLayout? = null

	fun setSolidColor(color: Int) {
		// On this path draw reads only startColor, sets it as paint.color and clears the shader.
		useGradient = false

		startColor = color
		endColor = color

		invalidateSelf()
	}

	fun setCornerRadius(radius: Int) {
		cornerRadius = radius
		invalidateSelf()
	}

	/**
	 * 只渲染第一个文字簇或表情簇
	 */
	fun setText(text: String?) {
		if (text == null) {
			if (layout != null) {
				layout = null
				invalidateSelf()
			}
			return
		}
		// Empty text gives an empty cluster, so the layout is replaced by a zero-width one rather
		// than cleared.
		val clipText = firstCluster(text)
		// If measuring or building the layout throws, the previous layout stays and no redraw is
		// requested.
		try {
			var measureWidth = textPaint.measureText(clipText).toDouble()
			// Rounds to the nearest integer, with ties going to the even value: 10.4 and 10.5 both
			// give 10, and 11.5 gives 12. That integer becomes the layout width.
			measureWidth = Math.rint(measureWidth)
			layout = StaticLayout(clipText, textPaint, measureWidth.toFloat().toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
			invalidateSelf()
		} catch (e: Throwable) {
		}
	}

	private fun firstCluster(input: String): String {
		val emojis = Emoji.parseEmojis(input)
		// An emoji counts only if it is found at index 0. An emoji later in the string leaves the
		// first code point as the cluster, so "🙂ab" gives "🙂" and "ab🙂" gives "a".
		if (emojis != null && emojis.isNotEmpty() && emojis[0].start == 0) {
			return input.substring(0, emojis[0].end)
		}
		// Advances by at most one code point, so a surrogate pair stays whole. For an empty string
		// the count is 0 and the result is empty.
		val firstCodePointEnd = input.offsetByCodePoints(0, Math.min(input.codePointCount(0, input.length), 1))
		return input.substring(0, firstCodePointEnd)
	}

	override fun draw(canvas: Canvas) {
		val bounds = bounds
		val width = bounds.width()
		val height = bounds.height()

		if (useGradient) {
			val fromColor = ColorUtils.setAlphaComponent(startColor, drawAlpha)
			val toColor = ColorUtils.setAlphaComponent(endColor, drawAlpha)

			// Width is not part of the key because the gradient runs from 0 to the height and is
			// constant across x.
			val shouldReallocate = (gradient == null) || (cachedHeight != bounds.height()) || (cachedStartColor != fromColor) || (cachedEndColor != toColor)
			if (shouldReallocate) {
				val _height = bounds.height()
				cachedHeight = _height
				cachedStartColor = fromColor
				cachedEndColor = toColor
				gradient = LinearGradient(0f, 0f, 0f, _height.toFloat(), fromColor, toColor, Shader.TileMode.CLAMP)
			}
			paint.shader = gradient

		} else {
			paint.shader = null
			paint.color = ColorUtils.setAlphaComponent(startColor, drawAlpha)
		}

		// restore undoes both translations, so the caller's canvas matrix is unchanged after draw.
		canvas.save()
		canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())

		if (cornerRadius > 0) {
			val rectF = AndroidUtilities.rectTmp
			rectF.set(0f, 0f, width.toFloat(), height.toFloat())

			canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
		} else {
			canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
		}


		val layout = layout
		if (layout != null) {
			// Centring example: bounds of 40 by 40 and a layout 10 wide and 24 high give an offset
			// of (15, 8) from the badge's top-left corner.
			val transX = (width.toFloat() - layout.width.toFloat()) / 2f
			val transY = (height.toFloat() - layout.height.toFloat()) / 2f

			canvas.translate(transX, transY)
			layout.draw(canvas)
		}

		canvas.restore()
	}

	override fun setAlpha(alpha: Int) {
		drawAlpha = alpha
		invalidateSelf()
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {}

	@Deprecated(
			"Deprecated in Java",
			ReplaceWith("PixelFormat.TRANSPARENT", "android.graphics.PixelFormat")
	)
	override fun getOpacity(): Int {
		return PixelFormat.TRANSPARENT
	}

}
