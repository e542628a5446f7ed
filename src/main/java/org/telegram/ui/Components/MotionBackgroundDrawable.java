package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The messenger's multi-colour chat wallpaper: its colours blended corner to corner over the
 * bounds (the gradient is rebuilt when the bounds change).
 */
public class MotionBackgroundDrawable extends Drawable {

    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect shaderBounds = new Rect();

    public MotionBackgroundDrawable(int c1, int c2, int c3, int c4, boolean useSoftLight) {
        colors = c4 != 0 ? new int[]{c1, c2, c3, c4} : c3 != 0 ? new int[]{c1, c2, c3} : new int[]{c1, c2};
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (!bounds.equals(shaderBounds)) {
            shaderBounds.set(bounds);
            paint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom, colors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(bounds, paint);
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
