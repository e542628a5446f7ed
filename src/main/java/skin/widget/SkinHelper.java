package skin.widget;

import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * The background part of a skinnable view: remembers the background resource (android:background
 * or setBackgroundResource) and loads it again when the view is re-skinned, so a resource that
 * depends on the current skin is re-read.
 */
public class SkinHelper {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final View view;
    private int backgroundResId;

    public SkinHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            backgroundResId = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
        }
    }

    public void setBackgroundResource(int resId) {
        backgroundResId = resId;
    }

    public void onSetBackgroundResource(int resId) {
        setBackgroundResource(resId);
    }

    public void applyViewBackgroundTintSkin() {
        applySkin();
    }

    public void applySkin() {
        if (backgroundResId != 0) {
            view.setBackground(ContextCompat.getDrawable(view.getContext(), backgroundResId));
        }
    }
}
