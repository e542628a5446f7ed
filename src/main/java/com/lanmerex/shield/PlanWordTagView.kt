/*
 * A chip view that shows one word next to a delete icon, inflated from its layout binding directly
 * into itself; callers set the word, the delete click handler and the colours.
 */
package com.lanmerex.shield

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.lanmerex.common.AutoSizeEtx

import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewPlanWordTagBinding

import skin.support.widget.SkinCompatLinearLayout

class PlanWordTagView(context: Context?) : SkinCompatLinearLayout(context) {
    private val binding = ViewPlanWordTagBinding.inflate(LayoutInflater.from(this.context), this)

    init {
        setPadding(AutoSizeEtx.dp(16f), AutoSizeEtx.dp(6f), AutoSizeEtx.dp(6f), AutoSizeEtx.dp(6f))
        background = ContextCompat.getDrawable(this.context, R.drawable.bg_plan_word_tag)
    }

    fun setWord(text: CharSequence) {
        binding.wordName.text = text
    }

    fun setDeleteOnClickListener(listener: View.OnClickListener?) {
        binding.wordDelete.setOnClickListener(listener)
    }

    /** Colours of the word, the delete icon and the chip's background. */
    fun setColors(textColor: Int, iconColor: Int, backgroundColor: Int) {
        binding.wordName.setTextColor(textColor)
        binding.wordDelete.setColorFilter(iconColor)
        // mutate() gives this background its own drawable state, so the tint stays on this chip
        // and not on other drawables loaded from the same resource.
        background?.mutate()?.setTint(backgroundColor)
    }
}
