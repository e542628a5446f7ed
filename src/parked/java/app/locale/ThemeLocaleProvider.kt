/*
 * Answers LocaleProvider queries by reading global locale and theme state on every access, so
 * nothing is cached.
 */
package app.locale

import activity.LocaleProvider
import java.util.Locale
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.Theme

object ThemeLocaleProvider : LocaleProvider {
    override val locale: Locale
        get() = LocaleController.getInstance().currentLocale
    override val isRightToLeft: Boolean
        get() = Theme.isCurrentThemeDark()
}
