/*
 * Bundles the state of a rights change: activity, chat id, mode, response, admin and banned
 * rights, key and flag. When the Utilities.Callback fires, it passes all of these, followed by the
 * callback's result, to ChatUsersActivity.onRightsCallback.
 */
package org.telegram.ui;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class ChatUsersCallback implements Utilities.Callback {
    public final ChatUsersActivity activity;
    public final long chatId;
    public final int mode;
    public final TLObject response;
    public final TLRPC.TL_chatAdminRights adminRights;
    public final TLRPC.TL_chatBannedRights bannedRights;
    public final String key;
    public final boolean flag;

    /**
     * Both rights objects are stored as given, and nothing here requires either one to be
     * non-null.
     */
    public ChatUsersCallback(ChatUsersActivity activity, long chatId, int mode, TLObject response,
                             TLRPC.TL_chatAdminRights adminRights,TLRPC.TL_chatBannedRights bannedRights,String key, boolean flag) {
        this.activity = activity;
        this.chatId = chatId;
        this.mode = mode;
        this.response = response;
        this.adminRights = adminRights;
        this.bannedRights = bannedRights;
        this.key = key;
        this.flag = flag;
    }

    @Override
    public final void run(Object result) {
        // The result is cast to Integer, so a value of any other type throws ClassCastException
        // before onRightsCallback is reached; a null result passes the cast.
        ChatUsersActivity.onRightsCallback(this.activity,this.chatId,this.mode,this.response,
                this.adminRights,this.bannedRights,this.key,this.flag,(Integer) result);
    }
}
