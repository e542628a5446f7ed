/*
 * Holds one static cell-layout hook whose body does no work.
 */
package org.telegram.ui.Components;

public abstract class TableLayoutHelper {

    public static void layoutTableCell(TableLayout.TableLayoutDelegate delegate, TableLayout.CellText cell, int start, int realColsCount) {
    }
}
