/*
 * Adapts the selection callbacks of DialogsActivity. didSelectDialogs forwards the chosen dialogs
 * and every send option to FeedDialogsHelper.onDialogsSelected, together with the list, helper and
 * stories flag that were captured at construction. The two story callbacks defer to
 * DialogsDelegateDefaults.
 */
package com.lanmerex.explore.feed;

import java.util.ArrayList;

import org.telegram.ui.DialogsActivity;
import org.telegram.ui.DialogsDelegateDefaults;
import org.telegram.ui.TopicsFragment;

public final class SelectDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    /**
     * The constructor keeps the caller's list by reference, so the caller and onDialogsSelected
     * work on the same instance.
     */
    public final ArrayList selectedDialogs;
    public final boolean allowStories;

    public final FeedDialogsHelper handler;

    public SelectDialogsDelegate(ArrayList selectedDialogs, FeedDialogsHelper handler, boolean allowStories) {
        this.selectedDialogs = selectedDialogs;
        this.handler = handler;
        this.allowStories = allowStories;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList arrayList, CharSequence charSequence, boolean notify, boolean scheduleNow, int scheduleDate, int videoTimestamp, TopicsFragment topicsFragment) {
        return FeedDialogsHelper.onDialogsSelected(this.selectedDialogs, this.handler, this.allowStories, dialogsActivity, arrayList, charSequence, notify, scheduleNow, scheduleDate, videoTimestamp, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
