/* Stand-in for the skin-support library (skin.support), which no package registry here serves. */
package skin.support.widget;

import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Remembers the background resource of a view (from android:background or setBackgroundResource)
 * and loads it again on applySkin, so a resource that depends on the current skin is re-read.
 */
public class SkinCompatBackgroundHelper {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final View view;
    private int backgroundResId;

    public SkinCompatBackgroundHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            backgroundResId = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
        }
    }

    public void onSetBackgroundResource(int resId) {
        backgroundResId = resId;
    }

    public void applySkin() {
        if (backgroundResId != 0) {
            view.setBackground(ContextCompat.getDrawable(view.getContext(), backgroundResId));
        }
    }
}
