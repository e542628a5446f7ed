package org.telegram.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

/**
 * The back arrow of the action bar, drawn with lines; it can turn into a cross (close) and back.
 */
public class BackDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean alwaysClose;
    private float currentRotation;
    private float finalRotation;
    private long lastFrameTime;
    private int color = 0xffffffff;
    private int rotatedColor = 0xff757575;
    private int arrowRotation;
    private int alpha = 255;

    public BackDrawable() {
        this(false);
    }

    /** @param close draw a cross instead of an arrow */
    public BackDrawable(boolean close) {
        alwaysClose = close;
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int value) {
        color = value;
        invalidateSelf();
    }

    public void setRotatedColor(int value) {
        rotatedColor = value;
        invalidateSelf();
    }

    public void setArrowRotation(int angle) {
        arrowRotation = angle;
        invalidateSelf();
    }

    /** Turns the arrow (0) into a cross (1), at once or over a short animation. */
    public void setRotation(float rotation, boolean animated) {
        lastFrameTime = 0;
        if (currentRotation == 1) {
            finalRotation = rotation;
        }
        finalRotation = rotation;
        if (!animated) {
            currentRotation = rotation;
        }
        lastFrameTime = 0;
        invalidateSelf();
    }

    public float getRotation() {
        return currentRotation;
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentRotation != finalRotation) {
            long now = System.currentTimeMillis();
            if (lastFrameTime != 0) {
                float step = (now - lastFrameTime) / 300f;
                if (currentRotation < finalRotation) {
                    currentRotation = Math.min(finalRotation, currentRotation + step);
                } else {
                    currentRotation = Math.max(finalRotation, currentRotation - step);
                }
            }
            lastFrameTime = now;
            invalidateSelf();
        }
        float rotation = alwaysClose ? 1f : currentRotation;
        paint.setColor(blend(color, rotatedColor, currentRotation));
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        canvas.save();
        canvas.translate(getBounds().centerX(), getBounds().centerY());
        if (arrowRotation != 0) {
            canvas.rotate(arrowRotation);
        }
        canvas.rotate(rotation * 135);
        float half = AndroidUtilities.dp(8);
        // The shaft, then the two wings; the wings fold onto the other diagonal as rotation grows.
        canvas.drawLine(-half + AndroidUtilities.dp(1) * (1 - rotation), 0, half, 0, paint);
        float wing = AndroidUtilities.dp(7) * (1 - rotation) + AndroidUtilities.dp(8) * rotation;
        float startX = -half + rotation * half;
        canvas.drawLine(startX, -rotation * half, startX + wing * (1 - rotation), -wing + rotation * (wing + half), paint);
        canvas.drawLine(startX, rotation * half, startX + wing * (1 - rotation), wing - rotation * (wing + half), paint);
        canvas.restore();
    }

    private static int blend(int from, int to, float t) {
        if (t <= 0) {
            return from;
        }
        if (t >= 1) {
            return to;
        }
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * t);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * t);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * t);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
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
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }
}
