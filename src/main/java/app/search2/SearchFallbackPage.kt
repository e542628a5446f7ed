/*
 * A page of fallback result items, with a load-more flag and an optional result key.
 */
package app.search2

data class SearchFallbackPage(
    val items: List<UnifiedSearchResultItem>,
    val canLoadMore: Boolean = false,
    val updatedResultKey: String? = null
)
