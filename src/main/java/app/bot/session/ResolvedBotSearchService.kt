/*
 * Pairs a bot's username and dialog id with its Telegram user object.
 */
package app.bot.session

import org.telegram.tgnet.TLRPC

data class ResolvedBotSearchService(
    val username: String,
    val dialogId: Long,
    val botUser: TLRPC.User
)
