package org.telegram.ui.rich;

/**
 * A table block of the rich-text editor. Only its delegate contract is here: the editor is not built
 * yet, and the delegate's default answers come from TableCellCallbacks.
 */
public class RichTableCell {

    public interface Delegate {
        default void onTableResized(BlockRow row, int w, int h) {
            TableCellCallbacks.onTableResized(this, row, w, h);
        }

        default void onTableDeleted(BlockRow row) {
            TableCellCallbacks.onTableDeleted(this, row);
        }

        default boolean canTableBeEdited(BlockRow row) {
            return TableCellCallbacks.canTableBeEdited(this, row);
        }

        default void onTableFocusChanged(RichEditText editText, boolean hasFocus) {
            TableCellCallbacks.onTableFocusChanged(this, editText, hasFocus);
        }

        default void onTableTitleChanged(CharSequence text) {
            TableCellCallbacks.onTableTitleChanged(this, text);
        }
    }
}
