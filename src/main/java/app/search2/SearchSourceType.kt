/*
 * Where a search service comes from: built into the app (the fallback), recommended by the backend
 * (entry source 1) or added by the user (BotSearchHelper.kindFor). SearchServiceConfig names the same
 * thing its origin.
 */
package app.search2

enum class SearchSourceType {
    BUILT_IN,
    RECOMMENDED,
    CUSTOM,
}

typealias SearchServiceOrigin = SearchSourceType
