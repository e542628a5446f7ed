/*
 * Classifies search results in one batch on the worker dispatcher and routes them by label.
 * Sensitive items go to the primary filter, and items with other non-ADS, non-SAFE labels go to
 * the secondary filter. Unclassified and SAFE items go to the legacy pipeline, and ADS items are
 * dropped. A missing filter lets its whole group through unchanged.
 */
package app.bot.session

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class HybridSearchService(
    private val galvoToService: ClassifierManager,
    private val primaryFilter: SearchExecutor?,
    private val secondaryFilter: SearchExecutor?,
    private val legacyPipeline: RequestHandler,
    private val workerDispatcher: CoroutineDispatcher
) : RequestHandler {
    override suspend fun handle(
        serviceId: String,
        sessionId: String,
        query: String,
        baseItems: List<ChatItem>
    ): List<ChatItem> = withContext(workerDispatcher) {
        // An empty input returns at once, without calling the classifier.
        if (baseItems.isEmpty()) {
            return@withContext baseItems
        }

        // Builds one text per item by joining its entry values with spaces after turning line
        // breaks into spaces, so result i lines up with baseItems[i].
        val user: List<ClassificationResult2?>? = galvoToService.classifyBatch(
            baseItems.map { item ->
                SearchResultBuilder.buildEntries(item)
                    .joinToString(" ") { it.value.replace(newlinePattern, " ") }
            }
        )

        // Without one classification per item, the whole batch goes through the legacy pipeline.
        if (user == null || user.size != baseItems.size) {
            return@withContext legacyPipeline.handle(serviceId, sessionId, query, baseItems)
        }

        val primaryCandidates = ArrayList<ChatItem>()
        val secondaryCandidates = ArrayList<ChatItem>()
        val adsCandidates = ArrayList<ChatItem>()
        val legacyCandidates = ArrayList<ChatItem>()
        for ((index, result) in user.withIndex()) {
            // The sensitive check runs first, so any label accepted by isSensitiveLabel goes to
            // the primary group even if it is also ADS or SAFE.
            when {
                result == null -> legacyCandidates.add(baseItems[index])
                ClassifierManager.isSensitiveLabel(result.label) -> primaryCandidates.add(baseItems[index])
                result.label == ContentCategory.ADS -> adsCandidates.add(baseItems[index])
                result.label == ContentCategory.SAFE -> legacyCandidates.add(baseItems[index])
                else -> secondaryCandidates.add(baseItems[index])
            }
        }
        val namedFiltered = primaryFilter?.search(serviceId, sessionId, query, primaryCandidates) ?: primaryCandidates
        val bythewayed = secondaryFilter?.search(serviceId, sessionId, query, secondaryCandidates) ?: secondaryCandidates
        val forwarded = if (legacyCandidates.isEmpty()) {
            emptyList<ChatItem>()
        } else {
            legacyPipeline.handle(serviceId, sessionId, query, legacyCandidates)
        }
        // Keep the original order, dropping items no stage let through (ads are never kept).
        val allowedIds = (namedFiltered + bythewayed + forwarded).map(extractId).toHashSet()
        baseItems.filter { extractId(it) in allowedIds }
    }

    private val extractId = ChatItem::id

    /**
     * CRLF is matched first, so a Windows line break becomes one space, not two.
     */
    private val newlinePattern = Regex("""\r\n|\r|\n""")
}
