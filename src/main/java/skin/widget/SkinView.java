/*
 * Plain View whose background follows the skin. SkinHelper reads the skin attributes at
 * construction, tracks every setBackgroundResource call and reapplies the background tint when
 * applySkin runs.
 */
package skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 支持换肤的 {@link View}.
 *
 */
public class SkinView extends View implements SkinSupportable {

    public SkinHelper skinHelper;

    public SkinView(Context context) {
        // The shorter constructors pass null attrs and default style 0, so the helper is always
        // created.
        this(context, null);
    }

    public SkinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        skinHelper = new SkinHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Skips the helper when the call comes during the View constructor, before skinHelper
        // exists.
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
