/*
 * A menu row with a title, an optional description, a subtitle, a tip and an icon. Its layout is
 * inflated and timed the same way as the other menu rows. Its text setters hide a part only when
 * given null, so empty text leaves a visible blank line. setLayoutParams forces the row height to
 * WRAP_CONTENT, whatever height the caller sets.
 */
package app.menu

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.lanmerex.common.AutoSizeEtx

import diagnostics.PerfLogger

import org.telegram.messenger.databinding.ViewMenuItemDesBinding

class MenuItemDesView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewMenuItemDesBinding

    init {
        // Padding is 15dp start, 10dp top, 12dp end and 10dp bottom.
        setPadding(AutoSizeEtx.dp(15.0f), AutoSizeEtx.dp(10.0f), AutoSizeEtx.dp(12.0f), AutoSizeEtx.dp(10.0f))

        val start = System.currentTimeMillis()
        binding = ViewMenuItemDesBinding.inflate(LayoutInflater.from(context), this)
        val end = System.currentTimeMillis()
        PerfLogger.logInflateTime(end - start, this::class.java.simpleName)
    }

    fun setDes(text: CharSequence?) {
        // Only null hides the line. An empty string keeps it visible and empty.
        if (text == null) {
           binding.menuDes.visibility = View.GONE
        } else {
            binding.menuDes.visibility = View.VISIBLE
            binding.menuDes.text = text
        }
    }

    fun setIcon(draw: Drawable?) {
        if (draw == null) {
           binding.menuIcon.visibility = View.GONE
        } else {
            binding.menuIcon.visibility = View.VISIBLE
            binding.menuIcon.setImageDrawable(draw)
        }
    }

    fun setIconColorFilter(filter: ColorFilter?) {
        // A null filter clears any earlier tint.
        binding.menuIcon.colorFilter = filter
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        // layoutParams is the same object super just stored, so the caller's params are changed in
        // place. A null argument already fails inside View.setLayoutParams.
        val layout = layoutParams
        // Any fixed or MATCH_PARENT height is replaced, so the row always sizes to its content.
        if (layout.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layout.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    fun setSubTitle(text: CharSequence?) {
        if (text == null) {
            binding.menuSubtitle.visibility = View.GONE
        } else {
            binding.menuSubtitle.visibility = View.VISIBLE
            binding.menuSubtitle.text = text
        }
    }

    fun setTip(text: CharSequence?) {
        if (text == null) {
            binding.menuTip.visibility = View.GONE
        } else {
            binding.menuTip.visibility = View.VISIBLE
            binding.menuTip.text = text
        }
    }

    fun setTipDrawable(draw: Drawable?) {
        // Changes only the background, not whether the tip is shown.
        binding.menuTip.background = draw
    }

    fun setTitle(text: CharSequence?) {
        binding.menuTitle.text = text
    }

}
