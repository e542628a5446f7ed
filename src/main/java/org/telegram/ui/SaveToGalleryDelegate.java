/*
 * Connects a SaveToGallerySettingsActivity to the DialogsActivity delegate interface, so dialog
 * picks go back to that settings screen and story callbacks go to DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class SaveToGalleryDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final SaveToGallerySettingsActivity settingsActivity;

    public SaveToGalleryDelegate(SaveToGallerySettingsActivity settings) {
        this.settingsActivity = settings;
    }

    @Override // org.telegram.ui.DialogsActivity.DialogsActivityDelegate
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        // Passes every argument through unchanged, adds the held settings activity, and returns
        // that static handler's result.
        return SaveToGallerySettingsActivity.didSelectDialogs(this.settingsActivity, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override // org.telegram.ui.DialogsActivity.DialogsActivityDelegate
    public boolean canSelectStories() {
        // Both story callbacks pass this delegate itself to DialogsDelegateDefaults.
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override // org.telegram.ui.DialogsActivity.DialogsActivityDelegate
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
