/*
 * Fixed id and username of the bot that TLUserChecker looks up.
 */
package com.lanmerex.TmExApp.feature.bot

object BotConstants {
    val botId = 6075252249L

    val botName = "nexusIObot"
}
