/*
 * Defines sixty-two literal int constants, view01 to view62, inside an abstract class that holds
 * nothing else. As static final primitives they are inlined into every reader at compile time, so
 * changing a value means recompiling the classes that use it. All sixty-two values are distinct,
 * which keeps them valid as case labels in a single switch.
 */
package app.attrs;

public abstract class ViewIds {
    /**
     * view01 is not the smallest value: view02 to view09 are all lower, and view02 is the lowest
     * in the class.
     */
    public static final int view01 = 2131165504;
    public static final int view02 = 2131165485;
    public static final int view03 = 2131165486;
    public static final int view04 = 2131165487;
    public static final int view05 = 2131165492;
    public static final int view06 = 2131165495;
    public static final int view07 = 2131165493;
    public static final int view08 = 2131165496;
    public static final int view09 = 2131165500;
    public static final int view10 = 2131165505;
    public static final int view11 = 2131165510;
    public static final int view12 = 2131165516;
    public static final int view13 = 2131165526;
    public static final int view14 = 2131165525;
    public static final int view15 = 2131165529;
    public static final int view16 = 2131165531;
    /**
     * Values jump here: view17 is 171 above view16, while view18 falls back between them, so
     * neighbouring names are no guide to neighbouring values.
     */
    public static final int view17 = 2131165702;
    public static final int view18 = 2131165532;
    public static final int view19 = 2131165703;
    public static final int view20 = 2131165720;
    public static final int view21 = 2131165709;
    public static final int view22 = 2131165704;
    public static final int view23 = 2131165718;
    public static final int view24 = 2131165719;
    public static final int view25 = 2131165722;
    public static final int view26 = 2131165721;
    public static final int view27 = 2131165723;
    public static final int view28 = 2131165725;
    public static final int view29 = 2131165724;
    public static final int view30 = 2131165726;
    public static final int view31 = 2131165727;
    public static final int view32 = 2131165809;
    public static final int view33 = 2131165762;
    public static final int view34 = 2131165733;
    public static final int view35 = 2131165734;
    public static final int view36 = 2131165761;
    public static final int view37 = 2131165763;
    public static final int view38 = 2131165764;
    public static final int view39 = 2131165802;
    public static final int view40 = 2131165768;
    public static final int view41 = 2131165803;
    public static final int view42 = 2131165805;
    public static final int view43 = 2131165824;
    public static final int view44 = 2131165811;
    public static final int view45 = 2131165810;
    public static final int view46 = 2131165823;
    public static final int view47 = 2131165825;
    public static final int view48 = 2131165827;
    public static final int view49 = 2131165849;
    public static final int view50 = 2131165850;
    public static final int view51 = 2131165852;
    public static final int view52 = 2131165871;
    public static final int view53 = 2131165883;
    public static final int view54 = 2131165884;
    public static final int view55 = 2131165885;
    public static final int view56 = 2131165917;
    public static final int view57 = 2131165929;
    public static final int view58 = 2131165938;
    public static final int view59 = 2131165937;
    public static final int view60 = 2131165939;
    /**
     * view61 holds the highest value in the class.
     */
    public static final int view61 = 2131165940;
    /**
     * Although it is listed last, view62 falls between view47 and view48 in value, one above the
     * first and one below the second.
     */
    public static final int view62 = 2131165826;
}
