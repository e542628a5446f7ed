/*
 * Defers one call to MessagesController.applyDialogs. It captures a controller, a dialogs
 * response, two LongSparseArray maps, a cache flag and a LongSparseIntArray, then forwards them in
 * that order when run.
 */
package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import org.telegram.messenger.support.LongSparseIntArray;
import org.telegram.tgnet.TLRPC;

public final class DialogsApplyTask implements Runnable {
    public final MessagesController controller;
    public final TLRPC.messages_Dialogs dialogsRes;
    /**
     * Raw LongSparseArray kept by reference; the maps are shared with the caller, not snapshots,
     * so later edits reach the call.
     */
    public final LongSparseArray newDialogs;
    public final LongSparseArray dialogMessageId;
    public final boolean isCache;
    public final LongSparseIntArray dialogsToUpdate;

    public DialogsApplyTask(MessagesController controller, TLRPC.messages_Dialogs dialogsRes, LongSparseArray newDialogs, LongSparseArray dialogMessageId, boolean isCache, LongSparseIntArray dialogsToUpdate) {
        this.controller = controller;
        this.dialogsRes = dialogsRes;
        this.newDialogs = newDialogs;
        this.dialogMessageId = dialogMessageId;
        this.isCache = isCache;
        this.dialogsToUpdate = dialogsToUpdate;
    }

    @Override
    public void run() {
        MessagesController.applyDialogs(controller, dialogsRes, newDialogs, dialogMessageId, isCache, dialogsToUpdate);
    }
}
