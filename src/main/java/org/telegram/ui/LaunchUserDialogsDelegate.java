/*
 * Routes a dialog-picker selection back to LaunchActivity for a share tied to one user.
 * didSelectDialogs forwards the captured user, text and index, plus the picker's arguments, to
 * onUserShareDialogsSelected and returns its result. Both story hooks defer to
 * DialogsDelegateDefaults, passing this delegate.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

// implements DialogsActivity.DialogsActivityDelegate
public final class LaunchUserDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final LaunchActivity activity;
    public final TLRPC.User user;
    public final String text;
    public final int index;

    public LaunchUserDialogsDelegate(LaunchActivity activity, TLRPC.User user, String text, int index) {
        this.activity = activity;
        this.user = user;
        this.text = text;
        this.index = index;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message,
                                          boolean param, boolean notify, int scheduleDate, int topicId,
                                          TopicsFragment topicsFragment) {
        // The captured fields come first, and the picker's eight arguments follow in the order
        // received; the boolean the handler returns becomes this delegate's answer to the picker.
        return LaunchActivity.onUserShareDialogsSelected(activity, user, text, index, dialogsActivity, dids, message, param, notify,
                scheduleDate, topicId, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
