/*
 * The risk control a search session's results pass through before they are shown: the steps
 * (the word filters in RiskWordFilters.kt) run one after the other, the wrapper that reports what
 * they dropped, and the risk-word libraries the filters are compiled from.
 */
package app.bot.session

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** One step of a session's risk pipeline: the rows it lets through, in their order. */
interface SessionContext {
    suspend fun filter(serviceId: String, sessionId: String, query: String, items: List<SearchResult>): List<SearchResult>
}

/** Lets every row through. */
object NoOpRiskControlPipeline : SessionContext {
    override suspend fun filter(serviceId: String, sessionId: String, query: String, items: List<SearchResult>) = items
}

/** Runs its steps in order, each on the previous one's output. */
class SequentialRiskControlPipeline(
    private val steps: List<SessionContext>,
    private val dispatcher: CoroutineDispatcher,
) : SessionContext {
    override suspend fun filter(serviceId: String, sessionId: String, query: String, items: List<SearchResult>) =
        withContext(dispatcher) {
            steps.fold(items) { acc, step -> step.filter(serviceId, sessionId, query, acc) }
        }
}

/** Hears how many rows of a session the risk filters dropped. */
fun interface RiskControlReporter {
    fun onFiltered(serviceId: String, query: String, blocked: Int, threshold: Int)
}

/**
 * The pipeline a session runs: [pipeline] gives the rows shown; the two filters are asked again
 * only to count what each of them alone drops, which goes to the reporter when anything was.
 */
class RiskControlPipelineImpl(
    private val reporter: RiskControlReporter,
    private val blockedFilter: SessionContext?,
    private val thresholdFilter: SessionContext?,
    private val pipeline: SessionContext,
    private val dispatcher: CoroutineDispatcher,
) : SessionContext {
    override suspend fun filter(serviceId: String, sessionId: String, query: String, items: List<SearchResult>) =
        withContext(dispatcher) {
            val result = pipeline.filter(serviceId, sessionId, query, items)
            if (result.size != items.size) {
                val blocked = blockedFilter?.let { items.size - it.filter(serviceId, sessionId, query, items).size } ?: 0
                val threshold = thresholdFilter?.let { items.size - it.filter(serviceId, sessionId, query, items).size } ?: 0
                reporter.onFiltered(serviceId, query, blocked, threshold)
            }
            result
        }
}

/** The risk-word libraries as the manager reads them (over SearchRiskRepository's snapshot). */
class RiskControlConfigRepository(private val repository: SearchRiskRepository) {
    /** primary = the baseline library; secondary = the NSFW library, secondaryThreshold its mode. */
    data class Config(
        val primaryVersion: Int,
        val primaryKeywords: Map<String, List<String>>,
        val secondaryThreshold: Int,
        val secondaryVersion: Int,
        val secondaryKeywords: Map<String, List<String>>,
    )

    suspend fun load(): Config = repository.getSnapshot().let {
        Config(it.baselineVersion, it.baselineKeywordsByLang, it.nsfwMode, it.nsfwVersion, it.nsfwKeywordsByLang)
    }
}
