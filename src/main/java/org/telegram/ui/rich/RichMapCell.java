package org.telegram.ui.rich;

/**
 * A map block of the rich-text editor. Only its delegate contract is here: the editor is not built
 * yet, and the delegate's default answers come from MapCellCallbacks.
 */
public class RichMapCell {

    public interface Delegate {
        default void onMapFocusChanged(RichEditText editText, boolean hasFocus) {
            MapCellCallbacks.onMapFocusChanged(this, editText, hasFocus);
        }

        default boolean canMapBeEdited(BlockRow row) {
            return MapCellCallbacks.canMapBeEdited(this, row);
        }

        default void onMapDeleted(BlockRow row) {
            MapCellCallbacks.onMapDeleted(this, row);
        }

        default void onMapSizeChanged(BlockRow row, int w, int h) {
            MapCellCallbacks.onMapSizeChanged(this, row, w, h);
        }

        default void onCaptionChanged(CharSequence text) {
            MapCellCallbacks.onCaptionChanged(this, text);
        }

        default void onMapLongTapped(BlockRow row) {
            MapCellCallbacks.onMapLongTapped(this, row);
        }

        default void onMapTapped(BlockRow row) {
            MapCellCallbacks.onMapTapped(this, row);
        }
    }
}
