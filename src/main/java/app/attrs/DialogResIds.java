/*
 * Groups twenty fixed int constants under one abstract type; as compile-time constants they are
 * inlined into the classes that read them, so callers must be rebuilt to see a changed value.
 */
package app.attrs;

public abstract class DialogResIds
{
    /**
     * resId1 is not the smallest value in this group; resId2 is, so the suffix numbers do not sort
     * the values.
     */
    public static final int resId1 = 2131690563;

    public static final int resId2 = 2131690271;

    public static final int resId3 = 2131690330;

    public static final int resId4 = 2131690331;

    public static final int resId5 = 2131690332;

    public static final int resId6 = 2131690396;

    public static final int resId7 = 2131690338;

    public static final int resId8 = 2131690423;

    public static final int resId9 = 2131690466;

    public static final int resId10 = 2131690564;

    public static final int resId11 = 2131690565;

    public static final int resId12 = 2131690566;

    public static final int resId13 = 2131690575;

    public static final int resId14 = 2131690569;

    public static final int resId15 = 2131690580;

    public static final int resId16 = 2131690594;

    public static final int resId17 = 2131690596;

    public static final int resId18 = 2131690595;

    public static final int resId19 = 2131690597;

    public static final int resId20 = 2131690634;
}
