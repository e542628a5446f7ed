/*
 * Abstract ViewGroup base whose background follows the skin. The constructors load skin attributes
 * into SkinHelper, setBackgroundResource keeps the helper's id current, and applySkin reapplies
 * the background tint.
 */
package skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 支持换肤的 {@link ViewGroup}.
 *
 */
public abstract class SkinViewGroup extends ViewGroup implements SkinSupportable {

    public SkinHelper skinHelper;

    public SkinViewGroup(Context context) {
        // Every constructor chains down to the three-argument one with null attrs or default style
        // 0, so every path creates the helper.
        this(context, null);
    }

    public SkinViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        skinHelper = new SkinHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Null while the ViewGroup constructor is still running, since the helper is assigned only
        // after super returns.
        if (skinHelper != null) {
            skinHelper.setBackgroundResource(resid);
        }
    }

    @Override
    public void applySkin() {
        if (skinHelper != null) {
            skinHelper.applyViewBackgroundTintSkin();
        }
    }
}
