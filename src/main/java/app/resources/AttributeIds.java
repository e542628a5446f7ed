/*
 * Holds int constants: five int arrays of differing lengths, from the empty ATTRS_EMPTY to the
 * seven-element ATTRS_QUATERNARY, and named codes for modes, sizes, states, shapes and spacings.
 */
package app.resources;

public abstract class AttributeIds {
    /**
     * A non-null zero-length array, usable where an array is required but no values apply.
     */
    public static final int ATTRS_EMPTY[] = {};

    public static final int ATTRS_PRIMARY[] = {
            16842964,
            16843883,
            2130968660
    };

    public static final int ATTRS_QUATERNARY[] = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667,
    };

    public static final int ATTRS_SECONDARY[] = {
            16843033,
            16843041,
            2130969711,
            2130969950
    };

    public static final int ATTRS_TERTIARY[] = {
            16843067,
            16843068
    };
    /**
     * Values repeat across groups: 0 is KIND_NONE, MODE_DEFAULT and STATE_NORMAL, and 2 is
     * MODE_DARK, SIZE_SMALL and STATE_DISABLED, so a bare value doesn't tell which group it came
     * from.
     */
    public static final int KIND_NONE = 0;

    public static final int MODE_DARK = 2;

    public static final int MODE_DEFAULT = 0;

    public static final int MODE_LIGHT = 1;

    public static final int SHAPE_FIVE = 5;

    public static final int SHAPE_SIX = 6;

    public static final int SIZE_LARGE = 3;

    /**
     * Sizes aren't ordered by value: MEDIUM is 1 and SMALL is 2.
     */
    public static final int SIZE_MEDIUM = 1;

    public static final int SIZE_SMALL = 2;

    public static final int SIZE_XLARGE = 4;

    public static final int SPACING_FOUR = 4;

    public static final int SPACING_THREE = 3;

    public static final int STATE_DISABLED = 2;

    public static final int STATE_NORMAL = 0;

    public static final int STATE_PRESSED = 1;

    public static final int STYLE_ITEM_COUNT = 3;
}
