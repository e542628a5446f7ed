/*
 * Provider of dark mode and locale, read through TgBridgeManager's isDarkMode and getCurrentLocal.
 */
package com.lanmerex.TmExtApp.bridge.interfaces

import java.util.Locale

interface ITGInfo
{
	fun isDarkMode(): Boolean
	fun currentLocal(): Locale?
}
