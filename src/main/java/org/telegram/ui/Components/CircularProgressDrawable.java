package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An endless spinner: an arc of the given diameter and stroke, centred in the bounds, that turns
 * and grows and shrinks while it is drawn. It asks for the next frame itself.
 */
public class CircularProgressDrawable extends Drawable {

    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final long start = SystemClock.elapsedRealtime();

    /**
     * @param size diameter in px
     * @param thickness stroke width in px
     */
    public CircularProgressDrawable(int size, float thickness, int color) {
        this.size = size;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(thickness);
        paint.setColor(color);
    }

    public void setColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        rect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        long t = SystemClock.elapsedRealtime() - start;
        // One turn every 1.1 s; the sweep breathes between 20 and 290 degrees every 1.5 s.
        float rotation = (t % 1100) / 1100f * 360f;
        float phase = (t % 1500) / 1500f;
        float sweep = 20 + 270 * (float) (0.5 - 0.5 * Math.cos(phase * 2 * Math.PI));
        canvas.drawArc(rect, rotation - 90 + phase * 360f, sweep, false, paint);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
