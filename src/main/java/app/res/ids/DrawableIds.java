/*
 * Holds one fixed integer identifier as a compile-time constant for use elsewhere.
 */
package app.res.ids;

public abstract class DrawableIds {
    public final static int drawableRes = 2131233622;
}
