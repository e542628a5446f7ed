/*
 * Adapts the dialog-picker callback to a static handler in LaunchActivity, carrying the activity,
 * source name, account index and user fixed at construction. When the picker reports a selection,
 * those four values and all of the picker's arguments go to LaunchActivity.onDialogsSelected. Both
 * story callbacks defer to DialogsDelegateDefaults, passing this instance.
 */
package org.telegram.ui;

public final class LaunchDialogSelectDelegate implements org.telegram.ui.DialogsActivity.DialogsActivityDelegate {
    public final LaunchActivity launchActivity;
    public final String sourceName;
    public final int accountIndex;
    public final org.telegram.tgnet.TLRPC.User user;

    public LaunchDialogSelectDelegate(LaunchActivity launchActivity, String sourceName, int accountIndex, org.telegram.tgnet.TLRPC.User user) {
        this.launchActivity = launchActivity;
        this.sourceName = sourceName;
        this.accountIndex = accountIndex;
        this.user = user;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(org.telegram.ui.DialogsActivity dialogsActivity, java.util.ArrayList dids, CharSequence message, boolean param, boolean topicsEnabled, int topicId, int w, org.telegram.ui.TopicsFragment topicsFragment) {
        // Returns whatever onDialogsSelected returns; the four stored fields come first, ahead of
        // the picker's own arguments in their received order.
        return LaunchActivity.onDialogsSelected(launchActivity, sourceName, accountIndex, user, dialogsActivity, dids, message, param, topicsEnabled, topicId, w, topicsFragment);
    }

    @Override
    public boolean didSelectStories(org.telegram.ui.DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
