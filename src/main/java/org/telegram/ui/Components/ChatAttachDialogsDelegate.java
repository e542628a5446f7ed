/*
 * Bridges a DialogsActivity chooser to ChatAttachAlertDialogSelector. When dialogs are picked, the
 * stored selector, user, text and overlay dialog go to onDialogsSelected together with every
 * selection argument. Story selection goes to DialogsDelegateDefaults.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.DialogsDelegateDefaults;
import org.telegram.ui.TopicsFragment;

public final class ChatAttachDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final ChatAttachAlertDialogSelector selector;
    public final TLRPC.User user;
    public final String text;
    /**
     * This overlay dialog is passed to onDialogsSelected on each selection.
     */
    public final OverlayActionBarLayoutDialog dialog;

    public ChatAttachDialogsDelegate(ChatAttachAlertDialogSelector chatAttachAlertDialogSelector, TLRPC.User user, String text, OverlayActionBarLayoutDialog overlayActionBarLayoutDialog) {
        this.selector = chatAttachAlertDialogSelector;
        this.user = user;
        this.text = text;
        this.dialog = overlayActionBarLayoutDialog;
    }

    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList selected, CharSequence message, boolean flag, boolean secondFlag, int value, int secondValue, TopicsFragment topicsFragment) {
        // The return value of onDialogsSelected is passed back to DialogsActivity unchanged. The
        // flag pair and value pair share types, so their order must be kept.
        return ChatAttachAlertDialogSelector.onDialogsSelected(this.selector, this.user, this.text, this.dialog, dialogsActivity, selected, message, flag, secondFlag, value, secondValue, topicsFragment);
    }

    @Override
    public boolean canSelectStories() {
        // Both story methods use the shared defaults, with this delegate passed along.
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }
}
