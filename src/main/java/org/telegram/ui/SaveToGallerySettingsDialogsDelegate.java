/*
 * Returns a DialogsActivity selection to SaveToGallerySettingsActivity. didSelectDialogs hands the
 * stored activity and every picker argument to the static onDialogsSelected and returns its
 * boolean to the picker. canSelectStories and didSelectStories defer to DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class SaveToGallerySettingsDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final SaveToGallerySettingsActivity activity;

    public SaveToGallerySettingsDialogsDelegate(SaveToGallerySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        // Arguments keep the picker's order, with the activity placed first.
        return SaveToGallerySettingsActivity.onDialogsSelected(this.activity, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
