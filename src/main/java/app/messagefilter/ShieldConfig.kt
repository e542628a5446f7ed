/*
 * One immutable filter snapshot of MessageShieldService, in the shape its createSnapshot builds and
 * its filter passes read. The property names are the ones the service reads, which differ from
 * the argument names it passes: the skip value of every pass (`minTime`) is the account's own user
 * id, `maxTime` carries the keyword config's revision, `windowStart` the blocked-id list's stamp,
 * and `delayMillis` the generation posted with messageFilterConfigChanged. (The parked
 * src/parked/java/app/messagefilter/ShieldConfig.kt is an older copy that no caller fits.)
 */
package app.messagefilter

import app.tools.KeywordFilterConfig

class ShieldConfig(
    val accountId: Int,
    generation: Long,
    /** Passes to run: 1 = blocked senders, 2 = keywords, 4 = ads. */
    val limit: Int,
    val keywordConfig: KeywordFilterConfig,
    blockedSenderIds: LongArray,
    clientUserId: Long,
    minTime: Long,
    maxTime: Long,
    windowStart: Long,
) {
    /** Sorted ascending (isBlockedSender binary-searches it); copied in and out. */
    private val blockedIds: LongArray = blockedSenderIds.copyOf()

    val blockedSenderIds: LongArray
        get() = blockedIds.copyOf()

    /** The sender id every pass skips: the account's own user id (also written for ownerless messages). */
    val minTime: Long = clientUserId

    /** Revision of the keyword config this snapshot was built from. */
    val maxTime: Long = minTime

    /** Stamp of the blocked sender list this snapshot was built from. */
    val windowStart: Long = maxTime

    /** Time the ad filter switch was last set (LanmerexSettings.adFilterState). */
    val adFilterSince: Long = windowStart

    /** The snapshot's generation, sent as the third argument of messageFilterConfigChanged. */
    val delayMillis: Long = generation

    fun isBlockedSender(senderId: Long): Boolean = blockedIds.binarySearch(senderId) >= 0
}
