/*
 * Presents a summary as a card: an inflated layout with title, count and content text views,
 * framed by a translucent, outlined rounded rectangle, with the content text on its own rounded
 * background. The three setters only pass text to those views. applySkin re-derives both
 * backgrounds from the current theme.
 */
package lanmerex.ai.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import app.color.ColorUtils2
import app.common.DensityUtils
import org.telegram.messenger.databinding.ViewSummaryContentBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.constraint.SkinCompatConstraintLayout

class SummaryCardView(context: Context) : SkinCompatConstraintLayout(context) {
    private val binding = ViewSummaryContentBinding.inflate(LayoutInflater.from(context), this)

    init {
        setPadding(DensityUtils.dp(10), DensityUtils.dp(10), DensityUtils.dp(10), DensityUtils.dp(10))
        val container = GradientDrawable().apply {
            val color = Theme.getColor(Theme.key_windowBackgroundWhiteValueText)
            // Fill and stroke use the same theme color, at alpha 26 for the fill and 52 for the
            // outline, so the outline shows stronger than the fill.
            setColor(ColorUtils2.withAlpha(color, 26))
            cornerRadius = DensityUtils.dpFloat(7)
            setStroke(DensityUtils.dp(1), ColorUtils2.withAlpha(color, 52))
        }
        background = container

        binding.summaryContent.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = DensityUtils.dpFloat(7)
            colorFilter = PorterDuffColorFilter(
                Theme.getColor(Theme.key_windowBackgroundWhite),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    override fun applySkin() {
        super.applySkin()
        // The outer drawable is built again so both its fill and its stroke take the new theme
        // color; the inner content background keeps its drawable and only gets a new filter.
        val container = GradientDrawable().apply {
            val color = Theme.getColor(Theme.key_windowBackgroundWhiteValueText)
            setColor(ColorUtils2.withAlpha(color, 26))
            cornerRadius = DensityUtils.dpFloat(7)
            setStroke(DensityUtils.dp(1), ColorUtils2.withAlpha(color, 52))
        }
        background = container
        binding.summaryContent.background?.colorFilter = PorterDuffColorFilter(
            Theme.getColor(Theme.key_windowBackgroundWhite),
            PorterDuff.Mode.SRC_IN
        )
    }

    fun setContent(content: CharSequence?) {
        binding.summaryContent.text = content
    }

    fun setDescription(text: CharSequence?) {
        binding.summaryCount.text = text
    }

    fun setTitle(title: CharSequence?) {
        binding.summaryTitle.text = title
    }
}
