/*
 * Receives the result of a DialogsActivity chooser for PhotoViewerForwardAction. When dialogs are
 * picked, the captured action, list and ChatActivity are passed with every selection argument to
 * PhotoViewerForwardAction.onDialogsSelected, and its boolean becomes the answer. Story selection
 * questions go to DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

public final class PhotoViewerDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final ChatActivity chatActivity;
    public final PhotoViewerForwardAction owner;
    /**
     * Raw ArrayList captured at construction and handed unchanged to the selection handler on each
     * call.
     */
    public final ArrayList list;

    public PhotoViewerDialogsDelegate(PhotoViewerForwardAction forwardAction, ArrayList list, ChatActivity chatActivity) {
        this.owner = forwardAction;
        this.list = list;
        this.chatActivity = chatActivity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        return PhotoViewerForwardAction.onDialogsSelected(this.owner, this.list, this.chatActivity, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
