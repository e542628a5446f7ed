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
}
