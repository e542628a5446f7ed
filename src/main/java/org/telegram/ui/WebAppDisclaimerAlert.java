/*
 * Shows a terms-of-use dialog before a bot web app is opened. A subtitle and a checkbox with a
 * tappable link in its label sit in a vertical layout. Continue stays disabled at half alpha until
 * the box is checked. Continue reports true to the listener and closes the dialog, while Cancel
 * only closes it. The onDismiss callback runs at most once, and only if Continue was not pressed.
 * The instance just holds the dialog, its positive button and the checkbox for the lambdas.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.Components.LayoutHelper;

public class WebAppDisclaimerAlert {

    public static void show(Context context, Consumer<Boolean> listener, TLRPC.User bot, Runnable onDismiss) {
        WebAppDisclaimerAlert disclaimerAlert = new WebAppDisclaimerAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString(R.string.TermsOfUse));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView subtitle = new TextView(context);
        subtitle.setLetterSpacing(.025f);
        subtitle.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(14));
        linearLayout.addView(subtitle, LayoutHelper.createLinear(-1, -2, 0, 24, 0, 24, 0));

        disclaimerAlert.cell = new CheckBoxCell(context, 1, null);
        disclaimerAlert.cell.getTextView().getLayoutParams().width = LayoutHelper.MATCH_PARENT;
        disclaimerAlert.cell.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(14));
        linearLayout.addView(disclaimerAlert.cell, LayoutHelper.createLinear(-1, 48, Gravity.LEFT, 8, 0, 8, 0));

        // set once the dialog is closed, so the dismiss callback runs only when the user did not continue
        final boolean[] openBot = new boolean[1];

        subtitle.setText(AndroidUtilities.replaceTags(LocaleController.getString(R.string.BotWebAppDisclaimerSubtitle)));

        // replaceSingleTag makes the tagged part of the label run the lambda, which opens the
        // disclaimer URL in a browser.
        disclaimerAlert.cell.setText(AndroidUtilities.replaceSingleTag(
                LocaleController.getString(R.string.BotWebAppDisclaimerCheck),
                () -> {
                    Browser.openUrl(context, LocaleController.getString(R.string.WebAppDisclaimerUrl));
                }
        ), "", false, false);

        builder.setView(linearLayout);

        // The listener gets true and openBot is set before dismiss, so the dismiss listener sees
        // the flag and skips onDismiss.
        builder.setPositiveButton(LocaleController.getString(R.string.Continue), (dialog, which) -> {
            listener.accept(true);
            openBot[0] = true;
            dialog.dismiss();
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss());
        disclaimerAlert.alert = builder.create();

        disclaimerAlert.alert.show();

        disclaimerAlert.positiveButton = (TextView) disclaimerAlert.alert.getButton(DialogInterface.BUTTON_POSITIVE);
        // Continue starts disabled at half alpha; the checkbox click handler below is the only
        // place that enables it.
        disclaimerAlert.positiveButton.setEnabled(false);
        disclaimerAlert.positiveButton.setAlpha(.5f);

        // Each tap flips the check, sets the button's enabled state from it and animates alpha
        // between 0.5 and 1, so the button always mirrors the box.
        disclaimerAlert.cell.setOnClickListener(v -> {
            disclaimerAlert.cell.setChecked(!disclaimerAlert.cell.isChecked(), true);
            disclaimerAlert.positiveButton.setEnabled(disclaimerAlert.cell.isChecked());
            disclaimerAlert.positiveButton.animate().alpha(disclaimerAlert.cell.isChecked() ? 1f : .5f).start();
        });
        disclaimerAlert.cell.setBackground(Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector), 7));

        // Setting the flag here too means onDismiss fires at most once, even if dismiss is
        // reported again.
        disclaimerAlert.alert.setOnDismissListener(e -> {
            if (!openBot[0]) {
                openBot[0] = true;
                if (onDismiss != null) {
                    onDismiss.run();
                }
            }
        });
    }

    /**
     * Assigned in show() on its own instance and read by the click lambdas.
     */
    private AlertDialog alert;
    private TextView positiveButton;
    private CheckBoxCell cell, cell2;

}
