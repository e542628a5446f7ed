/*
 * Shares one native content classifier across coroutines. The classifier is loaded lazily on first
 * use and kept alive by a reference count. When the count drops to zero, a delayed job closes it,
 * or it is closed at once if a block failed while using it. classifyBatch runs inputs through
 * useClassifier in chunks, and every change to the shared fields happens under the mutex.
 */
package app.bot.session

import com.galvoto.classifier.ContentClassifier
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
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

class ClassifierManager(private val workerDispatcher: CoroutineDispatcher) {
    private var classifier: ContentClassifier? = null
    private var releaseJob: Job? = null
    /**
     * Counts callers currently inside useClassifier. It is raised only when a classifier was
     * actually obtained, and lowered once per such caller in release.
     */
    private var refCount = 0
    /**
     * Set after a block throws, so the last release closes the classifier immediately instead of
     * scheduling the idle release; loading a new classifier clears it.
     */
    private var closeRequested = false
    private val mutex = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + workerDispatcher)

    /**
     * Called only while useClassifier holds the mutex. Any failure yields null except
     * cancellation, which is rethrown so it still propagates.
     */
    private suspend fun loadClassifier() = withContext(workerDispatcher) {
        try {
            val ctx = ApplicationLoader.applicationContext
            val modelFile = NativeAssetLoader.prepareModel(
                ctx,
                workerDispatcher,
                "model-final-six-label-v1.14.ftz",
                "model-final-six-label-v1.14.version",
                "model-final-six-label-v1.14.version",
                3070956L,
            )
            (ContentClassifier.create(ctx, modelFile.absolutePath) ?: error("native classifier returned null")).also {
                classifier = it
                closeRequested = false
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            null
        }
    }

    private fun scheduleRelease() {
        // Cancelling first keeps at most one pending release timer.
        releaseJob?.cancel()
        releaseJob = scope.launch {
            // 空闲 3 分钟后释放
            delay(180000L)
            mutex.withLock {
                // Rechecked under the lock so the classifier is never closed while a caller still
                // holds a reference.
                if (refCount == 0) {
                    classifier?.close()
                    classifier = null
                    releaseJob = null
                }
            }
        }
    }

    suspend fun classifyBatch(texts: List<String>): List<ContentPrediction>? {
        // Empty input returns at once without loading the model.
        if (texts.isEmpty()) return emptyList()
        // The whole call yields null if useClassifier fails or the mapped count differs from the
        // input count.
        return useClassifier { classifier ->
            val allResults = ArrayList<ContentPrediction>(texts.size)
            var index = 0
            while (index < texts.size) {
                coroutineContext.ensureActive()
                // 每批最多 100 条
                val end = minOf(index + 100, texts.size)
                // For example, 250 texts are sent as ranges 0–100, 100–200 and 200–250, yielding
                // between chunks.
                val mappedResults = classifier.predictBatch(texts.subList(index, end))
                    .map(ClassificationMapper::map)
                allResults.addAll(mappedResults)
                if (end < texts.size) {
                    yield()
                }
                index = end
            }
            allResults
        }?.takeIf { it.size == texts.size }
    }

    suspend fun <T> useClassifier(block: suspend (ContentClassifier) -> T): T? {
        // 引用计数 + 空闲超时，确保 native 资源只在无人使用时释放。
        val activeClassifier = withContext(NonCancellable) {
            mutex.withLock {
                releaseJob?.cancel()
                releaseJob = null
                (classifier ?: loadClassifier()).also { loaded ->
                    if (loaded != null) {
                        refCount += 1
                    }
                }
            }
        } ?: return null

        // Also NonCancellable, so the decrement always completes; the last holder either closes
        // now or starts the idle timer.
        suspend fun release() = withContext(NonCancellable) {
            mutex.withLock {
                refCount -= 1
                if (refCount != 0) return@withLock
                if (closeRequested) {
                    releaseJob?.cancel()
                    releaseJob = null
                    classifier?.close()
                    classifier = null
                    closeRequested = false
                } else {
                    scheduleRelease()
                }
            }
        }

        try {
            return withContext(workerDispatcher) { block(activeClassifier) }
        } catch (e: Throwable) {
            // Cancellation is rethrown without marking the classifier for closing.
            if (e is CancellationException) {
                throw e
            }
            // 推理出错时不再复用同一个 classifier：这里标记为待销毁，
            // 待最后一个调用者 release 后关闭。
            withContext(NonCancellable) {
                mutex.withLock {
                    closeRequested = true
                }
            }
            return null
        } finally {
            // Runs on success, failure and cancellation, matching each successful acquire with
            // exactly one decrement.
            release()
        }
    }

    companion object {
        fun isSensitiveLabel(label: ContentCategory): Boolean {
            return label == ContentCategory.CHILD || label == ContentCategory.POLITICS
        }
    }
}
