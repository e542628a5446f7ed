/*
 * Hosts a prepared Dialog inside an androidx DialogFragment and forwards cancellation to an
 * optional listener set at creation.
 */
package app.play.services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import api.client.Preconditions;

public class ErrorDialogFragment2 extends DialogFragment {
    public Dialog dialog = null;
    public DialogInterface.OnCancelListener cancelListener = null;
    public Dialog defaultDialog = null;

    /**
     * Rejects a null dialog through Preconditions. It then clears the dialog's own cancel and
     * dismiss listeners, so cancellation reaches the caller through this fragment's onCancel.
     */
    public static ErrorDialogFragment2 newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        ErrorDialogFragment2 errorDialogFragment = new ErrorDialogFragment2();
        Dialog checkedDialog = (Dialog) Preconditions.requireNonNullWithObject(dialog, "Cannot display null dialog");
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        errorDialogFragment.dialog = checkedDialog;
        if (cancelListener != null) {
            errorDialogFragment.cancelListener = cancelListener;
        }
        return errorDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // With no listener supplied, cancellation is silently ignored here.
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // dialog is null when the FragmentManager recreates the fragment instead of newInstance,
        // because these fields are not saved. The fragment then stops showing a dialog and returns
        // one empty AlertDialog, built once and reused.
        if (this.dialog == null) {
            setShowsDialog(false);
            if (this.defaultDialog == null) {
                this.defaultDialog = new AlertDialog.Builder((Context) Preconditions.checkNotNull(getContext())).create();
            }
            return this.defaultDialog;
        }
        return this.dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }
}
