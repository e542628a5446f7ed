/*
 * Two drawables drawn as one: a background over the whole bounds and an icon on top of it, either
 * centred at its own size or, when full size, stretched over the bounds too.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CombinedDrawable extends Drawable {

    private final Drawable background;
    private final Drawable icon;
    private boolean fullSize;

    public CombinedDrawable(Drawable background, Drawable icon) {
        this.background = background;
        this.icon = icon;
    }

    public void setFullsize(boolean value) {
        fullSize = value;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        if (icon != null) {
            if (fullSize) {
                icon.setBounds(bounds);
            } else {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : bounds.width();
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : bounds.height();
                int x = bounds.centerX() - w / 2;
                int y = bounds.centerY() - h / 2;
                icon.setBounds(x, y, x + w, y + h);
            }
            icon.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) background.setAlpha(alpha);
        if (icon != null) icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return background != null ? background.getIntrinsicWidth() : icon != null ? icon.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : icon != null ? icon.getIntrinsicHeight() : -1;
    }

    /** As (background, icon), with the icon moved by (left, top) from its centred place. */
    public CombinedDrawable(Drawable background, Drawable icon, int left, int top) {
        this(background, icon == null || left == 0 && top == 0 ? icon
                : new android.graphics.drawable.InsetDrawable(icon, 2 * Math.max(left, 0), 2 * Math.max(top, 0), 2 * Math.max(-left, 0), 2 * Math.max(-top, 0)));
    }
}
