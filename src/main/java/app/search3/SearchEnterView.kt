/*
 * Shows a search query in a padded constraint-layout row whose arrow sits on a translucent rounded
 * background. The background is built at construction and rebuilt in applySkin, so it follows the
 * current value of the color resource after a skin change.
 */
package app.search3

import android.content.Context
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.ui2.DrawableFactory
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewMoreSearchEnterBinding
import skin.support.constraint.SkinCompatConstraintLayout

class SearchEnterView(context: Context) : SkinCompatConstraintLayout(context) {
    private val binding = ViewMoreSearchEnterBinding.inflate(LayoutInflater.from(context), this)

    init {
        setPadding(AutoSizeEtx.dp(10.0f), 0, AutoSizeEtx.dp(10.0f), 0)
        updateBackground()
    }

    fun updateBackground() {
        binding.searchEnterArrow.background = DrawableFactory.createRoundedDrawable(
            ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText), 30),
            AutoSizeEtx.dpf2(8.0f)
        )
    }

    override fun applySkin() {
        super.applySkin()
        updateBackground()
    }

    fun setQuery(query: String?) {
        binding.searchEnterContent.text = query
    }
}
