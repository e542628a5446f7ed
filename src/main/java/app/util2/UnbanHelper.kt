/*
 * Opens the unban helper page in WebActivity and adds the current language when one is known.
 */
package app.util2

import android.app.Activity

import app.config.env.EnvConfig

import com.lanmerex.TmExtApp.web.WebActivity

import org.telegram.messenger.LocaleController

abstract class UnbanHelper {

    companion object {
        /**
         * Built once when the companion loads, on EnvConfig's host, using http in the test
         * environment and https otherwise.
         */
        private val unbanHelperUrl = "${ if (EnvConfig.INSTANCE.isTestEnv()) "http" else "https" }://${EnvConfig.INSTANCE.getHost()}/common/unban_helper"

        fun openUnbanHelper(context: Activity) {
            val currentLanguageInfo = LocaleController.getInstance().currentLocaleInfo

            // With no current locale info the bare URL is used. Otherwise G_Lang carries
            // pluralLangCode.
            val url = if (currentLanguageInfo == null) {
                unbanHelperUrl
            } else {
                "${unbanHelperUrl}?G_Lang=${currentLanguageInfo.pluralLangCode}"
            }

            WebActivity.launcher.open(context, url, "", false)
        }
    }
}
