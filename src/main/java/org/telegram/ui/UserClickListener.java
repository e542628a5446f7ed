/*
 * Turns a view click into a call to ChatActivity.onUserClick. It passes the user, label, enabled
 * flag and position fixed at construction, with the clicked view as the last argument.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.tgnet.TLRPC;

public final class UserClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final TLRPC.User user;
    public final String label;
    public final boolean enabled;
    public final int position;

    public UserClickListener(ChatActivity activity, TLRPC.User user, String label, boolean enabled, int position) {
        this.activity = activity;
        this.user = user;
        this.label = label;
        this.enabled = enabled;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The view is the only value taken from the click itself; everything else stays the same
        // for the listener's lifetime.
        ChatActivity.onUserClick(this.activity,this.user,this.label,this.enabled,this.position,v);
    }
}
