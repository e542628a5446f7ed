package org.telegram.ui.rich;

import android.view.View;

/**
 * A text block (row) of the rich-text editor. Only its delegate contract is here: the editor is not
 * built yet, and the delegate's default answers come from TextCellCallbacks.
 */
public class RichTextCell {

    public interface Delegate {
        default boolean canRowBeEdited(BlockRow row) {
            return TextCellCallbacks.canRowBeEdited(this, row);
        }

        default void onTextFocusChanged(RichEditText editText, boolean hasFocus) {
            TextCellCallbacks.onTextFocusChanged(this, editText, hasFocus);
        }

        default void onTitleChanged(CharSequence s) {
            TextCellCallbacks.onTitleChanged(this, s);
        }

        default void onUrlChanged(RichTextCell cell, String url) {
            TextCellCallbacks.onUrlChanged(this, cell, url);
        }

        default void onRowActivated(BlockRow row) {
            TextCellCallbacks.onRowActivated(this, row);
        }

        default void onRowChecked(BlockRow row, boolean checked) {
            TextCellCallbacks.onRowChecked(this, row, checked);
        }

        default void onRowIndentChanged(BlockRow row, int delta) {
            TextCellCallbacks.onRowIndentChanged(this, row, delta);
        }

        default void onRowMoved(BlockRow row) {
            TextCellCallbacks.onRowMoved(this, row);
        }

        default void onRowResized(BlockRow row, int w, int h) {
            TextCellCallbacks.onRowResized(this, row, w, h);
        }

        default boolean onRowTextSelected(BlockRow row, RichEditText editText) {
            return TextCellCallbacks.onRowTextSelected(this, row, editText);
        }

        default boolean onRowRemoved(BlockRow row) {
            return TextCellCallbacks.onRowRemoved(this, row);
        }

        default boolean isRowDeletable(BlockRow row, boolean mayBeRemovedWithoutUser) {
            return TextCellCallbacks.isRowDeletable(this, row, mayBeRemovedWithoutUser);
        }

        default void onRowViewAttached(BlockRow row, View itemView) {
            TextCellCallbacks.onRowViewAttached(this, row, itemView);
        }
    }
}
