package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.FileLog;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Ready-made alerts of the messenger.
 */
public class AlertsCreator {

    /**
     * Explains why the app asks for the contacts permission before the system asks. The callback
     * gets 0 for "Not now" and 1 for "Continue"; cancelling the dialog calls neither.
     */
    public static AlertDialog.Builder createContactsPermissionDialog(Context parentActivity, MessagesStorage.IntCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(LocaleController.getString("UpdateContactsTitle", R.string.UpdateContactsTitle));
        builder.setMessage(LocaleController.getString("UpdateContactsMessage", R.string.UpdateContactsMessage));
        builder.setPositiveButton(LocaleController.getString("Continue", R.string.Continue), (dialog, which) -> callback.run(1));
        builder.setNegativeButton(LocaleController.getString("NotNow", R.string.NotNow), (dialog, which) -> callback.run(0));
        return builder;
    }

    /**
     * Tells the user this version can't do what was asked. With updateApp the alert also offers to
     * open the app's store page. Returns the shown dialog, or null without a context.
     */
    public static AlertDialog showUpdateAppAlert(Context context, String text, boolean updateApp) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        if (updateApp) {
            builder.setNegativeButton(LocaleController.getString("UpdateApp", R.string.UpdateApp), (dialog, which) -> {
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("market://details?id=" + context.getPackageName()));
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    org.telegram.messenger.FileLog.e(e);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A plain alert with a title (the app's name when null), the text and an OK button that only
     * closes it. Callers may replace the button or add listeners before showing it.
     */
    public static AlertDialog.Builder createSimpleAlert(Context context, String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title == null ? LocaleController.getString("AppName", R.string.AppName) : title);
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return builder;
    }

    /** Shows the text in a simple alert titled with the app's name on the fragment. */
    public static Dialog showSimpleAlert(BaseFragment fragment, String text) {
        return showSimpleAlert(fragment, null, text);
    }

    /**
     * Shows a simple alert on the fragment. Returns the shown dialog, or null when the fragment or
     * its activity is gone.
     */
    public static Dialog showSimpleAlert(BaseFragment fragment, String title, String text) {
        if (fragment == null || fragment.getParentActivity() == null || text == null) {
            return null;
        }
        AlertDialog dialog = createSimpleAlert(fragment.getParentActivity(), title, text).create();
        return fragment.showDialog(dialog);
    }

    /**
     * Turns a server error for the request into a readable text and shows it on the fragment.
     * Returns the shown dialog, or null when there is no error, fragment or activity.
     */
    public static Dialog processError(int currentAccount, TLRPC.TL_error error, BaseFragment fragment, TLObject request, Object... args) {
        if (error == null || error.text == null || fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        return showSimpleAlert(fragment, errorText(error));
    }

    static String errorText(TLRPC.TL_error error) {
        String text = error.text;
        if (text.startsWith("FLOOD_WAIT")) {
            int seconds = parseTrailingNumber(text);
            return LocaleController.formatString("FloodWaitTime", R.string.FloodWaitTime, seconds);
        }
        switch (text) {
            case "PEER_FLOOD":
                return LocaleController.getString("PeerFloodError", R.string.PeerFloodError);
            case "USER_PRIVACY_RESTRICTED":
                return LocaleController.getString("PrivacyRestrictedError", R.string.PrivacyRestrictedError);
            case "PHONE_NUMBER_INVALID":
                return LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber);
            default:
                return LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + text;
        }
    }

    private static int parseTrailingNumber(String text) {
        int i = text.length();
        while (i > 0 && Character.isDigit(text.charAt(i - 1))) {
            i--;
        }
        return i < text.length() ? Integer.parseInt(text.substring(i)) : 0;
    }

    /**
     * A dialog listing the items as radio buttons with the current one checked. Picking an item
     * closes the dialog and passes its index to the listener.
     */
    public static AlertDialog createSingleChoiceDialog(Context context, String[] items, String title, int selected, AlertDialog.OnButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(4), AndroidUtilities.dp(20), 0);
        builder.setView(group);
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        AlertDialog dialog = builder.create();
        for (int a = 0; a < items.length; a++) {
            RadioButton button = new RadioButton(context);
            button.setText(items[a]);
            button.setId(a + 1);
            button.setChecked(a == selected);
            final int which = a;
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            });
            group.addView(button);
        }
        return dialog;
    }

    /**
     * Asks whether to invite the contact; confirming opens the SMS app addressed to the phone
     * with the invite text.
     */
    public static Dialog createContactInviteDialog(BaseFragment fragment, String firstName, String lastName, String phone) {
        if (fragment == null || fragment.getParentActivity() == null || TextUtils.isEmpty(phone)) {
            return null;
        }
        Context context = fragment.getParentActivity();
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        if (name.isEmpty()) {
            name = phone;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(LocaleController.formatString("InviteUserToApp", R.string.InviteUserToApp, name));
        builder.setPositiveButton(LocaleController.getString("Invite", R.string.Invite), (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", phone, null));
            intent.putExtra("sms_body", LocaleController.getString("InviteTextSms", R.string.InviteTextSms));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return fragment.showDialog(builder.create());
    }

    /**
     * Whether the object names the peer: a Peer by its dialog id, a user by its id, a chat by its
     * negated id. Null and other objects never match.
     */
    public static boolean matchesPeer(long peerId, TLObject object) {
        if (object instanceof TLRPC.Peer) {
            return DialogObject.getPeerDialogId((TLRPC.Peer) object) == peerId;
        } else if (object instanceof TLRPC.User) {
            return ((TLRPC.User) object).id == peerId;
        } else if (object instanceof TLRPC.Chat) {
            return -((TLRPC.Chat) object).id == peerId;
        }
        return false;
    }
}
