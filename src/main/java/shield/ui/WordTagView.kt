/*
 * Draws one removable word chip: a text label and a delete icon on a rounded, colored background.
 * Callers supply the text through setWord, the colors through applyColors and the delete action
 * through setDeleteOnClickListener. Apart from the 4dp padding, nothing is set by default.
 */
package shield.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.databinding.ViewPlanWordTagBinding
import skin.support.widget.SkinCompatFrameLayout

internal class WordTagView(context: Context) : SkinCompatFrameLayout(context) {
    private val binding: ViewPlanWordTagBinding = ViewPlanWordTagBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setPadding(AutoSizeEtx.dp(4f), AutoSizeEtx.dp(4f), AutoSizeEtx.dp(4f), AutoSizeEtx.dp(4f))
    }

    fun applyColors(nameColor: Int, deleteColor: Int, backgroundColor: Int) {
        binding.wordName.setTextColor(nameColor)
        // SRC_IN paints deleteColor only where the icon has pixels, so the icon keeps its shape
        // and takes the new color.
        binding.wordDelete.colorFilter = PorterDuffColorFilter(deleteColor, PorterDuff.Mode.SRC_IN)
        val background = GradientDrawable().apply {
            // GradientDrawable caps the radius at half the shorter side, so 100dp gives fully
            // rounded ends; a fresh drawable on each call keeps colors from carrying over between
            // chips.
            cornerRadius = AutoSizeEtx.dpf2(100f)
            setColor(backgroundColor)
        }
        binding.root.background = background
    }

    fun setDeleteOnClickListener(listener: View.OnClickListener?) {
        binding.wordDelete.setOnClickListener(listener)
    }

    fun setWord(text: CharSequence) {
        binding.wordName.text = text
    }
}
