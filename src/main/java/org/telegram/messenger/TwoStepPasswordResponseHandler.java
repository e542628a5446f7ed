/*
 * Carries a network reply for a two-step password flow back into SendMessagesHelper. The
 * constructor stores eleven values, among them the password string, a keyboard button, the chat
 * and verification screens and an SRP check object. run forwards them, followed by the reply's
 * response and error, to the static onTwoStepPasswordResponse, which does all the processing.
 */
package org.telegram.messenger;

import java.util.List;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.TwoStepVerificationActivity;

public final class TwoStepPasswordResponseHandler implements RequestDelegate {
    public final SendMessagesHelper helper;
    public final String password;
    public final List entities;
    public final boolean scheduled;
    public final MessageObject message;
    public final TLRPC.KeyboardButton button;
    public final ChatActivity chatActivity;
    public final TwoStepVerificationActivity verificationActivity;
    /**
     * The array reference is kept, so the callee sees, and can change, the same TLObject slots
     * that the creator holds.
     */
    public final TLObject[] objects;
    public final TLRPC.InputCheckPasswordSRP srp;
    public final boolean retry;

    public TwoStepPasswordResponseHandler(SendMessagesHelper helper, String password, List entities, boolean scheduled, MessageObject message, TLRPC.KeyboardButton button, ChatActivity chatActivity, TwoStepVerificationActivity verificationActivity, TLObject[] objects, TLRPC.InputCheckPasswordSRP srp, boolean retry) {
        this.helper = helper;
        this.password = password;
        this.entities = entities;
        this.scheduled = scheduled;
        this.message = message;
        this.button = button;
        this.chatActivity = chatActivity;
        this.verificationActivity = verificationActivity;
        this.objects = objects;
        this.srp = srp;
        this.retry = retry;
    }

    /**
     * Invoked by the request machinery with the reply; this method only relays it.
     */
    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        SendMessagesHelper.onTwoStepPasswordResponse(helper, password, entities, scheduled, message, button, chatActivity, verificationActivity, objects, srp, retry, response, error);
    }
}
