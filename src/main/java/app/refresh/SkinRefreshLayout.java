/*
 * SmartRefreshLayout whose background follows the skin. SkinHelper loads the skin attributes at
 * construction, follows setBackgroundResource, and reapplies the background tint in applySkin.
 */
package app.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import skin.widget.SkinHelper;
import skin.widget.SkinSupportable;

/**
 * 支持换肤的 {@link SmartRefreshLayout}.
 *
 */
public class SkinRefreshLayout extends SmartRefreshLayout implements SkinSupportable {

    public SkinHelper skinHelper;

    public SkinRefreshLayout(Context context) {
        this(context, null);
    }

    public SkinRefreshLayout(Context context, AttributeSet attrs) {
        // Only the two-argument superclass constructor is used, so the helper always gets 0 as its
        // default style attribute.
        super(context, attrs);

        skinHelper = new SkinHelper(this);
        skinHelper.loadFromAttributes(attrs, 0);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The helper is still null if the superclass constructor sets a background resource.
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

    /** Pure scroll mode: the list only over-scrolls, with no refresh or load-more action. */
    public void setPureScrollMode(boolean enabled) {
        setEnablePureScrollMode(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        setEnableLoadMore(enabled);
    }

    public void setOverScrollDragEnabled(boolean enabled) {
        setEnableOverScrollDrag(enabled);
    }
}
