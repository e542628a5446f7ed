/*
 * Pairs the active search services with a fallback, which defaults to
 * BotSearchHelper.builtInFallback().
 */
package app.search2

data class SearchServiceManagerState(
    val activeSearchServices: List<ActiveSearchService> = emptyList(),
    val fallbackSearchService: FallbackSearchService = BotSearchHelper.builtInFallback()
)
