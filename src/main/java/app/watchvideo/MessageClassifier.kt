/*
 * Decides which loaded messages are ads and returns their group keys in a ClassificationResult.
 * One settings snapshot drives the whole run. Cached verdicts are used first, and the remaining
 * messages are sent to the shield service 80 at a time, with each verdict stored back in the cache
 * under the snapshot revision. A bad batch answer or any exception other than cancellation ends
 * the run with an empty result marked incomplete.
 */
package app.watchvideo

import app.messagefilter.MessageShieldService
import app.message.summary.MessageSummaryBuilder
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlinx.coroutines.ensureActive
import org.telegram.messenger.MessageObject
import telegram.message.TelegramMessageContent

/**
 * Runs the ad classifier in bounded batches with cancellation checks between units.
 */
class MessageClassifier(
    private val shieldService: MessageShieldService,
) {
    /** Message waiting for the classifier, together with its extracted content. */
    private data class PendingClassification(
        val message: MessageObject,
        val content: TelegramMessageContent,
    )

    /** Classifies loaded messages in batches of 80 and returns the group keys of messages found to be ads. */
    internal suspend fun classifyMessages(
        messages: List<MessageObject>,
        cache: ClassifierResultCache,
    ): ClassificationResult {
        coroutineContext.ensureActive()

        val settings = shieldService.getWriteSnapshot()
        cache.update(settings.adsClassifierRevision, settings.revisionTime)
        // Flag 4 selects the ads filter.
        val adsEnabled = (settings.filterFlags and 4) != 0
        /**
         * When the ads filter is off, nothing is classified and the result is empty with complete
         * set to false.
         */
        if (!adsEnabled) {
            coroutineContext.ensureActive()
            return ClassificationResult.withoutExclusions(
                settings.revisionTime,
                settings.windowLimit,
                false,
            )
        }

        try {
            // A set, so several messages resolving to the same group key are excluded once, in
            // first-seen order.
            val excludedGroupKeys = LinkedHashSet<Any>()
            val pending = ArrayList<PendingClassification>()

            for ((index, message) in messages.withIndex()) {
                // Checks cancellation every 80 messages (at index 80, 160 and so on). Index 0 is
                // skipped because the check above just ran.
                if (index != 0 && index % 80 == 0) coroutineContext.ensureActive()
                // Only valid messages whose dialog passes isAdFilterOverridden are considered. The
                // rest are neither excluded nor cached.
                if (!WatchVideoMessageKey.isValidMessage(message) ||
                    !settings.isAdFilterOverridden(message.dialogId)
                ) {
                    continue
                }

                val key = WatchVideoMessageKey.fromMessage(message)
                // A null result means no cached verdict. A true verdict adds the group key and a
                // false one adds nothing; in both cases the service is not called.
                val cached = cache.get(key, settings.adsClassifierRevision)
                if (cached != null) {
                    if (cached) {
                        excludedGroupKeys.add(MessageIdentity.RESOLVER.resolve(message))
                    }
                    continue
                }

                // Messages without an eligible summary get no verdict and are not cached.
                val content = MessageSummaryBuilder.getSummaryIfEligible(message) ?: continue
                pending.add(PendingClassification(message, content))
            }

            coroutineContext.ensureActive()

            var start = 0
            while (start < pending.size) {
                coroutineContext.ensureActive()
                // For example, 170 pending messages give the batches [0, 80), [80, 160) and [160,
                // 170).
                val endExclusive = min(start + 80, pending.size)
                val batch = pending.subList(start, endExclusive)
                val texts = Array(batch.size) { batch[it].message.messageOwner.message }
                val contents = Array(batch.size) { batch[it].content }
                val senderIds = LongArray(batch.size)
                val dialogIds = LongArray(batch.size) { batch[it].message.dialogId }
                for (index in batch.indices) {
                    val message = batch[index].message
                    val senderId = message.senderId
                    // Outgoing messages and senders equal to windowStart are sent as windowStart.
                    // Such entries are never marked as ads and are exempt from the evaluation
                    // check below.
                    senderIds[index] = if (message.isOut || senderId == settings.windowStart) {
                        settings.windowStart
                    } else {
                        senderId
                    }
                }

                val result = shieldService.filterBatchDefault(
                    texts,
                    senderIds,
                    dialogIds,
                    settings,
                    4,
                    null,
                    contents,
                )
                // Mask arrays of the wrong length abort the run. Verdicts cached by earlier
                // batches stay, but the exclusions gathered so far are dropped.
                if (result.evaluatedMasks.size != batch.size || result.hitMasks.size != batch.size) {
                    coroutineContext.ensureActive()
                    return ClassificationResult.withoutExclusions(
                        settings.revisionTime,
                        settings.windowLimit,
                        false,
                    )
                }

                // If bit 4 was not evaluated for any entry not sent as windowStart, the run aborts
                // before this batch is cached.
                for (index in batch.indices) {
                    if (senderIds[index] != settings.windowStart &&
                        (result.evaluatedMasks[index] and 4) == 0
                    ) {
                        coroutineContext.ensureActive()
                        return ClassificationResult.withoutExclusions(
                            settings.revisionTime,
                            settings.windowLimit,
                            false,
                        )
                    }
                }
                // Every entry gets a stored verdict, false included, so later runs at the same
                // revision skip the service for it.
                for (index in batch.indices) {
                    val message = batch[index].message
                    val isAd = senderIds[index] != settings.windowStart &&
                        (result.hitMasks[index] and 4) != 0
                    cache.put(
                        WatchVideoMessageKey.fromMessage(message),
                        settings.adsClassifierRevision,
                        isAd,
                    )
                    if (isAd) excludedGroupKeys.add(MessageIdentity.RESOLVER.resolve(message))
                }
                start = endExclusive
            }
            coroutineContext.ensureActive()
            return ClassificationResult.ofExcluding(
                excludedGroupKeys,
                settings.revisionTime,
                settings.windowLimit,
            )
        } catch (cause: CancellationException) {
            // Rethrown so that cancellation reaches the caller instead of being turned into an
            // empty result.
            throw cause
        } catch (e: Exception) {
            // A cancelled coroutine throws here. Otherwise the failure yields an empty, incomplete
            // result.
            coroutineContext.ensureActive()
            return ClassificationResult.withoutExclusions(settings.revisionTime, settings.windowLimit, false)
        }
    }

    companion object
}
