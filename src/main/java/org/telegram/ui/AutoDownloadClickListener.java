package org.telegram.ui;

import android.view.View;

import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Cells.MaxFileSizeCell;
import org.telegram.ui.Cells.TextCheckBoxCell;
import org.telegram.ui.Cells.TextCheckCell;

/**
 * Captures the cell arrays with a fixed index into each. The arrays are shared by reference, so
 * element changes made elsewhere are visible to the handler.
 */
public final class AutoDownloadClickListener implements View.OnClickListener {
    public final DataAutoDownloadActivity activity;
    public final TextCheckBoxCell[] checkBoxCells;
    public final int checkBoxIndex;
    public final MaxFileSizeCell[] sizeCells;
    public final int sizeIndex;
    public final TextCheckCell[] checkCells;
    public final int checkIndex;
    public final String firstText;
    public final String secondText;
    public final BottomSheet.Builder builder;
    public final View targetView;

    public AutoDownloadClickListener(DataAutoDownloadActivity dataAutoDownloadActivity, TextCheckBoxCell[] textCheckBoxCellArr, int i, MaxFileSizeCell[] maxFileSizeCellArr, int i2, TextCheckCell[] textCheckCellArr, int i3, String str, String str2, BottomSheet.Builder builder, View view) {
        this.activity = dataAutoDownloadActivity;
        this.checkBoxCells = textCheckBoxCellArr;
        this.checkBoxIndex = i;
        this.sizeCells = maxFileSizeCellArr;
        this.sizeIndex = i2;
        this.checkCells = textCheckCellArr;
        this.checkIndex = i3;
        this.firstText = str;
        this.secondText = str2;
        this.builder = builder;
        this.targetView = view;
    }

    /**
     * Passes the clicked view last, separately from targetView, which was fixed at construction;
     * the handler receives both.
     */
    @Override
    public final void onClick(View view) {
        DataAutoDownloadActivity.onSheetButtonClick(this.activity, this.checkBoxCells, this.checkBoxIndex, this.sizeCells, this.sizeIndex, this.checkCells, this.checkIndex, this.firstText, this.secondText, this.builder, this.targetView, view);
    }
}
