/*
 * Draws a small filled circle in place of its text range, in the text's current color. getSize
 * reserves 3dp of width, and draw places a 3dp-wide dot at the left edge, centred vertically in
 * the font's extent.
 */
package app.ui2

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import org.telegram.messenger.AndroidUtilities

class DotSpan : ReplacementSpan() {
	private var dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

	override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
		// The color is copied on each draw, so the dot follows the span's paint.
		if (dotPaint.color != paint.color) {
			dotPaint.color = paint.color
		}
		val radius = AndroidUtilities.dpf2(3f) / 2f
		val cx = x + radius
		val f: Paint.FontMetrics = paint.fontMetrics
		// Gives the midpoint of y+top and y+bottom; e.g. top -20 and bottom 5 give y - 12.5 + 5 =
		// y - 7.5.
		val cy = y - (f.bottom - f.top) / 2 + f.bottom
		canvas.drawCircle(cx, cy, radius, dotPaint)
	}

	/**
	 * fm is left untouched, so line height comes from the surrounding text.
	 */
	override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
		return AndroidUtilities.dp(3f)
	}
}
