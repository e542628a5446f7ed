/*
 * Builds bot search result items from candidate drafts and enriches them with chat previews.
 * searchWithFallback drives the flow. It wraps the drafts through buildBotEntries and passes them
 * through the filter. It then fetches one preview per distinct normalized username in parallel and
 * merges each successful preview back with mergeBotEntry before calling onInitial on the main
 * dispatcher. A preview comes first from chat data the account already knows, through
 * fetchChatInfo, and otherwise from the shared preview repository. Each search runs in its own
 * scope kept in sessionJobs, so cancelSession and cancelAll can stop pending work.
 */
package app.search2

import app.dispatch.DispatcherSet
import app.ids.NetworkProbeManager
import app.network.result.ErrorCode
import app.network.result.Result
import app.network.result.TelegramWebPreview
import app.network.result.WebPreviewKind
import app.network.result.WebPreviewRepository
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.ChatObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.TLRPC

class BotChatRepository(
    private val accountId: Int,
    private val dispatchers: DispatcherSet
) {
    /**
     * Keyed as "sessionId:botId"; cancelSession depends on this prefix form to find every scope of
     * one session.
     */
    private val sessionJobs = mutableMapOf<String, CoroutineScope>()
    /**
     * Lazy, so the shared repository is looked up only when a fetch first falls back to it.
     */
    private val sharedStore by lazy { createSharedStore() }

    /**
     * Items start without preview data: type UNKNOWN, no count or image, and hasPreview false. The
     * draft is kept as rawSourcePayload so mergeBotEntry can later read its sourceUrl.
     */
    fun createBotEntry(serviceId: String, sessionId: String, query: String, draft: SearchCandidateDraft, key: String): UnifiedSearchResultItem = UnifiedSearchResultItem(key, serviceId, sessionId, ItemType.BOT, title = draft.title, username = draft.peerUsername, description = draft.description, type = ResultType.UNKNOWN, countValue = null, imageUrl = null, countRaw = null, hasPreview = false, buttonActionLabel = null, sourceLabel = draft.peerUsername ?: draft.link, matchRanges = findMatchRanges(draft.title, query), detailText = draft.detailText, openTarget = null, rawSourcePayload = draft)

    /**
     * Keys come from the list position; for example, session "s1", bot 42 and the third draft give
     * "s1:bot:42:2".
     */
    fun buildBotEntries(serviceId: String, sessionId: String, query: String, botId: Long, candidates: List<SearchCandidateDraft>): List<UnifiedSearchResultItem> = candidates.mapIndexed { index, draft -> createBotEntry(serviceId, sessionId, query, draft, buildBotKey(sessionId, botId, index)) }

    /**
     * The trailing colon keeps session "s1" from also matching scopes of "s10". Keys are collected
     * by filter first, so the map is not changed while its key set is being walked.
     */
    fun cancelSession(sessionId: String) { sessionJobs.keys.filter { key -> key.startsWith("$sessionId:") }.forEach { key -> sessionJobs.remove(key)?.cancel() } }
    fun cancelAll() { sessionJobs.values.forEach(CoroutineScope::cancel); sessionJobs.clear() }

    private fun findMatchRanges(text: String, query: String): List<IntRange> {
        val normalizedText = text.lowercase(Locale.US)
        val normalizedQuery = query.trim().lowercase(Locale.US)
        if (normalizedText.isBlank() || normalizedQuery.isBlank()) return emptyList()
        val ranges = mutableListOf<IntRange>()
        var start = normalizedText.indexOf(normalizedQuery)
        // Matches are case-insensitive and never overlap, because each search resumes at the end
        // of the previous match. Text "Abab" with query "ab" gives 0..1 and 2..3, while "aaa" with
        // "aa" gives only 0..1.
        while (start >= 0) {
            ranges += start until start + normalizedQuery.length
            start = normalizedText.indexOf(normalizedQuery, start + normalizedQuery.length)
        }
        return ranges
    }

    private fun createSharedStore(): WebPreviewRepository = NetworkProbeManager.getInstance().cachedRepository

    private fun buildBotKey(sessionId: String, botId: Long, index: Int): String = "$sessionId:bot:$botId:$index"

    // Resolves the chat locally; falls back to the stored chat info when no full info is loaded.
    suspend fun fetchChatInfo(username: String): Result? {
        // Only a resolved TLRPC.Chat counts. A user or an unknown name returns null, so
        // fetchServiceResult falls through to the shared repository.
        val resolved = withContext(dispatchers.mainImmediate) {
            val controller = MessagesController.getInstance(accountId)
            controller.getUserOrChat(username) as? TLRPC.Chat
        } ?: return null
        val chatFull = withContext(dispatchers.mainImmediate) { MessagesController.getInstance(accountId).getChatFull(resolved.id) }
        // When no full info is held in memory, it is read from storage on the io dispatcher. If
        // that is also null, the whole lookup returns null.
        val fallbackFull = chatFull ?: withContext(dispatchers.io) {
            MessagesStorage.getInstance(accountId).loadChatInfo(resolved.id, ChatObject.isChannel(resolved), CountDownLatch(1), false, false, 0)
        } ?: return null
        // Only channels that are not megagroups become CHANNEL; megagroups and basic groups both
        // map to GROUP.
        val kind = if (ChatObject.isChannelAndNotMegaGroup(resolved)) WebPreviewKind.CHANNEL else WebPreviewKind.GROUP
        // A participant count of zero or less becomes a null count rather than "0".
        return Result.Success(TelegramWebPreview(sourceUrl = username, title = resolved.title, description = fallbackFull.about, imageUrl = null, displayCountRaw = fallbackFull.participants_count.takeIf { it > 0 }?.toString(), kind = kind))
    }

    /**
     * Cancellation is rethrown so cancelling the scope still stops the work. Any other error
     * becomes a NETWORK failure, so one bad username never fails the whole parallel batch.
     */
    suspend fun fetchServiceResult(sourceUrl: String): Result = try { fetchChatInfo(sourceUrl) ?: sharedStore.fetchPreview(sourceUrl) } catch (error: CancellationException) { throw error } catch (error: Throwable) { Result.Failure(ErrorCode.NETWORK) }

    private fun parseMemberCount(value: String?): Long? {
        val text = value ?: return null
        // Only the first number found is used. "1.2K members" gives 1.2 × 1,000 = 1200, "3,5M"
        // gives 3,500,000, and a plain "845" gives 845.
        val match = Regex("""([0-9]+(?:[.,][0-9]+)?)\s*([KMB])?""", RegexOption.IGNORE_CASE).find(text) ?: return null
        val baseValue = match.groupValues[1].replace(',', '.').toDoubleOrNull() ?: return null
        val multiplier = when (match.groupValues[2].uppercase(Locale.US)) { "K" -> 1_000.0; "M" -> 1_000_000.0; "B" -> 1_000_000_000.0; else -> 1.0 }
        return (baseValue * multiplier).toLong()
    }

    // Previews are fetched in parallel off the main thread; the callbacks run on the main dispatcher.
    fun searchWithFallback(serviceId: String, sessionId: String, query: String, candidates: List<SearchCandidateDraft>, botId: Long, riskControlPipeline: ResultFilter, onInitial: (List<UnifiedSearchResultItem>) -> Unit, onError: (Throwable) -> Unit) {
        // SupervisorJob on the default dispatcher; the scope is registered before launch so
        // cancelSession can reach it at once.
        val scope = CoroutineScope(SupervisorJob() + dispatchers.default)
        sessionJobs["$sessionId:$botId"] = scope
        scope.launch {
            try {
                val initialEntries = riskControlPipeline.filterResults(serviceId, sessionId, query, buildBotEntries(serviceId, sessionId, query, botId, candidates))
                // coroutineScope waits for every fetch. distinct means drafts that share a
                // username trigger a single fetch.
                val fetchedResults = coroutineScope {
                    initialEntries.mapNotNull { item -> item.username?.let(BotSearchHelper::normalizeUsername) }
                        .distinct()
                        .map { username ->
                            async {
                                username to fetchServiceResult(username)
                            }
                        }
                        .awaitAll()
                        .toMap()
                }
                // Original order is kept. Items with no username, or whose fetch did not succeed,
                // pass through unchanged.
                val mergedEntries = initialEntries.map { item ->
                    val key = item.username?.let(BotSearchHelper::normalizeUsername)
                    val result = key?.let(fetchedResults::get)
                    if (result is Result.Success) mergeBotEntry(item, result.content, query) else item
                }
                withContext(dispatchers.mainImmediate) { onInitial(mergedEntries) }
            } catch (error: CancellationException) {
                // Rethrown so a cancelled search never reaches onError.
                throw error
            } catch (error: Throwable) {
                withContext(dispatchers.mainImmediate) { onError(error) }
            }
        }
    }

    private fun mergeBotEntry(item: UnifiedSearchResultItem, preview: TelegramWebPreview, query: String): UnifiedSearchResultItem {
        // A blank or missing preview title keeps the draft title, and match ranges are then
        // recomputed against whichever title is used.
        val title = preview.title?.takeIf { it.isNotBlank() } ?: item.title
        return item.copy(
            title = title,
            description = item.description,
            type = when (preview.kind) {
                WebPreviewKind.CHANNEL -> ResultType.CHANNEL
                WebPreviewKind.GROUP -> ResultType.GROUP
                WebPreviewKind.BOT -> ResultType.BOT
                // An UNKNOWN preview kind keeps the type the item already had.
                WebPreviewKind.UNKNOWN -> item.type
            },
            imageUrl = preview.imageUrl,
            countRaw = preview.displayCountRaw,
            countValue = parseMemberCount(preview.displayCountRaw),
            hasPreview = true,
            matchRanges = findMatchRanges(title, query),
            openTarget = item.openTarget ?: SearchOpenTarget(username = item.username, sourceUrl = (item.rawSourcePayload as? SearchCandidateDraft)?.sourceUrl)
        )
    }
}
