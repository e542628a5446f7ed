/*
 * Positions and draws a single indicator bar under, or beside, the selected child of an
 * IndicatorLayout. onLayout sets the starting rectangle from the style's margins and size, but
 * only while the rectangle is still empty. Later, updateBounds works out target Bounds from the
 * selected child and passes them through setBounds. onDraw draws indicatorRect, rounded when the
 * style gives a corner radius. For vertical layouts, setBounds keeps the bar's width fixed to the
 * style width and anchors it to one edge.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import indicator.IndicatorLayout
import pageindicator.IndicatorHighlightBase
import style.Bounds

class SlideChooseIndicator : IndicatorHighlightBase() {

    override fun onLayout(parentView: IndicatorLayout) {
        super.onLayout(parentView)
        // A round stroke cap gives the paint rounded line ends.
        paint.strokeCap = Paint.Cap.ROUND

        val view = parentView.getChildAt(selectedIndex)
        // The isEmpty check keeps bounds that are already set, such as those from an update or an
        // animation, from being overwritten on later layout passes.
        if (view != null && indicatorRect.isEmpty) {
            var left: Float
            var top: Float
            var right: Float
            var bottom: Float

            val style = indicatorStyle

            if (isStartAligned()) {
                left = view.left + style.marginLeft.toFloat()
                top = view.top + style.marginTop.toFloat()
                right = left + style.width.toFloat()
                bottom = view.bottom - style.marginBottom.toFloat()
                if (style.height != -1) {
                    val height = (view.measuredHeight - style.height) / 2
                    top += height
                    bottom = top + style.height.toFloat()
                }
            } else if (isEndAligned()) {
                left = view.right - style.marginRight.toFloat()
                top = view.top - style.marginTop.toFloat()
                right = left - style.width.toFloat()
                bottom = top + style.height.toFloat()
                if (style.height != -1) {
                    val height = (view.measuredHeight - style.height) / 2
                    top += height
                    bottom = top + style.height.toFloat()
                }
            } else {
                left = view.left + style.marginLeft.toFloat()
                top = (view.bottom + style.marginTop - style.height - style.marginBottom).toFloat()
                bottom = top + style.height.toFloat()
                right = view.right - style.marginRight.toFloat()
                if (style.width != -1) {
                    val width = (view.measuredWidth - style.width) / 2
                    left += width.toFloat()
                    right = left + style.width.toFloat()
                }
            }

            indicatorRect.set(left, top, right, bottom)
        }

        parentView.postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cornerRadius = indicatorStyle.cornerRadius
        // A corner radius of −1 means square corners.
        if (cornerRadius != -1) {
            canvas.drawRoundRect(
                indicatorRect, cornerRadius.toFloat(),
                cornerRadius.toFloat(), paint
            )
        } else {
            canvas.drawRect(indicatorRect, paint)
        }
    }

    override fun setBounds(value: Bounds) {
        if (isVertical()) {
            val style = indicatorStyle
            indicatorRect.top = value.top
            indicatorRect.bottom = value.bottom
            if (isStartAligned()) {
                indicatorRect.left = value.left
                indicatorRect.right = (indicatorRect.left + style.width)
            } else {
                indicatorRect.left = value.right
                indicatorRect.right = (indicatorRect.left - style.width)
            }
        } else {
            super.setBounds(value)
        }
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * Does nothing if there is no host view, or if the selected index has no child.
     */
    fun updateBounds() {
        val group = indicatorView ?: return

        val position = getSelectedIndex()
        val view = group.getChildAt(position)
        val style = indicatorStyle

        if (view != null && style != null) {
            val bounds = Bounds()
            if (isVertical()) {
                // scale is the style size as a fraction of the child's measured size. For example,
                // a style width of 40 on a child 100 wide gives a scale of 0.4.
                scale = style.height * 1.0f / view.measuredHeight
                bounds.top = indicatorRect.top
                bounds.bottom = indicatorRect.bottom

                bounds.top = view.top + ((view.measuredHeight - style.height) / 2).toFloat()
                bounds.bottom = bounds.top + style.height.toFloat()
            } else {
                scale = style.width * 1.0f / view.measuredWidth

                val origin = view.width
                val stylePadding = style.width
                if (stylePadding != -1) {
                    bounds.left = indicatorRect.left
                    bounds.right = indicatorRect.right

                    // With anchor 0, the bar is the child width scaled by scale and centred. For
                    // example, a width of 100 and a scale of 0.4 give padding 30 and a bar 40
                    // wide. Any other anchor centres a bar of exactly the style width, which gives
                    // the same result here: padding (100 − 40) / 2 = 30.
                    if (style.anchor == 0) {
                        val padding = ((1 - scale) * origin / 2)
                        bounds.left = view.left + padding
                        bounds.right = bounds.left + view.width * scale
                    } else {
                        val padding = ((origin - stylePadding) / 2)
                        bounds.left = view.left + padding.toFloat()
                        bounds.right = bounds.left + style.width.toFloat()
                    }
                } else {
                    // With no style width, fitText and anchor 0 size the bar to the measured label
                    // text, but only when a leading or trailing icon is present. For example, text
                    // 60 wide on a child 100 wide gives padding (1 − 0.6) × 100 / 2 = 20, so the
                    // bar runs from view.left + 20 to view.left + 80.
                    if (style.fitText && style.anchor == 0) {
                        if (leadingIcon != null || trailingIcon != null) {
                            // Need text width.
                            val textView = group.getTextViewAt(position)
                            if (textView != null) {
                                val width = (textView.paint.measureText(textView.text.toString())).toInt()
                                val padding = ((1 - 1.0f * width / origin) * origin / 2)
                                bounds.left = view.left + padding
                                bounds.right = bounds.left + width
                            }
                        }
                    }
                }
            }
            // Horizontal bounds that were not set in the branches above keep the default values of
            // a new Bounds.
            setBounds(bounds)
        }
    }

    /**
     * Sets the base class's animationEnabled field.
     */
    fun setAnimationEnabled(enabled: Boolean) {
        this.animationEnabled = enabled
    }

    /**
     * Sets the base class's centered field.
     */
    fun setCentered(centered: Boolean) {
        this.centered = centered
    }

    companion object
}
