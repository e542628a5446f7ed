/*
 * Captures a ChatUsersActivity, a user id, banned rights, a key string and a response object when
 * built. When run, it hands all five unchanged to ChatUsersActivity.applyBannedRights.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class BannedRightsRunnable implements Runnable {
    public final ChatUsersActivity activity;
    public final long userId;
    public final TLRPC.TL_chatBannedRights bannedRights;
    public final String key;
    public final TLObject response;

    /**
     * Stores the references as given, with no null checks or copies, so changes made to the rights
     * or response objects before run are what applyBannedRights sees.
     */
    public BannedRightsRunnable(ChatUsersActivity activity, long userId,
                                TLRPC.TL_chatBannedRights bannedRights, String key, TLObject response) {
        this.activity = activity;
        this.userId = userId;
        this.bannedRights = bannedRights;
        this.key = key;
        this.response = response;
    }

    @Override
    public final void run() {
        ChatUsersActivity.applyBannedRights(this.activity, this.userId,
                this.bannedRights, this.key, this.response);
    }
}
