package org.telegram.ui.Stories.recorder;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A story being made in the recorder. Only its wallpaper helper is here.
 */
public class StoryEntry {

    /**
     * Draws a chat wallpaper over a width x height area at the canvas origin: a bitmap is scaled to
     * cover the area (cropped in the middle), anything else is stretched to it.
     */
    public static void drawBackgroundDrawable(Canvas canvas, Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float scale = Math.max(width / (float) drawable.getIntrinsicWidth(), height / (float) drawable.getIntrinsicHeight());
            int w = (int) Math.ceil(drawable.getIntrinsicWidth() * scale);
            int h = (int) Math.ceil(drawable.getIntrinsicHeight() * scale);
            int x = (width - w) / 2;
            int y = (height - h) / 2;
            canvas.save();
            canvas.clipRect(0, 0, width, height);
            drawable.setBounds(x, y, x + w, y + h);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
    }
}
