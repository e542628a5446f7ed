/*
 * Turns an array of messages into a same-length IntArray where 1 marks a message the classifier
 * labels ADS with confidence at or above the policy's ADS threshold, and 0 marks everything else.
 * Policy snapshots and observer registration pass straight through to the PolicyStore. For
 * classification, one classifier is borrowed from the ClassifierCache for the whole run. The cache
 * splits each batch of up to MAX_BATCH_SIZE messages into chunks, and each chunk's packed scores
 * are validated and written back at their absolute index.
 */
package app.search2

import com.galvoto.telegramclassifier.ContentLabel
import com.galvoto.telegramclassifier.TelegramContentClassifier
import com.galvoto.telegramclassifier.ContentProfile as ValidationMode
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.yield
import telegram.message.TelegramMessageContent
import kotlin.coroutines.coroutineContext

class ContentClassifier(
    private val runtime: ClassifierCache,
    private val policyProvider: PolicyStore,
) {
    val runtimeVersion: String get() = runtime.version

    fun addObserver(observer: () -> Unit) {
        policyProvider.addObserver(observer)
    }

    fun removeObserver(observer: () -> Unit) {
        policyProvider.removeObserver(observer)
    }

    fun createPolicy(enabled: Boolean, timestampMillis: Long): PolicySnapshot =
        policyProvider.snapshot(enabled, timestampMillis)

    suspend fun classifyMessages(
        messages: Array<TelegramMessageContent>,
        policy: PolicySnapshot,
        collectDecisions: Boolean,
        onDecision: ((Int, GalvoToAdsModelDecision) -> Unit)?,
    ): IntArray? {
        if (messages.isEmpty()) return IntArray(0)
        // A disabled policy skips the classifier entirely and returns all zeros, one per message.
        if (!policy.serviceEnabled) return IntArray(messages.size)
        return runtime.withClassifier { classifier: TelegramContentClassifier ->
            val results = IntArray(messages.size)
            var offset = 0
            while (offset < messages.size) {
                coroutineContext.ensureActive()
                // With 200 messages, the batches are [0,80), [80,160) and [160,200).
                val end = minOf(offset + MAX_BATCH_SIZE, messages.size)
                val batch = messages.copyOfRange(offset, end)
                val outputs = runtime.chunk(batch.size) { start, limit ->
                    val chunk = batch.copyOfRange(start, limit)
                    var meanInferenceNanos = 0.0
                    val packed = if (collectDecisions) {
                        // The callback reports total nanoseconds for the chunk, and dividing by
                        // the chunk size gives the mean per message. When decisions are not
                        // collected, the mean stays 0.0.
                        classifier.predictMessagesPacked(chunk) { nanos -> meanInferenceNanos = nanos.toDouble() / chunk.size }
                    } else {
                        classifier.predictMessagesPacked(chunk)
                    }
                    // Packed scores paired with the mean inference time per message
                    packed to meanInferenceNanos
                }
                for (range in outputs) {
                    // A range that fails validation ends the whole call with an
                    // IllegalStateException, so none of the results are returned.
                    check(fillResults(range, results, offset, policy.thresholds, onDecision)) {
                        "GalvoTo message result contract mismatch"
                    }
                }
                // Yields between batches so other coroutines can run, but not after the last
                // batch.
                if (end < messages.size) yield()
                offset = end
            }
            results
        }
    }

    private fun fillResults(
        range: GalvoToRange<*>,
        results: IntArray,
        offset: Int,
        thresholds: LabelThresholds,
        onDecision: ((Int, GalvoToAdsModelDecision) -> Unit)?,
    ): Boolean {
        @Suppress("UNCHECKED_CAST")
        val packed = range.value as Pair<FloatArray, Double?>
        val values = packed.first
        val count = range.end - range.start
        if (ProfileValidator.validatePackedResults(values, count, ValidationMode.FULL_MESSAGE) != null) return false
        for (i in 0 until count) {
            val label = ProfileValidator.labelAt(values, i)
            val confidence = ProfileValidator.confidenceAt(values, i)
            val threshold = thresholds.thresholdFor(ContentLabel.ADS)
            // Chunk ranges are relative to the batch, so batch offset 80, range start 10 and i 3
            // write results[93].
            val index = offset + range.start + i
            results[index] = if (label == ContentLabel.ADS && confidence >= threshold) 1 else 0
            onDecision?.invoke(index, GalvoToAdsModelDecision(label, confidence, threshold, packed.second))
        }
        return true
    }

    companion object {
        private const val MAX_BATCH_SIZE = 80
    }
}
