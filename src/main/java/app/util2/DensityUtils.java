/*
 * Converts dp values to pixels by scaling with the context's display density; for example, 4 dp at
 * density 2.0 gives 8 px.
 */
package app.util2;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.density; // metrics.density 就是 dpi / 160
    }
}
