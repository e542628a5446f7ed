/*
 * Works as one SearchExecutor step that removes phrase-matching bot items from a chat item list
 * while keeping the remaining items in input order.
 */
package app.bot.session

import app.model.tree.CompiledPhrases

class SessionItemFilter(
    private val compiledPhrases: CompiledPhrases,
) : SearchExecutor {

    override fun search(
        serviceId: String,
        sessionId: String,
        query: String,
        items: List<ChatItem>,
    ): List<ChatItem> {
        // With no phrases, the same input list instance is returned rather than a copy.
        if (compiledPhrases.isEmpty()) {
            return items
        }
        return buildList(items.size) {
            items.forEach { item ->
                // Non-bot items always pass; bot items pass only when no phrase matches.
                if (item.providerType != ProviderType.BOT) {
                    add(item)
                } else if (SearchResultBuilder.findMatch(item, compiledPhrases) == null) {
                    add(item)
                }
            }
        }
    }
}
