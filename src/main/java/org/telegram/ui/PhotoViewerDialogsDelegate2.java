/*
 * Connects a DialogsActivity picker to PhotoViewerForwardAction. The static handler receives the
 * viewer, then the stored list, then every picker argument in order, and its boolean result goes
 * back to the picker.
 */
package org.telegram.ui;

import java.util.ArrayList;

/**
 * Hands a dialog pick to PhotoViewerForwardAction together with the list given at construction. Story
 * selection keeps the DialogsDelegateDefaults behaviour.
 */
public final class PhotoViewerDialogsDelegate2 implements DialogsActivity.DialogsActivityDelegate {
    public final PhotoViewerForwardAction viewer;
    /**
     * Held by reference, not copied, so entries the owner adds or removes before a pick are what
     * onDialogsSelected sees.
     */
    public final ArrayList selectedList;

    public PhotoViewerDialogsDelegate2(PhotoViewerForwardAction viewer, ArrayList list) {
        this.viewer = viewer;
        this.selectedList = list;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        return PhotoViewerForwardAction.onDialogsSelected(this.viewer, this.selectedList, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
