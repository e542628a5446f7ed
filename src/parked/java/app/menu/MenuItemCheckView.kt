/*
 * A menu row with a title, an optional subtitle, a tip and a check image. The init block inflates
 * the layout, times how long that took and reports the time to PerfLogger. The setters hide the
 * optional parts when they get null or empty input.
 */
package app.menu

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.lanmerex.common.AutoSizeEtx

import diagnostics.PerfLogger

import org.telegram.messenger.databinding.ViewMenuItemCheckBinding

/**
 * Only the three-argument constructor exists, so every caller must pass attrs and defStyleAttr.
 */
class MenuItemCheckView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewMenuItemCheckBinding

    init {
        // 15dp of start padding and 10dp of end padding, with no vertical padding.
        setPadding(AutoSizeEtx.dp(15.0f), 0, AutoSizeEtx.dp(10.0f), 0)

        // The timing covers only the inflate call.
        val start = System.currentTimeMillis()
        binding = ViewMenuItemCheckBinding.inflate(LayoutInflater.from(context), this)
        val end = System.currentTimeMillis()
        PerfLogger.logInflateTime(end - start, this::class.java.simpleName)
    }

    fun setTextColors(titleColor: Int, tipColor: Int, subTitleColor: Int) {
        binding.menuTitle.setTextColor(titleColor)
        binding.menuTip.setTextColor(tipColor)
        binding.menuSubtitle.setTextColor(subTitleColor)
    }


    fun setCheck(check: Boolean) {
        // Shows the checked state through isSelected instead of swapping the image.
        binding.menuCheck.isSelected = check
    }

    fun setCheckColorFilter(filter: ColorFilter) {
        binding.menuCheck.colorFilter = filter
    }

    fun setCheckDrawable(draw: Drawable?) {
        if (draw == null) {
            binding.menuCheck.visibility = View.GONE
        } else {
            binding.menuCheck.visibility = View.VISIBLE
            binding.menuCheck.setImageDrawable(draw)
        }
    }

    fun setSubTitle(text: CharSequence?) {
        // Hides the subtitle for both null and empty text.
        if (text.isNullOrEmpty()) {
            binding.menuSubtitle.visibility = View.GONE
        } else {
            binding.menuSubtitle.visibility = View.VISIBLE
            binding.menuSubtitle.text = text
        }
    }

    fun setTip(text: CharSequence?) {
        if (text.isNullOrEmpty()) {
            binding.menuTip.visibility = View.GONE
        } else {
            binding.menuTip.visibility = View.VISIBLE
            binding.menuTip.text = text
        }
    }

    fun setTipDrawable(draw: Drawable?) {
        // Sets only the background, so a hidden tip stays hidden.
        binding.menuTip.background = draw
    }

    fun setTitle(text: CharSequence?) {
        binding.menuTitle.text = text
    }

}
