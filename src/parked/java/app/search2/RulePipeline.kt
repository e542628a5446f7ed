/*
 * Runs a list of ResultSource filters as one suspending ResultFilter, with the whole chain moved
 * onto workerDispatcher.
 */
package app.search2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Sequential chain of [ResultSource] filters.
 *
 * Runs [rules] in registration order, feeding each one's output into the next.
 *
 * @param rules ordered list of filters; an empty list returns the items unchanged.
 * @param workerDispatcher coroutine dispatcher the filtering runs on.
 */
class RulePipeline(
    private val rules: List<ResultSource>,
    private val workerDispatcher: CoroutineDispatcher
) : ResultFilter {

    /** Passes [items] through every registered [ResultSource] in order. */
    override suspend fun filterResults(
        serviceId: String,
        sessionId: String,
        query: String,
        items: List<UnifiedSearchResultItem>
    ): List<UnifiedSearchResultItem> = withContext(workerDispatcher) {
        var current = items
        for (rule in rules) {
            // Each rule sees only what earlier rules kept, so order matters: a rule placed after
            // BotMessageFilter never receives the bot items it removed.
            current = rule.fetchResults(serviceId, sessionId, query, current)
        }
        // The last rule's output, or the input list itself when rules is empty.
        current
    }
}
