/*
 * Adapts a dialog picker's callbacks to a KeepMediaPopupView. Dialog selections go to a static
 * handler on KeepMediaPopupView, together with the popup and activity captured at construction.
 * Story-related callbacks fall back to shared defaults in DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class DialogsSelectionDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final KeepMediaPopupView popupView;
    public final DialogsActivity dialogsActivity;

    public DialogsSelectionDelegate(KeepMediaPopupView popupView, DialogsActivity dialogsActivity) {
        this.popupView = popupView;
        this.dialogsActivity = dialogsActivity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity fragment, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        // Both the captured activity and the activity reporting the selection are passed on, and
        // the handler's boolean result is returned unchanged.
        return KeepMediaPopupView.onDialogsSelected(this.popupView, this.dialogsActivity, fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
