/*
 * Each static method takes the delegate as its first argument and ignores it, along with every
 * other argument. The void methods do nothing, and the single boolean query returns false.
 */
package org.telegram.ui.rich;

/**
 * No-op default implementations for {@link RichMapCell.Delegate}.
 */
public abstract class MapCellCallbacks {

    public static void onMapFocusChanged(RichMapCell.Delegate delegate, RichEditText editText, boolean hasFocus) {
    }

    /**
     * Returns false for any delegate and row, null included, since neither argument is read.
     */
    public static boolean canMapBeEdited(RichMapCell.Delegate delegate, BlockRow row) {
        return false;
    }

    public static void onMapDeleted(RichMapCell.Delegate delegate, BlockRow row) {
    }

    public static void onMapSizeChanged(RichMapCell.Delegate delegate, BlockRow row, int w, int h) {
    }

    public static void onCaptionChanged(RichMapCell.Delegate delegate, CharSequence text) {
    }

    public static void onMapLongTapped(RichMapCell.Delegate delegate, BlockRow row) {
    }

    public static void onMapTapped(RichMapCell.Delegate delegate, BlockRow row) {
    }
}
