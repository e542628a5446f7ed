/*
 * Shows a one-line status label led by a small round dot, both tinted with the theme's green. The
 * dot and text are built in code and added dot first. applySkin recolors both, and setTitle is the
 * only content setter.
 */
package lanmerex.ai.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.DensityUtils.dpFloat
import app.ui2.LayoutParamsFactory
import org.telegram.ui.ActionBar.Theme
import skin.widget.BaseLinearLayout

class StatusBadgeView(context: Context): BaseLinearLayout(context) {
    
    private val titleText = TextView(context)
    private val dotView = View(context)
    
    init {
        orientation = HORIZONTAL

        // A white oval tinted through a SRC_IN filter, so re-theming only replaces the filter.
        dotView.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            shape = GradientDrawable.OVAL
            colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_color_green), PorterDuff.Mode.SRC_IN)
        }

        // The dot is 4 by 4 through LayoutParamsFactory, centered vertically against the text
        // line.
        addView(dotView, LayoutParamsFactory.createLinearGravity(4, 4, Gravity.CENTER_VERTICAL))

        titleText.apply {
            setTextColor(Theme.getColor(Theme.key_color_green))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // Using pixel units means the system font scale is not applied on top of this size.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12))
        }

        // The text wraps its content, sits 4 from the dot and is cut with an ending ellipsis when
        // it does not fit on one line.
        addView(titleText, LayoutParamsFactory.createLinearGravityMargins(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_VERTICAL,
            4, 0, 0, 0
        ))
    }

    override fun applySkin() {
        super.applySkin()
        titleText.setTextColor(Theme.getColor(Theme.key_color_green))
        dotView.background?.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_color_green), PorterDuff.Mode.SRC_IN)
    }

    fun setTitle(title: CharSequence?) {
        // Null leaves the label empty while the dot stays visible.
        titleText.text = title
    }
}
