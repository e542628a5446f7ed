/*
 * Carries the state of one grouped-message button click. Twelve values are captured at
 * construction and passed in declaration order to AlertsCreator.onGroupedMessageButtonClick,
 * together with the dialog and the button index. Nothing is computed here; all decisions belong to
 * that static method. The arrays are held by reference, so check states or selections the caller
 * changes between building the listener and the click are what the handler receives.
 */
package org.telegram.ui.Components;

import android.util.SparseArray;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;

public final class GroupedMessageClickListener implements AlertDialog.OnButtonClickListener {
    public final long id;
    public final boolean flag;
    public final int index;
    public final MessageObject messageObject;
    public final MessageObject.GroupedMessages groupedMessages;
    public final TLRPC.EncryptedChat encryptedChat;
    public final long secondId;
    public final int secondIndex;
    public final boolean[] checks;
    public final int thirdIndex;
    public final SparseArray[] selectedMessages;
    public final Runnable callback;

    public GroupedMessageClickListener(long id, boolean flag, int index, MessageObject messageObject, MessageObject.GroupedMessages groupedMessages, TLRPC.EncryptedChat encryptedChat, long secondId, int secondIndex, boolean[] checks, int thirdIndex, SparseArray[] selectedMessages, Runnable callback) {
        this.id = id;
        this.flag = flag;
        this.index = index;
        this.messageObject = messageObject;
        this.groupedMessages = groupedMessages;
        this.encryptedChat = encryptedChat;
        this.secondId = secondId;
        this.secondIndex = secondIndex;
        this.checks = checks;
        this.thirdIndex = thirdIndex;
        this.selectedMessages = selectedMessages;
        this.callback = callback;
    }

    @Override
    public final void onClick(AlertDialog alertDialog, int which) {
        // Argument order mirrors field order, then the dialog and which. Reordering the two long
        // or three int fields would still compile but pass swapped values.
        AlertsCreator.onGroupedMessageButtonClick(this.id, this.flag, this.index, this.messageObject, this.groupedMessages, this.encryptedChat, this.secondId, this.secondIndex, this.checks, this.thirdIndex, this.selectedMessages, this.callback, alertDialog, which);
    }
}
