/*
 * Lays out string tags as single-line TextViews in at most two rows and drops the tags that do not
 * fit. setTags stores the non-blank tags and requests layout. onMeasure runs fitRowsForWidth to
 * choose how many tags show and which row each one takes, creates TextViews on demand, hides the
 * surplus ones and records each row's height. onLayout places the children from the row indexes
 * and heights saved by onMeasure, so it depends on measurement running first. Tags sit 4dp apart
 * and rows 2dp apart, and right-to-left layout mirrors the flow from the end edge.
 */
package app.ui3

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.DensityUtils
import strings.StringUtils
import util.ListUtils
import org.telegram.ui.ActionBar.Theme
import kotlin.math.ceil
import kotlin.math.max

class TagFlowLayout(context: Context) : ViewGroup(context) {
    private var tags: List<String> = ListUtils.emptyList()
    /**
     * Number of leading tags shown, set in onMeasure; children at or after this index are GONE.
     */
    private var visibleCount: Int = 0
    /**
     * rowIndexes[i] is 0 or 1, the row of the i-th tag; only entries below visibleCount are
     * meaningful, and the array may be longer.
     */
    private var rowIndexes: IntArray = IntArray(0)
    /**
     * Uses the same 12sp default-typeface text as the TextViews, so widths predicted by
     * fitRowsForWidth agree with the measured children.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Tallest child in each row, filled by onMeasure and read by onLayout to bottom-align
     * children.
     */
    private var firstRowHeight: Int = 0
    private var secondRowHeight: Int = 0

    init {
        textPaint.textSize = DensityUtils.sp(12).toFloat()
        textPaint.typeface = Typeface.DEFAULT
    }

    fun updateTextColor() {
        val textColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText)
        for (index in 0 until childCount) {
            // The cast holds because ensureViews only adds TextViews; hidden children are
            // recolored too.
            val child: TextView = getChildAt(index) as TextView
            child.setTextColor(textColor)
        }
    }

    /**
     * Only adds views and never removes them; surplus children are hidden in onMeasure instead.
     */
    fun ensureViews(count: Int) {
        while (childCount < count) {
            val child: TextView = TextView(getContext())
            child.setSingleLine(true)
            child.ellipsize = TextUtils.TruncateAt.END
            child.includeFontPadding = true
            child.setMinWidth(0)
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(12).toFloat())
            child.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText))
            addView(child, LayoutParams(-2, -2))
        }
    }

    fun ensureRowCapacity(capacity: Int) {
        if (rowIndexes.size >= capacity) return
        // Grows geometrically with a floor of 4: from size 0 a request for 1 gives 4, and from
        // size 4 a request for 5 gives 8.
        val nextCapacity: Int = max(capacity, max(4, rowIndexes.size * 2))
        rowIndexes = rowIndexes.copyOf(nextCapacity)
    }

    // Assigns tags to at most two rows and returns how many of them fit.
    fun fitRowsForWidth(maxWidth: Int): Int {
        // With a 4px gap and maxWidth 100, widths 40 and 50 share row 0 (40 + 4 + 50 = 94), and a
        // third tag of 30 would need 128, so it starts row 1 at width 0.
        if (maxWidth <= 0 || tags.isEmpty()) return 0
        var row: Int = 0
        var rowWidth: Int = 0
        var count: Int = 0
        for (text in tags) {
            val textWidth: Int = ceil(textPaint.measureText(text).toDouble()).toFloat().toInt()
            // A tag wider than the whole row goes alone on an empty row, or onto row 1 if row 0
            // has content, and nothing after it is shown; if row 1 already has content, it is
            // dropped.
            if (textWidth > maxWidth) {
                if (rowWidth > 0) {
                    if (row == 1) return count
                    row = 1
                }
                ensureRowCapacity(count + 1)
                rowIndexes[count++] = row
                return count
            } else {
                val spacing: Int = if (rowWidth == 0) 0 else DensityUtils.dp(4)
                if (rowWidth + spacing + textWidth > maxWidth) {
                    if (row == 1) return count
                    row = 1
                    rowWidth = 0
                }
                ensureRowCapacity(count + 1)
                rowIndexes[count++] = row
                // The gap is added only after the first tag in a row, matching the spacing check
                // above.
                rowWidth += textWidth + if (rowWidth == 0) 0 else DensityUtils.dp(4)
            }
        }
        return count
    }

    fun setTags(value: List<String>): Boolean {
        val next: MutableList<String> = mutableListOf()
        for (str in value) {
            if (!StringUtils.isBlank(str)) next.add(str)
        }
        tags = next
        requestLayout()
        // Returns true only if at least one non-blank tag remains.
        return tags.isNotEmpty()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x1: Int
        var y1: Int
        // 1 is View.LAYOUT_DIRECTION_RTL; in RTL both row cursors start at the right padding edge
        // and move leftwards.
        val isRtl: Boolean = getLayoutDirection() == 1
        var firstRowStart = if (isRtl) getWidth() - paddingRight else paddingLeft
        var secondRowStart = firstRowStart
        // Uses the same 2dp gap that onMeasure adds to the height.
        val secondRowTop: Int = paddingTop + firstRowHeight + DensityUtils.dp(2)
        for (index in 0 until visibleCount) {
            val child: View = getChildAt(index)
            val row: Int = rowIndexes[index]
            val rowTop: Int = if (row == 0) paddingTop else secondRowTop
            val rowHeight: Int = if (row == 0) firstRowHeight else secondRowHeight
            // Children are bottom-aligned within their row: a 30px child in a 40px row starts 10px
            // below the row top.
            val childTop: Int = rowTop + rowHeight - child.getMeasuredHeight()
            if (row == 0) {
                x1 = firstRowStart
                y1 = childTop
            } else {
                x1 = secondRowStart
                y1 = childTop
            }
            if (isRtl) {
                child.layout(x1 - child.getMeasuredWidth(), y1, x1, child.getMeasuredHeight() + y1)
                if (row == 0) {
                    firstRowStart = firstRowStart - (child.getMeasuredWidth() + DensityUtils.dp(4))
                } else {
                    secondRowStart = secondRowStart - (child.getMeasuredWidth() + DensityUtils.dp(4))
                }
            } else {
                child.layout(x1, y1, child.getMeasuredWidth() + x1, child.getMeasuredHeight() + y1)
                if (row == 0) {
                    firstRowStart = firstRowStart + child.getMeasuredWidth() + DensityUtils.dp(4)
                } else {
                    secondRowStart = secondRowStart + child.getMeasuredWidth() + DensityUtils.dp(4)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth: Int
        val contentWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
        val modeWidth: Int = MeasureSpec.getMode(widthMeasureSpec)
        // In UNSPECIFIED mode a fixed large width is used; otherwise the width inside the
        // horizontal padding is used, floored at 0.
        val unlimitedWidth: Int = if (modeWidth == MeasureSpec.UNSPECIFIED) 536870911 else max(((contentWidth - paddingStart) - paddingEnd), 0)
        visibleCount = fitRowsForWidth(unlimitedWidth)
        ensureViews(visibleCount)
        // With the AT_MOST mode no tag grows past the available width and an
        // oversized one is ellipsized; heights are unspecified.
        val childWidthSpec: Int = MeasureSpec.makeMeasureSpec(unlimitedWidth, MeasureSpec.AT_MOST)
        val childHeightSpec: Int = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        firstRowHeight = 0
        secondRowHeight = 0
        var firstRowWidth = 0
        var secondRowWidth = 0
        var index = 0
        val childCount: Int = getChildCount()
        while (index < childCount) {
            val child: TextView = getChildAt(index) as TextView
            if (index >= visibleCount) {
                child.visibility = GONE
            } else {
                child.visibility = VISIBLE
                val text: String = tags[index]
                // Text is reassigned only when it differs, so unchanged tags do not reset their
                // TextViews on every measure pass.
                if (!TextUtils.equals(child.text, text)) {
                    child.text = text
                }
                child.measure(childWidthSpec, childHeightSpec)
                if (rowIndexes[index] == 0) {
                    firstRowWidth += child.measuredWidth + if (firstRowWidth == 0) 0 else DensityUtils.dp(4)
                    firstRowHeight = max(firstRowHeight, child.measuredHeight)
                } else {
                    secondRowWidth += child.measuredWidth + if (secondRowWidth == 0) 0 else DensityUtils.dp(4)
                    secondRowHeight = max(secondRowHeight, child.measuredHeight)
                }
            }
            index++
        }
        val totalWidth: Int = max(firstRowWidth, secondRowWidth) + paddingStart + paddingEnd
        // maxWidth holds the total height here: the padding plus both row heights, plus the 2dp
        // gap only when both rows have children.
        maxWidth = paddingTop + paddingBottom + firstRowHeight + secondRowHeight +
                if (firstRowHeight > 0 && secondRowHeight > 0) DensityUtils.dp(2) else 0
        // resolveSize keeps the desired size unless the parent's EXACTLY or AT_MOST constraint
        // overrides or caps it.
        setMeasuredDimension(
            resolveSize(totalWidth, widthMeasureSpec),
            resolveSize(maxWidth, heightMeasureSpec)
        )
    }
}
