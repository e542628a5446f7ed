/*
 * Builds a warning strip that shows an icon, a message of up to two lines, a report action and a
 * close icon in one horizontal row inside a rounded, padded container. All colours are read from
 * Theme in applyTheme. The constructor calls applyTheme once, and it can be called again later to
 * pick up new theme colours. The report action and the close icon do nothing until setListeners
 * hands over the two Runnables.
 */
package app.message

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.lanmerex.view.FakeBoldTextView
import app.density.DensityUtils
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class RiskAccountBannerView(context: Context) : FrameLayout(context) {

    /**
     * Inner view that carries the rounded background and the padding. The outer view only enforces
     * the 48dp minimum height.
     */
    private val container = FrameLayout(context)
    private val warnIcon = ImageView(context)
    private val bannerText = TextView(context)
    private val reportButton = FakeBoldTextView(context)
    private val closeIcon = ImageView(context)

    init {
        container.setPadding(12.dp, 4.dp, 12.dp, 4.dp)
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        minimumHeight = DensityUtils.dp(48)

        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        container.addView(contentLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        warnIcon.setImageResource(R.drawable.round_warn)
        contentLayout.addView(
            warnIcon,
            LinearLayout.LayoutParams(20.dp, 20.dp).apply {
                marginEnd = 8.dp
                gravity = Gravity.CENTER_VERTICAL
            }
        )

        bannerText.setText(R.string.RiskAccountBannerMessage)
        bannerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpf(14))
        bannerText.maxLines = 2
        contentLayout.addView(
            bannerText,
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        )

        reportButton.setText(R.string.RiskAccountReport)
        reportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpf(14))
        reportButton.setPadding(8.dp, 6.dp, 8.dp, 6.dp)
        clipToPadding = false
        // Without font padding the action's height is its glyph box plus the 6dp top and bottom
        // padding, which keeps it aligned with the 20dp icons.
        reportButton.includeFontPadding = false
        contentLayout.addView(
            reportButton,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        )

        closeIcon.setImageResource(R.drawable.miniplayer_close)
        // With 4dp padding on each side of the 20dp box, the close drawable is drawn in a 12dp
        // square.
        closeIcon.setPadding(
            DensityUtils.dp(4),
            DensityUtils.dp(4),
            DensityUtils.dp(4),
            DensityUtils.dp(4)
        )
        contentLayout.addView(
            closeIcon,
            LinearLayout.LayoutParams(DensityUtils.dp(20), DensityUtils.dp(20)).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        )

        applyTheme()
    }

    fun setListeners(onReportClick: Runnable, onCloseClick: Runnable) {
        reportButton.setOnClickListener { onReportClick.run() }
        closeIcon.setOnClickListener { onCloseClick.run() }
    }

    /**
     * Replaces the container background and re-tints every child, so calling it again after a
     * theme change needs no other state.
     */
    fun applyTheme() {
        container.background = GradientDrawable().apply {
            // Lays red at alpha 25 over the window background at alpha 204. Traced: the result
            // alpha is about 25 + 204 × 230/255 ≈ 209, giving a faint red tint that is still
            // mostly opaque.
            setColor(
                ColorUtils.compositeColors(
                    ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_color_red), 25),
                    ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_windowBackgroundWhite), 204)
                )
            )
            cornerRadius = 30.dp.toFloat()
        }
        // The warning icon and the report action share the red colour, while the message and the
        // close icon share the message text colour.
        warnIcon.setColorFilter(Theme.getColor(Theme.key_color_red))
        bannerText.setTextColor(Theme.getColor(Theme.key_chats_message))
        reportButton.setTextColor(Theme.getColor(Theme.key_color_red))
        closeIcon.setColorFilter(Theme.getColor(Theme.key_chats_message))
    }

    /**
     * Converts a dp count to pixels through AndroidUtilities. Some lines in this class call
     * DensityUtils.dp directly instead.
     */
    private val Int.dp: Int
        get() = AndroidUtilities.dp(this.toFloat())
}
