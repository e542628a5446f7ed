/*
 * Holds Android layout resource ids; most are fixed numbers set in the static block, and
 * dialogLayout is read from the library's R class.
 */
package app.ids;

public abstract class LayoutIds {
    public static final int rightsItem;
    public static final int layout2131492903;
    public static final int layout2131493041;
    public static final int iconPair;
    public static final int layout2131493254;

    static {
        // Assigning in a static block makes these values non-constant expressions, so they are
        // read at run time and cannot be switch case labels.
        rightsItem = 2131492902;
        layout2131492903 = 2131492903;
        layout2131493041 = 2131493041;
        iconPair = 2131493209;
        layout2131493254 = 2131493254;
    }

    /** CustomDialog's content until its builder sets the caller's view. */
    public static final int dialogLayout = org.telegram.messenger.R.layout.dialog_custom;
}
