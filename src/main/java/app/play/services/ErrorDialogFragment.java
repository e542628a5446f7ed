/*
 * Wraps a Dialog built by the caller in a DialogFragment so the fragment manager can show it, and
 * passes cancel events on to an optional listener. The dialog must be supplied through
 * newInstance; otherwise onCreateDialog turns off dialog display and returns an empty AlertDialog
 * built from the activity.
 */
package app.play.services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import api.client.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
  public Dialog dialog;
  public DialogInterface.OnCancelListener cancelListener;
  public Dialog fallbackDialog;

  public static ErrorDialogFragment newInstance(
        Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
          ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
    dialog = (Dialog) Preconditions.requireNonNullWithObject(dialog, "Cannot display null dialog");
    // Any cancel or dismiss listener already set on the dialog is removed, so the caller's cancel
    // listener lives only in the field and is called from onCancel.
    dialog.setOnCancelListener(null);
    dialog.setOnDismissListener(null);
    dialogFragment.dialog = dialog;
    if (onCancelListener != null) {
      dialogFragment.cancelListener = onCancelListener;
    }
    return dialogFragment;
  }

  /**
   * @see android.app.DialogFragment#onCancel(DialogInterface)
   */
  @Override
  public void onCancel(DialogInterface dialogInterface) {
    if (cancelListener != null) {
      cancelListener.onCancel(dialogInterface);
    }
  }

  /**
   * @see android.app.DialogFragment#onCreateDialog(Bundle)
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (dialog == null) {
      // With no dialog from newInstance, display is turned off and the fallback is created once,
      // then reused on later calls.
      setShowsDialog(false);
      if (fallbackDialog == null) {
        fallbackDialog = new AlertDialog.Builder((Context) Preconditions.checkNotNull(getActivity())).create();
      }
      return fallbackDialog;
    }
    return dialog;
  }

  /** @see android.app.DialogFragment#show(FragmentManager, String) */
  @Override
  public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);
  }
}
