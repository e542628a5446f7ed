package com.lanmerex.TmExApp.adapter;

/**
 * An observer of a list's changes, with positions as the list reports them. Each callback does
 * nothing here; subclasses take the changes they need (CompositeObserver relays them).
 */
public abstract class SummaryRequester {

    public void onChanged() {
    }

    public void onItemRangeChanged(int position, int count, Object payload) {
    }

    public void onItemRangeInserted(int position, int count) {
    }

    public void onItemRemoved(int position, Object payload) {
    }

    public void onItemChanged(int position) {
    }
}
