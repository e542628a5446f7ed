/*
 * Routes a button click in a bottom sheet to DataAutoDownloadActivity.onSheetButtonClick. It
 * supplies the three cell arrays with one index for each, two strings, the sheet builder and a
 * target view, all fixed at construction. The view handed to onClick is passed last, after
 * targetView, so the handler gets both the captured view and the one actually tapped.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Cells.MaxFileSizeCell;
import org.telegram.ui.Cells.TextCheckBoxCell;
import org.telegram.ui.Cells.TextCheckCell;

public final class AutoDownloadClickListener implements View.OnClickListener {
    public final DataAutoDownloadActivity activity;
    public final TextCheckBoxCell[] checkBoxCells;
    /**
     * Three separate indices let the checkbox, size and switch arrays each be addressed at their
     * own position; each index is passed right after the array it pairs with.
     */
    public final int checkBoxIndex;
    public final MaxFileSizeCell[] sizeCells;
    public final int sizeIndex;
    public final TextCheckCell[] checkCells;
    public final int checkIndex;
    public final String firstText;
    public final String secondText;
    public final BottomSheet.Builder builder;
    public final View targetView;

    public AutoDownloadClickListener(DataAutoDownloadActivity dataAutoDownloadActivity, TextCheckBoxCell[] checkBoxCells, int checkBoxIndex, MaxFileSizeCell[] sizeCells, int sizeIndex, TextCheckCell[] checkCells, int checkIndex, String firstText, String secondText, BottomSheet.Builder builder, View view) {
        this.activity = dataAutoDownloadActivity;
        this.checkBoxCells = checkBoxCells;
        this.checkBoxIndex = checkBoxIndex;
        this.sizeCells = sizeCells;
        this.sizeIndex = sizeIndex;
        this.checkCells = checkCells;
        this.checkIndex = checkIndex;
        this.firstText = firstText;
        this.secondText = secondText;
        this.builder = builder;
        this.targetView = view;
    }

    @Override
    public final void onClick(View view) {
        DataAutoDownloadActivity.onSheetButtonClick(this.activity, this.checkBoxCells, this.checkBoxIndex, this.sizeCells, this.sizeIndex, this.checkCells, this.checkIndex, this.firstText, this.secondText, this.builder, this.targetView, view);
    }
}
