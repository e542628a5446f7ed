/*
 * Static no-op versions of the table cell delegate's callbacks, each ignoring the delegate and
 * every other argument. The edit-permission query is the only one that returns a value, and it
 * always returns false.
 */
package org.telegram.ui.rich;

/**
 * No-op default implementations for {@link RichTableCell.Delegate}.
 */
public abstract class TableCellCallbacks {

    public static void onTableResized(RichTableCell.Delegate delegate, BlockRow row, int w, int h) {
    }

    public static void onTableDeleted(RichTableCell.Delegate delegate, BlockRow row) {
    }

    /**
     * Reports false for any row, since the row is never read.
     */
    public static boolean canTableBeEdited(RichTableCell.Delegate delegate, BlockRow row) {
        return false;
    }

    public static void onTableFocusChanged(RichTableCell.Delegate delegate, RichEditText editText, boolean hasFocus) {
    }

    public static void onTableTitleChanged(RichTableCell.Delegate delegate, CharSequence text) {
    }
}
