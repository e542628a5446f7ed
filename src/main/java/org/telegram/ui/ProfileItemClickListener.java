/*
 * Sends profile list item clicks to ProfileActivity.onListItemClick. It adds the Context and
 * dialog id captured at construction to the view, position and coordinates of each tap. Double-tap
 * behaviour comes from RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class ProfileItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final ProfileActivity activity;
    public final Context context;
    /**
     * Dialog id bound when the listener is built and reported with every click; targeting another
     * dialog needs a new listener.
     */
    public final long dialogId;

    public ProfileItemClickListener(ProfileActivity profileActivity, Context context, long dialogId) {
        this.activity = profileActivity;
        this.context = context;
        this.dialogId = dialogId;
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int i, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, x, y);
    }

    @Override
    public final void onItemClick(View view, int i, float x, float y) {
        ProfileActivity.onListItemClick(this.activity, this.context, this.dialogId, view, i, x, y);
    }
}
