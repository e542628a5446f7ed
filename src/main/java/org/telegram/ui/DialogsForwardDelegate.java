/*
 * Routes a dialog picker's selection back to LaunchActivity for forwarding. The text, mode and
 * user captured at construction are placed before the callback arguments and sent to
 * LaunchActivity.onForwardDialogsSelected, whose result is returned as is. Story selection and its
 * availability use the shared DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class DialogsForwardDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final LaunchActivity launchActivity;
    public final String text;
    public final int mode;
    public final TLRPC.User user;

    public DialogsForwardDelegate(LaunchActivity launchActivity, String text, int mode, TLRPC.User user) {
        this.launchActivity = launchActivity;
        this.text = text;
        this.mode = mode;
        this.user = user;
    }

    @Override
    public boolean canSelectStories() { return DialogsDelegateDefaults.canSelectStories(this); }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        // The reporting activity comes from the callback argument, because this delegate stores no
        // DialogsActivity of its own.
        return LaunchActivity.onDialogsSelected(this.launchActivity, this.text, this.mode, this.user, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) { return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity); }
}
