package com.lanmerex.TmExApp.adapter;

import android.view.ViewGroup;

/**
 * Creates the SuperAdapter holders for the items of one class (matched exactly). The adapter
 * gives the factory its view type when it is registered.
 */
public abstract class HolderFactor<D> {

    private final Class<D> dataClass;
    int viewType;

    public HolderFactor(Class<D> dataClass) {
        this.dataClass = dataClass;
    }

    public Class<D> getDataClass() {
        return dataClass;
    }

    protected abstract SuperViewHolder<?, D> createHolder(ViewGroup parent, int viewType);
}
