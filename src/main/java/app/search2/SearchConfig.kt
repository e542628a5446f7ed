/*
 * A search service as BotSearchHelper describes it: the bot's username (the fallback's fixed name
 * for the built-in one), the name shown, its kind and where it comes from.
 */
package app.search2

data class SearchConfig(
    val botUsername: String,
    val displayName: String,
    val kind: SearchSourceKind,
    val type: SearchSourceType,
) {
    /** The service's id: its normalized username ("built_in_fallback" for the fallback). */
    val serviceId: String
        get() = BotSearchHelper.normalizeUsername(botUsername)
}
