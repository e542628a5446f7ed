package com.lanmerex.TmExApp.api.bot.data

import androidx.annotation.Keep

/**
 * The bot that signs the app in to its backend. The backend names a new one in a 406 answer with
 * err_code 100001 (see CyvoRoInterceptor).
 */
@Keep
data class BotInfo(
    val botId: Long? = null,
    val botName: String? = null,
)
