/*
 * Exposes two int constants, fixed in a static initializer when the class loads.
 */
package app.cast.framework;

public abstract class CastResourceIdsSecondary {
    public static final int resId0;
    public static final int resId1;

    static {
        resId0 = 2131296538;
        resId1 = 2131296539;
    }
}
