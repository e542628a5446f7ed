/*
 * Captures a ChatUsersActivity, a user id, admin rights, a key string and a response object when
 * built. When run, it hands all five unchanged to ChatUsersActivity.applyAdminRights.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class AdminRightsRunnable implements Runnable {
    public final ChatUsersActivity activity;
    public final long userId;
    public final TLRPC.TL_chatAdminRights adminRights;
    public final String key;
    public final TLObject response;

    /**
     * Stores the references as given, with no null checks or copies, so changes made to the rights
     * or response objects before run are what applyAdminRights sees.
     */
    public AdminRightsRunnable(ChatUsersActivity activity, long userId,
                               TLRPC.TL_chatAdminRights adminRights, String key, TLObject response) {
        this.activity = activity;
        this.userId = userId;
        this.adminRights = adminRights;
        this.key = key;
        this.response = response;
    }

    @Override
    public final void run() {
        ChatUsersActivity.applyAdminRights(this.activity, this.userId,
                this.adminRights, this.key, this.response);
    }
}
