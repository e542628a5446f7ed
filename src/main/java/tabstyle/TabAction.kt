/*
 * The search services strip's tab drawing (a TabCusAction): instead of a bar under the selected
 * tab it fills a rounded pill behind the selected tab's label, in the colors of the last applied
 * TabStyle, sliding with the pager like the bar does. Until a style is applied it draws the bar.
 */
package tabstyle

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import indicator.FlowIndicatorStyle
import org.telegram.messenger.AndroidUtilities
import ui.TabCusAction

class TabAction : TabCusAction() {
    private var style: TabStyle? = null
    private val pill = RectF()

    fun applyStyle(style: TabStyle) {
        this.style = style
    }

    override fun draw(canvas: Canvas, paint: Paint, style: FlowIndicatorStyle, tabLeft: Float, tabRight: Float, stripBottom: Int) {
        val tabStyle = this.style ?: return super.draw(canvas, paint, style, tabLeft, tabRight, stripBottom)
        val height = AndroidUtilities.dp(32f).toFloat()
        val top = (stripBottom - height) / 2f
        pill.set(tabLeft + AndroidUtilities.dp(4f), top, tabRight - AndroidUtilities.dp(4f), top + height)
        val radius = minOf(tabStyle.radius.toFloat(), height / 2f)
        paint.color = tabStyle.selectedBackground
        canvas.drawRoundRect(pill, radius, radius, paint)
    }
}
