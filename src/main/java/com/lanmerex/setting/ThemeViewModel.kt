/*
 * The day/night switch of the settings tab's sun icon: from a light theme to the last dark theme
 * the user had (or the first dark one), from a dark theme to the first light one, applied at once
 * on the home's fragment stack.
 */
package com.lanmerex.setting

import android.content.Context
import com.lanmerex.common.MainEntranceHelper
import org.telegram.messenger.ApplicationLoader
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ThemeActivity

object ThemeViewModel {

    @JvmStatic
    fun switchDayNight() {
        val active = Theme.getActiveTheme()
        val target = if (active != null && active.isDark) {
            ThemeActivity.firstTheme(false)
        } else {
            val lastDark = ApplicationLoader.applicationContext
                .getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
                .getString("lastDarkTheme", null)
            Theme.getTheme(lastDark)?.takeIf { it.isDark } ?: ThemeActivity.firstTheme(true)
        }
        ThemeActivity.applyTheme(target, MainEntranceHelper.getILaunchActivity()?.actionBarLayout)
    }
}
