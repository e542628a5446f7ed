/*
 * Shows an in-chat prompt row: a service-style bubble holding a message and a red report action,
 * tied to one system message. The bubble is drawn by Theme.createServiceDrawable against
 * backgroundView, so it follows the chat background, and colours come from the optional
 * resourcesProvider. bind must receive a message that SystemMessageFactory accepts; it then stores
 * that message and sets the report listener. isTouchInside lets a parent that handles touches
 * itself hit-test the report action.
 */
package app.message

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.density.DensityUtils
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class RiskAccountPromptView(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider?,
    private val backgroundView: View
) : FrameLayout(context) {

    private val contentLayout = LinearLayout(context)
    private val promptText = TextView(context)
    private val reportButton = TextView(context)

    /**
     * Stays null until the first successful bind, and it can only be changed by bind.
     */
    var message: MessageObject? = null
        private set

    init {
        // Outer padding: the content layout, and with it the bubble, starts 12dp in from each side
        // and 4dp from the top and bottom.
        setPadding(DensityUtils.dp(12), DensityUtils.dp(4), DensityUtils.dp(12), DensityUtils.dp(4))

        contentLayout.orientation = LinearLayout.HORIZONTAL
        contentLayout.setPadding(DensityUtils.dp(6), DensityUtils.dp(6), DensityUtils.dp(6), DensityUtils.dp(6))
        contentLayout.gravity = Gravity.CENTER
        addView(contentLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        promptText.setText(R.string.RiskAccountPromptMessage)
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpf(14))
        // Zero width with weight 1 lets the prompt text fill the space the report action leaves
        // free.
        val textParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        contentLayout.addView(promptText, textParams)

        reportButton.setText(R.string.RiskAccountReportAction)
        reportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpf(14))
        reportButton.setPadding(DensityUtils.dp(8), DensityUtils.dp(4), DensityUtils.dp(8), DensityUtils.dp(4))
        clipToPadding = false
        reportButton.includeFontPadding = false
        val buttonParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = 8.dp
            gravity = Gravity.CENTER_VERTICAL
        }
        contentLayout.addView(reportButton, buttonParams)

        applyTheme()
    }

    fun bind(message: MessageObject, reportClickListener: Runnable) {
        // If the message is not a system message, check throws IllegalStateException before
        // anything changes, so the earlier message and listener stay in place.
        check(SystemMessageFactory.isSystemMessage(message))
        this.message = message
        reportButton.setOnClickListener { reportClickListener.run() }
    }

    // Coordinates are relative to this view; the button sits inside the content layout.
    fun isTouchInside(x: Float, y: Float): Boolean {
        // The button's left and top edges are offset by the content layout's position inside this
        // view. Both bounds are inclusive. Before layout all values are 0, so only the point (0,
        // 0) matches.
        val left = contentLayout.left + reportButton.left
        val top = contentLayout.top + reportButton.top
        return x in left.toFloat()..(left + reportButton.width).toFloat() &&
            y in top.toFloat()..(top + reportButton.height).toFloat()
    }

    /**
     * Rebuilds both backgrounds and both text colours on each call, so it can be called again
     * after a theme change.
     */
    fun applyTheme() {
        contentLayout.background = Theme.createServiceDrawable(
            DensityUtils.dp(8),
            contentLayout,
            backgroundView,
            resourcesProvider
        )
        promptText.setTextColor(Theme.getColor(Theme.key_chat_serviceLink, resourcesProvider))
        reportButton.setTextColor(Theme.getColor(Theme.key_color_red, resourcesProvider))
        // The report action's backing is the window background colour at alpha 125 on a dark theme
        // and 51 otherwise, and also 51 when there is no current theme. Its corner radius is 12dp.
        reportButton.background = createRoundedBackground(
            ColorUtils.setAlphaComponent(
                Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider),
                if (Theme.getCurrentTheme()?.isDark == true) 125 else 51
            ),
            12
        )
    }

    /**
     * The radius is given in dp and converted to pixels here.
     */
    private fun createRoundedBackground(color: Int, radiusDp: Int): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = radiusDp.dp.toFloat()
        }
    }

    private val Int.dp: Int
        get() = AndroidUtilities.dp(this.toFloat())
}
