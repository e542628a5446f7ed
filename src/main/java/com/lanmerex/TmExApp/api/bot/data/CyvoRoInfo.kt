package com.lanmerex.TmExApp.api.bot.data

import androidx.annotation.Keep

/**
 * The backend's answer to the bot web-app sign-in (/auth/login_web_app): token is a signed
 * "header.payload.signature" token whose payload carries its expiry (exp, in seconds); the app
 * sends it with later backend calls.
 */
@Keep
data class CyvoRoInfo(
    val token: String? = null,
)
