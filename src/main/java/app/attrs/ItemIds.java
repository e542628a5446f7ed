/*
 * Lists forty-nine literal int constants, numbered from item00 rather than item01, in an abstract
 * class that declares nothing else. Each is a compile-time constant that the compiler copies into
 * its readers. The forty-nine values are distinct, so any subset of them can serve as case labels
 * in one switch.
 */
package app.attrs;

public abstract class ItemIds {
    /**
     * item00 is not the lowest value, since item01 at 2131296518 is; item00 lies just above
     * item05, item07 and item08.
     */
    public static final int item00 = 2131297227;
    public static final int item01 = 2131296518;
    public static final int item02 = 2131296593;
    public static final int item03 = 2131296620;
    public static final int item04 = 2131296689;
    public static final int item05 = 2131297222;
    public static final int item06 = 2131296690;
    public static final int item07 = 2131297223;
    public static final int item08 = 2131297224;
    public static final int item09 = 2131297229;
    public static final int item10 = 2131297230;
    public static final int item11 = 2131297232;
    public static final int item12 = 2131297286;
    public static final int item13 = 2131297240;
    public static final int item14 = 2131297288;
    public static final int item15 = 2131297289;
    public static final int item16 = 2131297291;
    public static final int item17 = 2131297290;
    public static final int item18 = 2131297354;
    public static final int item19 = 2131297359;
    public static final int item20 = 2131297356;
    public static final int item21 = 2131297355;
    public static final int item22 = 2131297357;
    public static final int item23 = 2131297358;
    public static final int item24 = 2131297363;
    public static final int item25 = 2131297362;
    public static final int item26 = 2131297364;
    public static final int item27 = 2131297369;
    public static final int item28 = 2131297365;
    public static final int item29 = 2131297371;
    public static final int item30 = 2131297375;
    /**
     * item31 lies five below item44, the lowest of item42 to item46 and item48, rather than near
     * item30.
     */
    public static final int item31 = 2131297920;
    public static final int item32 = 2131297399;
    public static final int item33 = 2131297396;
    public static final int item34 = 2131297397;
    public static final int item35 = 2131297398;
    public static final int item36 = 2131297400;
    public static final int item37 = 2131297401;
    public static final int item38 = 2131297701;
    public static final int item39 = 2131297617;
    public static final int item40 = 2131297785;
    public static final int item41 = 2131297786;
    public static final int item42 = 2131297928;
    public static final int item43 = 2131297926;
    public static final int item44 = 2131297925;
    public static final int item45 = 2131297927;
    public static final int item46 = 2131297929;
    /**
     * item47 holds the highest value in the class, far above every neighbour.
     */
    public static final int item47 = 2131298168;
    public static final int item48 = 2131297930;
}
