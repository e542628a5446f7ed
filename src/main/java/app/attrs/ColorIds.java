/*
 * Holds eleven literal int constants, color01 to color11, each inlined at compile time into
 * callers; the values are distinct, and color06 and color07 hold adjacent numbers in reverse name
 * order.
 */
package app.attrs;

public abstract class ColorIds {
    public static final int color01 = 2131100397;
    public static final int color02 = 2131099832;
    public static final int color03 = 2131099860;
    public static final int color04 = 2131099864;
    public static final int color05 = 2131099865;
    public static final int color06 = 2131099867;
    public static final int color07 = 2131099866;
    public static final int color08 = 2131100331;
    public static final int color09 = 2131100374;
    public static final int color10 = 2131100398;
    public static final int color11 = 2131100401;
}
