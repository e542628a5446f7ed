/*
 * Forwards a view click to AlertsCreator.onBuilderViewClick together with the dialog arguments
 * captured at construction, adding the clicked view as the last argument.
 */
package org.telegram.ui.Components;

import android.view.View;

import org.telegram.ui.ActionBar.AlertDialog;

public final class AlertClickListener implements View.OnClickListener {
    public final AlertDialog.Builder builder;
    public final long dialogId;
    public final Runnable callback;
    /**
     * Stored by reference, so changes the caller makes to this array after construction are seen
     * when a click arrives.
     */
    public final int[] selected;
    public final String text;
    public final long extraId;

    public AlertClickListener(int[] selected, long dialogId, String text, long extraId, AlertDialog.Builder builder, Runnable callback) {
        this.selected = selected;
        this.dialogId = dialogId;
        this.text = text;
        this.extraId = extraId;
        this.builder = builder;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        AlertsCreator.onBuilderViewClick(this.selected, this.dialogId, this.text, this.extraId, this.builder, this.callback, view);
    }
}
