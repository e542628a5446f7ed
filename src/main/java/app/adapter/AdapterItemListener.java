/*
 * Adds two notifications to the adapter callback contract, each carrying the view holder of an
 * item that was added or removed.
 */
package app.adapter;

import com.lanmerex.TmExApp.adapter.AdapterCallback;
import com.lanmerex.TmExApp.adapter.BaseViewHolder;

public interface AdapterItemListener extends AdapterCallback {
    void onItemAdded(BaseViewHolder viewHolder);

    void onItemRemoved(BaseViewHolder viewHolder);
}
