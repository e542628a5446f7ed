/*
 * Turns a click on a View into a call to MessagePrivateSeenView.onButtonClick, passing the button,
 * flag, count, sheet, callback, context and resources provider captured at construction, plus the
 * view that was clicked.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public final class BottomSheetButtonClickListener implements View.OnClickListener {
    public final ButtonWithCounterView button;
    public final boolean enabled;
    public final int count;
    public final BottomSheet sheet;
    public final Runnable callback;
    public final Context context;
    public final Theme.ResourcesProvider resourcesProvider;

    /**
     * All seven values are stored exactly as given and never change, so every click passes the
     * same captured state; nothing is checked for null here.
     */
    public BottomSheetButtonClickListener(ButtonWithCounterView button, boolean enabled, int count, BottomSheet sheet,
            Runnable callback, Context context, Theme.ResourcesProvider resourcesProvider) {
        this.button = button;
        this.enabled = enabled;
        this.count = count;
        this.sheet = sheet;
        this.callback = callback;
        this.context = context;
        this.resourcesProvider = resourcesProvider;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked view is passed last, after the captured fields.
        MessagePrivateSeenView.onButtonClick(this.button, this.enabled, this.count, this.sheet, this.callback, this.context, this.resourcesProvider, view);
    }
}
