/*
 * Holds two fixed integer identifiers as compile-time constants for use elsewhere.
 */
package app.res.ids;

public abstract class ThemeAttrIds {
    public final static int firstAttr = 2130772040;
    public final static int secondAttr = 2130772042;
}
