package org.telegram.ui.Business;

import android.content.Context;
import android.text.TextUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.EditTextBoldCursor;

/** The business quick replies; here its rename dialog, which the chat of a quick reply opens. */
public class QuickRepliesActivity {

    /**
     * Asks for a quick reply's new shortcut name (starting with the old one); a name that is not
     * empty and differs goes to onDone, without spaces as a shortcut takes none.
     */
    public static void openRenameReplyAlert(Context context, int currentAccount, String oldName, QuickRepliesController.QuickReply reply,
                                            Theme.ResourcesProvider resourcesProvider, boolean forceDark, Utilities.Callback<String> onDone) {
        if (context == null) {
            return;
        }
        EditTextBoldCursor field = new EditTextBoldCursor(context);
        field.setText(oldName);
        field.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(8), AndroidUtilities.dp(24), AndroidUtilities.dp(8));
        new AlertDialog.Builder(context, resourcesProvider)
                .setTitle(LocaleController.getString(R.string.QuickReplyRename))
                .setView(field)
                .setPositiveButton(LocaleController.getString(R.string.Done), (d, w) -> {
                    String name = field.getText() == null ? "" : field.getText().toString().trim().replace(" ", "_");
                    if (!TextUtils.isEmpty(name) && !name.equals(oldName)) {
                        onDone.run(name);
                    }
                })
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                .create().show();
    }
}
