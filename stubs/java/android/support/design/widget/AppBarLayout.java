/*
 * Stand-in for the Android support library class of this name (com.android.support, served only by
 * Google's repository): the pull-to-refresh layout (io.github.scwang90 refresh-layout-kernel) is
 * built against it. It forwards to the AndroidX class that replaced it.
 */
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** Only tested with instanceof by the refresh layout; no view of this type is ever made here. */
public abstract class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context) {
        super(context);
    }

    public abstract void addOnOffsetChangedListener(OnOffsetChangedListener listener);

    public abstract int getTotalScrollRange();

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
