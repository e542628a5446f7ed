/*
 * Draws a row of circular page dots, taking sizes, colors, spacing and the current position from
 * the inherited config. onMeasure refreshes the radii and sizes the view; onDraw reuses those
 * radii and maxRadius, so it relies on a measure pass having run first.
 */
package com.lanmerex.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CircleIndicator extends BaseIndicator {
    private int mNormalRadius;
    private int mSelectedRadius;
    /**
     * Larger radius; also the vertical centre of every dot, because the measured height is the
     * larger dot width.
     */
    private int maxRadius;


    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        if (count <= 1) return;
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
        maxRadius = Math.max(mSelectedRadius, mNormalRadius);
        // One selected dot plus count-1 normal dots and count-1 gaps; e.g. count 3, space 10,
        // selected 14, normal 10 px gives 20+14+20 = 54.
        int mWidth = (config.getIndicatorSpace() * (count - 1)) + config.getSelectedWidth() + (config.getNormalWidth() * (count - 1));
        int desiredHeight = Math.max(config.getNormalWidth(), config.getSelectedWidth());
        setMeasuredDimension(mWidth, desiredHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();

        if (count <= 1) return;
        float left = 0;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(config.getCurrentPosition() == i ? config.getSelectedColor() : config.getNormalColor());

            int width = config.getCurrentPosition() == i ? config.getSelectedWidth() : config.getNormalWidth();
            float radius = config.getCurrentPosition() == i ? mSelectedRadius : mNormalRadius;
            canvas.drawCircle(left + radius, maxRadius, radius, mPaint);

            // Advances by the dot just drawn plus the gap, so later dots shift right by the
            // selected dot's extra width.
            left += width + config.getIndicatorSpace();
        }
    }

}
