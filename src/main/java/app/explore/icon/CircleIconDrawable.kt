/*
 * Draws a circle filled with a theme blue and places a shared two-path file icon at its center,
 * enlarged 1.75 times. The first path is drawn in white. The second is drawn in the circle's own
 * color, so it reads as cut out of the white shape. Both colors are read once, at construction.
 * Alpha and color-filter changes apply to both paints and then redraw.
 */
package app.explore.icon

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.lanmerex.common.AutoSizeEtx

import kotlin.math.min

import org.telegram.ui.ActionBar.Theme

class CircleIconDrawable : Drawable() {
    private val iconPaths: Array<Path>
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var iconScale = 1.75f

    init {
        iconPaths = Theme.chat_filePath
        fillPaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4)
        iconPaint.color = Color.WHITE
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val w: Float = bounds.width() / 2f
        val h: Float = bounds.height() / 2f
        // The radius is the smaller half-side, so bounds of 100×60 give radius 30, centered at
        // (50, 30) from the top-left.
        canvas.drawCircle(bounds.left + w, bounds.top + h, min(w.toDouble(), h.toDouble()).toFloat(), fillPaint)
        canvas.save()
        // The scale is applied first, so the translate that follows works in scaled units. A path
        // point at (13dp, 12dp) lands exactly on the circle center, and everything around it is
        // 1.75 times larger.
        canvas.scale(iconScale, iconScale, bounds.left + w, bounds.top + h)
        canvas.translate(bounds.left + w + AutoSizeEtx.dpf2(-13f), bounds.top + h + AutoSizeEtx.dpf2(-12f))
        canvas.drawPath(iconPaths[0], iconPaint)
        // Drawing the second path in the fill color paints over parts of the white shape.
        canvas.drawPath(iconPaths[1], fillPaint)
        // Restoring undoes the scale and translate, so later drawing on this canvas is unaffected.
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        iconPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.setColorFilter(colorFilter)
        iconPaint.setColorFilter(colorFilter)
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }
}
