package com.lanmerex.TmExApp.feature.tg

import android.util.Base64
import com.lanmerex.TmExApp.api.bot.BotRepository
import com.lanmerex.TmExApp.api.bot.data.BotInfo
import com.lanmerex.TmExApp.api.bot.data.CyvoRoLocalInfo
import com.lanmerex.TmExApp.feature.AuthUrlChanger
import com.lanmerex.TmExApp.feature.bot.BotConstants
import com.lanmerex.TmExApp.feature.bot.TLUserChecker
import com.lanmerex.json.JSON
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController

/**
 * The app's sign-in to its backend through the bot web app, one per account. loadAuthInfo blocks:
 * it resolves the bot, asks the messenger for the bot's web-app URL, takes the web-app init data
 * (tgWebAppData) out of it and posts that to /auth/login_web_app; the token that comes back is kept
 * in memory and in the account's settings until its exp claim has passed.
 */
object AuthServer {

    private const val KEY_AUTH = "nexus_cyvoro_auth"
    private const val KEY_BOT = "nexus_bot_info"
    private const val WEB_APP_URL = "https://app.botweb.example/"
    private const val DEFAULT_VALIDITY = 60L * 60 * 24 * 30

    private val authCache = ConcurrentHashMap<Int, CyvoRoLocalInfo>()

    /** The held sign-in of this account, or null when there is none or it has expired. */
    fun getAuthInfo(account: Int): CyvoRoLocalInfo? {
        var info = authCache[account]
        if (info == null) {
            val raw = MessagesController.getMainSettings(account).getString(KEY_AUTH, null) ?: return null
            info = runCatching { JSON.parseObject(raw, CyvoRoLocalInfo::class.java) }.getOrNull() ?: return null
            authCache[account] = info
        }
        if (!isValid(info)) {
            clear(account)
            return null
        }
        return info
    }

    /** Signs the account in again; on any failure the account is left without a sign-in. */
    @Synchronized
    fun loadAuthInfo(account: Int) {
        val bot = getBotInfo(account)
        val botId = bot.botId ?: return
        val botName = bot.botName ?: return
        try {
            val botUser = TLUserChecker.getTLUserBlock(account, botId, botName, true) ?: return
            val url = AuthUrlChanger().getAuthWebUrlBlock(account, botUser, 0, WEB_APP_URL) ?: return
            val authData = webAppData(url) ?: return
            val answer = BotRepository.instance.authBlock(authData, botId, url).execute().body() ?: return
            val token = answer.token
            if (token.isNullOrEmpty()) return
            val now = System.currentTimeMillis() / 1000
            val expiry = tokenExpiry(token)
            val info = CyvoRoLocalInfo(token, answer, botId, now, if (expiry != null) expiry - now else DEFAULT_VALIDITY)
            authCache[account] = info
            MessagesController.getMainSettings(account).edit().putString(KEY_AUTH, JSON.toJSONString(info)).apply()
        } catch (e: Throwable) {
            FileLog.e(e)
        }
    }

    /**
     * The backend named another bot to sign in with: keep it, drop the sign-in made with the old
     * one and sign in again.
     */
    fun syncBotInfo(account: Int, botInfo: BotInfo?) {
        if (botInfo?.botId == null || botInfo.botName.isNullOrEmpty()) return
        if (botInfo == getBotInfo(account)) return
        MessagesController.getMainSettings(account).edit().putString(KEY_BOT, JSON.toJSONString(botInfo)).apply()
        clear(account)
        loadAuthInfo(account)
    }

    private fun getBotInfo(account: Int): BotInfo {
        val raw = MessagesController.getMainSettings(account).getString(KEY_BOT, null)
        val stored = raw?.let { runCatching { JSON.parseObject(it, BotInfo::class.java) }.getOrNull() }
        return stored ?: BotInfo(BotConstants.botId, BotConstants.botName)
    }

    private fun clear(account: Int) {
        authCache.remove(account)
        MessagesController.getMainSettings(account).edit().remove(KEY_AUTH).apply()
    }

    private fun isValid(info: CyvoRoLocalInfo): Boolean {
        if (info.token.isNullOrEmpty()) return false
        val writeTime = info.writeTime ?: return false
        return System.currentTimeMillis() / 1000 - writeTime < info.validityPeriod
    }

    /** The value of tgWebAppData in the web-app URL, decoded, or null when the URL has none. */
    private fun webAppData(url: String): String? {
        val parts = url.split("tgWebAppData=")
        if (parts.size < 2) return null
        val value = parts[1].substringBefore('&')
        return if (value.isEmpty()) null else URLDecoder.decode(value, "UTF-8")
    }

    /** The exp claim (seconds) of a "header.payload.signature" token, or null. */
    private fun tokenExpiry(token: String): Long? {
        val parts = token.split('.')
        if (parts.size < 3) return null
        return runCatching {
            val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
            JSONObject(payload).optLong("exp").takeIf { it > 0 }
        }.getOrNull()
    }
}
