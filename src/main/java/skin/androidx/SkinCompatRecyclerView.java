/*
 * Makes a RecyclerView re-skinnable by delegating to a SkinHelper. The helper loads its attributes
 * at construction, reapplies them when applySkin is called, and is told of every background
 * resource change.
 */
package skin.androidx;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import skin.widget.SkinHelper;
import skin.widget.SkinSupportable;

// 为 RecyclerView 做换肤处理
public class SkinCompatRecyclerView extends RecyclerView implements SkinSupportable {

    public SkinHelper skinHelper;

    public SkinCompatRecyclerView(Context context) {
        // Every constructor ends in the three-argument one. That way the helper is always created,
        // and here attrs is null.
        this(context, null);
    }

    public SkinCompatRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper is assigned only after the super constructor returns. Callbacks that arrive
        // earlier see null.
        skinHelper = new SkinHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        if (skinHelper != null) {
            skinHelper.applySkin();
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // The null check skips the helper for calls made before the constructor has assigned it.
        if (skinHelper != null) {
            skinHelper.onSetBackgroundResource(resId);
        }
    }
}
