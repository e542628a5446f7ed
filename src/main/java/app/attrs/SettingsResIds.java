/*
 * Declares twenty-nine int constants on an abstract class with no other members, serving purely as
 * a named set of fixed numbers. Each is a compile-time constant, so its literal is copied into
 * every reading class at compile time, and editing a value here has no effect on callers until
 * they are recompiled.
 */
package app.attrs;

public abstract class SettingsResIds
{
    /**
     * Suffix numbers do not follow value order: resId1 lies between resId9 and resId10, and resId2
     * is the smallest of all.
     */
    public static final int resId1 = 2131886926;

    public static final int resId2 = 2131886366;

    public static final int resId3 = 2131886484;

    public static final int resId4 = 2131886544;

    public static final int resId5 = 2131886554;

    public static final int resId6 = 2131886859;

    public static final int resId7 = 2131886573;

    public static final int resId8 = 2131886924;

    public static final int resId9 = 2131886925;

    public static final int resId10 = 2131886927;

    public static final int resId11 = 2131886928;

    public static final int resId12 = 2131886929;

    public static final int resId13 = 2131886932;

    public static final int resId14 = 2131886930;

    public static final int resId15 = 2131886933;

    public static final int resId16 = 2131886934;

    public static final int resId17 = 2131887083;

    public static final int resId18 = 2131887082;

    public static final int resId19 = 2131887091;

    public static final int resId20 = 2131887116;

    public static final int resId21 = 2131887109;

    public static final int resId22 = 2131887103;

    public static final int resId23 = 2131887105;

    public static final int resId24 = 2131887115;

    public static final int resId25 = 2131887123;

    public static final int resId26 = 2131887119;

    public static final int resId27 = 2131887124;

    public static final int resId28 = 2131887190;

    public static final int resId29 = 2131887182;
}
