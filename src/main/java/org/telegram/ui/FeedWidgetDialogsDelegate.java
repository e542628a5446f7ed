/*
 * Lets a FeedWidgetConfigActivity receive the dialogs picked in a DialogsActivity. The selection
 * callback forwards every argument to the activity's static handler, and both story callbacks use
 * DialogsDelegateDefaults. Unlike CacheChatsDialogsDelegate, it captures no DialogsActivity, so
 * only the fragment passed at call time reaches the handler.
 */
package org.telegram.ui;

import java.util.ArrayList;

// DialogsActivity.DialogsActivityDelegate that hands dialog selection to FeedWidgetConfigActivity.
public final class FeedWidgetDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {

    public final FeedWidgetConfigActivity feedActivity;

    public FeedWidgetDialogsDelegate(FeedWidgetConfigActivity feedActivity) {
        this.feedActivity = feedActivity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public boolean didSelectDialogs(DialogsActivity fragment, ArrayList dialogs,
                                    CharSequence message, boolean param, boolean notify,
                                    int scheduleDate, int topicsCount, TopicsFragment topicsFragment) {
        // The handler's boolean is returned unchanged as the result of the selection callback.
        return FeedWidgetConfigActivity.onWidgetDialogsSelected(feedActivity, fragment, dialogs, message, param, notify,
                scheduleDate, topicsCount, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity fragment) {
        return DialogsDelegateDefaults.didSelectStories(this, fragment);
    }
}
