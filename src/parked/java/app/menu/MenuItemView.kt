/*
 * A simple menu row, an icon followed by a title in a horizontal LinearLayout. It is declared open
 * so that other rows can extend it. Its layout is inflated and timed, and the time is reported to
 * PerfLogger.
 */
package app.menu

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.lanmerex.common.AutoSizeEtx

import diagnostics.PerfLogger

import org.telegram.messenger.databinding.ViewMenuItemBinding

open class MenuItemView(
   context: Context,
   attrs: AttributeSet?,
   defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: ViewMenuItemBinding

    init {
        // 15dp of start padding and 10dp of end padding, with no vertical padding.
        setPadding(AutoSizeEtx.dp(15.0f), 0, AutoSizeEtx.dp(10.0f), 0)
        orientation = HORIZONTAL
        // The timing covers only the inflate call.
        val start = System.currentTimeMillis()
        binding = ViewMenuItemBinding.inflate(LayoutInflater.from(context), this)
        val end = System.currentTimeMillis()
        PerfLogger.logInflateTime(end - start, this::class.java.simpleName)
    }

    fun setIcon(drawable: Drawable?) {
       // A null drawable hides the icon entirely, so the title takes its space.
       if (drawable == null) {
           binding.menuIcon.visibility = View.GONE
       } else {
           binding.menuIcon.visibility = View.VISIBLE
           binding.menuIcon.setImageDrawable(drawable)
       }
    }

    fun setIconColorFilter(filter: ColorFilter) {
       // The filter here is non-null, so a tint can only be replaced, not cleared, through this
       // setter.
       binding.menuIcon.colorFilter = filter
    }

    fun setTitle(text: CharSequence?) {
       binding.menuTitle.text = text
    }

}
