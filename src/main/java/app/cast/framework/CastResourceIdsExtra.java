/*
 * Holds fourteen int constants assigned once in a static initializer when the class loads. The
 * class is abstract and declares nothing but these fields.
 */
package app.cast.framework;

public abstract class CastResourceIdsExtra {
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
    public static final int resId13;

    static {
        // Field order and value order differ: resId0 is larger than resId1 through resId8, and
        // resId12 is larger than resId13. Code must not rely on the index to predict the value.
        resId0 = 2131690313;
        resId1 = 2131690284;
        resId2 = 2131690288;
        resId3 = 2131690298;
        resId4 = 2131690299;
        resId5 = 2131690310;
        resId6 = 2131690300;
        resId7 = 2131690311;
        resId8 = 2131690312;
        resId9 = 2131690314;
        resId10 = 2131690316;
        resId11 = 2131690317;
        resId12 = 2131690524;
        resId13 = 2131690319;
    }
}
