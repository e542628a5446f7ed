package paint

import android.graphics.Paint

/** Paints the hand-drawn views share the set-up of. */
object PaintHelper {
    /** An anti-aliased fill paint. */
    @JvmStatic
    fun createPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
