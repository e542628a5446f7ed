package org.telegram.ui;

import java.util.ArrayList;

/**
 * Hands a dialog pick to PhotoViewerForwardAction together with the list given at construction. Story
 * selection keeps the DialogsDelegateDefaults behaviour.
 */
public final class PhotoViewerDialogsDelegate2 implements DialogsActivity.DialogsActivityDelegate {
    public final PhotoViewerForwardAction viewer;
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
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList arrayList, CharSequence charSequence, boolean param, boolean param2, int i, int param4, TopicsFragment topicsFragment) {
        // The field holds the caller's list itself, not a copy, so changes made to it after
        // construction are seen here.
        return PhotoViewerForwardAction.onDialogsSelected(this.viewer, this.selectedList, dialogsActivity, arrayList, charSequence, param, param2, i, param4, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
