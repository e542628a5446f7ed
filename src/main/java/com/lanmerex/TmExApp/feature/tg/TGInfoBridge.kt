/*
 * Reports the host app's dark-theme flag and current locale through ITGInfo, reading both from
 * Telegram's Theme and LocaleController.
 */
package com.lanmerex.TmExApp.feature.tg

import com.lanmerex.TmExtApp.bridge.interfaces.ITGInfo
import java.util.Locale
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.Theme

object TGInfoBridge : ITGInfo
{
	override fun isDarkMode(): Boolean = Theme.isCurrentThemeDark()

	override fun currentLocal(): Locale
	{
		return LocaleController.getInstance().currentLocale
	}
}
