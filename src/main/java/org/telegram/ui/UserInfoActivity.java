package org.telegram.ui;

import android.os.Bundle;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BulletinFactory;

/**
 * Edit of the signed-in user's own info (name, bio, birthday). Only the handlers of the birthday
 * request (UserInfoBirthdayRequestDelegate) and of theme colours (UserInfoThemeDelegate) are written
 * yet; nothing opens this screen so far.
 */
public class UserInfoActivity extends BaseFragment {

    public UserInfoActivity(Bundle args) {
        super(args);
    }

    /**
     * The birthday request answered. On success the user's full info keeps the new birthday and is
     * stored; an error is kept in errors. pending[0] counts the save's requests still out: when the
     * last one answers, the screen closes, or shows the first error when there was one.
     */
    public static void onBirthdayRequestDone(UserInfoActivity activity, TLObject request, TL_account.TL_birthday birthday, TLRPC.UserFull userFull, int[] pending, ArrayList errors, TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                if (userFull != null) {
                    userFull.birthday = birthday;
                    activity.getMessagesStorage().updateUserInfo(userFull, false);
                }
            } else {
                errors.add(error);
            }
            if (--pending[0] > 0) {
                return;
            }
            if (errors.isEmpty()) {
                activity.finishFragment();
            } else if (activity.getParentActivity() != null) {
                BulletinFactory.of(activity).createSimpleBulletin(0, ((TLRPC.TL_error) errors.get(0)).text).show();
            }
        });
    }

    /** A theme colour was set: the page takes the new background and is drawn again. */
    public static void onThemeColorSet(UserInfoActivity activity) {
        if (activity.fragmentView != null) {
            activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
            activity.fragmentView.invalidate();
        }
    }
}
