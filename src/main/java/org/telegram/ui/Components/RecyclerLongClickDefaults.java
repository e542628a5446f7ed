package org.telegram.ui.Components;

/**
 * No-op defaults for touch movement and release during a long click.
 */
public abstract class RecyclerLongClickDefaults {
    public static void onTouchMoved(RecyclerListView.OnItemLongClickListenerExtended listener, float x, float y) {
    }

    public static void onLongClickRelease(RecyclerListView.OnItemLongClickListenerExtended listener) {
    }

    /** The same no-op default as onTouchMoved, under the name OnItemLongClickListenerExtended gives it. */
    public static void onMove(RecyclerListView.OnItemLongClickListenerExtended listener, float dx, float dy) {
    }
}
