/*
 * Callback that receives a loaded list of items as a raw List.
 */
package app.explore.callback;

import java.util.List;

public interface ListReceiver {
    void onItemsLoaded(List list);
}
