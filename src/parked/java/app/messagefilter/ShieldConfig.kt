package app.messagefilter

import app.tools.KeywordFilterConfig

class ShieldConfig(
    private val flags: Int, 
    val duration: Long, 
    val count: Int,
    val keywordConfig: KeywordFilterConfig,
    blockedSenderIds: LongArray, 
    val startTime: Long, 
    val endTime: Long,
    windowStart: Long,
    windowEnd: Long
) {
    /**
     * Copied so later changes to the caller's array do not reach here, and sorted because
     * findUserId's binarySearch needs ascending order.
     */
    private val blockedSenderIds: LongArray = blockedSenderIds.copyOf(blockedSenderIds.size).apply { sort() }

    /**
     * Returns a copy, so callers cannot alter the stored ids.
     */
    fun getBlockUserIds(): LongArray = blockedSenderIds.copyOf(blockedSenderIds.size)

    val dayStartTime: Long = windowStart
    private val dayEndTime: Long = windowEnd

    fun findUserId(userId: Long): Boolean {
        return blockedSenderIds.binarySearch(userId) >= 0
    }
}
