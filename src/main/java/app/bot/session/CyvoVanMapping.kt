/*
 * How CyvoVanSessionManager reads the account's search-bot list (SearchEntryManager) and reports
 * the peers it showed (SearchEntitiesApi): the bot list as services, a bot's service id and mode,
 * and the local parser rules a bot without its own falls back to.
 */
package app.bot.session

import app.api.search.SearchEntitiesApi
import app.cyvovan.SearchEntryManager
import app.search2.CyvoVanRules
import com.lanmerex.api.contract.search.ClientSearchItem
import com.lanmerex.api.contract.search.ClientSearchPayload
import com.lanmerex.api.contract.search.SearchEntitiesRequest
import com.lanmerex.search.domain.CyvoVanParserRules
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import java.util.UUID

object CyvoVanMapping {
    fun serviceId(botId: Long): String = "bot:$botId"

    /** Source 1 marks a recommended bot; every other source one the user added. */
    fun parseMode(source: Int): ServiceMode = if (source == 1) ServiceMode.RECOMMENDED else ServiceMode.CUSTOM
}

object ParserRulesDefaults {
    fun localDefault(): CyvoVanParserRules = CyvoVanRules.getDefaultRules()
}

/** One search bot of the list, in list order (priority 0 first). */
class SearchBot(
    val botId: Long,
    val title: String,
    val mode: Int,
    val username: String,
    val priority: Int,
    val parserRules: CyvoVanParserRules?,
)

class BotList(val bots: List<SearchBot>)

/** The account's active search bots, fetched (or taken from the kept list) by the entry manager. */
suspend fun SearchEntryManager.loadBots(): BotList =
    BotList(loadState().activeEntries.mapIndexed { index, entry ->
        SearchBot(entry.id, entry.name, entry.source, entry.botUsername, index, entry.parserRules)
    })

/**
 * Reports the peers (user ids positive, chats negative) a search showed to /discovery/search_entities,
 * described from the account's known users and chats; unknown peers are left out.
 */
suspend fun SearchEntitiesApi.reportEntities(peers: List<Long>) {
    val controller = MessagesController.getInstance(UserConfig.selectedAccount)
    val items = peers.mapNotNull { peer ->
        if (peer > 0) {
            val user = controller.getUser(peer) ?: return@mapNotNull null
            ClientSearchItem(if (user.bot) 3 else 0, peer, listOfNotNull(user.first_name, user.last_name).joinToString(" "),
                user.username.orEmpty(), "", "", "", null, 0L)
        } else {
            val chat = controller.getChat(-peer) ?: return@mapNotNull null
            ClientSearchItem(if (org.telegram.messenger.ChatObject.isChannelAndNotMegaGroup(chat)) 1 else 2, peer,
                chat.title.orEmpty(), chat.username.orEmpty(), "", "", "", null, chat.participants_count.toLong())
        }
    }
    if (items.isEmpty()) return
    searchEntities(SearchEntitiesRequest("", UUID.randomUUID().toString(), ClientSearchPayload(items)))
}
