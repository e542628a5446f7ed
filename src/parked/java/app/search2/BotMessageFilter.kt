/*
 * Acts as one ResultSource stage that drops bot items matched by a compiled phrase, keeping the
 * order of all remaining items.
 */
package app.search2

import app.tree.CompiledPhrases

/**
 * Removes bot search result items for which [SearchResultBuilder.findEntry] finds
 * a matching phrase entry.
 *
 * Non-bot items pass through unconditionally. With an empty phrase set all items
 * are returned unchanged.
 *
 * @param compiledPhrases phrase list to match bot items against.
 */
class BotMessageFilter(
    private val compiledPhrases: CompiledPhrases
) : ResultSource {

    override fun fetchResults(
        serviceId: String,
        sessionId: String,
        query: String,
        items: List<UnifiedSearchResultItem>
    ): List<UnifiedSearchResultItem> {
        // Returns the same list instance, skipping every per-item lookup.
        if (compiledPhrases.isEmpty) return items
        return items.filter { item ->
            if (item.sourceKind != ItemType.BOT) return@filter true
            // Example: a bot item with a matching entry gets a non-null result and is dropped,
            // while a bot item with no match is kept.
            val entry = SearchResultBuilder.findEntry(item, compiledPhrases)
            entry == null
        }
    }
}
