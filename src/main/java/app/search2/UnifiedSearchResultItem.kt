/*
 * Holds one search result as an immutable value: identifying keys, origin service and source,
 * optional Telegram chat or user, display text and the untyped source payload.
 */
package app.search2

import app.bot.session.ChatType as ResultType
import app.bot.session.ProviderType as SearchSource
import org.telegram.tgnet.TLRPC

/**
 * Only resultKey, serviceId, sourceKind and title must be passed; every other field has a default,
 * such as null, false, an empty list or UNKNOWN.
 */
data class UnifiedSearchResultItem(
    val resultKey: String,
    val serviceId: String,
    val sessionId: String? = null,
    val sourceKind: SearchSource,
    val peerId: Long? = null,
    val chat: TLRPC.Chat? = null,
    val user: TLRPC.User? = null,
    val title: CharSequence,
    val username: String? = null,
    val description: CharSequence? = null,
    val verified: Boolean = false,
    val explicitContent: Boolean = false,
    val type: ResultType = ResultType.UNKNOWN,
    val memberCount: Long? = null,
    val displayCountRaw: String? = null,
    val imageUrl: String? = null,
    val isFullDataResolved: Boolean = false,
    val entityReportData: BaseParser? = null,
    val avatarKey: String? = null,
    val highlightRanges: List<IntRange> = emptyList(),
    val messageId: Int? = null,
    val topicId: Int? = null,
    val openTarget: SearchOpenTarget? = null,
    val rawSourcePayload: Any? = null
)
