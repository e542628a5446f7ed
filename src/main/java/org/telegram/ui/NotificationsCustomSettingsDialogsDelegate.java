/*
 * Bridges a DialogsActivity picker back to NotificationsCustomSettingsActivity. When dialogs are
 * chosen, the stored activity and every argument of didSelectDialogs go to the static
 * onDialogsSelected, and its boolean result is returned to the picker. Story support defers to
 * DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class NotificationsCustomSettingsDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final NotificationsCustomSettingsActivity activity;

    public NotificationsCustomSettingsDialogsDelegate(NotificationsCustomSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        // Arguments keep their order, with the activity inserted first.
        return NotificationsCustomSettingsActivity.onDialogsSelected(this.activity, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
