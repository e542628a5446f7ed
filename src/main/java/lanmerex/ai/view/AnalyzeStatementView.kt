/*
 * Shows a horizontal notice bar, rounded on top and square at the bottom, holding a localized
 * statement text and a pill-shaped action button. The bar and button colors come from theme keys
 * as SRC_IN filters over white drawables. They are set at construction and refreshed in applySkin.
 * The only behavior exposed is the click listener on the button container.
 */
package lanmerex.ai.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import app.common.DensityUtils
import app.common.DensityUtils.dp
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewAnalyzeStatementBinding
import org.telegram.ui.ActionBar.Theme
import skin.widget.BaseLinearLayout

/**
 *  消息解析 声明
 **/
class AnalyzeStatementView(context: Context) : BaseLinearLayout(context) {
    private val binding = ViewAnalyzeStatementBinding.inflate(LayoutInflater.from(context), this)

    init {
        this.background = GradientDrawable().apply {
            // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. The first four values round the top corners by 11dp, and the zeros
            // leave the bottom corners square.
            cornerRadii = floatArrayOf(
                DensityUtils.dpFloat(11), DensityUtils.dpFloat(11), DensityUtils.dpFloat(11), DensityUtils.dpFloat(11),
                0f, 0f, 0f, 0f
            )
            colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
            setColor(Color.WHITE)
        }
        // The 22dp-radius white drawable, tinted with the accent color, forms the button's pill;
        // applySkin swaps only its filter.
        binding.analyzeArrowContainer.run {
            this.background = GradientDrawable().apply {
                cornerRadius = DensityUtils.dpFloat(22)
                colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
                setColor(Color.WHITE)
            }
        }

        orientation = HORIZONTAL

        binding.analyzeTips.text = LocaleController.getString(R.string.MessageAnalyzeStatement)
        binding.analyzeArrowText.text = LocaleController.getString(R.string.MessageAnalyzeStatementBtn)

        // The 20dp horizontal and 12dp vertical padding insets the tip text and the button from
        // the bar's edges.
        setPadding(dp(20), dp(12), dp(20), dp(12))
    }

    override fun applySkin() {
        super.applySkin()
        background?.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
        binding.analyzeArrowContainer.background?.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
    }

    /**
     *  设置按钮点击事件
     *
     *  @param listener 点击事件
     **/
    fun setButtonClickListener(listener: View.OnClickListener?) {
        // Passing null clears any listener set earlier on the container.
        binding.analyzeArrowContainer.setOnClickListener(listener)
    }
}
