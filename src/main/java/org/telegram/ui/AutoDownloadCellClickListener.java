/*
 * Forwards a click on one auto-download type checkbox to DataAutoDownloadActivity.onTypeCellClick.
 * Along with the click it passes the cell, its index, the sibling cell arrays and the animator
 * array captured when the listener was built. The listener keeps no logic or state of its own
 * beyond these captured values.
 */
package org.telegram.ui;

import android.animation.AnimatorSet;
import android.view.View;

import org.telegram.ui.Cells.MaxFileSizeCell;
import org.telegram.ui.Cells.TextCheckBoxCell;
import org.telegram.ui.Cells.TextCheckCell;

public final class AutoDownloadCellClickListener implements View.OnClickListener {
    public final DataAutoDownloadActivity activity;
    public final TextCheckBoxCell cell;
    /**
     * The array references are stored, not copied, so whatever the activity places in these arrays
     * after construction is what onTypeCellClick receives on each click.
     */
    public final TextCheckBoxCell[] checkBoxCells;
    public final int index;
    public final MaxFileSizeCell[] sizeCells;
    public final TextCheckCell[] checkCells;
    public final AnimatorSet[] animatorSets;

    public AutoDownloadCellClickListener(DataAutoDownloadActivity dataAutoDownloadActivity, TextCheckBoxCell textCheckBoxCell, TextCheckBoxCell[] checkBoxCells, int index, MaxFileSizeCell[] sizeCells, TextCheckCell[] checkCells, AnimatorSet[] animatorSets) {
        this.activity = dataAutoDownloadActivity;
        this.cell = textCheckBoxCell;
        this.checkBoxCells = checkBoxCells;
        this.index = index;
        this.sizeCells = sizeCells;
        this.checkCells = checkCells;
        this.animatorSets = animatorSets;
    }

    @Override
    public final void onClick(View view) {
        DataAutoDownloadActivity.onTypeCellClick(this.activity, this.cell, this.checkBoxCells, this.index, this.sizeCells, this.checkCells, this.animatorSets, view);
    }
}
