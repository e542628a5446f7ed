/*
 * Implements a pull-to-refresh header that shows a spinning icon beside a localized label,
 * centered in the header. The refresh layout drives it: onMoving fades and slides the content as
 * the user drags, and turns the icon in step with the drag percent. onStateChanged starts a
 * continuous rotation on release and stops it when the refresh finishes. lastOffset is shared by
 * the drag rotation and the animator, so each one rotates only by its own change and the icon
 * keeps its angle when control passes between them. applySkin forwards re-theming to the icon and
 * the label.
 */
package app.skin

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanmerex.common.AutoSizeEtx
import app.refresh.RefreshHeader
import app.refresh.RefreshKernel
import app.refresh.RefreshLayout
import app.refresh.component.RefreshComponent
import app.refresh.state.RefreshState
import app.refresh.state.RefreshStateConstants
import skin.widget.IconView
import skin.widget.OptionTextView
import skin.widget.SkinSupportable
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import kotlin.math.max
import kotlin.math.pow

class ThemedRefreshHeader(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    RefreshComponent(context, attrs, defStyleAttr),
    RefreshHeader, SkinSupportable {

    private val rotateAnimator: ValueAnimator
    private val iconView: IconView
    val contentView: OptionTextView
    private var kernel: RefreshKernel? = null
    /**
     * Drag distance in pixels over which alpha rises from 0 to 1; onMoving divides by it, so it
     * must stay above zero.
     */
    var extendMoveHeight = 100
    var extendMoveListener: ExtendMoveListener? = null
    /**
     * Last animator fraction or drag percent already applied to the icon; -1 tells onMoving to
     * take the next percent as a new baseline.
     */
    private var lastOffset = 0f
    private var resumeRotation = false

    init {
        spinnerStyle = RefreshStateConstants.Translate
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        iconView = IconView(context).apply {
            setImageResource(R.drawable.ic_video_refresh)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        gravity = Gravity.CENTER_VERTICAL
        layout.addView(
            iconView,
            RelativeLayout.LayoutParams(AutoSizeEtx.dp(20F), AutoSizeEtx.dp(20F))
        )
        contentView = OptionTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14F))
            setTextColorRes(-1)
            text = LocaleController.getString("VideoRefreshContent", R.string.VideoRefreshContent)
            gravity = Gravity.CENTER_VERTICAL
        }
        layout.addView(
            contentView,
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = AutoSizeEtx.dp(4F)
            }
        )
        addView(
            layout,
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(CENTER_HORIZONTAL)
                addRule(CENTER_VERTICAL)
            }
        )
        // The header starts invisible; onMoving raises alpha as the drag grows.
        alpha = 0F

        // Each cycle runs the fraction from 0 to 1 in 600 ms, which makes one full turn every 600
        // ms, repeated until it is cancelled.
        rotateAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
            interpolator = LinearInterpolator()
            duration = 600L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { onRotateUpdate(it) }
        }
    }

    private fun onRotateUpdate(animator: ValueAnimator) {
        val rotation = animator.animatedValue
        if (rotation is Float) {
            // Adds the change in fraction times 360 degrees; for example, going from 0.90 to 0.95
            // adds 18 degrees.
            iconView.rotation = (iconView.rotation + (rotation - lastOffset) * 360) % 360
            lastOffset = rotation
        }
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {
        this.kernel = kernel
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeRotation) {
            resumeRotation = false
            lastOffset = 0f
            rotateAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        resumeRotation = rotateAnimator.isStarted
        rotateAnimator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (newState == RefreshState.RefreshReleased) {
            // Resetting to 0 makes the first animator frame measure its change from the cycle
            // start.
            lastOffset = 0f
            rotateAnimator.start()
        } else if (newState == RefreshState.RefreshFinish) {
            // The -1 marker makes the next drag rebase on its current percent, so the icon does
            // not jump by the whole gap.
            lastOffset = -1f
            resumeRotation = false
            rotateAnimator.cancel()
        } else if (newState == RefreshState.None) {
            // Returning to None puts the icon upright again for the next pull.
            iconView.rotation = 0f
            lastOffset = 0f
        }
    }

    override fun isSupportHorizontalDrag(): Boolean = false

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        // With extendMoveHeight 100, an offset of 40 gives alpha 0.4; any offset of 100 or more
        // gives 1, and a negative offset gives 0.
        val extendAlpha = (if (offset <= extendMoveHeight) max(0, offset) * 1f / extendMoveHeight else 1f)
        alpha = extendAlpha
        extendMoveListener?.onExtendMove(extendAlpha)
        // The content shifts upward while alpha is below 1. For example, with height 200, offset
        // 50 and alpha 0.5, the shift is -0.5 × 200 × 0.25^0.3, about -66 px; at full alpha it is
        // 0.
        translationY = (extendAlpha - 1) * height * (offset * 1f / height.toFloat())
            .pow(0.3F)

        // 指示器旋转
        if (lastOffset == -1f) {
            // Takes the current percent as the baseline after a finish, so the icon turns only by
            // later drag changes.
            lastOffset = percent
        }
        // While the animator runs, it alone turns the icon. The +360 before the modulo keeps the
        // angle non-negative when the drag shrinks: from rotation 10, a percent change from 0.5 to
        // 0.4 gives 10 − 36 + 360 = 334.
        if (!rotateAnimator.isRunning) {
            iconView.rotation = (iconView.rotation + (percent - lastOffset) * 360 + 360) % 360
            lastOffset = percent
        }
    }

    override fun applySkin() {
        contentView.applySkin()
        iconView.applySkin()
    }

    /**
     * Receives the same 0 to 1 alpha fraction that onMoving applies to the header, on every move.
     */
    fun interface ExtendMoveListener {
        fun onExtendMove(offset: Float)
    }
}
