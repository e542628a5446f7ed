/*
 * Converts dp to pixels by multiplying by the display density, so 10 dp at density 2.0 gives 20
 * px.
 */
package app.dimension;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class DensityUtil {
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }
}
