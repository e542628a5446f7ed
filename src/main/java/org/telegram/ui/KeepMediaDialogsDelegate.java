/*
 * Bridges dialog selection in a DialogsActivity to a KeepMediaPopupView. Chosen dialogs go to the
 * popup's static onDialogsSelected along with the stored view and activity, and both story
 * callbacks go to DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class KeepMediaDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {

    public final KeepMediaPopupView view;
    public final DialogsActivity activity;

    public KeepMediaDialogsDelegate(KeepMediaPopupView view, DialogsActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int topicId, TopicsFragment topicsFragment) {
        // Both the stored activity and the dialogsActivity argument are passed on, so the handler
        // sees the activity that fired the callback as well as the stored one.
        return KeepMediaPopupView.onDialogsSelected(view, activity, dialogsActivity, dids, message, param, notify, scheduleDate, topicId, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity activity) {
        // Here activity is the parameter, which shadows the field of the same name.
        return DialogsDelegateDefaults.didSelectStories(this, activity);
    }
}
