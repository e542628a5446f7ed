/*
 * Describes one search service and checks at construction that its settings fit its source kind;
 * an invalid combination throws IllegalArgumentException.
 */
package app.search2

import com.lanmerex.search.domain.CyvoVanParserRules

data class SearchServiceConfig(
    val entryId: Long? = null,
    val serviceId: String,
    val displayName: String,
    val sourceKind: SearchSourceKind,
    val origin: SearchServiceOrigin,
    val username: String? = null,
    val botUserId: Long? = null,
    val parserRules: CyvoVanParserRules = ParserRulesDefaults.defaultRules,
) {
    init {
        when (sourceKind) {
            SearchSourceKind.TELEGRAM_BOT -> {
                // Null, empty or whitespace-only usernames all fail this check.
                require(!username.isNullOrBlank()) { "Telegram bot search service requires username" }
            }

            SearchSourceKind.FALLBACK -> {
                // Only the origin is checked for fallback services; username and botUserId may
                // take any value.
                require(origin == SearchServiceOrigin.BUILT_IN) { "Fallback search service must be built-in" }
            }
        }
    }
}
