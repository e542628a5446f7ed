/*
 * Filters search results by a mode value. Non-bot items pass unchanged, as do bot items that are
 * neither forwarded nor matched by a compiled phrase. Flagged bot items are dropped, moved after
 * the rest, or kept in place, depending on the mode.
 */
package app.bot.session

import app.model.tree.CompiledPhrases

class BotItemFilter(
    private val compiledPhrases: CompiledPhrases,
    private val defaultValue: Int
) : SearchExecutor {
    override fun search(
        serviceId: String,
        sessionId: String,
        query: String,
        items: List<ChatItem>
    ): List<ChatItem> {
        // Mode 0, or an empty list, returns the input list itself without copying it.
        if (defaultValue == 0 || items.isEmpty()) {
            return items
        }

        val activeResults = ArrayList<ChatItem>(items.size)
        val archivedResults = ArrayList<ChatItem>()
        for (item in items) {
            if (item.providerType != ProviderType.BOT) {
                activeResults.add(item)
                continue
            }
            val termMatched = SearchResultBuilder.findMatch(item, compiledPhrases) != null
            if (!item.isForwarded && !termMatched) {
                activeResults.add(item)
                continue
            }

            when (defaultValue) {
                // Mode 1 drops flagged bot items entirely.
                1 -> {}
                2 -> archivedResults.add(item)
                else -> activeResults.add(item)
            }
        }
        // Moved items follow all kept ones, so [flagged bot A, item B] in mode 2 becomes [B, A].
        return if (archivedResults.isEmpty()) activeResults else activeResults + archivedResults
    }
}
