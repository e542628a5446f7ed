/*
 * Shows a progress dialog that cannot be cancelled while the plan repository updates the chosen
 * dialogs, then dismisses it and closes the dialog selector.
 */
package com.lanmerex.shield;

import android.content.Context;

import com.lanmerex.widget.LoadingListener;

import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.UsersSelectActivity;

class ProgressListener implements LoadingListener{
    final PlanEditFragment fragment;
    final Context context;
    final AlertDialog progressDialog;
    final UsersSelectActivity activity;
    ProgressListener(PlanEditFragment me, Context c,UsersSelectActivity usersSelectActivity){
        fragment = me;
        context = c;
        activity = usersSelectActivity;
        progressDialog = new AlertDialog(c, 3);
        progressDialog.setCanCancel(false);
    }

    @Override
    public void onEnd() {
        progressDialog.dismiss();
        // Closes the selector after each update finishes, returning the user to the plan editor.
        activity.finishFragment();
    }

    @Override
    public void onStart() {
        progressDialog.show();
    }
}
