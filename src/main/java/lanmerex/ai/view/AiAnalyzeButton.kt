/*
 * Shows a button whose icon follows the load state of an attached MessageSummaryViewModel. It
 * registers stateObserver on that model only while attached to a window, and
 * setAiMessageAnalyzeMachine swaps models without leaving a stale registration. Every state change
 * goes through setState, which picks the icon and starts or stops an endless icon spin. Detaching
 * always stops the spin and returns to idle.
 */
package lanmerex.ai.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.analyze.MessageSummaryViewModel
import app.common.DensityUtils
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import skin.widget.BaseLinearLayout

class AiAnalyzeButton(context: Context) : BaseLinearLayout(context) {
    private val icon = ImageView(context)
    private val label = TextView(context)

    private var analyzeMachine: MessageSummaryViewModel? = null
    private val stateObserver = Observer<Int> { state ->
        setState(state)
    }

    // 0 = idle, 1 = loading, 2 = finished
    private var state: Int = 0
    private var rotationAnimator: ObjectAnimator? = null

    init {
        orientation = HORIZONTAL
        setPadding(DensityUtils.dp(8), 0, DensityUtils.dp(8), 0)
        icon.scaleType = ImageView.ScaleType.FIT_CENTER
        val iconParams = LinearLayout.LayoutParams(DensityUtils.dp(18), DensityUtils.dp(18))
        iconParams.gravity = Gravity.CENTER_VERTICAL
        addView(icon, iconParams)
        label.maxLines = 1
        label.ellipsize = TextUtils.TruncateAt.END
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpFloat(14))
        val labelParams = LinearLayout.LayoutParams(-2, -2)
        labelParams.gravity = Gravity.CENTER_VERTICAL
        labelParams.leftMargin = DensityUtils.dp(2)
        addView(label, labelParams)

        label.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText))

        icon.colorFilter = PorterDuffColorFilter(
            Theme.getColor(Theme.key_windowBackgroundWhiteValueText),
            PorterDuff.Mode.SRC_IN
        )

        icon.setImageResource(R.drawable.ic_msg_analyze_enter)
        label.text = LocaleController.getString(org.telegram.messenger.R.string.MessageAiAnalyzeEnter)

        val shape = GradientDrawable()

        // Pairs of x/y radii for top-left, top-right, bottom-right and bottom-left, so only the
        // left corners are rounded by 12dp and the right edge stays square.
        shape.cornerRadii = floatArrayOf(
            DensityUtils.dpFloat(12), DensityUtils.dpFloat(12),
            0f, 0f,
            0f, 0f,
            DensityUtils.dpFloat(12), DensityUtils.dpFloat(12)
        )
        // Red only supplies opaque pixels; the SRC_IN filter below paints them in the theme
        // background color, and applySkin replaces that filter when the theme changes.
        shape.setColor(Color.RED)
        shape.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
        background = shape

    }


    private fun setState(state: Int) {
        // Repeated values from the observer are ignored, so a running spin is not restarted when
        // loading is reported twice.
        if (this.state == state) return
        this.state = state

        when (state) {
            1 -> {
                icon.setImageResource(R.drawable.ic_analyze_loading)
                startRotation()
            }
            2 -> {
                icon.setImageResource(R.drawable.ic_analyze_finfish)
                stopRotation()
            }
            else -> {
                icon.setImageResource(R.drawable.ic_msg_analyze_enter)
                stopRotation()
            }
        }
    }

    fun startRotation() {
        // Cancelling first keeps two animators from driving the same rotation when this is called
        // again.
        rotationAnimator?.cancel()
        rotationAnimator = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f).apply {
            duration = 1000L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun stopRotation() {
        rotationAnimator?.cancel()
        rotationAnimator = null
        // Resets the angle so the idle or finished icon is not left tilted where the spin stopped.
        icon.rotation = 0f
    }

    override fun applySkin() {
        super.applySkin()
        label.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText))
        icon.colorFilter = PorterDuffColorFilter(
            Theme.getColor(Theme.key_windowBackgroundWhiteValueText),
            PorterDuff.Mode.SRC_IN
        )
        background.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        analyzeMachine?.observeLoadState(stateObserver)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        analyzeMachine?.removeLoadStateObserver(stateObserver)
        stopRotation()
        // Returning to 0 lets a loading value delivered after the next attach pass the duplicate
        // check in setState.
        setState(0)
    }

    fun setAiMessageAnalyzeMachine(machine: MessageSummaryViewModel?) {
        // The old model is unregistered only when attached, because a detached view has no
        // registration to remove; a model set while detached is first observed in
        // onAttachedToWindow.
        if (isAttachedToWindow) {
            analyzeMachine?.removeLoadStateObserver(stateObserver)
        }
        analyzeMachine = machine
        if (isAttachedToWindow) {
            analyzeMachine?.observeLoadState(stateObserver)
        }
    }

}
