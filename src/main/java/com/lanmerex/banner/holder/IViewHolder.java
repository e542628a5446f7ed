package com.lanmerex.banner.holder;

import android.view.ViewGroup;

/**
 * T is the item data type and VH is the holder type created for it.
 */
public interface IViewHolder<T, VH> {

    /**
     * create holder
     */
    VH onCreateHolder(ViewGroup parent, int viewType);

    /**
     * bind data to holder
     */
    void onBindView(VH holder, T data, int position, int size);
}
