package com.lanmerex.TmExApp.adapter;

import android.view.ViewGroup;

/**
 * The holder a MultiTypeAdapter shows for an item no registered factory takes: an empty row of
 * no size, so an unknown item takes its slot without drawing or crashing the list.
 */
public final class DefaultHolders {

    private DefaultHolders() {
    }

    public static BaseViewHolder createHolder(ViewGroup parent, AdapterCallback callback) {
        SpaceHolder holder = SpaceHolder.create(parent, null);
        holder.mDomainContext = callback;
        return holder;
    }
}
