/*
 * Opens the unban help page in the app's web activity. The URL is built once from the configured
 * API host. It uses plain http in test mode and https otherwise, and it gets a G_Lang query
 * parameter when a current locale is known.
 */
package com.lanmerex.util

import android.app.Activity
import com.lanmerex.TmExtApp.config.NetWorkConfig
import com.lanmerex.TmExtApp.web.WebActivity
import org.telegram.messenger.LocaleController

class BusinessHelp
{

    companion object
    {
        private const val ban = "/common/unban_helper"
        private val BAN = (if (NetWorkConfig.testModel) "http" else "https") + "://" +
                NetWorkConfig.apiHost + ban
        fun openBanHelp(activity: Activity)
        {
            val currentLocaleInfo = LocaleController.getInstance().currentLocaleInfo
            val U = if (currentLocaleInfo == null)
            {
                BAN
            } else
            {
                BAN + "?G_Lang=" + currentLocaleInfo.pluralLangCode
            }
            WebActivity.startWebActivity(activity, U, "", false)
        }

    }
}
