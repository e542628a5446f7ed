/*
 * Where a glass fade runs along its direction: height is the fade's length (-1 fills the span
 * between the margins), gravity places a shorter fade inside that span.
 */
package org.telegram.utils.glass.fade;

public class GlassFadeRangeParams {

    public enum Gravity {
        START, CENTER, END
    }

    public static final GlassFadeRangeParams FILL = new GlassFadeRangeParams(-1, Gravity.START, 0, 0);

    public final int height;
    public final Gravity gravity;
    public final int marginStart;
    public final int marginEnd;

    public GlassFadeRangeParams(int height, Gravity gravity, int marginStart, int marginEnd) {
        this.height = height;
        this.gravity = gravity;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
    }
}
