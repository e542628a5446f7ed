/*
 * Immutable snapshot of one service's result page, holding its items and loading, paging, timeout
 * and empty flags, keyed by execution, service and optional session.
 */
package app.search.state

import app.bot.session.SearchState as SearchStage2
import app.search2.UnifiedSearchResultItem

data class SearchResultPageState(
    val executionId: String,
    val serviceId: String,
    val sessionId: String?,
    val stage: SearchStage2,
    val items: List<UnifiedSearchResultItem>,
    val resultRevision: Long,
    val updatedResultKey: String?,
    val canLoadMore: Boolean,
    val isRefreshing: Boolean,
    val isLoadingMore: Boolean,
    val isTimeout: Boolean,
    val isEmpty: Boolean,
    val query: String
)
