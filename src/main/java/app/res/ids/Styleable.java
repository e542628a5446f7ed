/*
 * The swipe-back layout's attributes (res/values/attrs_web.xml), named the way SwipeLayout reads
 * them.
 */
package app.res.ids;

import org.telegram.messenger.R;

public abstract class Styleable {
    public static final int[] swipeLayout = R.styleable.SwipeLayout;
    public static final int swipeLayoutDirection = R.styleable.SwipeLayout_sl_direction;
    public static final int swipeLayoutMode = R.styleable.SwipeLayout_sl_mode;
    public static final int swipeLayoutResistance = R.styleable.SwipeLayout_sl_resistance;
    public static final int swipeLayoutDurationOfClose = R.styleable.SwipeLayout_sl_durationOfClose;
    public static final int swipeLayoutEdgeDiff = R.styleable.SwipeLayout_sl_edgeDiff;
    public static final int swipeLayoutDrawerClass = R.styleable.SwipeLayout_sl_drawerClass;
}
