package com.lanmerex.TmExApp.adapter;

/**
 * Receives the changes of an ObservableList, with positions. Each callback does nothing here;
 * the list's own observer overrides them to notify its adapter.
 */
public abstract class DataObserver {

    public void onChanged() {
    }

    public void onRangeChanged(int positionStart, int itemCount, Object payload) {
    }

    public void onRangeInserted(int positionStart, int itemCount) {
    }

    public void onRemoved(int position, Object value) {
    }

    public void onUpdated(int position) {
    }
}
