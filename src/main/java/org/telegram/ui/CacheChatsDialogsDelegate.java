/*
 * Hands the dialogs picked in a DialogsActivity back to a CacheChatsExceptionsFragment. The
 * selection callback passes both captured references and every argument unchanged to one static
 * handler. The two story callbacks defer to DialogsDelegateDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

// DialogsActivity.DialogsActivityDelegate that hands dialog selection to CacheChatsExceptionsFragment.
// Captures the fragment and the DialogsActivity being hosted.
public final class CacheChatsDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {

    public final CacheChatsExceptionsFragment cacheFragment;
    public final DialogsActivity dialogsActivity;

    public CacheChatsDialogsDelegate(CacheChatsExceptionsFragment cacheFragment, DialogsActivity dialogsActivity) {
        this.cacheFragment = cacheFragment;
        this.dialogsActivity = dialogsActivity;
    }

    @Override
    public boolean canSelectStories() {
        // Story selection is decided by the shared default, not here.
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public boolean didSelectDialogs(DialogsActivity fragment, ArrayList dialogs,
                                    CharSequence message, boolean param, boolean notify,
                                    int scheduleDate, int topicsCount, TopicsFragment topicsFragment) {
        // Both the captured dialogsActivity and the fragment argument are passed, so the handler
        // sees the activity this delegate was built for as well as the one reporting the
        // selection. Its boolean is returned unchanged.
        return CacheChatsExceptionsFragment.onCacheDialogsSelected(cacheFragment, dialogsActivity, fragment, dialogs, message, param, notify,
                scheduleDate, topicsCount, topicsFragment);
    }

    @Override
    public boolean didSelectStories(DialogsActivity fragment) {
        return DialogsDelegateDefaults.didSelectStories(this, fragment);
    }

}
