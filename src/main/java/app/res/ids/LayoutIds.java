/*
 * Holds two fixed integer identifiers as compile-time constants for use elsewhere.
 */
package app.res.ids;

public abstract class LayoutIds {
    public final static int firstViewId = 2131297025;
    public final static int secondViewId = 2131297783;
}
