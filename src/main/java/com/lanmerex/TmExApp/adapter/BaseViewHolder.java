package com.lanmerex.TmExApp.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder every MultiTypeAdapter row uses. The adapter calls onBindData for a full bind and
 * onUpdate once per Integer payload for a partial one, and forwards attach, detach and recycle.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /** The adapter's callbacks, set by the factory that created this holder. */
    public AdapterCallback mDomainContext;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** Shows data (the adapter's item at this holder's position) in the row; the base keeps it in data. */
    public void onBindData(Object data) {
        this.data = data;
    }

    /**
     * A partial change of the shown item; payload says which part changed. Holders that do not
     * handle payloads bind the whole item again.
     */
    public void onUpdate(Object data, int payload) {
        onBindData(data);
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }

    /** The row is recycled: release what onBindData took (listeners, loads). */
    public void onRecycler() {
    }

    /** The item this holder last bound (null before the first bind). */
    public Object data;
    /**
     * Shows data again as a partial change named by payload (onUpdate), whether or not it is the
     * item already shown; the timeline redraws a row this way while its text is translated.
     */
    public void setDataNoCheck(Object data, int payload) {
        this.data = data;
        onUpdate(data, payload);
    }

    /** The item this row shows (see data). */
    public Object getData() {
        return data;
    }
}
