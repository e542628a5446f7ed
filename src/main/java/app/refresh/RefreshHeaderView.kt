/*
 * Pull-to-refresh header for SmartRefreshLayout. As the user drags, it fades in and slides, and it
 * turns an arrow in step with the drag percent. While a refresh runs, it spins the arrow
 * continuously. Drag rotation and spin share previousProgress, and -1 marks that the next onMoving
 * must take the current percent as its baseline. Detaching pauses a running spin, and reattaching
 * restarts it.
 */
package app.refresh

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
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import skin.support.widget.SkinCompatSupportable
import skin.support.widget.SkinCompatImageView as SkinnableImageView
import skin.widget.OptionTextView as SkinnableTextView
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import kotlin.math.pow

class RefreshHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleComponent(context, attrs, defStyleAttr), RefreshHeader, SkinCompatSupportable {
    private var kernel: RefreshKernel? = null
    var extendMoveListener: ExtendMoveListener? = null
    /**
     * The last progress seen, either from the animator (0..1 per cycle) or from onMoving (drag
     * percent). Rotation advances by the difference from this value.
     */
    private var previousProgress = 0f
    /**
     * Set at detach when a spin was running, so onAttachedToWindow knows to restart it.
     */
    private var resumeRotation = false

    /**
     * 在下拉过程中，更改顶部区域透明度的阈值
     */
    var extendMoveHeight = 100
    private val arrowView: SkinnableImageView
    val contentView: SkinnableTextView

    // 添加旋转动画
    private val rotateAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        interpolator = LinearInterpolator()
        duration = 600L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { animator ->
            (animator.animatedValue as? Float)?.let { progress ->
                arrowView.rotation = (arrowView.rotation + (progress - previousProgress) * 360) % 360
                previousProgress = progress
            }
        }
    }

    init {
        mSpinnerStyle = SpinnerStyle.Translate

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        arrowView = SkinnableImageView(context).apply {
            setImageResource(R.drawable.ic_video_refresh)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        content.addView(arrowView, RelativeLayout.LayoutParams(AutoSizeEtx.dp(20F), AutoSizeEtx.dp(20F)).apply {
            // 设置的是当前 view 自身的 gravity
            gravity = Gravity.CENTER_VERTICAL
        })
        contentView = SkinnableTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14F))
            setTextColor(-1)
            text = LocaleController.getString("VideoRefreshContent", R.string.VideoRefreshContent)
        }
        content.addView(contentView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            contentView.gravity = Gravity.CENTER_VERTICAL
            marginStart = AutoSizeEtx.dp(4F)
        })
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        addView(content, params)
        // Starts fully transparent and becomes visible only through onMoving.
        alpha = 0F
    }
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        this.kernel = kernel
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeRotation) {
            resumeRotation = false
            previousProgress = 0f
            rotateAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        // Must be read before cancel, because cancel clears isStarted.
        resumeRotation = rotateAnimator.isStarted
        rotateAnimator.cancel()
        super.onDetachedFromWindow()
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (newState === RefreshState.RefreshReleased) {
            // 开始刷新，启动旋转动画
            previousProgress = 0f
            rotateAnimator.start()
        } else if (newState === RefreshState.RefreshFinish) {
            // 结束刷新，停止旋转动画
            previousProgress = -1f
            resumeRotation = false
            rotateAnimator.cancel()
        } else if (newState === RefreshState.None) {
            // 重置状态
            arrowView.rotation = 0f
            previousProgress = 0f
        }
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // Linear up to extendMoveHeight: with the default 100, an offset of 50 gives 0.5, a
        // negative offset gives 0 and anything past 100 gives 1.
        val alpha = if (offset <= extendMoveHeight) {
            offset.coerceAtLeast(0) * 1.0f / extendMoveHeight
        } else {
            1.0f
        }
        setAlpha(alpha)
        extendMoveListener?.onExtendMove(alpha)
        val height = height.toFloat()
        val translationY = (offset * 1.0f) / height
        // Height 200 and offset 50 give alpha 0.5 and ratio 0.25, and 0.25^0.3 ≈ 0.66, so the
        // header moves by about -66. At alpha 1 the translation is 0.
        val actualTranslationY = height * (alpha - 1) * translationY.pow(0.3f).toFloat()
        setTranslationY(actualTranslationY)
        if (previousProgress == -1f) {
            previousProgress = percent
        }
        // While the spin runs it owns the rotation. Otherwise, a drag from percent 0.2 to 0.5
        // turns the arrow 108 degrees.
        if (!rotateAnimator.isRunning) {
            arrowView.rotation = (arrowView.rotation + (percent - previousProgress) * 360 + 360) % 360
            previousProgress = percent
        }
    }

    /**
     * Forwards skin changes to both skinnable children.
     */
    override fun applySkin() {
        contentView.applySkin()
        arrowView.applySkin()
    }

    /**
     * Receives the same 0..1 alpha that onMoving applies to the header.
     */
    interface ExtendMoveListener {
        fun onExtendMove(progress: Float)
    }
}
