/*
 * The search services CyvoVanSessionManager runs: one per search bot of the account's list plus the
 * built-in fallback, the state it keeps of them (through a ProviderHolder), and one execution (a
 * query over those services) with the display it reports.
 */
package app.bot.session

import app.search2.SearchServiceSessionRef
import com.lanmerex.search.domain.CyvoVanParserRules
import searchservice.SearchExecution
import java.lang.ref.WeakReference
import app.model.tree.CompiledPhrases

enum class SearchServiceType { TELEGRAM_BOT, FALLBACK }

/** Where a search bot on the list came from (the entry's source): recommended or added by the user. */
enum class ServiceMode { RECOMMENDED, CUSTOM, BUILT_IN }

data class SearchServiceConfig(
    val botId: Long?,
    val id: String,
    val title: String,
    val type: SearchServiceType,
    val mode: ServiceMode,
    val username: String?,
    val priority: Int,
    val parserRules: CyvoVanParserRules,
) {
    companion object {
        const val FALLBACK_ID = "built_in_fallback"

        /** The built-in fallback: the backend's own search, asked once no bot gives results. */
        @JvmField
        val FALLBACK = SearchServiceConfig(
            null, FALLBACK_ID, FALLBACK_ID, SearchServiceType.FALLBACK, ServiceMode.BUILT_IN, null,
            Int.MAX_VALUE, ParserRulesDefaults.localDefault(),
        )
    }
}

/** What the manager keeps between runs: the services of the last loaded list and the fallback. */
data class SessionState(
    val services: List<SearchServiceConfig> = emptyList(),
    val fallbackService: SearchServiceConfig = SearchServiceConfig.FALLBACK,
)

/** A service's sessions, as its state flow publishes them. */
data class ServiceState(
    val serviceId: String,
    val sessions: List<SearchSession> = emptyList(),
)

/** What a session is added with: the risk pipeline its results pass through. */
class SessionOptions(val riskControlPipeline: SessionContext)

/**
 * One execution as the manager keeps it: the services and sessions it asked, the fallback session
 * once started, and the display its results are reported through.
 */
data class SearchRef(
    val id: String,
    val query: String,
    val riskConfig: RiskControlConfigRepository.Config,
    val services: List<SearchServiceConfig>,
    val sessionRefs: List<SearchServiceSessionRef>,
    val display: ResultDisplay? = null,
    val fallbackRef: SearchServiceSessionRef? = null,
    val fallbackUsed: Boolean = false,
    val completed: Boolean = false,
) {
    fun toExecution(): SearchExecution = SearchExecution(
        id,
        query,
        services.map { SearchExecution.Service(it.id, it.title) },
        sessionRefs,
        fallbackRef,
    )
}

/** The sessions one execution shows, each with the service that displays it. */
data class ResultDisplay(val query: String, val items: List<DisplayItem>)

class DisplayItem(
    val config: SearchServiceConfig,
    val sessionId: String,
    val adapter: ResultDisplayAdapter,
)

/** The results of an execution were shown (closed: the execution was removed). */
class DisplayEvent(val executionId: String, val display: ResultDisplay, val closed: Boolean)

/** A compiled keyword set kept weakly with the version it was compiled for. */
class CompiledPhraseCache(val version: Int, val reference: WeakReference<CompiledPhrases>)
