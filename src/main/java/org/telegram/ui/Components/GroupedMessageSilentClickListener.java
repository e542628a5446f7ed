/*
 * Forwards a grouped-message button click like GroupedMessageClickListener, but without a boolean
 * array of check states. Eleven captured values go to
 * AlertsCreator.onGroupedMessageSilentButtonClick, followed by the dialog and the button index.
 */
package org.telegram.ui.Components;

import android.util.SparseArray;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;

public final class GroupedMessageSilentClickListener implements AlertDialog.OnButtonClickListener {
    public final long id;
    public final boolean flag;
    public final int index;
    public final MessageObject messageObject;
    public final MessageObject.GroupedMessages groupedMessages;
    public final TLRPC.EncryptedChat encryptedChat;
    public final long secondId;
    public final int secondIndex;
    public final int thirdIndex;
    /**
     * SparseArray is used raw, so element types are not checked here and must match what the
     * handler expects.
     */
    public final SparseArray[] selectedMessages;
    public final Runnable callback;

    public GroupedMessageSilentClickListener(long id, boolean flag, int index, MessageObject messageObject, MessageObject.GroupedMessages groupedMessages, TLRPC.EncryptedChat encryptedChat, long secondId, int secondIndex, int thirdIndex, SparseArray[] selectedMessages, Runnable callback) {
        this.id = id;
        this.flag = flag;
        this.index = index;
        this.messageObject = messageObject;
        this.groupedMessages = groupedMessages;
        this.encryptedChat = encryptedChat;
        this.secondId = secondId;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
        this.selectedMessages = selectedMessages;
        this.callback = callback;
    }

    @Override
    public final void onClick(AlertDialog alertDialog, int which) {
        // Same-typed neighbours must stay in this order, since swapping them still compiles. These
        // are id and secondId as long, and index, secondIndex and thirdIndex as int.
        AlertsCreator.onGroupedMessageSilentButtonClick(this.id, this.flag, this.index, this.messageObject, this.groupedMessages, this.encryptedChat, this.secondId, this.secondIndex, this.thirdIndex, this.selectedMessages, this.callback, alertDialog, which);
    }
}
