/*
 * Adapts AlertDialog's button-click callback to AlertsCreator.onDialogButtonClick. The constructor
 * captures six values once, and each click forwards them unchanged, followed by the clicked dialog
 * and the button index.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.AlertDialog;

public final class DialogButtonClickListener implements AlertDialog.OnButtonClickListener {
    public final long id;
    public final String text;
    public final int[] values;
    public final long secondId;
    public final int index;
    public final Runnable callback;

    public DialogButtonClickListener(long id, String text, int[] values, long secondId, int index, Runnable callback) {
        this.id = id;
        this.text = text;
        // The array is held by reference, so changes the caller makes to it before the click are
        // what the handler sees.
        this.values = values;
        this.secondId = secondId;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final void onClick(AlertDialog alertDialog, int which) {
        AlertsCreator.onDialogButtonClick(this.id, this.text, this.values, this.secondId, this.index, this.callback, alertDialog, which);
    }
}
