/*
 * Small stateless helpers for bot search keys, the built-in fallback config, source types and
 * username matching.
 */
package app.search2

import java.util.Locale

object BotSearchHelper {
    fun botKeyFor(botUserId: Long): String = "bot:$botUserId"

    fun builtInFallback(): SearchConfig {
        return SearchConfig(
            botUsername = "built_in_fallback",
            displayName = "built_in_fallback",
            kind = SearchSourceKind.FALLBACK,
            type = SearchSourceType.BUILT_IN,
        )
    }

    /**
     * Only index 1 maps to RECOMMENDED; 2, 0, negatives and all other values give CUSTOM.
     */
    fun kindFor(recIndex: Int): SearchSourceType {
        return when (recIndex) {
            1 -> SearchSourceType.RECOMMENDED
            2 -> SearchSourceType.CUSTOM
            else -> SearchSourceType.CUSTOM
        }
    }

    fun normalizeUsername(username: String): String {
        return username.trim().removePrefix("@").lowercase(Locale.ROOT)
    }
}
