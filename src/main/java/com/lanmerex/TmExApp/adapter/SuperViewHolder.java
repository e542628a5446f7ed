package com.lanmerex.TmExApp.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of a SuperAdapter row: typed by the adapter's domain context C (its callbacks, in
 * mDomainContext) and by the item D it shows. The adapter calls onBindData for a full bind and
 * onUpdate once per Integer payload, and forwards attach, detach and recycle.
 */
public class SuperViewHolder<C extends DomainContext, D> extends RecyclerView.ViewHolder {

    public C mDomainContext;

    public SuperViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void onBindData(D data) {
    }

    /** A partial change of the shown item; holders that do not handle payloads bind it again. */
    public void onUpdate(D data, int payload) {
        onBindData(data);
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }

    public void onRecycler() {
    }
}
