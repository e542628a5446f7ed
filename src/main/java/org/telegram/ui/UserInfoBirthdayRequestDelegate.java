package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;

/**
 * Keeps the request context so the response handler sees the original request, birthday, userFull,
 * ids and list next to the response or error. The array and list are held by reference, so later
 * changes to them show up here.
 */
public final class UserInfoBirthdayRequestDelegate implements RequestDelegate {
    public final UserInfoActivity activity;
    public final TL_account.TL_birthday birthday;
    public final int[] ids;
    public final ArrayList list;
    public final TLObject request;
    public final TLRPC.UserFull userFull;

    public UserInfoBirthdayRequestDelegate(UserInfoActivity userInfoActivity, TLObject tLObject, TL_account.TL_birthday tL_birthday, TLRPC.UserFull userFull, int[] iArr, ArrayList arrayList) {
        this.activity = userInfoActivity;
        this.request = tLObject;
        this.birthday = tL_birthday;
        this.userFull = userFull;
        this.ids = iArr;
        this.list = arrayList;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        UserInfoActivity.onBirthdayRequestDone(this.activity, this.request, this.birthday, this.userFull, this.ids, this.list, tLObject, tL_error);
    }
}
