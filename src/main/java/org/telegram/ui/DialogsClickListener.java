/*
 * Binds a click on a view to DialogsActivity.onDialogsClick, supplying the two ids and the text
 * fixed at construction.
 */
package org.telegram.ui;

import android.view.View;

// Forwards clicks to DialogsActivity together with the captured ids and text.
public final class DialogsClickListener implements View.OnClickListener {

    public final DialogsActivity activity;
    public final long ownerId;
    public final String text;
    public final long otherId;

    public DialogsClickListener(DialogsActivity activity, long ownerId, String text, long otherId) {
        this.activity = activity;
        this.ownerId = ownerId;
        this.text = text;
        this.otherId = otherId;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed last, so the handler can tell which view was tapped.
        DialogsActivity.onDialogsClick(activity, ownerId, text, otherId, view);
    }
}
