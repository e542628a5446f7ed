package org.telegram.ui.Components;

import android.view.View;

public abstract class RecyclerItemClickDefaults {
    /**
     * By default clicks are never intercepted, and touch movement over an item is ignored.
     */
    public static boolean shouldInterceptItemClick(RecyclerListView.OnItemClickListenerExtended listener, View child, int position) {
        return false;
    }

    public static void onItemTouchMoved(RecyclerListView.OnItemClickListenerExtended listener, View child, int position, float x, float y) {
    }

    /** By default an item has no double tap, so a single tap is reported at once. */
    public static boolean hasDoubleTap(RecyclerListView.OnItemClickListenerExtended listener, View view, int position) {
        return false;
    }

    public static void onDoubleTap(RecyclerListView.OnItemClickListenerExtended listener, View view, int position, float x, float y) {
    }
}
