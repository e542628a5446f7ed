/*
 * Receives a view holder when it is added to or removed from the selection.
 */
package app.music.select;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.TmExApp.adapter.DomainContext;

public interface MusicSelectListener extends DomainContext {
    void onItemAdded(BaseViewHolder t);
    void onItemRemoved(BaseViewHolder t);
}
