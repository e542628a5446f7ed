/*
 * Holds twenty-nine fixed int constants in an abstract class that declares nothing else, so it
 * serves only as a namespace and cannot be instantiated directly. Because each field is static
 * final with a literal value, the Java compiler copies the number into every class that reads it,
 * so a changed value reaches callers only after they are recompiled too.
 */
package app.attrs;

public abstract class MainResIds
{
    public static final int resId1 = 2131492936;

    public static final int resId2 = 2131492926;

    public static final int resId3 = 2131492928;

    public static final int resId4 = 2131492929;

    public static final int resId5 = 2131492930;

    public static final int resId6 = 2131492933;

    public static final int resId7 = 2131492931;

    public static final int resId8 = 2131492934;

    public static final int resId9 = 2131492935;

    public static final int resId10 = 2131492937;

    public static final int resId11 = 2131492938;

    public static final int resId12 = 2131492939;

    /**
     * Suffix order and value order differ here: resId13 is larger than resId14, and resId15
     * follows resId13 by one.
     */
    public static final int resId13 = 2131493103;

    public static final int resId14 = 2131492940;

    public static final int resId15 = 2131493104;

    public static final int resId16 = 2131493105;

    public static final int resId17 = 2131493108;

    public static final int resId18 = 2131493107;

    public static final int resId19 = 2131493109;

    public static final int resId20 = 2131493149;

    public static final int resId21 = 2131493142;

    public static final int resId22 = 2131493141;

    public static final int resId23 = 2131493144;

    public static final int resId24 = 2131493146;

    public static final int resId25 = 2131493151;

    public static final int resId26 = 2131493150;

    public static final int resId27 = 2131493152;

    public static final int resId28 = 2131493156;

    public static final int resId29 = 2131493155;
}
