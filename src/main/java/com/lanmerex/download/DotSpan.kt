/*
 * Replaces the spanned characters with a small filled dot, reserving a fixed 3dp width and
 * painting it in the surrounding text's current color.
 */
package com.lanmerex.download

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

import org.telegram.messenger.AndroidUtilities

class DotSpan : ReplacementSpan() {


    private var p = Paint(Paint.ANTI_ALIAS_FLAG)
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return AndroidUtilities.dp(3f)
    }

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
        if (p.color != paint.color) {
            p.color = paint.color
        }
        val r = AndroidUtilities.dpf2(3f)/2f
        val f = paint.fontMetrics
        // Centre y works out to the baseline plus (top+bottom)/2, the middle of the font box; e.g.
        // top -20, bottom 6 gives y-7.
        canvas.drawCircle(x + r, y - (f.bottom - f.top) / 2 + f.bottom, r, p)
    }
}
