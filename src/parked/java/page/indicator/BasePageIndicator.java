/*
 * Base view for page indicators: subclasses draw from the shared IndicatorStyle config and paint,
 * while this class turns pager callbacks into state changes. Page count changes call requestLayout
 * because they change the measured size. Position and offset changes only invalidate, so the next
 * draw picks them up.
 */
package page.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import indicatorstyle.IndicatorStyle;

/**
 * 基础指示器
 * 所有需要自定义复杂样式的指示器都可以继承这个类
 */
public abstract class BasePageIndicator extends View implements PageIndicator {

    protected IndicatorStyle config = new IndicatorStyle();
    protected float pageOffset;
    protected Paint paint;

    public BasePageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        // The paint starts with the style's normal color.
        paint.setColor(config.getNormalColor());
    }

    @Override
    public IndicatorStyle getIndicatorConfig() {
        return config;
    }

    @Override
    @NonNull
    public View getIndicatorView() {
        // When the style is visible, the indicator is anchored to the bottom of a FrameLayout
        // parent: gravity type 0 places it at the start, 1 centers it, and 2 places it at the end.
        // Any other type leaves gravity unset. When hidden, the view is returned with its layout
        // params unchanged.
        if (config.isVisible()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            switch (config.getGravityType()) {
                case 2:
                    lp.gravity = Gravity.BOTTOM | Gravity.END;
                    break;
                case 1:
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case 0:
                    lp.gravity = Gravity.BOTTOM | Gravity.START;
                    break;
            }
            lp.leftMargin = config.getMargin().left;
            lp.rightMargin = config.getMargin().right;
            lp.topMargin = config.getMargin().top;
            lp.bottomMargin = config.getMargin().bottom;
            this.setLayoutParams(lp);
        }
        return this;
    }

    @Override
    public void setSize(int size, int currentItem) {
        // Stores the new count and position, then requests a new layout because the measured width
        // depends on the count.
        config.setCount(size);
        config.setCurrentPosition(currentItem);
        requestLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the fraction scrolled past the page is kept; the position argument is ignored here.
        this.pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        config.setCurrentPosition(position);
        invalidate();
    }

}
