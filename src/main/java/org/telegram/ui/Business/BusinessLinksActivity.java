package org.telegram.ui.Business;

import android.content.Context;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.EditTextBoldCursor;

/** The business chat links; here its rename dialog, which the chat of a link opens. */
public class BusinessLinksActivity {

    /** Asks for the link's name (its title); Done saves it on the link and on the server (account.editBusinessChatLink). */
    public static void openRenameAlert(Context context, int currentAccount, TLRPC.TL_businessChatLink link, Theme.ResourcesProvider resourcesProvider, boolean forceDark) {
        if (context == null || link == null) {
            return;
        }
        EditTextBoldCursor field = new EditTextBoldCursor(context);
        field.setText(link.title);
        field.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(8), AndroidUtilities.dp(24), AndroidUtilities.dp(8));
        new AlertDialog.Builder(context, resourcesProvider)
                .setTitle(LocaleController.getString(R.string.BusinessLinksRename))
                .setView(field)
                .setPositiveButton(LocaleController.getString(R.string.Done), (d, w) -> {
                    link.title = field.getText() == null ? "" : field.getText().toString().trim();
                    TLRPC.TL_account_editBusinessChatLink req = new TLRPC.TL_account_editBusinessChatLink();
                    req.slug = link.link == null ? "" : link.link.substring(link.link.lastIndexOf('/') + 1);
                    req.link = link;
                    ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
                })
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                .create().show();
    }
}
