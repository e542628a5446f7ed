package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Captures thirteen values, including callbacks and a fragment, and forwards them with the result
 * to onUserResponse.
 */
public final class UserRequestDelegate implements RequestDelegate {
    public final MessagesController f$0;
    public final boolean f$1;
    public final TLRPC.InputUser f$2;
    public final long f$3;
    /**
     * The callback, the Runnable, the error delegate and the fragment stay strongly reachable
     * until this delegate itself is released.
     */
    public final Utilities.Callback f$4;
    public final Runnable f$5;
    public final TLRPC.User f$6;
    public final boolean f$7;
    public final MessagesController.ErrorDelegate f$8;
    public final BaseFragment f$9;
    public final TLObject f$10;
    public final boolean f$11;
    public final TLRPC.Chat f$12;

    public UserRequestDelegate(MessagesController messagesController, boolean isChannel, TLRPC.InputUser inputUser, long chatId, Utilities.Callback callback, Runnable runnable, TLRPC.User user, boolean isMegagroup, MessagesController.ErrorDelegate errorDelegate, BaseFragment baseFragment, TLObject tLObject, boolean addingNew, TLRPC.Chat chat) {
        f$0 = messagesController;
        f$1 = isChannel;
        f$2 = inputUser;
        f$3 = chatId;
        f$4 = callback;
        f$5 = runnable;
        f$6 = user;
        f$7 = isMegagroup;
        f$8 = errorDelegate;
        f$9 = baseFragment;
        f$10 = tLObject;
        f$11 = addingNew;
        f$12 = chat;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Two TLObjects reach the handler. The captured one comes before the flag and the chat,
        // and the server response comes after them.
        MessagesController.onUserResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, f$8, f$9, f$10, f$11, f$12, response, error);
    }
}
