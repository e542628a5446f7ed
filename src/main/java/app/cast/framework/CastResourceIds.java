/*
 * Holds thirteen int constants assigned once in a static initializer when the class first loads.
 * The class is abstract and has no behaviour, so other code reads these fields as fixed values.
 */
package app.cast.framework;

public abstract class CastResourceIds {
    public static final int resId0;
    public static final int resId1;
    public static final int resId2;
    public static final int resId3;
    public static final int resId4;
    public static final int resId5;
    public static final int resId6;
    public static final int resId7;
    public static final int resId8;
    public static final int resId9;
    public static final int resId10;
    public static final int resId11;
    public static final int resId12;

    static {
        // The values do not ascend with the field index: resId5 gets a larger value than resId6,
        // so no code should assume that field order matches value order.
        resId0 = 2131231096;
        resId1 = 2131231087;
        resId2 = 2131231088;
        resId3 = 2131231089;
        resId4 = 2131231090;
        resId5 = 2131231093;
        resId6 = 2131231092;
        resId7 = 2131231094;
        resId8 = 2131231095;
        resId9 = 2131231097;
        resId10 = 2131231098;
        resId11 = 2131231099;
        resId12 = 2131231100;
    }
}
