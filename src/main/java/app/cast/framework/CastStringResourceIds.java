/*
 * Exposes a single int constant, fixed in a static initializer when the class is loaded.
 */
package app.cast.framework;

public abstract class CastStringResourceIds {
    public static final int resId0;

    static {
        resId0 = 2131886369;
    }
}
