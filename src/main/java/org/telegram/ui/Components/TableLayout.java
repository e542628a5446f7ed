package org.telegram.ui.Components;

/**
 * A table in an article or a rich message. Only its delegate contract and cell type are here: the
 * table is not built yet, and the delegate's default answer comes from TableLayoutHelper.
 */
public class TableLayout {

    /** A cell's text. */
    public static class CellText {
    }

    public interface TableLayoutDelegate {
        /** Lays out a cell that starts at this column of a row with realColsCount columns. */
        default void layoutTableCell(CellText cell, int start, int realColsCount) {
            TableLayoutHelper.layoutTableCell(this, cell, start, realColsCount);
        }
    }
}
