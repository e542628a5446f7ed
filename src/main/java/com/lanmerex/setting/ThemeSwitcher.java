package com.lanmerex.setting;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.ActionBar.Theme;

/**
 * The day/night toggle of the drawer's theme button: from "Arctic Blue" to the last dark theme the
 * user had (or "Dark Blue"), from any other theme to "Arctic Blue". It asks the activity to apply
 * the theme through NotificationCenter.needSetDayNightTheme.
 */
public class ThemeSwitcher {

    public static void applyTheme() {
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE);
        String darkName = preferences.getString("lastDarkTheme", "Dark Blue");
        Theme.ThemeInfo remembered = Theme.getTheme(darkName);
        if (remembered == null || !remembered.isDark() || "Arctic Blue".equals(darkName)) {
            darkName = "Dark Blue";
        }
        Theme.ThemeInfo active = Theme.getActiveTheme();
        boolean toDark = active != null && "Arctic Blue".equals(active.getKey());
        Theme.ThemeInfo target = Theme.getTheme(toDark ? darkName : "Arctic Blue");
        if (target == null) {
            return;
        }
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getGlobalInstance()
                .postNotificationName(NotificationCenter.needSetDayNightTheme, target, false, -1));
    }
}
