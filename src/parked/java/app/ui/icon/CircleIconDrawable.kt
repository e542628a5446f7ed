/*
 * Paints a filled circle in a theme color and draws the theme's shared file icon paths over its
 * center, enlarged. Both colors are read once at construction; setAlpha and setColorFilter change
 * both paints and redraw.
 */
package app.ui.icon

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.lanmerex.common.AutoSizeEtx
import org.telegram.ui.ActionBar.Theme

/**
 * 在圆形底色上绘制文件图标的 Drawable。
 */
class CircleIconDrawable : Drawable() {
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconPaths = Theme.chat_filePath

    private var iconScale = 1.75f

    init {
        circlePaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4)
        iconPaint.color = 0xFFFFFFFF.toInt()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Taking the smaller half-side keeps the circle inside non-square bounds; bounds of 100 by
        // 60 give a radius of 30.
        val radius = Math.min(bounds.width() / 2f, bounds.height() / 2f)
        canvas.drawCircle(
            bounds.left + bounds.width() / 2f,
            bounds.top + bounds.height() / 2f,
            radius,
            circlePaint
        )

        // save and restore limit the scale and translate to the icon paths.
        canvas.save()
        canvas.scale(
            iconScale,
            iconScale,
            bounds.left + bounds.width() / 2f,
            bounds.top + bounds.height() / 2f
        )
        // The translation applies in the scaled space, so the path point (dpf2(13), dpf2(12))
        // lands on the bounds center and every path distance is stretched by iconScale around it.
        canvas.translate(
            bounds.left + bounds.width() / 2f + AutoSizeEtx.dpf2(-13f),
            bounds.top + bounds.height() / 2f + AutoSizeEtx.dpf2(-12f)
        )
        canvas.drawPath(iconPaths[0], iconPaint)
        // The second path uses circlePaint, so it appears in the circle color over the white first
        // path; iconPaths must hold at least two paths.
        canvas.drawPath(iconPaths[1], circlePaint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        circlePaint.alpha = alpha
        iconPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        circlePaint.colorFilter = colorFilter
        iconPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        // The corners outside the circle are never painted, so the drawable is not reported as
        // opaque.
        return PixelFormat.TRANSLUCENT
    }
}
