package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The action icon drawn inside a media control's circle: a play triangle, two pause bars, or
 * nothing.
 */
public class MediaActionDrawable extends Drawable {

    public static final int ICON_PLAY = 0;
    public static final int ICON_PAUSE = 1;
    public static final int ICON_NONE = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int currentIcon = ICON_NONE;

    public MediaActionDrawable() {
        paint.setStyle(Paint.Style.FILL);
    }

    /** Returns whether the icon changed. */
    public boolean setIcon(int icon, boolean animated) {
        if (currentIcon == icon) {
            return false;
        }
        currentIcon = icon;
        invalidateSelf();
        return true;
    }

    public int getCurrentIcon() {
        return currentIcon;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float size = Math.min(bounds.width(), bounds.height()) / 4f;
        if (currentIcon == ICON_PLAY) {
            path.reset();
            path.moveTo(cx - size * 0.7f, cy - size);
            path.lineTo(cx + size, cy);
            path.lineTo(cx - size * 0.7f, cy + size);
            path.close();
            canvas.drawPath(path, paint);
        } else if (currentIcon == ICON_PAUSE) {
            float bar = size * 0.55f;
            canvas.drawRect(cx - size * 0.8f, cy - size, cx - size * 0.8f + bar, cy + size, paint);
            canvas.drawRect(cx + size * 0.8f - bar, cy - size, cx + size * 0.8f, cy + size, paint);
        }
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
}
