/*
 * Groups forty-one literal int constants named layout01 to layout41 in an abstract class, so the
 * class itself cannot be instantiated with new. As static final primitives they are compile-time
 * constants, inlined into callers and usable as switch case labels. All the values here are
 * distinct, so a single switch over them compiles.
 */
package app.attrs;

public abstract class LayoutIds {
    /**
     * Name order does not follow value order: layout01 is larger than layout02 through layout09,
     * and the smallest value in the class belongs to layout02.
     */
    public static final int layout01 = 2130968895;
    public static final int layout02 = 2130968632;
    public static final int layout03 = 2130968644;
    public static final int layout04 = 2130968664;
    public static final int layout05 = 2130968715;
    public static final int layout06 = 2130968839;
    public static final int layout07 = 2130968826;
    public static final int layout08 = 2130968854;
    public static final int layout09 = 2130968894;
    public static final int layout10 = 2130968908;
    public static final int layout11 = 2130968914;
    public static final int layout12 = 2130968919;
    public static final int layout13 = 2130969042;
    public static final int layout14 = 2130968924;
    public static final int layout15 = 2130969044;
    public static final int layout16 = 2130969045;
    public static final int layout17 = 2130969112;
    public static final int layout18 = 2130969046;
    public static final int layout19 = 2130969209;
    public static final int layout20 = 2130969439;
    public static final int layout21 = 2130969418;
    /**
     * layout22 is one below layout21, so adjacent names can hold adjacent values in reverse order.
     */
    public static final int layout22 = 2130969417;
    public static final int layout23 = 2130969431;
    public static final int layout24 = 2130969437;
    public static final int layout25 = 2130969492;
    public static final int layout26 = 2130969443;
    public static final int layout27 = 2130969502;
    public static final int layout28 = 2130969615;
    public static final int layout29 = 2130969531;
    public static final int layout30 = 2130969697;
    public static final int layout31 = 2130969698;
    public static final int layout32 = 2130969780;
    public static final int layout33 = 2130969699;
    public static final int layout34 = 2130969778;
    public static final int layout35 = 2130969779;
    public static final int layout36 = 2130969781;
    public static final int layout37 = 2130969782;
    public static final int layout38 = 2130969920;
    public static final int layout39 = 2130969890;
    public static final int layout40 = 2130969931;
    public static final int layout41 = 2130969971;
}
