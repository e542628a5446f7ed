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
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity2, ArrayList arrayList, CharSequence charSequence, boolean z, boolean z2, int i, int i2, TopicsFragment topicsFragment) {
        // Both the captured activity and the activity reporting the selection are passed on, and
        // the handler's boolean result is returned unchanged.
        return KeepMediaPopupView.onDialogsSelected(this.popupView, this.dialogsActivity, dialogsActivity2, arrayList, charSequence, z, z2, i, i2, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
