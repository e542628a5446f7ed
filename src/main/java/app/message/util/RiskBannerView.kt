/*
 * Builds a dismissible warning banner: a rounded, tinted bar with one row holding a red warning
 * icon, a message of up to two lines, a bold red report action and a close icon. The constructor
 * assembles the row and calls applyTheme. applyTheme reads colors from the global theme once, so
 * it must run again whenever the theme changes. setListeners wires the report and close actions;
 * until it is called, taps on them do nothing.
 */
package app.message.util

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.common.DensityUtils
import com.lanmerex.view.FakeBoldTextView
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

internal class RiskBannerView(context: Context) : FrameLayout(context) {
    private val container = FrameLayout(context)
    private val warnIcon = ImageView(context)
    private val bannerMessageView = TextView(context)
    private val reportView = FakeBoldTextView(context)
    private val closeIcon = ImageView(context)

    init {

        // This inner padding keeps the row clear of the rounded ends of the background that
        // applyTheme draws on this container.
        container.setPadding(
            dp(12),
            dp(4),
            dp(12),
            dp(4)
        )
        addView(
            container, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        )

        // minimumHeight applies to this outer frame. The container that carries the background
        // still wraps its content.
        minimumHeight = DensityUtils.dp(48)

        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        container.addView(
            contentLayout,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        )

        warnIcon.setImageResource(R.drawable.round_warn)
        val iconParams = LinearLayout.LayoutParams(dp(20), dp(20)).apply {
            marginEnd = dp(8)
            gravity = Gravity.CENTER_VERTICAL
        }
        contentLayout.addView(warnIcon, iconParams)

        bannerMessageView.apply {
            setText(R.string.RiskAccountBannerMessage)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(14).toFloat())
            maxLines = 2
        }
        // Zero width with weight 1 gives the message all the space the icons and report text
        // leave. With maxLines 2, long text wraps and is cut after two lines rather than pushing
        // the actions off-screen.
        val messageParams =
            LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1f
            ).apply { gravity = Gravity.CENTER_VERTICAL }
        contentLayout.addView(bannerMessageView, messageParams)

        reportView.setText(R.string.RiskAccountReport)
        reportView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(14).toFloat())
        reportView.setPadding(dp(8), dp(6), dp(8), dp(6))
        // clipToPadding is set on this outer frame, which lets its children draw past the frame's
        // padding.
        clipToPadding = false
        reportView.includeFontPadding = false

        val reportParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER_VERTICAL }
        contentLayout.addView(reportView, reportParams)

        closeIcon.setImageResource(R.drawable.miniplayer_close)
        // 4dp of padding inside the 20dp box leaves 12dp for the close glyph, while the tap area
        // stays 20dp.
        closeIcon.setPadding(
            DensityUtils.dp(4),
            DensityUtils.dp(4),
            DensityUtils.dp(4),
            DensityUtils.dp(4)
        )

        val iconSize = DensityUtils.dp(20)
        val closeIconParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        contentLayout.addView(closeIcon, closeIconParams)

        applyTheme()
    }

    fun applyTheme() {
        container.background = GradientDrawable().apply {
            // Red at alpha 25 (about 10%) is laid over the window background at alpha 204 (80%).
            // The result is a faint red tint that is itself about 82% opaque.
            setColor(
                ColorUtils.compositeColors(
                    ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_color_red), 25),
                    ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_windowBackgroundWhite), 204)
                )
            )
            // 30dp corners give the bar rounded, pill-like ends.
            cornerRadius = AndroidUtilities.dp(30f).toFloat()
        }

        warnIcon.setColorFilter(Theme.getColor(Theme.key_color_red))
        bannerMessageView.setTextColor(Theme.getColor(Theme.key_chats_message))
        reportView.setTextColor(Theme.getColor(Theme.key_color_red))
        // Colors come from Theme.getColor without a resources provider, so they follow the global
        // theme at the time of the call.
        closeIcon.setColorFilter(Theme.getColor(Theme.key_chats_message))
    }

    fun dp(value: Int) = AndroidUtilities.dp(value.toFloat())

    fun setListeners(onReport: Runnable, onClose: Runnable) {
        reportView.setOnClickListener { onReport.run() }
        closeIcon.setOnClickListener { onClose.run() }
    }
}
