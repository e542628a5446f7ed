/*
 * Bridges a dialog picker back into LaunchActivity. When dialogs are chosen, didSelectDialogs
 * passes the captured isSilent, index and text, plus everything the picker reports, to
 * onShareDialogsSelected and returns its answer. Both story hooks defer to
 * DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

// implements DialogsActivity.DialogsActivityDelegate
public final class LaunchDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final LaunchActivity activity;
    public final boolean isSilent;
    public final int index;
    public final String text;

    public LaunchDialogsDelegate(LaunchActivity activity, boolean isSilent, int index, String text) {
        this.activity = activity;
        this.isSilent = isSilent;
        this.index = index;
        this.text = text;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity activity, ArrayList dialogs, CharSequence message, boolean isFirst, boolean isLast, int topicIndex, int threadIndex, TopicsFragment fragment) {
        // The parameter named activity shadows the field, so this.activity is the captured
        // LaunchActivity while activity is the DialogsActivity that fired the callback.
        return LaunchActivity.onShareDialogsSelected(this.activity, isSilent, index, text, activity, dialogs, message, isFirst, isLast, topicIndex, threadIndex, fragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
