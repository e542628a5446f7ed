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
}
