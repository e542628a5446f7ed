/*
 * Adapts the app's locale and theme state to LocaleSettings: locale comes from LocaleController,
 * and isEnabled is true while the current theme is dark.
 */
package app.theme

import app.bridge.botadmin.LocaleSettings
import java.util.Locale
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.Theme

object LocaleThemeProvider : LocaleSettings {

    override val locale: Locale
        get() = LocaleController.getInstance().run { currentLocale }

    override val isEnabled: Boolean
        get() = Theme.isCurrentThemeDark()
}
