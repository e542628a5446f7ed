/*
 * Draws a generic file badge: a filled circle centred in the bounds, with a shared two-part theme
 * path scaled up on top of it. The first path is painted in the icon paint, and the second is
 * painted in the circle's paint, over parts of the first. Alpha and colour filter go to both
 * paints.
 */
package com.lanmerex.explore.view.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.lanmerex.common.AutoSizeEtx

import kotlin.math.min

import org.telegram.ui.ActionBar.Theme

class FileIconDrawable : Drawable() {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val path = Theme.chat_filePath

    private var iconScale = 1.75f

    init {
        bgPaint.color = Color.parseColor("#4577F7")
        iconPaint.color = Color.WHITE
    }

    override fun draw(canvas: Canvas) {
        val bound = bounds
        val halfWidth = bound.width() / 2f
        val halfHeight = bound.height() / 2f
        canvas.drawCircle(
            bound.left + halfWidth,
            bound.top + halfHeight,
            min(halfWidth, halfHeight), bgPaint
        )
        canvas.save()
        // The canvas is scaled about the centre and then translated by that centre minus the dp
        // offsets. This maps a path point (x, y) to centre + 1.75 × (x − 13dp, y − 12dp), so path
        // point (13dp, 12dp) lands on the centre of the bounds.
        canvas.scale(
            iconScale,
            iconScale, bound.left + halfWidth, bound.top + halfHeight
        )
        canvas.translate(
            (bound.left + halfWidth + AutoSizeEtx.dpf2(-13f)),
            (bound.top + halfHeight + AutoSizeEtx.dpf2(-12f))
        )
        canvas.drawPath(path[0], iconPaint)
        canvas.drawPath(path[1], bgPaint)
        canvas.restore()
    }


    override fun setAlpha(alpha: Int) {
        bgPaint.alpha = alpha
        iconPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        bgPaint.colorFilter = colorFilter
        iconPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }

}
