/*
 * Shows a filter tag as a text label beside an arrow, with colours chosen from two flags:
 * expanded, owned here, and the view's selected state. setExpand and setSelected both store their
 * flag and then run updateTagStyle, which sets both the text colour and the arrow. applySkin
 * repeats the text-colour choice after the base skin pass. Inflation time is measured and reported
 * once in init.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import app.analytics2.EventTracker
import app.util2.UiHelper
import org.telegram.group.R
import org.telegram.messenger.regular.databinding.LayoutFilterTagBinding
import skin.support.widget.SkinCompatFrameLayout

class FilterTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : SkinCompatFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Changed only through setExpand, so the style is always refreshed with it.
     */
    private var expanded = false

    var attr = ""

    private val binding: LayoutFilterTagBinding

    init {
        // The measurement covers only the binding inflation, which is reported to EventTracker
        // under the class's simple name.
        val start = System.currentTimeMillis()
        binding = LayoutFilterTagBinding.inflate(LayoutInflater.from(context), this, true)
        val consumed = System.currentTimeMillis() - start
        EventTracker.trackViewInflate(
            consumed,
            FilterTagView::class.java.simpleName
        )
    }


    fun isExpanded(): Boolean {
        return expanded
    }

    /**
     * Expanded takes priority: it shows the value text colour and the up arrow tinted blue,
     * whatever the selection. Otherwise the text is the value colour if selected and gray if not,
     * and the arrow is the down image tinted with the menu colour.
     */
    fun updateTagStyle() {
        if (expanded) {
            binding.tagName.setTextColor(
                UiHelper.getColorCompat(
                    context,
                    R.color.windowBackgroundWhiteValueText
                )
            )
            binding.ivArrow.setImageResource(R.drawable.filter_arrow_up_selected)
            binding.ivArrow.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlueText4),
                    PorterDuff.Mode.SRC_IN
                )
            )
        } else {
            if (isSelected) {
                binding.tagName.setTextColor(
                    UiHelper.getColorCompat(
                        context,
                        R.color.windowBackgroundWhiteValueText
                    )
                )
            } else {
                binding.tagName.setTextColor(
                    UiHelper.getColorCompat(
                        context,
                        R.color.windowBackgroundWhiteGrayText2
                    )
                )
            }
            binding.ivArrow.setImageResource(R.drawable.filter_arrow_down_unselected)
            binding.ivArrow.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.chat_inMenu),
                    PorterDuff.Mode.SRC_IN
                )
            )
        }
    }

    /**
     * After the base skin pass, re-chooses only the text colour using the same expanded/selected
     * rules. The arrow tint is left as it was.
     */
    override fun applySkin() {
        super.applySkin()
        if (expanded) {
            binding.tagName.setTextColor(
                UiHelper.getColorCompat(
                    context,
                    R.color.windowBackgroundWhiteValueText
                )
            )
        } else {
            if (isSelected) {
                binding.tagName.setTextColor(
                    UiHelper.getColorCompat(
                        context,
                        R.color.windowBackgroundWhiteValueText
                    )
                )
            } else {
                binding.tagName.setTextColor(
                    UiHelper.getColorCompat(
                        context,
                        R.color.windowBackgroundWhiteGrayText2
                    )
                )
            }
        }
    }

    fun setContent(content: String) {
        binding.tagName.text = content
    }

    fun setExpand(isExpanded: Boolean) {
        this.expanded = isExpanded
        updateTagStyle()
    }

    /**
     * Runs updateTagStyle after the base class stores the flag, because updateTagStyle reads
     * isSelected.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateTagStyle()
    }
}
