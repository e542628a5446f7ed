/*
 * Draws a rounded pill behind each child of an indicator layout, blending each pill's background
 * and text colour between the unselected and selected colours of a TabPillStyle. When
 * selectedIndex names a valid child, that child is fully selected and the rest are unselected.
 * Otherwise the weight is split between the two neighbouring children whose centres bracket the
 * indicator's centre, which gives a smooth colour change as the indicator slides. getChildRect and
 * findTextView give each child's pill bounds and the TextView to recolour. Nothing is drawn until
 * a style is set.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import pageindicator.IndicatorHighlightBase

class SlideChooseHighlight : IndicatorHighlightBase() {
    @JvmField
    var style: TabPillStyle? = null

    /**
     * A reusable rectangle that getChildRect fills on each call. Each result must be used before
     * the next call overwrites it.
     */
    private val rect: RectF = RectF()

    override fun onDraw(canvas: Canvas) {
        val currentStyle = style ?: return
        drawItems(canvas, currentStyle)
    }

    fun setStyle(style: TabPillStyle?) {
        this.style = style
        // Redraws the host view so the new colours appear without waiting for another layout pass.
        indicatorView?.postInvalidate()
    }

    fun drawItems(canvas: Canvas, style: TabPillStyle) {
        val group = indicatorView ?: return
        val childCount = group.childCount
        if (childCount <= 0) return

        val position = selectedIndex
        // An index outside the child range means no child is settled. Colours then come from the
        // indicator's horizontal position. For example, with child centres at 100 and 200 and the
        // indicator centre at 130, progress is 0.3, so child 0 gets blend 0.7 and child 1 gets
        // blend 0.3.
        if (position < 0 || position >= childCount) {
            val centerX = indicatorRect.centerX()
            val intervals = FloatArray(childCount)
            for (i in 0 until childCount) {
                intervals[i] =
                    getChildRect(group.getChildAt(i), rect).centerX()
            }

            val fractions = FloatArray(childCount)
            if (childCount == 1) {
                fractions[0] = 1F
            } else {
                val lastIndex = childCount - 1
                var matched = false
                for (i in 0 until lastIndex) {
                    val start = intervals[i]
                    val end = intervals[i + 1]
                    if (centerX >= start && centerX <= end) {
                        val span = end - start
                        // A zero or negative span between two centres becomes 1, so the division
                        // cannot divide by zero.
                        val safeSpan = if (span > 0F) span else 1F
                        val progress = ((centerX - start) / safeSpan).coerceIn(0F, 1F)
                        fractions[i] = (1F - progress)
                        fractions[i + 1] = progress
                        matched = true
                        break
                    }
                }
                // The indicator lies outside all child centers: pick an edge item
                if (!matched) {
                    // No pair was matched, so a centre at or below the last child's centre lies
                    // left of every centre and selects the first item. Any other centre selects
                    // the last item.
                    if (centerX <= intervals.last()) {
                        fractions[0] = 1F
                    } else {
                        fractions[lastIndex] = 1F
                    }
                }
            }

            for (index in 0 until childCount) {
                val child = group.getChildAt(index) ?: continue
                val childRect = getChildRect(child, rect)
                val blend = fractions[index].coerceIn(0F, 1F)
                paint.color = ColorUtils.blendARGB(style.unselectedBackgroundColor, style.selectedBackgroundColor, blend)
                canvas.drawRoundRect(childRect, style.cornerRadius, style.cornerRadius, paint)

                // Text colours are set during drawing, so the labels follow the same blend as
                // their pills.
                val textView = findTextView(child)
                textView?.setTextColor(
                    ColorUtils.blendARGB(style.unselectedTextColor, style.selectedTextColor, blend)
                )
            }
            return
        }

        for (index in 0 until childCount) {
            val child = group.getChildAt(index) ?: continue
            val childRect = getChildRect(child, rect)
            val blend = if (index == position) 1F else 0F
            paint.color = ColorUtils.blendARGB(style.unselectedBackgroundColor, style.selectedBackgroundColor, blend)
            canvas.drawRoundRect(childRect, style.cornerRadius, style.cornerRadius, paint)

            val textView = findTextView(child)
            textView?.setTextColor(
                ColorUtils.blendARGB(style.unselectedTextColor, style.selectedTextColor, blend)
            )
        }
    }

    /**
     * Builds a rectangle of item height centred on the child vertically, clamped to the group's
     * vertical padding. For example, a child spanning 10 to 50 with a style height of 30 gives
     * centreY 30, top 15 and bottom 45. A null child gives an empty rectangle.
     */
    fun getChildRect(child: View?, target: RectF): RectF {
        if (child == null) {
            target.setEmpty()
            return target
        }

        val group = indicatorView
        val height = getItemHeight(child)

        val childTop = child.top.toFloat()
        val childBottom = child.bottom.toFloat()
        val centerY = (childTop + childBottom) / 2F
        val minTop = group?.paddingTop?.toFloat() ?: childTop
        val maxBottom = group?.let { it.height - it.paddingBottom.toFloat() } ?: childBottom

        val top = (centerY - height / 2F).coerceAtLeast(minTop)
        val bottom = (top + height).coerceAtMost(maxBottom)

        target.set(child.left.toFloat(), top, child.right.toFloat(), bottom)
        return target
    }

    /**
     * A positive indicator style height takes priority. A style height of zero, a negative value
     * or a missing style falls back to the child's measured height.
     */
    fun getItemHeight(child: View): Float {
        val styleHeight = indicatorStyle?.height ?: -1
        return if (styleHeight > 0) styleHeight.toFloat() else child.height.toFloat()
    }

    /**
     * A depth-first search that returns the first TextView found in child order, or null if there
     * is none.
     */
    fun findTextView(view: View?): TextView? {
        if (view == null) return null
        if (view is TextView) return view
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                val child = view.getChildAt(index)
                val result = findTextView(child)
                if (result != null) return result
            }
        }
        return null
    }
}
