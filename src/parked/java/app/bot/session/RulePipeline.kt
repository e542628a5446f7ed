/*
 * Runs each SearchExecutor in list order on the worker dispatcher, feeding one rule's output list
 * into the next; an empty rule list returns the items unchanged.
 */
package app.bot.session

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class RulePipeline(
    private val rules: List<SearchExecutor>,
    private val workerDispatcher: CoroutineDispatcher,
) : RequestHandler {
    override suspend fun handle(
        serviceId: String,
        sessionId: String,
        query: String,
        items: List<ChatItem>,
    ): List<ChatItem> {
        return withContext(workerDispatcher) {
            rules.fold(items) { acc, rule ->
                rule.search(serviceId, sessionId, query, acc)
            }
        }
    }
}
