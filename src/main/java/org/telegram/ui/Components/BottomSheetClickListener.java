/*
 * Keeps one bottom sheet's context and passes a view click, with all stored values, to
 * TagEditCell.handleSheetClick. Each field is final and set only in the constructor. The clicked
 * view is added as the final argument.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

public final class BottomSheetClickListener implements View.OnClickListener {
    public final BottomSheet sheet;
    public final Context context;
    public final int value;
    public final long id;
    public final TLRPC.User user;
    public final String text;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Theme.ResourcesProvider resourcesProvider;
    /**
     * The array is shared by reference, so element changes made after construction are visible at
     * click time.
     */
    public final boolean[] checks;

    public BottomSheetClickListener(BottomSheet bottomSheet, Context context, int value, long id, TLRPC.User user, String text, boolean firstFlag, boolean secondFlag, Theme.ResourcesProvider resourcesProvider, boolean[] checks) {
        this.sheet = bottomSheet;
        this.context = context;
        this.value = value;
        this.id = id;
        this.user = user;
        this.text = text;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.resourcesProvider = resourcesProvider;
        this.checks = checks;
    }

    @Override
    public final void onClick(View view) {
        // firstFlag and secondFlag are both booleans, and value and id are numbers next to each
        // other, so the call must keep this exact order to avoid a silent mix-up.
        TagEditCell.handleSheetClick(this.sheet, this.context, this.value, this.id, this.user, this.text, this.firstFlag, this.secondFlag, this.resourcesProvider, this.checks, view);
    }
}
