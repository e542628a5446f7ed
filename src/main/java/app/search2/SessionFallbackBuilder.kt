/*
 * Converts SessionSt records into FALLBACK search result items. Each item gets a key built from
 * the session id, revision and list position, highlight ranges where the query appears in the
 * title, and an open target when a username is present. buildItems builds each item inside
 * runCatching, so a session that throws is logged and dropped while the rest are still built.
 */
package app.search2

import app.bot.session.ChatType as ResultType
import app.bot.session.ProviderType as SearchSource
import app.session.isVerified
import app.session.memberCount
import com.lanmerex.explore.bean.SessionSt
import org.telegram.messenger.FileLog
import java.util.Locale

class SessionFallbackBuilder {

    fun buildItems(
        serviceId: String,
        sessionId: String,
        query: String,
        sessions: List<SessionSt>,
        revision: Long,
    ): List<UnifiedSearchResultItem> {
        return sessions.mapIndexedNotNull { index, session ->
            runCatching {
                // The index is the position in the input list, so a dropped session leaves a gap
                // in the key indices. For example, session id s1 at revision 7 and index 2 gives
                // s1:fallback:7:2.
                buildItem(serviceId, sessionId, query, session, fallbackKey(sessionId, revision, index))
            }.onFailure { FileLog.e(it) }.getOrNull()
        }
    }

    fun fallbackKey(sessionId: String, revision: Long, index: Int): String {
        return "$sessionId:fallback:$revision:$index"
    }

    fun buildItem(
        serviceId: String,
        sessionId: String,
        query: String,
        session: SessionSt,
        key: String,
    ): UnifiedSearchResultItem {
        // A missing link name is normalized from an empty string. A blank result becomes null,
        // which leaves openTarget null.
        val username = BotSearchHelper.normalizeUsername(session.linkName ?: "").takeIf(String::isNotBlank)
        val title = readTitle(session)
        val description = readDescription(session)
        return UnifiedSearchResultItem(
            resultKey = key,
            serviceId = serviceId,
            sessionId = sessionId,
            sourceKind = SearchSource.FALLBACK,
            title = title,
            username = username,
            description = description,
            verified = session.isVerified(),
            type = session.category.toResultType(),
            memberCount = session.memberCount().toLong(),
            avatarKey = "fallback:${session.localId}",
            highlightRanges = findMatchRanges(title, query),
            openTarget = username?.let {
                SearchOpenTarget(username = it, sourceUrl = "https://t.me/$it")
            },
            rawSourcePayload = session,
        )
    }

    /**
     * A getter that throws or returns null gives an empty title.
     */
    fun readTitle(session: SessionSt): String =
        runCatching { session.getCurrentName() }.getOrNull() ?: ""

    fun readDescription(session: SessionSt): String =
        runCatching { session.getCurrentDesc() }.getOrNull() ?: ""

    /**
     * Matching ignores case, and a null category maps to UNKNOWN.
     */
    fun String?.toResultType(): ResultType = when (this?.lowercase(Locale.US)) {
        "group" -> ResultType.GROUP
        "channel" -> ResultType.CHANNEL
        "bot" -> ResultType.BOT
        else -> ResultType.UNKNOWN
    }

    fun findMatchRanges(title: String, query: String): List<IntRange> {
        val normalizedTitle = title.lowercase(Locale.US)
        // Only the query is trimmed. Both strings are lowercased, so matching ignores case.
        val normalizedQuery = query.trim().lowercase(Locale.US)
        if (normalizedTitle.isBlank() || normalizedQuery.isBlank()) return emptyList()

        val ranges = ArrayList<IntRange>()
        var index = normalizedTitle.indexOf(normalizedQuery)
        while (index >= 0) {
            ranges.add(index until (index + normalizedQuery.length))
            // The search resumes after the match, so matches never overlap: for the title aaaa and
            // the query aa the ranges are 0..1 and 2..3.
            index = normalizedTitle.indexOf(normalizedQuery, index + normalizedQuery.length)
        }
        return ranges
    }

}
