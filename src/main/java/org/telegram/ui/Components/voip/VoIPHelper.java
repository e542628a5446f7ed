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

    /**
     * Joins the chat's group call in the call service, or with createCall starts one first (a
     * running call of the chat: its screen opens again);
     * hash (an invite's) and checkJoiner (ask whom to join as) are not used: the account joins as itself.
     */
    public static void startCall(TLRPC.Chat chat, TLRPC.InputPeer peer, String hash, boolean createCall, boolean checkJoiner, Activity activity, org.telegram.ui.ActionBar.BaseFragment fragment, AccountInstance accountInstance) {
        org.telegram.messenger.voip.VoIPService service = org.telegram.messenger.voip.VoIPService.getSharedInstance();
        if (chat == null || activity == null) {
            return;
        }
        if (service != null) {
            // the chat's call already runs: its screen opens again
            if (service.getChat() != null && service.getChat().id == chat.id && activity instanceof org.telegram.ui.LaunchActivity) {
                org.telegram.ui.GroupCallActivity.create((org.telegram.ui.LaunchActivity) activity, AccountInstance.getInstance(service.getAccount()), null, null, false, null);
            }
            return;
        }
        android.content.Intent intent = new android.content.Intent(activity, org.telegram.messenger.voip.VoIPService.class);
        intent.putExtra("chat_id", chat.id);
        intent.putExtra("createGroupCall", createCall);
        intent.putExtra("account", accountInstance == null ? 0 : accountInstance.getCurrentAccount());
        activity.startService(intent);
    }
}
