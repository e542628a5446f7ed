/*
 * Captures a user, its InputUser, a chat and chat id, flags, callbacks, an error delegate, a
 * fragment and a TLObject, then hands all of them with the response and error to
 * MessagesController.onUserResponse when the request completes.
 */
package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public final class UserRequestDelegate implements RequestDelegate {
    public final MessagesController messagesController;
    public final boolean isChannel;
    public final TLRPC.InputUser inputUser;
    public final long chatId;
    /**
     * Callback, runnable and errorDelegate are only passed through; whether each is invoked is
     * decided by the handler, not here.
     */
    public final Utilities.Callback callback;
    public final Runnable runnable;
    public final TLRPC.User user;
    public final boolean isMegagroup;
    public final MessagesController.ErrorDelegate errorDelegate;
    public final BaseFragment baseFragment;
    public final TLObject tLObject;
    public final boolean addingNew;
    public final TLRPC.Chat chat;

    public UserRequestDelegate(MessagesController messagesController, boolean isChannel, TLRPC.InputUser inputUser, long chatId, Utilities.Callback callback, Runnable runnable, TLRPC.User user, boolean isMegagroup, MessagesController.ErrorDelegate errorDelegate, BaseFragment baseFragment, TLObject tLObject, boolean addingNew, TLRPC.Chat chat) {
        this.messagesController = messagesController;
        this.isChannel = isChannel;
        this.inputUser = inputUser;
        this.chatId = chatId;
        this.callback = callback;
        this.runnable = runnable;
        this.user = user;
        this.isMegagroup = isMegagroup;
        this.errorDelegate = errorDelegate;
        this.baseFragment = baseFragment;
        this.tLObject = tLObject;
        this.addingNew = addingNew;
        this.chat = chat;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Thirteen captured values precede response and error in the call, in constructor order,
        // so adding a field means updating the constructor, this call and the handler signature
        // together.
        MessagesController.onUserResponse(messagesController, isChannel, inputUser, chatId, callback, runnable, user, isMegagroup, errorDelegate, baseFragment, tLObject, addingNew, chat, response, error);
    }
}
