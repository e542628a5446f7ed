/*
 * Fallbacks for RecyclerListView.OnItemClickListenerExtended. Clicks are never intercepted, and
 * the touch-up view, position and coordinates are ignored.
 */
package org.telegram.ui.Components;

import android.view.View;

public abstract class ItemClickListenerDefaults {
    public static boolean shouldInterceptItemClick(RecyclerListView.OnItemClickListenerExtended receiver, View view, int position) {
        return false;
    }

    public static void onItemClickTouchUp(RecyclerListView.OnItemClickListenerExtended receiver, View view, int position, float touchX, float touchY) {
    }

    /** No row of such a list reacts to a double tap. */
    public static boolean hasDoubleTap(RecyclerListView.OnItemClickListenerExtended receiver, View view, int position) {
        return false;
    }

    public static void onDoubleTap(RecyclerListView.OnItemClickListenerExtended receiver, View view, int position, float x, float y) {
    }
}
