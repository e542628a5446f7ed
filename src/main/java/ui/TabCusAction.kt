/*
 * Draws the indicator of a tab strip (app.ui.SkinTabFlowLayout.setCusAction): a rounded bar under
 * the selected tab, sized and placed by the strip's FlowIndicatorStyle. While the pager is
 * dragged the strip passes the bounds between two tabs, so the bar slides with the page.
 */
package ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import indicator.FlowIndicatorStyle

open class TabCusAction {
    private val rect = RectF()

    /**
     * tabLeft and tabRight are the selected tab's horizontal bounds (already blended with the next
     * tab while scrolling), stripBottom the strip's bottom edge, all in px.
     */
    open fun draw(canvas: Canvas, paint: Paint, style: FlowIndicatorStyle, tabLeft: Float, tabRight: Float, stripBottom: Int) {
        val barWidth = if (style.mode == FlowIndicatorStyle.MODE_TAB_WIDTH || style.width <= 0) {
            tabRight - tabLeft
        } else {
            style.width.toFloat()
        }
        val centerX = (tabLeft + tabRight) / 2f
        val bottom = (stripBottom - style.bottomOffset).toFloat()
        rect.set(centerX - barWidth / 2f, bottom - style.height, centerX + barWidth / 2f, bottom)
        paint.color = style.color
        canvas.drawRoundRect(rect, style.radius.toFloat(), style.radius.toFloat(), paint)
    }
}
