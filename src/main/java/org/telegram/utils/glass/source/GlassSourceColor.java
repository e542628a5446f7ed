/*
 * A glass source that is one solid colour: what a glass panel shows through itself when there is
 * no captured content to blur (the window's background colour). Changing the colour takes effect
 * on the next draw of every drawable made over this source.
 */
package org.telegram.utils.glass.source;

public class GlassSourceColor implements GlassSource {

    private int color;
    private final android.graphics.Paint paint = new android.graphics.Paint();

    @Override
    public void draw(@androidx.annotation.NonNull android.graphics.Canvas canvas, float l, float t, float r, float b) {
        paint.setColor(color);
        canvas.drawRect(l, t, r, b, paint);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
