/*
 * No-op fallbacks for RecyclerListView.OnItemLongClickListenerExtended: cancellation and finger
 * movement by dx and dy are ignored.
 */
package org.telegram.ui.Components;

public abstract class LongClickListenerDefaults {
    public static void onLongClickCanceled(RecyclerListView.OnItemLongClickListenerExtended receiver) {
    }

    public static void onLongClickMoved(RecyclerListView.OnItemLongClickListenerExtended receiver, float dx, float dy) {
    }
}
