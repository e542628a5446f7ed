/*
 * Builds LinearLayout and FrameLayout parameters from dp sizes. Width and height go through
 * toPixels so negative size constants survive, while margins go straight through AutoSizeEtx.dp.
 * Each factory returns a new params object, with weight, gravity and margins set on top of the
 * converted size.
 */
package app.ui2;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanmerex.common.AutoSizeEtx;

public abstract class LayoutParamsFactory {
    // Converts dp to pixels; negative values (e.g. MATCH_PARENT) pass through unchanged
    public static int toPixels(float dp) {
        if (dp < 0) return (int) dp;
        // The cast truncates, so a fractional pixel result such as 47.6 becomes 47.
        return AutoSizeEtx.dp(dp);
    }

    // Linear Layout variants

    public static LinearLayout.LayoutParams createLinearWeightSized(float wDp, float hDp, float weight) {
        // Same result as createLinearWeight, but it takes fractional dp sizes and sets the weight
        // after construction.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(toPixels(wDp), toPixels(hDp));
        p.weight = weight;
        return p;
    }

    public static LinearLayout.LayoutParams createLinearParams(int wDp, int hDp) {
        // Int dp values widen to float for toPixels, so -1 stays -1 while 48 dp becomes its scaled
        // pixel count.
        return new LinearLayout.LayoutParams(toPixels(wDp), toPixels(hDp));
    }

    public static LinearLayout.LayoutParams createLinearWeight(int wDp, int hDp, float weight) {
        return new LinearLayout.LayoutParams(toPixels(wDp), toPixels(hDp), weight);
    }

    public static LinearLayout.LayoutParams createLinearMargins(int wDp, int hDp,
                                                                float startDp, float topDp, float endDp, float bottomDp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(toPixels(wDp), toPixels(hDp));
        // Margins skip toPixels, so a negative margin is scaled like a positive one instead of
        // passing through.
        p.setMargins(
                AutoSizeEtx.dp(startDp),
                AutoSizeEtx.dp(topDp),
                AutoSizeEtx.dp(endDp),
                AutoSizeEtx.dp(bottomDp)
        );
        return p;
    }

    public static LinearLayout.LayoutParams createLinearGravity(int wDp, int hDp, int gravity) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(toPixels(wDp), toPixels(hDp));
        p.gravity = gravity;
        return p;
    }

    public static LinearLayout.LayoutParams createLinearGravityMargins(int wDp, int hDp, int gravity,
                                                                       int startDp, int topDp, int endDp, int bottomDp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(toPixels(wDp), toPixels(hDp));
        p.setMargins(
                AutoSizeEtx.dp(startDp),
                AutoSizeEtx.dp(topDp),
                AutoSizeEtx.dp(endDp),
                AutoSizeEtx.dp(bottomDp)
        );
        p.gravity = gravity;
        return p;
    }

    // Frame Layout variants

    public static FrameLayout.LayoutParams createFrameParams(int wDp, float hDp) {
        // No gravity is given, so FrameLayout's default placement applies.
        return new FrameLayout.LayoutParams(toPixels(wDp), toPixels(hDp));
    }

    public static FrameLayout.LayoutParams createFrameGravity(int wDp, int hDp, int gravity) {
        return new FrameLayout.LayoutParams(toPixels(wDp), toPixels(hDp), gravity);
    }

    public static FrameLayout.LayoutParams createFrameGravityMargins(int wDp, float hDp, int gravity,
                                                                     float startDp, float topDp, float endDp, float bottomDp) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(toPixels(wDp), toPixels(hDp), gravity);
        // setMargins fills the left and right margins, so start and end here do not swap in
        // right-to-left layouts.
        p.setMargins(
                AutoSizeEtx.dp(startDp),
                AutoSizeEtx.dp(topDp),
                AutoSizeEtx.dp(endDp),
                AutoSizeEtx.dp(bottomDp)
        );
        return p;
    }

    public static FrameLayout.LayoutParams createFrameMarginStartEnd(int wDp, float hDp, int gravity,
                                                                     float startDp, float topDp, float endDp, float bottomDp) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(toPixels(wDp), toPixels(hDp), gravity);
        // Unlike createFrameGravityMargins, start and end use the relative setters, so they follow
        // the layout direction.
        p.setMarginStart(AutoSizeEtx.dp(startDp));
        p.topMargin = AutoSizeEtx.dp(topDp);
        p.setMarginEnd(AutoSizeEtx.dp(endDp));
        p.bottomMargin = AutoSizeEtx.dp(bottomDp);
        return p;
    }

    // The same factories under the names other callers use.

    public static FrameLayout.LayoutParams createFrame(int wDp, float hDp) {
        return createFrameParams(wDp, hDp);
    }

    public static LinearLayout.LayoutParams createLinear(int wDp, int hDp) {
        return createLinearParams(wDp, hDp);
    }

    public static LinearLayout.LayoutParams createLinearWeighted(float wDp, float hDp, float weight) {
        return createLinearWeightSized(wDp, hDp, weight);
    }

    public static FrameLayout.LayoutParams createFrame(int wDp, int hDp, int gravity) {
        return createFrameGravity(wDp, hDp, gravity);
    }

    public static LinearLayout.LayoutParams createLinearMargins(int wDp, int hDp, int gravity,
                                                                int startDp, int topDp, int endDp, int bottomDp) {
        return createLinearGravityMargins(wDp, hDp, gravity, startDp, topDp, endDp, bottomDp);
    }
    public static LinearLayout.LayoutParams createLinear(int wDp, int hDp, int gravity) {
        return createLinearGravity(wDp, hDp, gravity);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int wDp, int hDp, int gravity,
                                                                    int startDp, int topDp, int endDp, int bottomDp) {
        return createLinearGravityMargins(wDp, hDp, gravity, startDp, topDp, endDp, bottomDp);
    }

    public static FrameLayout.LayoutParams createFrameParams(int wDp, int hDp, int gravity) {
        return createFrameGravity(wDp, hDp, gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int wDp, float hDp, int gravity,
                                                       float startDp, float topDp, float endDp, float bottomDp) {
        return createFrameGravityMargins(wDp, hDp, gravity, startDp, topDp, endDp, bottomDp);
    }

    public static FrameLayout.LayoutParams createFrameWithMargins(int wDp, float hDp, int gravity,
                                                                  float startDp, float topDp, float endDp, float bottomDp) {
        return createFrameGravityMargins(wDp, hDp, gravity, startDp, topDp, endDp, bottomDp);
    }
}
