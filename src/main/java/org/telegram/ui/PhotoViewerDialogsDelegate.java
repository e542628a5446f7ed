package org.telegram.ui;

import java.util.ArrayList;

/**
 * Dialog selection is handed to the owner with the list and chat fixed at construction. Story
 * selection uses the shared defaults.
 */
public final class PhotoViewerDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final ChatActivity chatActivity;
    public final PhotoViewerForwardAction owner;
    public final ArrayList list;

    public PhotoViewerDialogsDelegate(PhotoViewerForwardAction forwardAction, ArrayList arrayList, ChatActivity chatActivity) {
        this.owner = forwardAction;
        this.list = arrayList;
        this.chatActivity = chatActivity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList arrayList, CharSequence charSequence, boolean notify, boolean scheduled, int scheduleDate, int videoTimestamp, TopicsFragment topicsFragment) {
        return PhotoViewerForwardAction.onDialogsSelected(this.owner, this.list, this.chatActivity, dialogsActivity, arrayList, charSequence, notify, scheduled, scheduleDate, videoTimestamp, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
