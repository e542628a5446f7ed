/*
 * Forwards a dialog-picker selection to LaunchActivity.onDialogsSelectedFromActivity, together
 * with the account, user, source and extra-text values fixed at construction. Story callbacks go
 * to DialogsDelegateDefaults with this instance.
 */
package org.telegram.ui;

public final class LaunchDialogSelectTopicDelegate implements org.telegram.ui.DialogsActivity.DialogsActivityDelegate {
    public final LaunchActivity launchActivity;
    public final int accountIndex;
    public final org.telegram.tgnet.TLRPC.User user;
    public final String sourceName;
    public final String extraText;
    /**
     * Captured at construction and kept apart from the activity that later reports the selection,
     * so the handler receives both references.
     */
    public final org.telegram.ui.DialogsActivity dialogsActivity;

    public LaunchDialogSelectTopicDelegate(LaunchActivity launchActivity, int accountIndex, org.telegram.tgnet.TLRPC.User user, String sourceName, String extraText, org.telegram.ui.DialogsActivity dialogsActivity) {
        this.launchActivity = launchActivity;
        this.accountIndex = accountIndex;
        this.user = user;
        this.sourceName = sourceName;
        this.extraText = extraText;
        this.dialogsActivity = dialogsActivity;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public final boolean didSelectDialogs(org.telegram.ui.DialogsActivity dialogsActivity, java.util.ArrayList dids, CharSequence message, boolean param, boolean topicsEnabled, int topicId, int w, org.telegram.ui.TopicsFragment topicsFragment) {
        // Both activities are passed: the stored one through this.dialogsActivity first, then the
        // parameter of the same name. Without the this. qualifier the parameter would shadow the
        // field and be passed twice.
        return LaunchActivity.onDialogsSelectedFromActivity(launchActivity, accountIndex, user, sourceName, extraText, this.dialogsActivity, dialogsActivity, dids, message, param, topicsEnabled, topicId, w, topicsFragment);
    }

    @Override
    public boolean didSelectStories(org.telegram.ui.DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
