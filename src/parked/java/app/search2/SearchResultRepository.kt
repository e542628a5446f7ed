/*
 * Filters search results on workerDispatcher. Each item's summary is classified with
 * galvoToService, and items are sorted by label into kept, dropped and downranked. Kept items
 * still pass through legacyPipeline, while downranked items skip it and are appended at the end.
 * When native results are missing or misaligned, legacyPipeline filters the whole list alone.
 */
package app.search2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SearchResultRepository(
    private val galvoToService: SearchClassifier,
    private val policy: CompiledPhraseFilter?,
    private val legacyPipeline: ResultFilter,
    private val workerDispatcher: CoroutineDispatcher
) : ResultFilter {

    override suspend fun filterResults(
        sessionId: String,
        query: String,
        resultKey: String,
        list: List<UnifiedSearchResultItem>
    ): List<UnifiedSearchResultItem> {
        return withContext(workerDispatcher) {
            if (list.isEmpty()) return@withContext list

            val summaries = list.map { SearchResultBuilder.buildSummary(it) }
            val nativeResults = galvoToService.classifyAll(summaries)

            // Results are matched to items by index, so any size difference sends everything down
            // the legacy path.
            if (nativeResults == null || nativeResults.size != list.size) {
                return@withContext legacyPipeline.filterResults(sessionId, query, resultKey, list)
            }

            val safeSafeItems = mutableListOf<UnifiedSearchResultItem>()
            val downranked = mutableListOf<UnifiedSearchResultItem>()

            nativeResults.forEachIndexed { index, classifyResult ->
                val item = list[index]

                // An item with no result of its own is kept, not dropped.
                if (classifyResult == null) {
                    safeSafeItems.add(item)
                    return@forEachIndexed
                }

                if (SearchClassifier.isIgnoredLabel(classifyResult.label)) {
                    return@forEachIndexed
                }

                if (classifyResult.label == SearchLabel.ADS) {
                    return@forEachIndexed
                }

                if (classifyResult.label == SearchLabel.SAFE) {
                    safeSafeItems.add(item)
                    return@forEachIndexed
                }

                // For other labels, HIDE drops the item and DOWNRANK defers it; no policy, or any
                // other action, keeps it.
                when (policy?.filterAction) {
                    FilterAction.HIDE -> {
                        // Hidden results are dropped.
                    }
                    FilterAction.DOWNRANK -> {
                        downranked.add(item)
                    }
                    else -> {
                        safeSafeItems.add(item)
                    }
                }
            }

            // The legacy filter is skipped when nothing was kept.
            val filtered = if (safeSafeItems.isEmpty()) {
                emptyList()
            } else {
                legacyPipeline.filterResults(sessionId, query, resultKey, safeSafeItems)
            }

            // Example: items labelled SAFE, ADS, a deferred label and none give legacy([SAFE item,
            // unlabelled item]) followed by the deferred item.
            return@withContext filtered + downranked
        }
    }
}
