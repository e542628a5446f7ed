/*
 * Forwards a tap inside one page of DialogsActivity to onViewPageItemClick, passing the captured
 * activity and the page this listener was created for, followed by the view, position and
 * coordinates. Double-tap handling is left to RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

public final class DialogsPageClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DialogsActivity activity;
    /**
     * Because the page is fixed at construction, the handler learns which page the tap came from
     * without inspecting the view.
     */
    public final DialogsActivity.ViewPage viewPage;

    public DialogsPageClickListener(DialogsActivity dialogsActivity, DialogsActivity.ViewPage viewPage) {
        this.activity = dialogsActivity;
        this.viewPage = viewPage;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        DialogsActivity.onViewPageItemClick(this.activity, this.viewPage, view, position, x, y);
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, position, x, y);
    }
}
