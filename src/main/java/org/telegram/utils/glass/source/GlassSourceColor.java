/*
 * A glass source that is one solid colour: what a glass panel shows through itself when there is
 * no captured content to blur (the window's background colour). Changing the colour takes effect
 * on the next draw of every drawable made over this source.
 */
package org.telegram.utils.glass.source;

public class GlassSourceColor {

    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
