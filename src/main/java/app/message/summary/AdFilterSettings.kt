/*
 * Holds ad filter settings and answers two lookups: whether ad filtering is overridden for a
 * dialog and whether a sender is blocked.
 */
package app.message.summary

import app.search2.PolicySnapshot
import app.tools.KeywordFilterConfig

/**
 * Read-only ad filter settings; the blocked sender ids are copied on the way in and out.
 */
class AdFilterSettings(
    private val mode: Int,
    val revisionTime: Long,
    val filterFlags: Int,
    val keywordConfig: KeywordFilterConfig,
    blockedSenderIds: LongArray,
    val windowStart: Long,
    val windowEnd: Long,
    val windowOffset: Long,
    val windowLimit: Long,
    val chatGalvoToPolicy: PolicySnapshot,
    val adsClassifierRevision: String,
    private val allowlistMode: Boolean,
    adFilterOverrideDialogIds: Set<Long>,
) {
    /**
     * isBlockedSender binary-searches this array, so callers must pass ids sorted ascending; it is
     * not sorted here.
     */
    private val blockedSenderIdsArray = blockedSenderIds.copyOf()
    private val adFilterOverrideDialogIdSet = adFilterOverrideDialogIds.toHashSet()

    val blockedSenderIds: LongArray
        get() = blockedSenderIdsArray.copyOf()

    fun isAdFilterOverridden(dialogId: Long): Boolean {
        // Requires the bit with value 4 and a negative dialog id. allowlistMode inverts the set:
        // when it is true, dialogs outside the set are overridden; when it is false, those inside
        // are.
        return (filterFlags and 4) != 0 && dialogId < 0 && allowlistMode != adFilterOverrideDialogIdSet.contains(dialogId)
    }

    fun isBlockedSender(senderId: Long): Boolean {
        return blockedSenderIdsArray.binarySearch(senderId) >= 0
    }
}
