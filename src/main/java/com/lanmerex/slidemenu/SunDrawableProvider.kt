/*
 * Builds the 28 dp sun Lottie icon used for theme switching, choosing its starting and end frames
 * from whether the current theme is dark.
 */
package com.lanmerex.slidemenu

import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.RLottieDrawable

object SunDrawableProvider : () -> RLottieDrawable {
    override fun invoke(): RLottieDrawable {
        return RLottieDrawable(R.raw.sun_outline, "switch_theme_sun", AutoSizeEtx.dp(28f), AutoSizeEtx.dp(28f), true, null).apply {
            setPlayInDirectionOfCustomEndFrame(true)
            // Start on the frame that matches the current theme
            if (!Theme.isCurrentThemeDark()) {
                // Light theme: current and end frame are both 0, so start and end coincide.
                setCustomEndFrame(0)
                currentFrame = 0
            } else {
                currentFrame = 35
                setCustomEndFrame(36)
            }
        }
    }
}
