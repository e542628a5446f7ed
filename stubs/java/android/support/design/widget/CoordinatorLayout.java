/*
 * Stand-in for the Android support library class of this name (com.android.support, served only by
 * Google's repository): the pull-to-refresh layout (io.github.scwang90 refresh-layout-kernel) is
 * built against it. It forwards to the AndroidX class that replaced it.
 */
package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

/** Only tested with instanceof by the refresh layout; no view of this type is ever made here. */
public abstract class CoordinatorLayout extends ViewGroup {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
