package com.lanmerex.TmExApp.adapter;

/**
 * The callbacks a MultiTypeAdapter hands to every view holder it creates (stored in
 * BaseViewHolder.mDomainContext). Screens pass their own sub-interface with the callbacks their
 * holders call.
 */
public interface AdapterCallback {
}
