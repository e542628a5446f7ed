package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;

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
}
