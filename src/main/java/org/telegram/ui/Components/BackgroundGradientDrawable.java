package org.telegram.ui.Components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A gradient wallpaper. drawExactBoundsSize renders the gradient once (at full alpha) into a bitmap
 * of the bounds' size and draws that bitmap, with the drawable's alpha, on later frames of the same
 * size; the returned Disposable frees the bitmap (the caller disposes it on detach or when the
 * wallpaper is replaced).
 */
public class BackgroundGradientDrawable extends GradientDrawable {

    public interface Disposable {
        void dispose();
    }

    private Bitmap cachedBitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BackgroundGradientDrawable(Orientation orientation, int[] colors) {
        super(orientation, colors);
    }

    public Disposable drawExactBoundsSize(Canvas canvas, View parent) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        if (width <= 0 || height <= 0) {
            return () -> { };
        }
        if (cachedBitmap == null || cachedBitmap.isRecycled() || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
            }
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(cachedBitmap);
            bitmapCanvas.translate(-bounds.left, -bounds.top);
            int alpha = getAlpha();
            setAlpha(255);
            super.draw(bitmapCanvas);
            setAlpha(alpha);
        }
        bitmapPaint.setAlpha(getAlpha());
        canvas.drawBitmap(cachedBitmap, bounds.left, bounds.top, bitmapPaint);
        final Bitmap drawn = cachedBitmap;
        return () -> {
            if (cachedBitmap == drawn) {
                cachedBitmap = null;
            }
            if (!drawn.isRecycled()) {
                drawn.recycle();
            }
        };
    }
}
