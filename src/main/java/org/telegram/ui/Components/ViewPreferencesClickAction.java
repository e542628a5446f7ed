/*
 * Forwards a View click to AlertsCreator.onPreferencesViewClick. It passes an int array, two ids,
 * an index, a SharedPreferences instance, a dialog builder and a runnable captured at
 * construction, followed by the clicked view.
 */
package org.telegram.ui.Components;

import android.content.SharedPreferences;
import android.view.View;

import org.telegram.ui.ActionBar.AlertDialog;

public final class ViewPreferencesClickAction implements View.OnClickListener {
    public final int[] values;
    public final long id;
    public final long secondId;
    public final int index;
    /**
     * Stored as given; any reads or edits on these preferences happen inside the handler when the
     * click arrives.
     */
    public final SharedPreferences preferences;
    public final AlertDialog.Builder builder;
    public final Runnable callback;

    public ViewPreferencesClickAction(int[] values, long id, long secondId, int index, SharedPreferences preferences, AlertDialog.Builder builder, Runnable callback) {
        this.values = values;
        this.id = id;
        this.secondId = secondId;
        this.index = index;
        this.preferences = preferences;
        this.builder = builder;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // id and secondId are both long, so swapping them would compile silently.
        AlertsCreator.onPreferencesViewClick(this.values, this.id, this.secondId, this.index, this.preferences, this.builder, this.callback, view);
    }
}
