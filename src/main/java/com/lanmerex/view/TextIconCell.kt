/*
 * Builds a settings-style row: a FrameLayout that inflates a constraint layout holding a left
 * icon, left text, right text, right arrow and bottom divider, then adds it as its only child at a
 * fixed height. Construction runs initView, which inflates the binding, applies the XML attributes
 * to it and then attaches it, so the binding exists before any setter can run. The public setLeft*
 * methods reconfigure the same views for reuse, and each one resets the right text, the arrow and
 * the divider so state from an earlier configuration does not carry over. The right-text colour
 * resource read from XML is kept in a field so applySkin can resolve it again whenever the skin
 * changes.
 */
package com.lanmerex.view

import app.analytics2.EventTracker
import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutTextIconCellBinding
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.SettingsActivity
import resources.getStringFromArray
import skin.support.widget.SkinCompatFrameLayout

class TextIconCell : SkinCompatFrameLayout {

    /**
     * Sizes in dp, converted to pixels through AutoSizeEtx when applied; the left text's start
     * margin is 16 when there is no icon and 8 when an icon precedes it.
     */
    companion object {
        private const val ICON_BORDER_WIDTH = 28f
        private const val ICON_PADDING = 2f
        private const val LEFT_TEXT_MARGIN = 16f
        private const val LEFT_TEXT_MARGIN_PADDING = 8f
    }

    /**
     * Set in applyAttributes and resolved again with the current resources on every applySkin
     * call.
     */
    private var rightTextColorResId: Int = 0
    private var attributes: AttributeSet? = null

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    /**
     * Assigned in initView; touching any view before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: LayoutTextIconCellBinding
    /**
     * With null attrs the styled lookup returns only defaults, so the texts are left unchanged,
     * the colours fall back, the icon is hidden and the divider is shown with a 14dp margin.
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        if (attributes == null) {
            attributes = attrs
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextIconCell)
        val leftText = typedArray.getStringFromArray(R.styleable.TextIconCell_leftText)
        leftText?.let {
            binding.leftText.text = it
        }
        // A resource id of 0 means the attribute is absent, so the default colour resource is used
        // instead.
        val leftTextColorResId = typedArray.getResourceId(
            R.styleable.TextIconCell_leftTextColor,
            0
        ).let { if (it == 0) R.color.windowBackgroundWhiteBlackText else it }
        binding.leftText.setTextColorRes(leftTextColorResId)
        val rightText = typedArray.getStringFromArray(R.styleable.TextIconCell_rightText)
        rightText?.let {
            binding.rightText.text = it
        }
        val rightTextColorResId =
            typedArray.getResourceId(R.styleable.TextIconCell_rightTextColor, 0)
                .let { if (it == 0) R.color.windowBackgroundWhiteValueText else it }
        this.rightTextColorResId = rightTextColorResId
        binding.rightText.setTextColor(ContextCompat.getColor(context, rightTextColorResId))

        // Without an icon resource the icon is removed from layout and the text takes the 16dp
        // no-icon start margin.
        val leftIconResId = typedArray.getResourceId(R.styleable.TextIconCell_leftIcon, 0)
        if (leftIconResId != 0) {
            // The tint is applied only when the attribute is present; otherwise the icon keeps its
            // existing colour filter.
            if (typedArray.hasValue(R.styleable.TextIconCell_leftTint)) {
                binding.leftIcon.colorFilter = PorterDuffColorFilter(
                    typedArray.getColor(R.styleable.TextIconCell_leftTint, Color.BLACK),
                    PorterDuff.Mode.SRC_IN
                )
            }
            binding.leftIcon.visibility = VISIBLE
            binding.leftIcon.setImageResource(leftIconResId)
        } else {
            binding.leftIcon.visibility = GONE
            binding.leftText.layoutParams = (binding.leftText
                .layoutParams as ConstraintLayout.LayoutParams)
                .apply { setMargins(AutoSizeEtx.dp2(LEFT_TEXT_MARGIN), 0, 0, 0) }
        }
        val dividerMargin = typedArray.getDimensionPixelSize(
            R.styleable.TextIconCell_dividerMargin,
            AutoSizeEtx.dp(14f)
        )
        val hasLine = typedArray.getBoolean(R.styleable.TextIconCell_hasLine, true)
        binding.divideLine.visibility = if (hasLine) VISIBLE else GONE
        (binding.divideLine.layoutParams as MarginLayoutParams).let {
            it.leftMargin = dividerMargin
        }
        // Recycled only after the last read; any value read after this point would be invalid.
        typedArray.recycle()
    }

    /**
     * Shows the icon tinted white on a 28dp square background with 2dp padding on each side, so
     * the glyph area is 28 - 2 * 2 = 24dp; the background's border flag follows whether the
     * current theme is dark.
     */
    private fun setLeftIconWithBackground(
        radius: Int,
        backgroundColor: Int,
        leftIcon: Int
    ) {
        binding.leftIcon.visibility = VISIBLE
        binding.leftIcon.setImageResource(leftIcon)
        binding.leftIcon.setPadding(
            AutoSizeEtx.dp(ICON_PADDING),
            AutoSizeEtx.dp(ICON_PADDING),
            AutoSizeEtx.dp(ICON_PADDING),
            AutoSizeEtx.dp(ICON_PADDING),
        )
        binding.leftIcon.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        setLeftIconSize(ICON_BORDER_WIDTH)
        val border: SettingsActivity.SettingCell.Background = SettingsActivity.SettingCell.Background()
        border.setColor(radius, backgroundColor)
        border.setDrawBorder(Theme.isCurrentThemeDark())
        binding.leftIcon.background = border
    }

    /**
     * Row height in dp; initView reads the initial 48 during construction, and each later
     * assignment rebuilds the root's layout params.
     */
    var defaultHeight = 48f
        set(value) {
            field = value
            applyDefaultHeight()
        }

    private fun applyDefaultHeight() {
        // New params replace the old ones rather than editing them, so any other settings on the
        // root's params are lost.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, AutoSizeEtx.dp(defaultHeight))
        params.gravity = Gravity.CENTER_VERTICAL
        binding.root.layoutParams = params
    }

    private fun setRightTextInternal(text: CharSequence?) {
        binding.rightText.text = text ?: ""
        // INVISIBLE instead of GONE keeps the right text's space in the constraint layout when it
        // is null or empty.
        binding.rightText.visibility =
            if (text.isNullOrEmpty()) INVISIBLE else VISIBLE
    }

    fun initView(attrs: AttributeSet?) {
        val layoutInflater = LayoutInflater.from(context)
        // Measure and report how long the layout inflation took
        val trackStartTime = System.currentTimeMillis()
        // Inflated without a parent, so the binding gets no layout params from a container;
        // explicit params are supplied when it is added below.
        binding = LayoutTextIconCellBinding.inflate(layoutInflater, null, false)
        val elapsed = System.currentTimeMillis() - trackStartTime
        val classname = TextIconCell::class.java.simpleName
        EventTracker.trackViewInflate(elapsed, classname)
        // Runs before addView, so attributes are applied to the views while they are still
        // detached.
        applyAttributes(attrs)
        val params = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            AutoSizeEtx.dp(defaultHeight)
        )
        params.gravity = Gravity.CENTER_VERTICAL
        addView(binding.root, params)
    }

    fun setLeftText(text: String) {
        binding.leftText.text = text
    }

    fun setLeftTextNoIcon(leftText: String, hasDivideLine: Boolean) {
        binding.leftText.text = leftText
        // Image, background and filter are all cleared so a reused row shows no leftover icon from
        // setLeftIconWithBackground or XML tint.
        binding.leftIcon.visibility = GONE
        binding.leftIcon.setImageDrawable(null)
        binding.leftIcon.background = null
        binding.leftIcon.colorFilter = null
        setLeftTextIndent(false)
        setRightTextInternal(null)
        setRightArrow(false, 0)
        // The divider hidden here uses INVISIBLE, so it still occupies its height in the row.
        binding.divideLine.visibility = if (hasDivideLine) VISIBLE else INVISIBLE
    }

    /**
     * A null margin leaves the right text's margins untouched; any other value replaces all four
     * margins with only that end margin, so 0 clears them.
     */
    fun setRightArrow(hasArrow: Boolean, rightArrowMargin: Int?) {

        binding.rightArrow.visibility = if (hasArrow) VISIBLE else GONE
        if (rightArrowMargin != null) {
            binding.rightText.layoutParams = (binding.rightText
                .layoutParams as ConstraintLayout.LayoutParams)
                .apply { setMargins(0, 0, rightArrowMargin, 0) }
        }
    }

    /**
     * Removes the background and padding that setLeftIconWithBackground may have set, but keeps
     * the current colour filter and icon size.
     */
    fun setLeftIconAndText(leftText: String, leftIcon: Int, hasDivideLine: Boolean) {
        binding.leftText.text = leftText
        binding.leftIcon.visibility = VISIBLE
        binding.leftIcon.background = null
        binding.leftIcon.setPadding(0, 0, 0, 0)
        binding.leftIcon.setImageResource(leftIcon)
        setLeftTextIndent(true)
        setRightTextInternal(null)
        setRightArrow(false, 0)
        binding.divideLine.visibility = if (hasDivideLine) VISIBLE else INVISIBLE
    }

    /**
     * Sets the left text, then draws the icon through setLeftIconWithBackground with the given
     * radius and colour, and sets the right text and arrow from the given values.
     */
    fun setLeftItem(
        leftText: String,
        rightText: CharSequence?,
        hasArrow: Boolean,
        leftIcon: Int,
        radius: Int,
        backgroundColor: Int,
        hasDivideLine: Boolean
    ) {
        binding.leftText.text = leftText
        setLeftIconWithBackground(radius, backgroundColor, leftIcon)
        setLeftTextIndent(true)
        setRightTextInternal(rightText)
        setRightArrow(hasArrow, 0)
        binding.divideLine.visibility = if (hasDivideLine) VISIBLE else INVISIBLE
    }

    /**
     * With an icon the text sits 8dp after it; without one it needs the full 16dp from the row's
     * edge.
     */
    fun setLeftTextIndent(hasIcon: Boolean) {
        binding.leftText.layoutParams = (binding.leftText
            .layoutParams as ConstraintLayout.LayoutParams)
            .apply {
                setMargins(
                    AutoSizeEtx.dp2(if (hasIcon) LEFT_TEXT_MARGIN_PADDING else LEFT_TEXT_MARGIN), 0,
                    0,
                    0
                )
            }
    }

    /**
     * Colours are re-read on every skin change: the right text from its stored resource, the arrow
     * tint and divider from Theme keys; invalidate forces a redraw with them.
     */
    override fun applySkin() {
        super.applySkin()
        binding.rightText.setTextColor(ContextCompat.getColor(context, rightTextColorResId))
        binding.rightArrow.colorFilter = PorterDuffColorFilter(
            Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon),
            PorterDuff.Mode.SRC_IN
        )
        binding.divideLine.setBackgroundColor(Theme.getColor(Theme.key_divider))
        invalidate()
    }

    fun setRightText(text: String) {
        setRightTextInternal(text)
    }

    /**
     * Sets the divider's start margin in dp and zeroes its other margins on the existing params
     * object.
     */
    fun setDivideLineToRight(margin: Float) {
        (binding.divideLine.layoutParams as ConstraintLayout.LayoutParams)
            .setMargins(AutoSizeEtx.dp2(margin), 0, 0, 0)
    }

    fun setLeftIconColorFilter(
        color: ColorFilter
    ) {
        binding.leftIcon.colorFilter = color
    }

    fun setLeftIconSize(
        dp: Float
    ) {
        // Width and height get the same value, so the icon is always square; for example 28f
        // becomes AutoSizeEtx.dp(28f) pixels on both sides.
        binding.leftIcon.layoutParams = (binding.leftIcon.layoutParams.apply {
            this.width = AutoSizeEtx.dp(dp)
            this.height = AutoSizeEtx.dp(dp)
        })
    }

    fun setLeftTextSize(dp: Float) {
        // The size is converted to pixels here and passed as COMPLEX_UNIT_PX, so the TextView
        // applies no further scaling of its own.
        binding.leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(dp))
    }

    fun setLeftTextColor(color: Int) {
        binding.leftText.setTextColor(color)
    }

    /**
     * Left text with a plain icon, as setLeftIconAndText: the right side is reset and the divider
     * is shown or held invisible.
     */
    fun setTextAndIcon(text: String, icon: Int, hasDivideLine: Boolean) {
        setLeftIconAndText(text, icon, hasDivideLine)
    }

    /** Shows or hides the right arrow; a non-null margin becomes the right text's end margin. */
    fun setRightArrowVisible(visible: Boolean, rightTextMargin: Int?) {
        setRightArrow(visible, rightTextMargin)
    }

    /** Shows or hides the right-side image; a non-zero icon replaces the arrow drawn there. */
    fun setRightIcon(visible: Boolean, icon: Int) {
        if (icon != 0) {
            binding.rightArrow.setImageResource(icon)
        }
        setRightArrow(visible, null)
    }

    /** A text-only row (no icon), as setLeftTextNoIcon. */
    fun setText(text: String, hasDivideLine: Boolean) {
        setLeftTextNoIcon(text, hasDivideLine)
    }
}
