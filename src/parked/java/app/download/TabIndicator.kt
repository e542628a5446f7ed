/*
 * Positions and draws a rectangular tab indicator over one child of a tab container.
 * layoutIndicator gives the rect its first position from the child at childIndex, using the config
 * margins and size; a value of -1 for width, height or radius means that setting is unset.
 * updateIndicator later builds a TabBounds from the same child and hands it to applyBounds. In
 * vertical mode applyBounds keeps the width fixed. drawIndicator paints whatever rect the last of
 * these calls left.
 */
package app.download

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyvazo.tablib.view.flow.base.OooO00o_2

import indicatormodel.TabBounds
import indicator.IndicatorBase

class TabIndicator : IndicatorBase() {


    companion object

    override fun layoutIndicator(parentView: OooO00o_2) {
        super.layoutIndicator(parentView)
        paint.strokeCap = Paint.Cap.ROUND
        val child: View? = parentView.getChildAt(this.childIndex)
        // RectF.isEmpty is true whenever left >= right or top >= bottom, so a rect set by the
        // reversed bottom-position branch still counts as empty and is rebuilt on every layout
        // pass.
        if (child != null && this.rect.isEmpty) {
            if (isTopPosition()) {
                val left = (child.left + config.marginLeft).toFloat()
                var top = (child.top + config.marginTop).toFloat()
                val right: Float = left + config.width
                var bottom = (child.bottom - config.marginBottom).toFloat()
                if (config.height != -1) {
                    // Centres the bar vertically with integer division: measuredHeight 48 and
                    // height 20 give padding 14, so the bar covers top+14 to top+34.
                    val padding = (child.measuredHeight - config.height) / 2
                    top += padding
                    bottom = top + config.height
                }
                this.rect[left, top, right] = bottom
            } else if (isBottomPosition()) {
                val right2 = (child.right - config.marginRight).toFloat()
                var top3 = (child.top + config.marginTop).toFloat()
                val left2 = right2 - config.width
                var bottom2 = config.height + top3
                if (config.height != -1) {
                    val padding2 = (child.measuredHeight - config.height) / 2
                    val f = padding2.toFloat()
                    top3 += f
                    bottom2 = config.height + top3
                }
                // the rect runs leftwards from right2, so its left edge is the larger one
                this.rect[right2, top3, left2] = bottom2
            } else {
                var left3 = (config.marginLeft + child.left).toFloat()
                // Anchors the bar to the child's bottom edge, so it ends marginBottom above
                // child.bottom, shifted by marginTop.
                val top4 = ((child.bottom + config.marginTop) - config.height - config.marginBottom
                    ).toFloat()
                val right3 = (child.right - config.marginRight).toFloat()
                val bottom3 = config.height + top4
                // With a fixed width the bar is centred: measuredWidth 100 and width 30 give
                // padding 35. With width -1 it spans the child between the side margins.
                if (config.width != -1) {
                    val padding3 = (child.measuredWidth - config.width) / 2
                    val f2 = padding3.toFloat()
                    left3 += f2
                    val right4 = config.width + left3
                    this.rect[left3, top4, right4] = bottom3
                } else {
                    this.rect[left3, top4, right3] = bottom3
                }
            }
        }
        // postInvalidate queues a redraw and may be called off the UI thread.
        parentView.postInvalidate()
    }

    override fun drawIndicator(canvas: Canvas) {
        // A radius of -1 draws square corners.
        if (config.radius != -1) {
            canvas.drawRoundRect(this.rect, config.radius.toFloat(), config.radius.toFloat(), this.paint)
        } else {
            canvas.drawRect(this.rect, this.paint)
        }
    }

    override fun applyBounds(value: TabBounds) {
        if (!isVerticalMode()) {
            super.applyBounds(value)
        } else {
            this.rect.top = value.top
            this.rect.bottom = value.bottom
            if (isTopPosition()) {
                this.rect.left = value.left
                this.rect.right = this.rect.left + config.width
            } else {
                this.rect.left = value.right
                this.rect.right = this.rect.left - config.width
            }
        }
    }

    fun getChildIndex(): Int {
        return childIndex
    }

    fun updateIndicator() {
        // Returns early with nothing changed if no parent group is attached.
        val viewGroup: ViewGroup? = parentGroup ?: return
        val index: Int = getChildIndex()
        val textView: View? = viewGroup!!.getChildAt(index)
        if (textView != null && config != null) {
            val bounds = TabBounds()
            if (isVerticalMode()) {
                // Stores the config-to-view size ratio in the shared scale field, e.g. 30 / 100 =
                // 0.3.
                scale = (config.height * 1.0f) / textView.measuredHeight
            } else {
                scale = (config.width * 1.0f) / textView.measuredWidth
            }
            if (!isVerticalMode()) {
                //非垂直
                val width: Int = textView.width
                if (config.width == -1) {
                    //wrap_content 属性
                    if (config.wrapText) {
                        if (config.alignMode == 0 && (leftDrawable != null || rightDrawable != null)) {
                            val tabView: TextView? = parentGroup!!.OooOOOO(index)
                            if (tabView != null) {
                                val realWidth =
                                    tabView.paint.measureText(tabView.text.toString()).toInt()
                                val diffX: Float = width - realWidth * 1.0f

                                // (diffX / width) * width reduces to diffX, so the bar is centred
                                // on the drawn text. A 120-wide view with 80-wide text gives left
                                // + 20 to left + 100.
                                bounds.left =
                                    textView.left + (diffX * 1.0f / width) * width / 2.0f
                                bounds.right = bounds.left + realWidth
                            }
                        }

                    }
                } else {
                    // These seeds are overwritten in both branches below.
                    bounds.left = this.rect.left
                    bounds.right = this.rect.right
                    if (config.alignMode == 0) {
                        // A 100-wide view at scale 0.3 gives left + 35 to left + 65.
                        bounds.left = textView.left + (1 - scale) * width / 2.0f
                        bounds.right = bounds.left + width * scale
                    } else {
                        bounds.left = (textView.left + (width - config.width) / 2).toFloat()
                        bounds.right = bounds.left + config.width
                    }
                }
            } else {
                bounds.top = this.rect.top
                bounds.bottom = this.rect.bottom
                bounds.top = (textView.top + (textView.measuredHeight - config.height) / 2).toFloat()
                bounds.bottom = bounds.top + config.height
            }
            // In horizontal mode applyBounds defers to the base class.
            applyBounds(bounds)
        }
    }

    fun setTextWidthMode(enabled: Boolean) {
        textWidthMode = enabled
    }

    fun setTextHeightMode(enabled: Boolean) {
        textHeightMode = enabled
    }
}
