/*
 * Extends a loading dialog so that when its onEnd callback fires, the given alert dialog is
 * closed. If the shared flag is set, the edit sheet is also dismissed and a tip bulletin is queued
 * on the UI thread, reading this object's view and tag.
 */
package shield.ui;

import android.content.Context;
import android.view.View;

import app.music.sync.LoadingDialog;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.AlertDialog;

class ShieldSubmitAnimationListener extends LoadingDialog {
    final ShieldEditSheet sheet;
    final AlertDialog dialog;
    /**
     * A one-element array, so its value can be changed after construction; onEnd reads only index
     * 0.
     */
    final boolean[] success;
    final View view;
    final String tag;

    ShieldSubmitAnimationListener(ShieldEditSheet sheet, Context context, boolean c, AlertDialog dialog, boolean[] success, View view, String tag) {
        super(context, c);
        this.sheet = sheet;
        this.dialog = dialog;
        this.success = success;
        this.view = view;
        this.tag = tag;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        dialog.dismiss();
        // On failure the edit sheet stays open.
        if (success[0]) {
            sheet.dismiss();
            AndroidUtilities.runOnUIThread(new ShieldTipsRunnable(this));
        }
    }
}
