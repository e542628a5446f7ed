/*
 * Builds the in-chat risk warning: a rounded, service-style pill that holds a prompt text and a
 * red report button. The constructor lays out the views and then calls applyTheme. bindMessage
 * attaches a MessageObject and sets the button's click listener. The host can use
 * isTouchOnReportButton to route taps by their coordinates. applyTheme reads colors only once, so
 * it has to run again after a theme change.
 */
package app.message.util

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.common.DensityUtils
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

internal class RiskWarningView(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider?,
    private val backgroundView: View,
) : FrameLayout(context) {

    private val contentLayout = LinearLayout(context)
    private val messageView = TextView(context)
    private val reportButton = TextView(context)

    var message: MessageObject? = null
        private set

    init {
        // These outer insets are 12dp at the sides and 4dp above and below. clipToPadding is set
        // on this frame a few lines down, so its children may draw into these insets.
        setPadding(DensityUtils.dp(12), DensityUtils.dp(4), DensityUtils.dp(12), DensityUtils.dp(4))

        contentLayout.orientation = LinearLayout.HORIZONTAL
        contentLayout.setPadding(DensityUtils.dp(6), DensityUtils.dp(6), DensityUtils.dp(6), DensityUtils.dp(6))
        contentLayout.gravity = Gravity.CENTER
        addView(contentLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        messageView.setText(R.string.RiskAccountPromptMessage)
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(14).toFloat())
        // A width of 0 with weight 1 gives the text all the space the button leaves, so long text
        // wraps instead of pushing the button out.
        val messageParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        messageParams.gravity = Gravity.CENTER_VERTICAL
        contentLayout.addView(messageView, messageParams)

        reportButton.setText(R.string.RiskAccountReportAction)
        reportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(14).toFloat())
        reportButton.setPadding(DensityUtils.dp(8), DensityUtils.dp(4), DensityUtils.dp(8), DensityUtils.dp(4))
        clipToPadding = false
        reportButton.includeFontPadding = false
        val buttonParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        buttonParams.marginStart = dp(8)
        buttonParams.gravity = Gravity.CENTER_VERTICAL
        contentLayout.addView(reportButton, buttonParams)

        applyTheme()
    }

    fun applyTheme() {
        contentLayout.background = Theme.createServiceDrawable(DensityUtils.dp(8), contentLayout, backgroundView, resourcesProvider)
        messageView.setTextColor(Theme.getColor(Theme.key_chat_serviceLink, resourcesProvider))
        reportButton.setTextColor(Theme.getColor(Theme.key_color_red, resourcesProvider))
        reportButton.background = createRoundedBackground(
            ColorUtils.setAlphaComponent(
                Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider),
                if (Theme.getCurrentTheme()?.isDark == true) 125 else 51
            ),
            12
        )
    }

    fun bindMessage(message: MessageObject, reportListener: Runnable) {
        // check throws IllegalStateException when FakeMessageFactory.isPlaceholderMessage rejects
        // the message, so in that case nothing is stored and no listener is set.
        check(FakeMessageFactory.isPlaceholderMessage(message))
        this.message = message
        reportButton.setOnClickListener { reportListener.run() }
    }

    fun isTouchOnReportButton(x: Float, y: Float): Boolean {
        // Child positions are relative to their parent, so the button's offset is added to the
        // content layout's. For example, contentLayout.left 36 and reportButton.left 500 with
        // width 120 accept x from 536 to 656, both edges included, in this view's coordinates.
        val left = contentLayout.left + reportButton.left
        val top = contentLayout.top + reportButton.top
        return x >= left && x <= left + reportButton.width && y >= top && y <= top + reportButton.height
    }

    fun dp(value: Int): Int = AndroidUtilities.dp(value.toFloat())

    fun createRoundedBackground(color: Int, radius: Int): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(radius).toFloat()
        }
    }
}
