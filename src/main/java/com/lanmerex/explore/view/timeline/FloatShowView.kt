/*
 * Stacks its visible children from top to bottom and floats a small hint text either beside one of
 * them or in a strip below them. onMeasure sizes the stack, then asks each FloatChild in turn for
 * room and records the first that accepts in floatTarget and offset. onLayout reads that state, so
 * it depends on the measure pass before it. Children are cast to MarginLayoutParams, which the
 * layout-params overrides guarantee.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.lanmerex.common.AutoSizeEtx
import kotlin.math.max
import kotlin.math.min
import org.telegram.group.R
import skin.widget.SkinViewGroup

class FloatShowView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : SkinViewGroup(context, attr, defStyle) {

    companion object {

        /**
         * Height of the strip added below the stack when no child takes the text; floatMargin is
         * the text's gap from the right edge.
         */
        @JvmField
        val floatHeight = AutoSizeEtx.dp(38F)
        @JvmField
        val floatMargin = AutoSizeEtx.dp(16F)

    }

    @ColorRes
    private val textColorRes = R.color.windowBackgroundWhiteHintText

    private val offset: Point = Point()
    private val messageView: TextView
    private var floatTarget: View? = null

    init {
        // The text view is added as a child at construction and stays hidden until setFloatMessage
        // gives it text.
        messageView = TextView(context).run {
            layoutParams = generateDefaultLayoutParams()
            visibility = GONE
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12F))
            setTextColor(ContextCompat.getColor(context, textColorRes))
            setPadding(0, AutoSizeEtx.dp(2F), 0, AutoSizeEtx.dp(2F))
            addView(this)
            return@run this
        }
    }

    override fun applySkin() {
        super.applySkin()
        messageView.setTextColor(ContextCompat.getColor(context, textColorRes))
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attr: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attr)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)
    }

    /**
     * Each child sits below the previous one, shifted by both of its margins. When the loop
     * reaches floatTarget, the text goes at that child's top-left plus offset, so a marginStart of
     * 8 with an offset.x of 224 places it at paddingStart plus 232.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var targetTop = 0
        children.forEach {
            if (it == messageView || it.visibility == GONE) {
                return@forEach
            }
            val margin = it.layoutParams as MarginLayoutParams
            val left = paddingStart + margin.marginStart
            val top = paddingTop + margin.topMargin + targetTop
            it.layout(left, top, left + it.measuredWidth, top + it.measuredHeight)
            targetTop += margin.topMargin + margin.bottomMargin + it.height
            if (it == floatTarget) {
                val left2 = left + offset.x
                val top2 = top + offset.y
                messageView.layout(left2, top2, left2 + messageView.measuredWidth, top2 + messageView.measuredHeight)
            }
        }
        // Example: with floatHeight 38 and a text 20 high, top is the full height minus 38 plus 9,
        // which centers the text in the strip.
        if (floatTarget == null && messageView.visibility != GONE) {
            val left = measuredWidth - messageView.measuredWidth - floatMargin
            val top = measuredHeight - floatHeight + (floatHeight - messageView.measuredHeight) / 2
            messageView.layout(left, top, left + messageView.measuredWidth, top + messageView.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var targetWidth = 0
        var targetHeight = 0
        children.forEach {
            if (it.visibility == GONE) {
                return@forEach
            }
            // The text view is measured and counts toward the width, but its height is kept out of
            // the stack height.
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
            targetWidth = max(it.measuredWidth + (it.layoutParams as MarginLayoutParams).let { lp -> lp.marginStart + lp.marginEnd } + paddingStart + paddingEnd, targetWidth)
            if (it !== messageView) {
                val margin = it.layoutParams as MarginLayoutParams
                targetHeight += it.measuredHeight + margin.topMargin + margin.bottomMargin
            }
        }
        when (widthMode) {
            MeasureSpec.AT_MOST -> width = min(targetWidth, width)
            MeasureSpec.EXACTLY -> {}
            else -> width = targetWidth
        }
        // Reset on every pass so an older target is never reused when the text is hidden or no
        // longer fits.
        floatTarget = null
        if (messageView.visibility != GONE) {
            for (child in children) {
                if (child.visibility == GONE || child !is FloatChild) continue
                if (child.shouldFloat()) {
                    // Example: a width of 300, a child 200 wide and a text 60 wide give 100 > 60,
                    // so the text floats. With margins of 8 and 8, offset.x becomes 224, and
                    // offset.y lines up the bottoms of the text and the child.
                    if (width - child.measuredWidth > messageView.measuredWidth) {
                        val margin = child.layoutParams as MarginLayoutParams
                        offset.x = width - messageView.measuredWidth - margin.marginStart - margin.marginEnd
                        offset.y = child.measuredHeight - messageView.measuredHeight
                        floatTarget = child
                        break
                    }
                } else if (child.placeFloat(messageView, width, offset)) {
                    floatTarget = child
                    break
                }
            }
        }
        if (floatTarget == null && messageView.visibility != GONE) {
            targetHeight += floatHeight
        }
        when (heightMode) {
            MeasureSpec.AT_MOST -> height = min(targetHeight, height)
            MeasureSpec.EXACTLY -> {}
            else -> height = targetHeight
        }
        setMeasuredDimension(width, height)
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        // Cleared so the next layout does not place the text against a child that has left the
        // group.
        if (child == floatTarget) {
            floatTarget = null
        }
    }

    fun setFloatMessage(message: String?) {
        if (message == null) {
            messageView.visibility = GONE
        } else {
            messageView.text = message
            messageView.visibility = VISIBLE
        }
    }

    fun setOnTipsClickListener(l: OnClickListener) {
        messageView.setOnClickListener(l)
    }

    /**
     * placeFloat fills offset relative to the child's laid-out top-left and returns whether the
     * text goes there. When shouldFloat returns true, the group instead places the text at the
     * right edge if it fits.
     */
    interface FloatChild {

        fun placeFloat(messageView: View?, width: Int, offset: Point): Boolean

        fun shouldFloat(): Boolean {
            return false
        }

    }


}
