/*
 * Builds one intro page from an inflated layout holding a title, a message and a Lottie animation,
 * and fades and slides them as the pager scrolls. The time taken to inflate is reported to
 * EventTracker. The content setters can be called in any order after construction. playAnimation
 * plays the animation through once, and detaching rewinds it.
 */
package app.account

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.RawRes
import app.analytics2.EventTracker
import com.lanmerex.common.AutoSizeEtx
import kotlin.math.abs
import kotlin.math.max
import org.telegram.messenger.databinding.LayoutIntroPageBinding

class IntroPageView(context: Context) : FrameLayout(context) {

    private lateinit var layoutTextIconCellBinding: LayoutIntroPageBinding

    companion object {
        /**
         * Converted once and shared by every page.
         */
        private val slideDistance = AutoSizeEtx.dp(20f)
    }

    init {
        inflateBinding()
    }

    fun inflateBinding() {
        val startingTime = System.currentTimeMillis()
        layoutTextIconCellBinding = LayoutIntroPageBinding.inflate(LayoutInflater.from(context), this, true)
        val finishTime = System.currentTimeMillis() - startingTime
        EventTracker.trackViewInflate(finishTime, IntroPageView::class.java.simpleName)
    }

    /**
     * The offset is doubled and clamped to [-1, 1], so a page is fully faded after half a page of
     * scroll. For example, an offset of 0.25 gives a base of 0.5, a shift of half of slideDistance
     * to the right and an alpha of 0.5, while -0.6 gives the full shift to the left and an alpha
     * of 0. The animation only fades; it does not slide.
     */
    fun applyPageOffset(offset: Float) {
        var slideOffsetBase = 2f * offset
        if (slideOffsetBase > 1) {
            slideOffsetBase = 1f
        } else if (slideOffsetBase < -1) {
            slideOffsetBase = -1f
        }

        val translation = slideDistance * abs(slideOffsetBase) * if (offset < 0) -1 else 1
        val alpha = max(1 - abs(slideOffsetBase), 0f)
        layoutTextIconCellBinding.title.translationX = translation
        layoutTextIconCellBinding.message.translationX = translation

        layoutTextIconCellBinding.title.alpha = alpha
        layoutTextIconCellBinding.message.alpha = alpha

        layoutTextIconCellBinding.lottieAnim.alpha = alpha
    }

    fun playAnimation() {
        if (layoutTextIconCellBinding.lottieAnim.isAnimating) return
        // No replay while a loaded animation already sits on its last frame.
        if (layoutTextIconCellBinding.lottieAnim.composition != null && layoutTextIconCellBinding.lottieAnim.frame == layoutTextIconCellBinding.lottieAnim.maxFrame.toInt()) return
        layoutTextIconCellBinding.lottieAnim.playAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Rewinding on detach lets the animation play again when the page is created or shown
        // anew.
        layoutTextIconCellBinding.lottieAnim.frame = 0
    }

    fun setIntroAnimRes(@RawRes anim: Int) {
        layoutTextIconCellBinding.lottieAnim.setAnimation(anim)
    }

    fun setIntroMessage(message: String) {
        layoutTextIconCellBinding.message.text = message
    }

    fun setIntroTitle(title: String) {
        layoutTextIconCellBinding.title.text = title
    }
}
