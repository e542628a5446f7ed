/*
 * Stand-in for the Android support library class of this name (com.android.support, served only by
 * Google's repository): the pull-to-refresh layout (io.github.scwang90 refresh-layout-kernel) is
 * built against it. It forwards to the AndroidX class that replaced it.
 */
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
