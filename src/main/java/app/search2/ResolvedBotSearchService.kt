/*
 * Pairs a bot's username with its dialog id and TLRPC user.
 */
package app.search2

import org.telegram.tgnet.TLRPC

data class ResolvedBotSearchService(
    val username: String,
    val dialogId: Long,
    val botUser: TLRPC.User
)
