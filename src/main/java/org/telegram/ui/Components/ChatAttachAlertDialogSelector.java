package org.telegram.ui.Components;

import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.TopicsFragment;

import java.util.ArrayList;

/**
 * Shares a user from the attach menu to chats picked in a chat picker (a DialogsActivity shown in
 * an OverlayActionBarLayoutDialog; ChatAttachDialogsDelegate hands the pick over). Only the pick's
 * member is written: nothing opens the picker yet.
 */
public class ChatAttachAlertDialogSelector {

    final int currentAccount;

    public ChatAttachAlertDialogSelector(int currentAccount) {
        this.currentAccount = currentAccount;
    }

    /**
     * The chats picked: each gets text, or the user's t.me link when there is no text, with the
     * comment typed in the picker (LaunchActivity.onUserShareDialogsSelected sends them); then the
     * overlay the picker sits in closes. Returns whether anything was sent.
     */
    public static boolean onDialogsSelected(ChatAttachAlertDialogSelector selector, TLRPC.User user, String text, OverlayActionBarLayoutDialog dialog, DialogsActivity fragment, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        boolean done = LaunchActivity.onUserShareDialogsSelected(null, user, text, selector.currentAccount, fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
        if (done) {
            dialog.dismiss();
        }
        return done;
    }
}
