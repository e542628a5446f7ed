/*
 * Adds language and version headers to each outgoing request: G-Lang from the plural language
 * code, a fixed G-Ver, and Accept-Language from the bridge.
 */
package com.lanmerex.TmExApp.netconfig

import com.lanmerex.TmExtApp.NexusApp
import okhttp3.Interceptor
import okhttp3.Response
import org.telegram.messenger.LocaleController

class PublicHeadInterceptor : Interceptor
{
	private val HEADER_LANGUAGE = "Accept-Language"

	override fun intercept(chain: Interceptor.Chain): Response
	{
		val builder = chain.request().newBuilder()

		runCatching {
			builder.addHeader("G-Lang", LocaleController.getInstance().currentLocaleInfo.pluralLangCode)
		}

		val botVersionName = "1.4.2.0.0"
		builder.addHeader("G-Ver", botVersionName)

		// header() replaces any existing Accept-Language, and a null locale sends an empty value.
		builder.header(HEADER_LANGUAGE, NexusApp.iTgBridger.getCurrentLocal()?.language ?: "")

		return chain.proceed(builder.build())
	}
}
