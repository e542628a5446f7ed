/*
 * TextView whose text color and background follow the skin: a color set by resource
 * (setTextColorRes) is read again from the current skin when applySkin runs, and the background
 * is tracked the same way as SkinView's.
 */
package skin.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class OptionTextView extends AppCompatTextView implements SkinSupportable {

    public SkinHelper skinHelper;
    /** The text color's resource, or 0 while the color was set as a value. */
    private int textColorResId;

    public OptionTextView(Context context) {
        this(context, null);
    }

    public OptionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OptionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new SkinHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    public void setTextColorRes(int resId) {
        textColorResId = resId;
        super.setTextColor(ContextCompat.getColor(getContext(), resId));
    }

    @Override
    public void setTextColor(int color) {
        textColorResId = 0;
        super.setTextColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (skinHelper != null) {
            skinHelper.setBackgroundResource(resid);
        }
    }

    @Override
    public void applySkin() {
        if (textColorResId != 0) {
            super.setTextColor(ContextCompat.getColor(getContext(), textColorResId));
        }
        if (skinHelper != null) {
            skinHelper.applyViewBackgroundTintSkin();
        }
    }
}
