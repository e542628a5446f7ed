package com.lanmerex.banner.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanmerex.banner.config.IndicatorConfig;

/** An indicator view that keeps its IndicatorConfig and follows the carousel's paging. */
public class BaseIndicator extends View implements Indicator {

    protected final IndicatorConfig config = new IndicatorConfig();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(config.getNormalColor());
    }

    @Override
    public void onPageChanged(int count, int position) {
        config.setIndicatorSize(count);
        config.setCurrentPosition(position);
        requestLayout();
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

    @Override
    public IndicatorConfig getIndicatorConfig() {
        return config;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        config.setCurrentPosition(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
