package org.telegram.ui.Components;

/**
 * No-op defaults for touch movement and release during a long click.
 */
public abstract class RecyclerLongClickDefaults {
    public static void onTouchMoved(RecyclerListView.OnItemLongClickListenerExtended listener, float x, float y) {
    }

    public static void onLongClickRelease(RecyclerListView.OnItemLongClickListenerExtended listener) {
    }
}
