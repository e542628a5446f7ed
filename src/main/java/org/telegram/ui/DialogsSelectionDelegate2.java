/*
 * Handles a dialog selection that starts from PhotoViewerForwardAction. didSelectDialogs returns the result
 * of PhotoViewerForwardAction.onDialogsSelected. That call receives the captured viewer, dialog list and
 * ChatActivity, plus the picker, selected entries, text, both flags, both ints and the topics
 * fragment. Story selection queries go to DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class DialogsSelectionDelegate2 implements DialogsActivity.DialogsActivityDelegate {
    public final PhotoViewerForwardAction viewer;
    /**
     * The list is stored by reference, so any changes made to the same list after construction are
     * seen when the selection arrives.
     */
    public final ArrayList dialogs;
    public final ChatActivity chatActivity;

    public DialogsSelectionDelegate2(PhotoViewerForwardAction viewer, ArrayList dialogs, ChatActivity chatActivity) {
        this.viewer = viewer;
        this.dialogs = dialogs;
        this.chatActivity = chatActivity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        return PhotoViewerForwardAction.onDialogsSelected(this.viewer, this.dialogs, this.chatActivity, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
