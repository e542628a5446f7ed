/*
 * Classifies search texts with a cached classifier and turns its packed native output into one
 * ClassificationResult per input, in input order. classifyAll takes one policy snapshot, then
 * inside runWithClassifier walks the input in windows of 80 texts. processInChunks splits each
 * window further, and every returned range is checked and appended through appendResults.
 * Cancellation is checked before each window, and the coroutine yields between windows.
 */
package app.search2

import com.galvoto.telegramclassifier.ContentLabel
import com.galvoto.telegramclassifier.ContentProfile
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.yield
import telegram.message.TelegramSearchContent

class SearchClassifier internal constructor(
    private val repository: ClassifierCache,
    private val policyProvider: SearchThrottle
) {
    suspend fun classifyAll(texts: List<TelegramSearchContent>): List<ClassificationResult>? {
        if (texts.isEmpty()) return emptyList()
        // The snapshot is read once, so every batch in this call uses the same thresholds even if
        // the policy changes during the run.
        val policy = policyProvider.snapshot()
        return repository.withClassifier { classifier ->
            val allResults = ArrayList<ClassificationResult>(texts.size)
            var offset = 0
            // Texts are classified in batches of 80, yielding between batches.
            while (offset < texts.size) {
                currentCoroutineContext().ensureActive()
                // With 170 texts the windows are 0–80, 80–160 and 160–170.
                val end = minOf(offset + 80, texts.size)
                val chunk = texts.subList(offset, end).toTypedArray()
                // start and endExclusive index into this window's array. A range that fails
                // validation makes check throw with the contract message.
                repository.chunk(chunk.size) { start, endExclusive ->
                    classifier.predictSearchTextsPacked(chunk.copyOfRange(start, endExclusive))
                }.forEach { range ->
                    check(appendResults(range, allResults, policy.thresholds)) { "GalvoTo search result contract mismatch" }
                }
                offset = end
                // There is no yield after the last window.
                if (offset < texts.size) yield()
            }
            allResults
        }
    }

    /**
     * Returns false, before appending anything, when the packed values do not match the
     * SEARCH_TEXT profile for this range's count.
     */
    private fun appendResults(range: GalvoToRange<FloatArray>, output: MutableList<ClassificationResult>, thresholds: LabelThresholds): Boolean {
        val packed = range.value
        val count = range.end - range.start
        val mismatch = ProfileValidator.validatePackedResults(packed, count, ContentProfile.SEARCH_TEXT)
        if (mismatch != null) return false
        for (index in 0 until count) {
            val label = ProfileValidator.labelAt(packed, index)
            val confidence = ProfileValidator.confidenceAt(packed, index)
            // A label without its own override uses the default threshold. For example, with a
            // default of 0.86, a non-SAFE label at 0.80 confidence becomes SAFE.
            val threshold = thresholds.thresholdFor(label)
            // A non-safe label below its threshold is reported as SAFE.
            val effectiveLabel = if (label == ContentLabel.SAFE || confidence >= threshold) label else ContentLabel.SAFE
            // state holds the label after thresholding, while rawState keeps the label as the
            // model gave it.
            output.add(ClassificationResult(
                label = CategoryMapper.toPolicyState(effectiveLabel),
                confidence = confidence,
                encoderVersion = 3,
                inputProfile = ContentProfile.SEARCH_TEXT,
                nativeLabel = CategoryMapper.toPolicyState(label),
                threshold = threshold
            ))
        }
        return true
    }

    companion object {
        /**
         * Returns true only for CHILD, POLITICS and VIOLENCE.
         */
        fun isExcludedLabel(label: SearchLabel): Boolean =
            label == SearchLabel.CHILD ||
                label == SearchLabel.POLITICS ||
                label == SearchLabel.VIOLENCE
    }
}
