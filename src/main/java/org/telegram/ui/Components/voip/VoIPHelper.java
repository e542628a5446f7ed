package org.telegram.ui.Components.voip;

import android.app.Activity;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;

/**
 * Starting a one-to-one call from a chat: a user whose privacy refuses calls (userFull
 * phone_calls_private, or calls not available) gets an alert saying so; otherwise the call starts
 * in the call service (VoIPService), which opens the call screen.
 */
public class VoIPHelper {

    public static void startCall(TLRPC.User user, boolean videoCall, boolean canVideoCall, Activity activity, TLRPC.UserFull userFull, AccountInstance accountInstance) {
        if (user == null || activity == null) {
            return;
        }
        if (userFull != null && (userFull.phone_calls_private || !userFull.phone_calls_available)) {
            new AlertDialog.Builder(activity)
                    .setMessage(LocaleController.formatString(R.string.CallNotAvailable, UserObject.getFirstName(user)))
                    .setPositiveButton(LocaleController.getString(R.string.OK), null)
                    .create().show();
            return;
        }
        android.content.Intent intent = new android.content.Intent(activity, org.telegram.messenger.voip.VoIPService.class);
        intent.putExtra("user_id", user.id);
        intent.putExtra("video_call", videoCall && canVideoCall);
        intent.putExtra("account", accountInstance == null ? 0 : accountInstance.getCurrentAccount());
        activity.startService(intent);
    }
}
