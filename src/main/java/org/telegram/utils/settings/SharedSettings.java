/*
 * App-wide user settings kept in the shared settings store, each read lazily and cached.
 */
package org.telegram.utils.settings;

import org.telegram.ui.ActionBar.SimpleActionBarDoneButton;

public final class SharedSettings {

    private SharedSettings() {
    }

    /** Look of the action bar done button: a filled accent pill or a glass button. */
    public static final EnumSetting<SimpleActionBarDoneButton.Style> headerDoneButtonStyle =
        EnumSetting.of("headerDoneButtonStyle", SimpleActionBarDoneButton.Style.ACCENT);

    /** Content of the action bar done button: a check icon or its text. */
    public static final EnumSetting<SimpleActionBarDoneButton.Shape> headerDoneButtonShape =
        EnumSetting.of("headerDoneButtonShape", SimpleActionBarDoneButton.Shape.ICON);
}
