/*
 * Tab strip above a ViewPager2: one tab view per TabAdapter item, laid out left to right, with a
 * bar under the selected tab that TabCusAction draws from a FlowIndicatorStyle. Tapping a tab
 * moves the pager there; paging moves the selection and slides the bar with the page offset. The
 * selected tab's text takes the config's text color, the others its hint color; setColor changes
 * the three colors later (after a skin change). Skin changes go to an attached SkinSupportable.
 * (The parked app/ui/SkinTabFlowLayout.java is another version of this strip, over the tab
 * library's obfuscated base, with initWithConfig/updateTabColors; the contacts page calls this one.)
 */
package app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import indicator.FlowIndicatorStyle
import indicator.FlowTabConfig
import skin.widget.SkinSupportable
import tabadapter.TabAdapter
import ui.TabCusAction

open class SkinTabFlowLayout(context: Context) : ViewGroup(context), SkinSupportable {
    private var skinSupportable: SkinSupportable? = null
    private var config: FlowTabConfig? = null
    private var adapter: TabAdapter? = null
    private var indicatorStyle: FlowIndicatorStyle? = null
    private var action: TabCusAction = TabCusAction()
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var selectedColor = 0
    private var unselectedColor = 0
    private var pager: ViewPager2? = null

    /** Selected tab, and the fraction of the way to the next one while the pager scrolls. */
    var selectedIndex = 0
        private set
    private var pageOffset = 0f

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            selectedIndex = position
            pageOffset = positionOffset
            invalidate()
        }

        override fun onPageSelected(position: Int) {
            selectedIndex = position
            if (pageOffset == 0f) {
                invalidate()
            }
            updateTabColors()
        }
    }

    init {
        setWillNotDraw(false)
    }

    fun setSkinCompatSupportable(supportable: SkinSupportable?) {
        skinSupportable = supportable
    }

    fun getSkinCompatSupportable(): SkinSupportable? = skinSupportable

    override fun applySkin() {
        skinSupportable?.applySkin()
    }

    fun setIndicatorStyle(style: FlowIndicatorStyle) {
        indicatorStyle = style
        invalidate()
    }

    fun setCusAction(action: TabCusAction) {
        this.action = action
        invalidate()
    }

    /** Builds one tab per adapter item and links the strip to the config's pager. */
    fun setup(builder: FlowTabConfig.Builder, adapter: TabAdapter) {
        val config = builder.build()
        this.config = config
        this.adapter = adapter
        selectedColor = config.textColor
        unselectedColor = config.hintTextColor
        pager?.unregisterOnPageChangeCallback(pageCallback)
        pager = config.viewPager
        pager?.let {
            selectedIndex = it.currentItem
            it.registerOnPageChangeCallback(pageCallback)
        }
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (position in 0 until adapter.itemCount) {
            val tab = inflater.inflate(adapter.layoutId, this, false)
            adapter.bindView(tab, adapter.getItem(position), position)
            tab.setOnClickListener { selectTab(position) }
            addView(tab)
        }
        updateTabColors()
    }

    /** Selects the tab at position and moves the pager there. */
    fun selectTab(position: Int) {
        if (position < 0 || position >= childCount) return
        selectedIndex = position
        pageOffset = 0f
        pager?.setCurrentItem(position, true)
        updateTabColors()
        invalidate()
    }

    /** New text colors (selected, other tabs) and indicator color. */
    fun setColor(selected: Int, unselected: Int, indicator: Int) {
        selectedColor = selected
        unselectedColor = unselected
        indicatorStyle?.color = indicator
        updateTabColors()
        invalidate()
    }

    private fun titleOf(tab: View): TextView? {
        val id = config?.titleViewId ?: 0
        val view = if (id != 0) tab.findViewById<View>(id) ?: tab else tab
        return view as? TextView
    }

    private fun updateTabColors() {
        for (i in 0 until childCount) {
            titleOf(getChildAt(i))?.setTextColor(if (i == selectedIndex) selectedColor else unselectedColor)
        }
    }

    /** Whether tabs keep their natural width (true) rather than being fitted by a subclass. */
    open fun isScrollEnabled(): Boolean = true

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(attrs: android.util.AttributeSet?): LayoutParams =
        MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams =
        if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = paddingLeft + paddingRight
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChildWithMargins(child, widthMeasureSpec, width, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            width += child.measuredWidth + lp.leftMargin + lp.rightMargin
            height = maxOf(height, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as MarginLayoutParams
            x += lp.leftMargin
            val top = paddingTop + lp.topMargin
            child.layout(x, top, x + child.measuredWidth, top + child.measuredHeight)
            x += child.measuredWidth + lp.rightMargin
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val style = indicatorStyle ?: return
        val tab = getChildAt(selectedIndex) ?: return
        var left = tab.left.toFloat()
        var right = tab.right.toFloat()
        val next = getChildAt(selectedIndex + 1)
        if (next != null && pageOffset > 0f) {
            left += (next.left - left) * pageOffset
            right += (next.right - right) * pageOffset
        }
        action.draw(canvas, indicatorPaint, style, left, right, height)
    }

    /** Inflated from a layout (layout_search's search_tab): of the attributes only android:id is kept. */
    constructor(context: Context, attrs: android.util.AttributeSet?) : this(context) {
        id = attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", NO_ID) ?: NO_ID
    }

    /**
     * Tabs that share the strip's width evenly (-1: each tab keeps its natural width), the width
     * the strip measured for its content, and its horizontal scroll position in px; a strip that
     * measures and scrolls its tabs itself (com.lanmerex.view.TabVpFlowLayoutHFix) keeps them here.
     */
    var tabCountPerScreen: Int = -1
    var contentWidth: Int = 0
    var scrollOffset: Int = 0
}
