/*
 * Captures a batch of dialog-related collections and two dialogs results, so
 * MessagesController.handleDialogsSnapshot can process them when the task runs. The fields hold
 * references to the caller's maps, lists, set and sparse array, so the callee works on those same
 * instances.
 */
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.telegram.tgnet.TLRPC;

public final class DialogsSnapshotTask implements Runnable {
    public final MessagesController controller;
    public final HashMap dialogsByKey;
    public final TLRPC.messages_Dialogs dialogsResult;
    public final TLRPC.messages_Dialogs pinnedDialogs;
    public final ArrayList dialogsList;
    public final ArrayList pinnedList;
    public final ArrayList encryptedList;
    /**
     * Declared before usersById, but the constructor and run take usersById, then botsList, then
     * chatsById; follow the constructor order when editing calls.
     */
    public final HashMap chatsById;
    public final SparseArray usersById;
    public final ArrayList botsList;
    public final Runnable callback;
    public final HashSet draftIds;
    public final HashMap usersMap;
    public final HashMap chatsMap;

    public DialogsSnapshotTask(MessagesController controller, HashMap dialogsByKey, TLRPC.messages_Dialogs dialogsResult, TLRPC.messages_Dialogs pinnedDialogs, ArrayList dialogsList, ArrayList pinnedList, ArrayList encryptedList, SparseArray usersById, ArrayList botsList, HashMap chatsById, HashSet draftIds, Runnable callback, HashMap usersMap, HashMap chatsMap) {
        this.controller = controller;
        this.dialogsByKey = dialogsByKey;
        this.dialogsResult = dialogsResult;
        this.pinnedDialogs = pinnedDialogs;
        this.dialogsList = dialogsList;
        this.pinnedList = pinnedList;
        this.encryptedList = encryptedList;
        this.usersById = usersById;
        this.botsList = botsList;
        this.chatsById = chatsById;
        this.draftIds = draftIds;
        this.callback = callback;
        this.usersMap = usersMap;
        this.chatsMap = chatsMap;
    }

    /**
     * Passes fourteen arguments in constructor order, with callback placed before usersMap and
     * chatsMap; the callback itself is not called here.
     */
    @Override
    public final void run() {
        MessagesController.handleDialogsSnapshot(controller, dialogsByKey, dialogsResult, pinnedDialogs, dialogsList, pinnedList, encryptedList, usersById, botsList, chatsById, draftIds, callback, usersMap, chatsMap);
    }
}
