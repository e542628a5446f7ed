/*
 * Forwards a View click to AlertsCreator.onBuilderViewClick. It passes an int array, two ids,
 * text, a dialog builder and a runnable captured at construction, plus the clicked view.
 */
package org.telegram.ui.Components;

import android.view.View;

import org.telegram.ui.ActionBar.AlertDialog;

public final class ViewClickAction implements View.OnClickListener {
    public final int[] values;
    public final long id;
    public final String text;
    public final long secondId;
    /**
     * The builder is held rather than a built dialog, so the handler works with whatever state the
     * builder has at click time.
     */
    public final AlertDialog.Builder builder;
    public final Runnable callback;

    public ViewClickAction(int[] values, long id, String text, long secondId, AlertDialog.Builder builder, Runnable callback) {
        this.values = values;
        this.id = id;
        this.text = text;
        this.secondId = secondId;
        this.builder = builder;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        AlertsCreator.onBuilderViewClick(this.values, this.id, this.text, this.secondId, this.builder, this.callback, view);
    }
}
