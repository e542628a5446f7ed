/*
 * Completion callback for a network request started from UserInfoActivity. When run receives the
 * response or error, it hands them to UserInfoActivity.onBirthdayRequestDone together with the
 * request, birthday, UserFull, id array and list captured at construction.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;

public final class UserInfoBirthdayRequestDelegate implements RequestDelegate {
    public final UserInfoActivity activity;
    public final TL_account.TL_birthday birthday;
    /**
     * Only the array reference is final, so element changes made elsewhere are still seen when the
     * response arrives.
     */
    public final int[] ids;
    public final ArrayList list;
    public final TLObject request;
    public final TLRPC.UserFull userFull;

    public UserInfoBirthdayRequestDelegate(UserInfoActivity userInfoActivity, TLObject request, TL_account.TL_birthday birthday, TLRPC.UserFull userFull, int[] ids, ArrayList list) {
        this.activity = userInfoActivity;
        this.request = request;
        this.birthday = birthday;
        this.userFull = userFull;
        this.ids = ids;
        this.list = list;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        UserInfoActivity.onBirthdayRequestDone(this.activity, this.request, this.birthday, this.userFull, this.ids, this.list, response, error);
    }
}
