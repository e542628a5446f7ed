/*
 * Forwards item clicks in the cache control list to CacheControlActivity's static onListItemClick.
 * The call carries the captured activity, the clicked view, its position and the touch
 * coordinates. The double-tap query and event go to ItemClickListenerDefaults, which receives this
 * listener.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.ItemClickListenerDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class CacheControlItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final CacheControlActivity activity;

    public CacheControlItemClickListener(CacheControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return ItemClickListenerDefaults.shouldInterceptItemClick(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        ItemClickListenerDefaults.onItemClickTouchUp(this, view, position, x, y);
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        CacheControlActivity.onListItemClick(this.activity, view, position, x, y);
    }
}
