/*
 * Static default answers for ColorPicker delegate calls: the color may change, every index reads
 * as color 0, and the event hooks do nothing.
 */
package org.telegram.ui.Components;

public abstract class ColorPickerCallbacks {
    public static boolean canChangeColor(ColorPicker.ColorPickerDelegate _this) {
        return true;
    }

    public static int getColorAt(ColorPicker.ColorPickerDelegate _this, int i) {
        return 0;
    }

    public static void onColorChanged(ColorPicker.ColorPickerDelegate _this) {
    }

    public static void onPickerShown(ColorPicker.ColorPickerDelegate _this) {
    }

    public static void setColorLocked(ColorPicker.ColorPickerDelegate _this, boolean locked) {
    }
}
