/*
 * Classifies message texts with a shared native classifier that is loaded on first use, run under
 * a lock, and closed when idle or after a failure. Callers go through classifyBatches, which
 * passes the work to withClassifier. That method takes loadLock to cancel any pending idle close,
 * respect the retry window, load the model if needed and count itself as a user, then runs the
 * work under classifyLock on the worker dispatcher. On release, the last user either closes the
 * model at once when a failure was flagged, or schedules a delayed close. Failed loads and flagged
 * failures push retryAtMillis forward through applyBackoff, and every mutable field is read and
 * written under loadLock.
 */
package app.bot.session

import com.galvoto.classifier.ContentClassifier
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.telegram.messenger.ApplicationLoader
import java.util.concurrent.CancellationException

internal class ContentModelLoader(
    private val workerDispatcher: CoroutineDispatcher,
) {
    private val loadLock = Mutex()
    private val classifyLock = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + workerDispatcher)

    private var classifier: ContentClassifier? = null
    /**
     * Number of callers between acquiring the model and releasing it; a close happens only when it
     * returns to zero.
     */
    private var userCount = 0
    private var backoffExponent = 0
    private var reloadJob: Job? = null
    /**
     * Set when a run throws or yields null, so the last user closes the model and starts a
     * backoff.
     */
    private var pendingClose = false
    /**
     * Time before which a missing model is not reloaded; 0 means no wait.
     */
    private var retryAtMillis = 0L

    suspend fun classifyBatches(messageTexts: Array<String>): IntArray? {
        // An empty input returns at once without loading or locking the model.
        if (messageTexts.isEmpty()) return IntArray(0)

        return withClassifier { model ->
            val labels = IntArray(messageTexts.size)
            var index = 0
            // Works in slices of BATCH_SIZE: for 250 texts the slices are 0–100, 100–200 and
            // 200–250, with a yield between slices so other coroutines can run. If any slice
            // fails, the whole call returns null.
            while (index < messageTexts.size) {
                coroutineContext.ensureActive()
                val end = minOf(
                    index + BATCH_SIZE,
                    messageTexts.size
                )
                val batchLabels =
                    classifyPacked(model, messageTexts.copyOfRange(index, end)) ?: return@withClassifier null
                batchLabels.copyInto(labels, index)
                index = end
                if (index < messageTexts.size) yield()
            }
            labels
        }
    }

    private suspend fun <R> withClassifier(block: suspend (ContentClassifier) -> R): R? {
        // NonCancellable keeps a cancelled caller from leaving userCount or reloadJob
        // half-updated.
        val model = withContext(NonCancellable) {
            loadLock.withLock {
                // A new user stops the idle-close timer so the model is not closed while it is in
                // use.
                reloadJob?.cancel()
                reloadJob = null
                if (classifier == null && System.currentTimeMillis() < retryAtMillis) {
                    return@withLock null
                }
                val loaded = classifier ?: loadModelFiles() ?: return@withLock null
                userCount++
                loaded
            }
        } ?: return null

        return try {
            val result = classifyLock.withLock {
                withContext(workerDispatcher) {
                    block(model)
                }
            }
            // An empty result marks the model to be closed once the last user releases it.
            if (result == null) {
                withContext(NonCancellable) {
                    loadLock.withLock {
                        pendingClose = true
                    }
                }
            }
            result
        } catch (error: Throwable) {
            // Cancellation is rethrown without marking the model for closing.
            if (error is CancellationException) throw error
            withContext(NonCancellable) {
                loadLock.withLock {
                    pendingClose = true
                }
            }
            null
        } finally {
            withContext(NonCancellable) {
                loadLock.withLock {
                    userCount--
                    if (userCount == 0 && pendingClose) {
                        // Only the last user closes a flagged model, so no block that is still
                        // running loses it mid-call.
                        classifier?.close()
                        classifier = null
                        pendingClose = false
                        applyBackoff()
                    }
                    if (userCount == 0) closeModelAsync()
                }
            }
        }
    }

    private suspend fun loadModelFiles(): ContentClassifier? =
        withContext(workerDispatcher) {
            try {
                val context = ApplicationLoader.applicationContext
                val modelFile = NativeAssetLoader.prepareModel(
                    context,
                    workerDispatcher,
                    MODEL_FILE_NAME,
                    MODEL_VERSION_FILE_NAME,
                    MODEL_VERSION_MARKER,
                    MODEL_FILE_SIZE_BYTES,
                )
                val rulesFile = NativeAssetLoader.prepareAsset(
                    context,
                    workerDispatcher,
                    RULES_FILE_NAME,
                )
                ContentClassifier.create(
                    context,
                    modelFile.absolutePath,
                    rulesFile.absolutePath,
                    CLASSIFIER_NUM_THREADS,
                    CLASSIFIER_AD_THRESHOLD,
                ) ?: throw IllegalStateException("native ads classifier returned null")
            } catch (error: Throwable) {
                // Other errors start the backoff and yield null; a successful load stores the
                // model and resets the backoff.
                if (error is CancellationException) throw error
                applyBackoff()
                return@withContext null
            }.also { loaded ->
                classifier = loaded
                backoffExponent = 0
                retryAtMillis = 0L
            }
        }

    private suspend fun classifyPacked(
        model: ContentClassifier,
        messageTexts: Array<String>,
    ): IntArray? {
        // Scores come packed as four floats per text; the first one holds the label.
        val scores = model.predictBatchPacked(messageTexts)
        // A size mismatch is treated as a failed run.
        if (scores.size != messageTexts.size * 4) return null
        // A text is labelled 1 only when its first float truncates to exactly 1, so 1.7 gives 1
        // and 0.99 gives 0.
        return IntArray(messageTexts.size) { index -> if (scores[index * 4].toInt() == 1) 1 else 0 }
    }

    // Exponential retry delay after a failed load: 1 s doubling per failure, at most 30 s.
    private fun applyBackoff() {
        backoffExponent = (backoffExponent + 1).coerceAtMost(6)
        // On the third failure the exponent is 3 and the delay is 1 shl 2 seconds, 4000 ms; from
        // the sixth failure on, the exponent stays at 6 and 32000 ms is cut to 30000.
        val delayMillis = ((1L shl (backoffExponent - 1)) * 1000L).coerceAtMost(30_000L)
        retryAtMillis = System.currentTimeMillis() + delayMillis
    }

    private fun closeModelAsync() {
        reloadJob?.cancel()
        reloadJob = scope.launch {
            delay(MODEL_IDLE_CLOSE_DELAY_MS)
            // userCount is checked again under the lock, since a user may have arrived during the
            // delay.
            loadLock.withLock {
                if (userCount == 0) {
                    classifier?.close()
                    classifier = null
                    reloadJob = null
                }
            }
        }
    }

    companion object {
        private const val BATCH_SIZE = 100
        private const val MODEL_FILE_NAME = "model-final-six-label-v1.14.ftz"
        private const val MODEL_VERSION_FILE_NAME = "model-final-six-label-v1.14.version"
        private const val MODEL_VERSION_MARKER = "model-final-six-label-v1.14.version"
        private const val MODEL_FILE_SIZE_BYTES = 3070956L
        private const val RULES_FILE_NAME = "empty_rules.json"
        private const val CLASSIFIER_NUM_THREADS = 0
        private const val CLASSIFIER_AD_THRESHOLD = 0.86f
        private const val MODEL_IDLE_CLOSE_DELAY_MS = 180_000L
    }
}
