/*
 * Draws a small theme-colored bar followed by a single-line, end-ellipsized title, and applySkin
 * recolors both from the current theme.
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
import android.widget.TextView
import app.common.DensityUtils
import app.ui2.LayoutParamsFactory
import org.telegram.ui.ActionBar.Theme
import skin.widget.BaseLinearLayout

class BulletTitleView(context: Context) : BaseLinearLayout(context) {
    private val dotView = View(context)
    private val titleView = TextView(context)

    init {
        orientation = HORIZONTAL
        dotView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // White only gives the bar opaque pixels for the SRC_IN filter, which paints them in
            // the value-text color; that filter is what applySkin replaces.
            setColor(Color.WHITE)
            colorFilter = PorterDuffColorFilter(
                Theme.getColor(Theme.key_windowBackgroundWhiteValueText),
                PorterDuff.Mode.SRC_IN
            )
        }
        addView(dotView, LayoutParamsFactory.createLinearGravity(3, 12, 16))

        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpFloat(12))
        titleView.setTextColor(Theme.getColor(Theme.key_chats_message))
        addView(
            titleView,
            LayoutParamsFactory.createLinearGravityMargins(-2, -2, Gravity.CENTER_VERTICAL, 4, 0, 0, 0)
        )
    }

    override fun applySkin() {
        super.applySkin()

        // Swaps the filter on the existing drawable instead of rebuilding it; the safe call skips
        // this if the background has been removed.
        dotView.background?.colorFilter = PorterDuffColorFilter(
            Theme.getColor(Theme.key_windowBackgroundWhiteValueText),
            PorterDuff.Mode.SRC_IN
        )

        titleView.setTextColor(Theme.getColor(Theme.key_chats_message))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
