package org.telegram.ui.Components.Forum;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

/**
 * The icon of a forum topic without an emoji: a speech bubble filled with the topic's colour
 * (icon_color), lighter at the top, with a darker outline.
 */
public class ForumBubbleDrawable extends Drawable {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int color;

    /** color: the topic's icon_color (RGB); 0, a topic without one, is the default blue. */
    public ForumBubbleDrawable(int color) {
        this.color = (color == 0 ? 0x6FB9F0 : color) | 0xFF000000;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(ColorUtils.blendARGB(this.color, 0xFF000000, .2f));
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onBoundsChange(Rect b) {
        super.onBoundsChange(b);
        float w = b.width(), h = b.height();
        float r = Math.min(w, h * .85f) / 2f;
        float cx = b.exactCenterX(), cy = b.top + r;
        path.reset();
        path.addCircle(cx, cy, r, Path.Direction.CW);
        // the tail at the bottom left
        path.moveTo(cx - r * .6f, cy + r * .6f);
        path.lineTo(b.left + w * .12f, b.bottom);
        path.lineTo(cx, cy + r * .9f);
        path.close();
        fill.setShader(new LinearGradient(0, b.top, 0, b.bottom, ColorUtils.blendARGB(color, 0xFFFFFFFF, .25f), color, Shader.TileMode.CLAMP));
        stroke.setStrokeWidth(Math.max(1f, w / 24f));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, fill);
        canvas.drawPath(path, stroke);
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        stroke.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fill.setColorFilter(colorFilter);
        stroke.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
