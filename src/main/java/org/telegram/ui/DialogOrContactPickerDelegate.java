/*
 * Lets DialogOrContactPickerActivity receive the chats picked in a DialogsActivity. The dialog
 * ids, message, the two boolean flags, the schedule values and the topics fragment are forwarded
 * to onDialogsSelected, and its boolean result is returned unchanged. Story-related queries are
 * answered by DialogsDelegateDefaults with this delegate passed in.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class DialogOrContactPickerDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final DialogOrContactPickerActivity activity;

    public DialogOrContactPickerDelegate(DialogOrContactPickerActivity dialogOrContactPickerActivity) {
        this.activity = dialogOrContactPickerActivity;
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        return DialogOrContactPickerActivity.onDialogsSelected(this.activity, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }
}
