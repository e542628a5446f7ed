/*
 * What a search service asks: a messenger bot by its username, or the backend's built-in fallback
 * search (SearchServiceConfig, BotSearchHelper).
 */
package app.search2

enum class SearchSourceKind {
    TELEGRAM_BOT,
    FALLBACK,
}
