/*
 * Draws one circle per page in a row, with the current page using the selected size and color.
 * With one page or fewer, nothing is drawn and the default measurement stays.
 */
package page.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 点状指示器
 */
public class DotIndicator extends BasePageIndicator {

    private int smallRadius = config.getNormalSize() / 2;
    private int largeRadius = config.getSelectedSize() / 2;
    /**
     * Set in onMeasure to the larger radius, so every dot shares one vertical center.
     */
    private int centerY;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getCount();
        if (count <= 1) {
            return;
        }
        float left = 0;
        // Each dot's left edge advances by its own diameter plus the spacing. With three pages,
        // normal size 8, selected 12, spacing 4 and page 1 current, the centers fall at x 4, 18
        // and 32, all at y 6.
        for (int i = 0; i < count; i++) {
            paint.setColor(config.getCurrentPosition() == i ? config.getSelectedColor() : config.getNormalColor());
            int size = config.getCurrentPosition() == i ? config.getSelectedSize() : config.getNormalSize();
            float radius = config.getCurrentPosition() == i ? largeRadius : smallRadius;

            canvas.drawCircle(left + radius, centerY, radius, paint);
            left += size + config.getSpacing();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getCount();
        if (count <= 1) {
            return;
        }
        smallRadius = config.getNormalSize() / 2;
        largeRadius = config.getSelectedSize() / 2;
        centerY = Math.max(largeRadius, smallRadius);
        // The selected dot counts once, while the other dots and the gaps each count count-1
        // times. The example above gives 12 + 16 + 8 = 36 wide and 12 tall. Odd sizes lose half a
        // pixel in the integer radii.
        int width = config.getSelectedSize() + config.getNormalSize() * (count - 1) + config.getSpacing() * (count - 1);
        int height = Math.max(config.getNormalSize(), config.getSelectedSize());
        setMeasuredDimension(width, height);
    }

}
