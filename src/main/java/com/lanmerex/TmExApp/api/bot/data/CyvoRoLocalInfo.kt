package com.lanmerex.TmExApp.api.bot.data

import androidx.annotation.Keep

/**
 * The bot web-app sign-in as the app keeps it for one account: the token sent as G-Token, the
 * backend's answer it came from, the bot it was made for, when it was written (seconds) and how
 * long it stays valid (seconds, from the token's exp claim). An instance built with no arguments
 * holds nothing and is never valid.
 */
@Keep
data class CyvoRoLocalInfo(
    val token: String? = null,
    val oriCyvoRoData: CyvoRoInfo? = null,
    val botId: Long? = null,
    val writeTime: Long? = null,
    val validityPeriod: Long = 0L,
)
