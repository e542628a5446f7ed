/*
 * A colour that blends toward whatever target it is given, driven by drawing: each set(color)
 * returns the colour for this frame and redraws the view while it is still changing.
 */
package org.telegram.ui.Components;

import android.view.View;

import androidx.core.graphics.ColorUtils;

public class AnimatedColor {

    private static final long DURATION = 320;

    private final AnimatedFloat progress;
    private int from, to;
    private boolean first = true;

    public AnimatedColor(View parent) {
        progress = new AnimatedFloat(parent, DURATION, CubicBezierInterpolator.EASE_OUT_QUINT);
    }

    /** The colour for this frame on the way to color; the first call takes it at once. */
    public int set(int color) {
        if (first) {
            first = false;
            from = to = color;
            progress.force(1f);
            return color;
        }
        if (color != to) {
            from = ColorUtils.blendARGB(from, to, progress.get());
            to = color;
            progress.force(0f);
        }
        return ColorUtils.blendARGB(from, to, progress.set(1f));
    }
}
