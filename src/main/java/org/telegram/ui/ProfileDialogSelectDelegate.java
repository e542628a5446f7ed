/*
 * Sends a dialog-picker selection back to ProfileMenuHandler, together with the user and
 * DialogsActivity captured at construction. didSelectDialogs forwards both the captured activity
 * and the one passed in by the caller, plus every other argument, to
 * ProfileMenuHandler.onDialogsSelected and returns its answer. The story methods are answered by
 * DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ProfileDialogSelectDelegate implements DialogsActivity.DialogsActivityDelegate {
    /**
     * Fixed at construction. It may differ from the DialogsActivity handed to didSelectDialogs, so
     * both are forwarded.
     */
    public final DialogsActivity dialogsActivity;
    public final ProfileMenuHandler profileListener;
    public final TLRPC.User user;

    public ProfileDialogSelectDelegate(ProfileMenuHandler menuHandler, TLRPC.User user, DialogsActivity dialogsActivity) {
        this.profileListener = menuHandler;
        this.user = user;
        this.dialogsActivity = dialogsActivity;
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        return ProfileMenuHandler.onDialogsSelected(this.profileListener, this.user, this.dialogsActivity, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
