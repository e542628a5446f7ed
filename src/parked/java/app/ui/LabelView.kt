/*
 * A skinnable label row that shows one text, initially the localized Default string, with an
 * optional bottom divider and an optional overlay mask. Drawing is enabled only while the divider
 * is on, so onDraw and the repaint in applySkin do no work otherwise.
 */
package app.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ProfileItemLabelBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.constraint.SkinCompatConstraintLayout

class LabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SkinCompatConstraintLayout(context, attrs, defStyle) {

    private val binding = ProfileItemLabelBinding.inflate(LayoutInflater.from(context), this)

    private var hasDivider = false

    /**
     * Repaints after a skin change so the divider picks up the new divider paint; skipped when
     * drawing is disabled.
     */
    override fun applySkin() {
        super.applySkin()
        if (!willNotDraw()) {
            invalidate()
        }
    }

    init {
        binding.labelName.text = LocaleController.getString("Default", R.string.Default)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (hasDivider) {
            // Bottom divider starting at the label's left edge
            val rect = AndroidUtilities.rectTmp2
            // Sets left, top, right and bottom to give a 1px row from the label's left edge to the
            // full width, so the line is indented to match the text.
            rect[binding.labelName.left, height - 1, width] = height
            canvas.drawRect(rect, Theme.dividerPaint)
        }
    }

    fun setDivider(divider: Boolean) {
        // Called even when the flag is unchanged, so the draw setting always matches it.
        setWillNotDraw(!divider)
        if (divider != hasDivider) {
            hasDivider = divider
            invalidate()
        }
    }

    fun setMaskVisible(visible: Boolean) {
        if (visible) {
            binding.mask.visibility = View.VISIBLE
            // Dark themes tint with the window background color at half alpha, while light themes
            // use the half_transparent color at full alpha.
            val currentThemeDark = Theme.isCurrentThemeDark()
            if (currentThemeDark) {
                binding.mask.setBackgroundColor(
                    Theme.getColor(
                        Theme.key_windowBackgroundWhite)
                )
            } else {
                binding.mask.setBackgroundColor(resources.getColor(R.color.half_transparent))
            }
            binding.mask.alpha = if (currentThemeDark) 0.5f else 1.0f
        } else {
            binding.mask.visibility = View.GONE
        }
    }

    fun setText(text: String) {
        binding.labelName.text = text
    }
}
