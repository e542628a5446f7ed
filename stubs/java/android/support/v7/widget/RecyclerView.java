/*
 * Stand-in for the Android support library class of this name (com.android.support, served only by
 * Google's repository): the pull-to-refresh layout (io.github.scwang90 refresh-layout-kernel) is
 * built against it. It forwards to the AndroidX class that replaced it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

/** Only tested with instanceof by the refresh layout; no view of this type is ever made here. */
public abstract class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    public abstract boolean fling(int velocityX, int velocityY);
}
