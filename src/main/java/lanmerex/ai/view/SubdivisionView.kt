/*
 * Renders one numbered card of an analysis result from an inflated layout: a two-digit sequence,
 * title, message count and content text. The card sits on a 7dp-rounded background tinted with the
 * theme's white. Each setter writes one field directly, and applySkin re-tints the background.
 */
package lanmerex.ai.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import app.common.DensityUtils.dp
import app.common.DensityUtils.dpFloat
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewSubdivisionContentBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.constraint.SkinCompatConstraintLayout

/**
 *  细分卡片
 **/
class SubdivisionView(context: Context) : SkinCompatConstraintLayout(context) {
    private val binding = ViewSubdivisionContentBinding.inflate(LayoutInflater.from(context), this)

    init {
        setPadding(dp(10), dp(10), dp(10), dp(10))
        // A white drawable tinted through a SRC_IN filter, so applySkin only needs to replace the
        // filter.
        this.background = GradientDrawable().apply {
            cornerRadius = dpFloat(7)
            colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
            setColor(Color.WHITE)
        }
    }

    override fun applySkin() {
        super.applySkin()
        background?.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
    }

    /**
     *  设置标题
     **/
    fun setTitle(title: CharSequence?) {
        binding.subdivisionTitle.text = title
    }

    /**
     *  序号
     **/
    fun setSequence(seq: Int) {
        // Pads single-digit non-negative numbers with a leading zero: 3 gives "03", 0 gives "00"
        // and 12 stays "12". A negative such as -3 stays "-3", because -3 / 10 is 0 and the seq >=
        // 0 check is what prevents "0-3".
        val sequence = if (seq >= 0 && seq / 10 == 0) {
            "0$seq"
        } else {
            "$seq"
        }
        binding.subdivisionNum.text = sequence
    }

    /**
     *  设置 消息 条数
     **/
    fun setMsgCount(count: Int) {
        // The count is inserted into the localized MessageAnalyzeStrip format string.
        binding.subdivisionCount.setText(LocaleController.formatString(R.string.MessageAnalyzeStrip, count))
    }

    /**
     *  设置内容
     **/
    fun setContent(content: CharSequence?) {
        binding.subdivisionContent.setText(content)
    }
}
