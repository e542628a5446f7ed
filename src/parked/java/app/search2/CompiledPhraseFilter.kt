/*
 * Filters a list of search results by mode, acting only on results whose source kind is BOT and
 * that are either explicit or matched by an entry in the compiled phrases. Depending on the mode,
 * those results are dropped, collected for the tail, or kept in place. filterAction reports the
 * same mode as a FilterAction value.
 */
package app.search2

import app.tree.CompiledPhrases
import util.CollectionUtils2

class CompiledPhraseFilter(
    private val compiledPhrases: CompiledPhrases,
    private val mode: Int
) : ResultSource {
    override fun fetchResults(
        serviceId: String,
        sessionId: String,
        query: String,
        items: List<UnifiedSearchResultItem>,
    ): List<UnifiedSearchResultItem> {
        // Mode 0 leaves results untouched; 1 hides flagged bot results, 2 moves them to the end.
        if (mode == 0 || items.isEmpty()) return items
        // Pre-sized to the input size because, in every mode other than 1, each input item ends up
        // in either kept or tail.
        val kept = ArrayList<UnifiedSearchResultItem>(items.size)
        val tail = ArrayList<UnifiedSearchResultItem>()
        for (item in items) {
            if (item.sourceKind != SearchSource.BOT) {
                kept.add(item)
                continue
            }
            // Only BOT results reach the phrase lookup, so other kinds are never checked against
            // compiledPhrases.
            val matched = SearchResultBuilder.findEntry(item, compiledPhrases)
            if (!item.explicitContent && matched == null) {
                kept.add(item)
                continue
            }
            when (mode) {
                // Mode 1 adds the flagged item nowhere, so it is left out of the returned list.
                1 -> Unit
                2 -> tail.add(item)
                else -> kept.add(item)
            }
        }
        // When nothing was moved aside, kept is returned directly and merge is never called.
        return if (tail.isEmpty()) kept else CollectionUtils2.merge(kept, tail)
    }

    /**
     * Maps the same mode to an action: 2 gives DOWNRANK, 1 gives HIDE, and 0 or any other value
     * gives KEEP.
     */
    val filterAction: FilterAction
        get() = when (mode) {
            2 -> FilterAction.DOWNRANK
            1 -> FilterAction.HIDE
            else -> FilterAction.KEEP
        }
}
