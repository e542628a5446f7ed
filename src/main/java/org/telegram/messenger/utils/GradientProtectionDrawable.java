/*
 * Gradient stops for a protection fade (content fading out under a bar): each stop is the colour
 * at the interpolated share of its alpha, from none at the first stop to all of it at the last.
 */
package org.telegram.messenger.utils;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import org.telegram.ui.ActionBar.Theme;

public final class GradientProtectionDrawable {

    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator(1.5f);

    private GradientProtectionDrawable() {}

    public static void fillColors(TimeInterpolator interpolator, int color, int[] colors) {
        for (int i = 0; i < colors.length; i++) {
            float share = colors.length == 1 ? 1f : i / (float) (colors.length - 1);
            colors[i] = Theme.multAlpha(color, interpolator.getInterpolation(share));
        }
    }
}
