/*
 * Holds eight literal int constants, image01 to image08, inlined into callers at compile time;
 * image04 to image07 hold values within five of one another.
 */
package app.attrs;

public abstract class ImageIds {
    public static final int image01 = 2131231175;
    public static final int image02 = 2131232419;
    public static final int image03 = 2131232421;
    public static final int image04 = 2131233228;
    public static final int image05 = 2131233231;
    public static final int image06 = 2131233229;
    public static final int image07 = 2131233233;
    public static final int image08 = 2131233251;
}
