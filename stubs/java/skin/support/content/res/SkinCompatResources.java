/* Stand-in for the skin-support library (skin.support), which no package registry here serves. */
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

/** Resources of the current skin; the stand-in has one skin, the app's own resources. */
public final class SkinCompatResources {

    private SkinCompatResources() {
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
