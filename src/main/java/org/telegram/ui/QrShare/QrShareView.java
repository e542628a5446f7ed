/*
 * The QR share screen's view. For now it holds the layout helpers that the scanner overlay and
 * the share screen use: the top inset their controls sit under and the overshooting ease of the
 * emoji cascade.
 */
package org.telegram.ui.QrShare;

import android.view.View;
import android.view.WindowInsets;

import org.telegram.messenger.AndroidUtilities;

public final class QrShareView {

    private QrShareView() {}

    /** Height of the status bar above the view: the window's top inset, else the known status bar height. */
    public static float insetTop(View view) {
        WindowInsets insets = view != null ? view.getRootWindowInsets() : null;
        if (insets != null) return insets.getSystemWindowInsetTop();
        return AndroidUtilities.statusBarHeight;
    }

    /**
     * Ease-out with overshoot: rises past 1 near the end by an amount set by overshoot (0 gives a
     * plain cubic ease-out) and settles at exactly 1 for t = 1.
     */
    public static float easeOutBack(float t, float overshoot) {
        float c3 = overshoot + 1f;
        float u = t - 1f;
        return 1f + c3 * u * u * u + overshoot * u * u;
    }
}
