/*
 * Holds Android view ids as int constants for looking up views in inflated layouts; every value is
 * fixed in the static block below.
 */
package app.ids;

public abstract class ViewIds {
    public static final int viewId2131298140;
    public static final int icon;
    public static final int contentLayout;
    public static final int viewId2131296986;
    public static final int actionLayout;
    public static final int rightIcon;
    public static final int leftIcon;
    public static final int viewId2131297888;
    public static final int titleText;
    public static final int viewId2131298145;

    static {
        // As in LayoutIds, assigning here rather than at declaration keeps these out of
        // compile-time constants, so code using them reads the fields at run time and cannot use
        // them as switch case labels.
        viewId2131298140 = 2131298140;
        icon = 2131296402;
        contentLayout = 2131296630;
        viewId2131296986 = 2131296986;
        actionLayout = 2131297379;
        rightIcon = 2131297880;
        leftIcon = 2131297879;
        viewId2131297888 = 2131297888;
        titleText = 2131297949;
        viewId2131298145 = 2131298145;
    }
}
