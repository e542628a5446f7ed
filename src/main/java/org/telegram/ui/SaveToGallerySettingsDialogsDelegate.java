package org.telegram.ui;

import java.util.ArrayList;

/**
 * Sends dialogs chosen in a DialogsActivity to SaveToGallerySettingsActivity with every argument
 * unchanged and returns its result. Story selection keeps the DialogsDelegateDefaults behaviour.
 */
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
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList arrayList, CharSequence charSequence, boolean param, boolean param2, int i, int param4, TopicsFragment topicsFragment) {
        return SaveToGallerySettingsActivity.onDialogsSelected(this.activity, dialogsActivity, arrayList, charSequence, param, param2, i, param4, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
