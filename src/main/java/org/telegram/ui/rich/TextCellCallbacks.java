/*
 * Static fallbacks for each callback of the text row delegate, each taking the delegate first and
 * ignoring all arguments. Row events such as activation, checking, indent changes, moves, resizes
 * and view attachment do nothing. The four queries about editing, text selection, removal and
 * deletability all return false.
 */
package org.telegram.ui.rich;

import android.view.View;

/**
 * No-op default implementations for {@link RichTextCell.Delegate}.
 */
public abstract class TextCellCallbacks {

    public static boolean canRowBeEdited(RichTextCell.Delegate delegate, BlockRow row) {
        return false;
    }

    public static void onTextFocusChanged(RichTextCell.Delegate delegate, RichEditText editText, boolean hasFocus) {
    }

    public static void onTitleChanged(RichTextCell.Delegate delegate, CharSequence s) {
    }

    public static void onUrlChanged(RichTextCell.Delegate delegate, RichTextCell cell, String url) {
    }

    public static void onRowActivated(RichTextCell.Delegate delegate, BlockRow row) {
    }

    public static void onRowChecked(RichTextCell.Delegate delegate, BlockRow row, boolean checked) {
    }

    /**
     * The delta is ignored whether positive or negative, and no indent level is stored or clamped.
     */
    public static void onRowIndentChanged(RichTextCell.Delegate delegate, BlockRow row, int delta) {
    }

    public static void onRowMoved(RichTextCell.Delegate delegate, BlockRow row) {
    }

    public static void onRowResized(RichTextCell.Delegate delegate, BlockRow row, int w, int h) {
    }

    public static boolean onRowTextSelected(RichTextCell.Delegate delegate, BlockRow row, RichEditText editText) {
        return false;
    }

    public static boolean onRowRemoved(RichTextCell.Delegate delegate, BlockRow row) {
        return false;
    }

    /**
     * Returns false whether or not mayBeRemovedWithoutUser is set, as no argument is read.
     */
    public static boolean isRowDeletable(RichTextCell.Delegate delegate, BlockRow row, boolean mayBeRemovedWithoutUser) {
        return false;
    }

    /**
     * The attached view is neither inspected nor retained.
     */
    public static void onRowViewAttached(RichTextCell.Delegate delegate, BlockRow row, View itemView) {
    }
}
