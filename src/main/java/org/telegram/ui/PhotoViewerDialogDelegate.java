/*
 * Hands a dialog-picker selection to PhotoViewerForwardAction along with the item list captured at
 * construction. didSelectDialogs forwards that list and every argument it receives to
 * PhotoViewerForwardAction.onDialogsSelected and returns its result. Story selection is answered by
 * DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class PhotoViewerDialogDelegate implements DialogsActivity.DialogsActivityDelegate {
    /**
     * Only the reference is stored. Changes its owner makes to the list later are therefore seen
     * when a dialog is picked.
     */
    public final ArrayList items;
    public final PhotoViewerForwardAction photoViewer;

    public PhotoViewerDialogDelegate(PhotoViewerForwardAction forwardAction, ArrayList items) {
        this.photoViewer = forwardAction;
        this.items = items;
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        return PhotoViewerForwardAction.onDialogsSelected(this.photoViewer, this.items, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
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
