/*
 * Defines four int arrays and four int index constants, all fixed in a static initializer when the
 * class loads. Only styleableAttrsPrimary, with 27 entries, is long enough for every index
 * constant. styleableAttrsTertiary has 20 entries, so indexTwenty or indexTwentyThree would run
 * past its end, and styleableAttrsSecondary has only 6.
 */
package app.cast.framework;

public abstract class CastStyleableAttrs {
    public static final int[] styleableAttrsPrimary;
    public static final int[] styleableAttrsSecondary;
    public static final int indexZero;
    public static final int indexEighteen;
    public static final int indexTwenty;
    public static final int indexTwentyThree;
    public static final int[] styleableAttrsTertiary;
    public static final int[] styleableAttrsQuaternary;

    static {
        indexZero = 0;
        indexEighteen = 18;
        indexTwenty = 20;
        indexTwentyThree = 23;
        // Entries are in strictly ascending order. Traced by position, indexEighteen selects
        // 2130968809, indexTwenty 2130968811 and indexTwentyThree 2130968814. The trailing comma
        // after the last entry is legal in a Java array initializer.
        styleableAttrsPrimary = new int[]{
                2130968776,
                2130968777,
                2130968778,
                2130968779,
                2130968780,
                2130968781,
                2130968782,
                2130968786,
                2130968789,
                2130968790,
                2130968791,
                2130968792,
                2130968796,
                2130968801,
                2130968804,
                2130968805,
                2130968806,
                2130968808,
                2130968809,
                2130968810,
                2130968811,
                2130968812,
                2130968813,
                2130968814,
                2130968816,
                2130968817,
                2130968818,
        };
        // Six ascending entries; the last, 2130968820, also appears in styleableAttrsTertiary.
        styleableAttrsSecondary = new int[]{
                2130968784,
                2130968785,
                2130968787,
                2130968788,
                2130968795,
                2130968820
        };
        // Twenty ascending entries. Some values are shared with styleableAttrsPrimary, for example
        // 2130968786 and 2130968818, so editing one array does not change the other.
        styleableAttrsTertiary = new int[]{
                2130968783,
                2130968786,
                2130968789,
                2130968790,
                2130968796,
                2130968798,
                2130968799,
                2130968800,
                2130968802,
                2130968804,
                2130968805,
                2130968806,
                2130968807,
                2130968808,
                2130968815,
                2130968816,
                2130968817,
                2130968818,
                2130968819,
                2130968820
        };
        // Three ascending entries, none of which appears in the other three arrays.
        styleableAttrsQuaternary = new int[]{
                2130968793,
                2130968797,
                2130968803
        };
    }
}
