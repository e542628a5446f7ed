package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.Theme;

/**
 * The theme editor's colour picker. Only its delegate contract and the recolouring its theme
 * listener (ColorPickerThemeListener) calls are here: the picker's fields are not built yet, and
 * the delegate's default answers come from ColorPickerCallbacks.
 */
public class ColorPicker extends FrameLayout {

    public ColorPicker(Context context) {
        super(context);
    }

    /** The theme's colours changed (ColorPickerThemeListener): the picker takes the dialog background's. */
    public static void updateThemeColors(ColorPicker picker) {
        picker.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
    }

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
