/*
 * The two risk-word filters of a search session: the blocked-words filter (the baseline library)
 * and the threshold filter (the NSFW library with its mode). They match through PhraseMatcher, so
 * they wait parked with CyvoVanSessionManager until app.model.tree.PhraseMatcher is in.
 */
package app.bot.session

import app.model.tree.CompiledPhrases
import app.model.tree.PhraseMatcher

/** Whether one of the row's texts (title, username, description) holds a phrase. */
internal fun SearchResult.matches(phrases: CompiledPhrases): Boolean =
    listOfNotNull(title, username, description).any { PhraseMatcher.containsPhrase(it, phrases) }

/** Drops bot rows that name a blocked phrase; fallback rows (the backend's own) always pass. */
class BlockedWordsFilter(private val phrases: CompiledPhrases) : SessionContext {
    override suspend fun filter(serviceId: String, sessionId: String, query: String, items: List<SearchResult>) =
        if (phrases.isEmpty()) items else items.filter { it.provider != ProviderType.BOT || !it.matches(phrases) }
}

/**
 * Handles bot rows that name a phrase of the second library by mode: 0 off, 1 drops them, 2 moves
 * them after the others (keeping their order), any other mode keeps them in place.
 */
class ThresholdWordsFilter(private val phrases: CompiledPhrases, private val mode: Int) : SessionContext {
    override suspend fun filter(serviceId: String, sessionId: String, query: String, items: List<SearchResult>): List<SearchResult> {
        if (mode == 0 || phrases.isEmpty()) return items
        val kept = ArrayList<SearchResult>(items.size)
        val moved = ArrayList<SearchResult>()
        for (item in items) {
            if (item.provider != ProviderType.BOT || !item.matches(phrases)) {
                kept.add(item)
                continue
            }
            when (mode) {
                1 -> Unit
                2 -> moved.add(item)
                else -> kept.add(item)
            }
        }
        return kept + moved
    }
}
