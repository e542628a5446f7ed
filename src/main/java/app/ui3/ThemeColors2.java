/*
 * Works out surface colors for the watch-video screen from the current Theme each time a method is
 * called. getMixedColor lies halfway between the gray and background colors.
 */
package app.ui3;

import androidx.core.graphics.ColorUtils;

import org.telegram.ui.ActionBar.Theme;

public final class ThemeColors2 {

    public static final ThemeColors2 instance = new ThemeColors2();

    public final int getMixedColor() {
        int gray = getGrayBackgroundColor();
        int background = getBackgroundColor();
        // A ratio of 0.5 averages each channel: black 0xFF000000 and white 0xFFFFFFFF give
        // 0xFF7F7F7F, because 255 × 0.5 = 127.5 is truncated to 127.
        return ColorUtils.blendARGB(gray, background, 0.5f);
    }

    public final int getGrayBackgroundColor() {
        int color = Theme.getColor(Theme.key_windowBackgroundGray);
        if (Theme.isCurrentThemeDark()) {
            color = ColorUtils.blendARGB(
                    color,
                    Theme.getColor(Theme.key_windowBackgroundGrayShadow),
                    0.4f
            );
        } else {
            // In a light theme the gray read above is discarded and the divider color is used
            // instead.
            color = Theme.getColor(Theme.key_divider);
        }
        return color;
    }

    public final int getBackgroundColor() {
        int color = Theme.getColor(Theme.key_windowBackgroundWhite);
        if (Theme.isCurrentThemeDark()) {
            // Only dark themes shift the background 20 percent toward the incoming file bubble
            // color.
            color = ColorUtils.blendARGB(
                    color,
                    Theme.getColor(Theme.key_chat_inFileBackground),
                    0.2f
            );
        }
        return color;
    }
}
