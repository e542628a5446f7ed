/*
 * Captures every argument needed to resend a message, so the work can be queued as a Runnable and
 * run later. run() passes the nine stored fields unchanged, in constructor order, to the static
 * SendMessagesHelper.performResendMessage, so all resend logic lives in that method.
 */
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ResendMessageRunnable implements Runnable {
    public final SendMessagesHelper messagesHelper;
    public final int position;
    public final TLRPC.Message message;
    public final TLRPC.Message replyMessage;
    public final TLRPC.Peer peer;
    public final int sendType;
    /**
     * Raw ArrayList with no element type; the caller's reference is stored as is, so changes the
     * caller makes to that list before run() are what the helper sees.
     */
    public final ArrayList messages;
    public final long dialogId;
    public final int threadId;

    public ResendMessageRunnable(SendMessagesHelper messagesHelper, int position, TLRPC.Message message, TLRPC.Message replyMessage, TLRPC.Peer peer, int sendType, ArrayList messages, long dialogId, int threadId) {
        this.messagesHelper = messagesHelper;
        this.position = position;
        this.message = message;
        this.replyMessage = replyMessage;
        this.peer = peer;
        this.sendType = sendType;
        this.messages = messages;
        this.dialogId = dialogId;
        this.threadId = threadId;
    }

    @Override
    public final void run() {
        // The helper instance travels as the first argument of a static call rather than being the
        // call's receiver.
        SendMessagesHelper.performResendMessage(messagesHelper, position, message, replyMessage, peer, sendType, messages, dialogId, threadId);
    }
}
