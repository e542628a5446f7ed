/*
 * Bundles the inputs for forwarding messages into a Runnable, so the forward can be scheduled and
 * executed later. The constructor stores thirteen arguments, including id arrays, a SparseArray
 * and topic lists, and run() passes them all in order to the static
 * SendMessagesHelper.performForwardMessages. Arrays and collections are kept by reference, so
 * their contents at run time are what the helper receives.
 */
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ForwardMessagesRunnable implements Runnable {
    public final SendMessagesHelper messagesHelper;
    public final boolean silent;
    public final TLRPC.Message message;
    public final int position;
    public final ArrayList messages;
    /**
     * messageIds and randomIds are separate arrays; nothing here checks that their lengths match.
     */
    public final int[] messageIds;
    public final int[] randomIds;
    public final boolean noForwards;
    public final MessageObject groupMessage;
    /**
     * Raw SparseArray stored by reference without copying.
     */
    public final SparseArray sparseMessages;
    public final ArrayList topicMessages;
    public final long dialogId;
    public final int threadId;

    public ForwardMessagesRunnable(SendMessagesHelper messagesHelper, boolean silent, TLRPC.Message message, int position, ArrayList messages, int[] messageIds, int[] randomIds, boolean noForwards, MessageObject groupMessage, SparseArray sparseMessages, ArrayList topicMessages, long dialogId, int threadId) {
        this.messagesHelper = messagesHelper;
        this.silent = silent;
        this.message = message;
        this.position = position;
        this.messages = messages;
        this.messageIds = messageIds;
        this.randomIds = randomIds;
        this.noForwards = noForwards;
        this.groupMessage = groupMessage;
        this.sparseMessages = sparseMessages;
        this.topicMessages = topicMessages;
        this.dialogId = dialogId;
        this.threadId = threadId;
    }

    @Override
    public final void run() {
        // Executes on the thread running this task, with the constructor's values visible there
        // because every field is final.
        SendMessagesHelper.performForwardMessages(messagesHelper, silent, message, position, messages, messageIds, randomIds, noForwards, groupMessage, sparseMessages, topicMessages, dialogId, threadId);
    }
}
