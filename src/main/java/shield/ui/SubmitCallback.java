/*
 * Finishes a plan submission when the request's lifecycle ends. It reads the done flag set by the
 * success callback in ShieldEditSheet. It then either closes the confirmation dialog and the sheet
 * and shows a global bulletin naming the chosen scope, or unlocks the dialog so the user can
 * retry.
 */
package shield.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.ui2.LifecycleListener;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.databinding.DialogShieldPlanEditBinding;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.BulletinFactory;

public class SubmitCallback implements LifecycleListener {

    public final ShieldEditSheet sheet;
    public final boolean[] done;
    public final AlertDialog dialog;
    public final View view;
    public final String scope;
    public final DialogShieldPlanEditBinding binding;

    public SubmitCallback(ShieldEditSheet sheet, boolean[] done, AlertDialog dialog, View view, String scope, DialogShieldPlanEditBinding binding) {
        this.sheet = sheet;
        this.done = done;
        this.dialog = dialog;
        this.view = view;
        this.scope = scope;
        this.binding = binding;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {
        // On success both dialogs close first, and the bulletin is posted to the UI thread through
        // the global factory rather than on the sheet being dismissed.
        if (done[0]) {
            dialog.dismiss();
            sheet.dismiss();
            AndroidUtilities.runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    final var manager = BulletinFactory.global();
                    // Without a global bulletin target the tip is skipped.
                    if (manager == null) {
                        return;
                    }
                    // view is the clicked confirm button, and only its context is used here, to
                    // load the icon.
                    manager.createSimpleBulletin(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_shield_word_tips), LocaleController.formatString("LanmerexShieldTips", R.string.LanmerexShieldTips, scope)).show();
                }
            });
        } else {
            sheet.setBusy(binding, dialog, false);
        }
    }
}
