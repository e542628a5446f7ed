package org.telegram.ui.Components;

/**
 * The theme editor's colour picker. Only its delegate contract is here: the picker is not built
 * yet, and the delegate's default answers come from ColorPickerCallbacks.
 */
public class ColorPicker {

    public interface ColorPickerDelegate {
        default boolean canChangeColor() {
            return ColorPickerCallbacks.canChangeColor(this);
        }

        /** The colour in slot index (0: none). */
        default int getColorAt(int index) {
            return ColorPickerCallbacks.getColorAt(this, index);
        }

        default void onColorChanged() {
            ColorPickerCallbacks.onColorChanged(this);
        }

        default void onPickerShown() {
            ColorPickerCallbacks.onPickerShown(this);
        }

        default void setColorLocked(boolean locked) {
            ColorPickerCallbacks.setColorLocked(this, locked);
        }
    }
}
