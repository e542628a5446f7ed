/*
 * Sends item clicks in the cache exceptions list to CacheChatsExceptionsFragment's static
 * onListItemClick. The call carries the captured fragment with the clicked view, its position and
 * the touch coordinates. Both the double-tap query and the double-tap event are left to
 * ItemClickListenerDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.ItemClickListenerDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class CacheExceptionsItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final CacheChatsExceptionsFragment fragment;

    public CacheExceptionsItemClickListener(CacheChatsExceptionsFragment fragment) {
        this.fragment = fragment;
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
        CacheChatsExceptionsFragment.onListItemClick(this.fragment, view, position, x, y);
    }
}
