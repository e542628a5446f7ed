/*
 * A row with a check button, a title and an optional description, inflated from a layout into this
 * view.
 */
package com.lanmerex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.lanmerex.common.dp
import org.telegram.messenger.databinding.ViewCheckBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.constraint.SkinCompatConstraintLayout

class CheckView(
    context: Context,
    attrs: AttributeSet?
) : SkinCompatConstraintLayout(context, attrs) {
    private val binding: ViewCheckBinding

    init {
        binding = ViewCheckBinding.inflate(LayoutInflater.from(context), this)
        // The button size and colours are set once here from the current theme.
        binding.checkButton.setSize(18F.dp())
        binding.checkButton.setColor(Theme.getColor(Theme.key_radioBackground), Theme.getColor(Theme.key_radioBackgroundChecked))
    }

    fun setCheckedAnimated(isChecked: Boolean, animated: Boolean) {
        binding.checkButton.setChecked(isChecked, animated)
    }

    /**
     * A null description hides that view; any other value, even an empty one, shows it.
     */
    fun setTitleAndDesc(title: CharSequence, desc: CharSequence?) {
        binding.checkTitle.text = title
        if (desc == null)
        {
            binding.checkDesc.visibility = GONE
        } else {
            binding.checkDesc.visibility = VISIBLE
            binding.checkDesc.text = desc
        }

    }

    /**
     * Always sets the state without animation.
     */
    fun setChecked(isChecked: Boolean) {
        setCheckedAnimated(isChecked, false)
    }
}
