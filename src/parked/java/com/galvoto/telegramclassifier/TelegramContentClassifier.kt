/*
 * Wraps a native text classifier held through a Long handle. createClassifier loads the JNI
 * library once per process and builds a native model from a path, returning null instead of
 * throwing if either step fails. Single predictions encode content with TelegramMessageSerializer,
 * pass a full-message or search profile, and unpack a four-float row. Batch calls return the
 * native packed array as it is. close() zeroes the handle atomically, so native memory is freed
 * once and later calls fail as closed.
 */
package com.galvoto.telegramclassifier

import android.content.Context
import java.util.concurrent.atomic.AtomicLong
import nativeloader.NativeLibraryLoader
import telegram.message.TelegramClassificationResult
import telegram.message.TelegramMessageContent
import telegram.message.TelegramMessageEntity
import telegram.message.TelegramMessageSerializer
import telegram.message.TelegramSearchContent

class TelegramContentClassifier private constructor(initialHandle: Long) : AutoCloseable {

    /**
     * Zero marks a closed classifier. The handle is never zero while the classifier is open.
     */
    private val handle = AtomicLong(initialHandle)

    /**
     * The row is read as index 0 primary class ordinal, 1 primary score, 2 content type class, 3
     * content type verdict ordinal. For example, [1.0, 0.93, 5.0, 2.0] gives ordinal 1, score
     * 0.93, class 5 and verdict ordinal 2. A null row or a row of any other length throws
     * IllegalStateException.
     */
    private fun decodeSingle(packed: FloatArray?): TelegramClassificationResult {
        val row = packed ?: error("Unexpected native result size")
        check(row.size == RESULT_STRIDE) { "Unexpected native result size" }
        return TelegramClassificationResult(
            primaryClass = PrimaryVerdict.fromOrdinal(row[0].toInt()),
            primaryScore = row[1],
            contentTypeClass = row[2].toInt(),
            contentTypeVerdict = ContentTypeVerdict.fromOrdinal(row[3].toInt()),
        )
    }

    /**
     * Throws IllegalStateException once close() has stored zero.
     */
    private fun requireHandle(): Long = handle.get().takeIf { it != 0L } ?: error("TelegramContentClassifier is closed")

    fun predictMessage(content: TelegramMessageContent): TelegramClassificationResult {
        val encoded = TelegramMessageSerializer.encodeContent(content)
        return decodeSingle(predict(requireHandle(), encoded, FULL_MESSAGE_PROFILE))
    }

    /**
     * Same batch call without timing.
     */
    fun predictMessagesPacked(contents: Array<TelegramMessageContent>): FloatArray =
        predictMessagesPacked(contents, onNativeTime = null)

    fun predictSearchText(
        text: String,
        entities: List<TelegramMessageEntity> = emptyList(),
    ): TelegramClassificationResult {
        val encoded =
            TelegramMessageSerializer.encodeSearchContent(
                TelegramSearchContent(
                    text = text,
                    entities = entities,
                )
            )
        return decodeSingle(predict(requireHandle(), encoded, SEARCH_PROFILE))
    }

    fun predictSearchTextsPacked(contents: Array<TelegramSearchContent>): FloatArray {
        // Empty input returns before the handle is checked, so even a closed classifier yields an
        // empty array here.
        if (contents.isEmpty()) return FloatArray(0)
        return predictSearchBatch(
            requireHandle(),
            Array(contents.size) { TelegramMessageSerializer.encodeSearchContent(contents[it]) },
        ) ?: error("Native search batch failed")
    }

    fun predictMessagesPacked(contents: Array<TelegramMessageContent>, onNativeTime: ((Long) -> Unit)?): FloatArray {
        if (contents.isEmpty()) return FloatArray(0)
        val classifierHandle = requireHandle()
        val encoded = Array(contents.size) { TelegramMessageSerializer.encodeContent(contents[it]) }
        // The clock is read only when a callback is given. The measured span covers the native
        // call alone, not the encoding.
        val nativeStartNs = if (onNativeTime != null) System.nanoTime() else 0L
        val result =
            predictMessagesBatch(
                classifierHandle,
                encoded,
            ) ?: error("Native message batch failed")
        // When the native call returns null, the error is thrown first and the callback is not
        // invoked.
        onNativeTime?.invoke(System.nanoTime() - nativeStartNs)
        return result
    }

    override fun close() {
        // getAndSet lets only one caller see the non-zero handle, so repeated or concurrent
        // close() calls destroy it at most once.
        val current = handle.getAndSet(0L)
        if (current != 0L) destroy(current)
    }

    companion object {
        const val MODEL_ASSET = "telegram-content-classifier-v3.ftz"
        const val MODEL_SIZE_BYTES = 1_848_322L
        const val MODEL_SHA256 = "39059474dc4dba72faa4e8a20a29d851db4e761541c82a5d45616dce9e11c155"
        const val ENCODER_VERSION = 3
        const val RELEASE_VERSION = "1.6.0"

        private const val NATIVE_LIBRARY_NAME = "telegramcontentclassifier_jni"
        /**
         * Number of floats decodeSingle requires in one result row.
         */
        private const val RESULT_STRIDE = 4
        /**
         * Profile values are passed to nativePredict to choose between full-message and search
         * classification.
         */
        private const val FULL_MESSAGE_PROFILE = 0
        private const val SEARCH_PROFILE = 1

        /**
         * Volatile so the unsynchronized fast-path read in loadNativeLibrary sees a load finished
         * on another thread.
         */
        @Volatile
        private var nativeLibraryLoaded = false

        fun createClassifier(
            context: Context,
            modelPath: String,
        ): TelegramContentClassifier? {
            if (!loadNativeLibrary(context)) return null
            val classifierHandle =
                runCatching { createNativeHandle(modelPath) }.getOrDefault(0L)
            if (classifierHandle == 0L) return null
            return TelegramContentClassifier(classifierHandle)
        }

        @JvmStatic
        fun loadNativeLibrary(context: Context): Boolean {
            if (nativeLibraryLoaded) return true
            // Double-checked locking on the companion object loads the library at most once. A
            // failed load is not remembered, so a later call tries again.
            return synchronized(this) {
                if (nativeLibraryLoaded) {
                    true
                } else {
                    // runCatching also catches errors such as UnsatisfiedLinkError, turning a
                    // failed load into false.
                    runCatching {
                            NativeLibraryLoader.loadLibrary(
                                context.applicationContext,
                                NATIVE_LIBRARY_NAME,
                            )
                            nativeLibraryLoaded = true
                        }
                        .isSuccess
                }
            }
        }

        /**
         * These public functions forward to private externals, which need loadNativeLibrary to
         * have succeeded first.
         */
        fun createNativeHandle(modelPath: String): Long = nativeCreate(modelPath)

        fun destroy(handle: Long) {
            nativeDestroy(handle)
        }

        fun predict(
            handle: Long,
            encodedContent: ByteArray,
            profile: Int,
        ): FloatArray? = nativePredict(handle, encodedContent, profile)

        fun predictMessagesBatch(
            handle: Long,
            encodedContents: Array<ByteArray>,
        ): FloatArray? = nativePredictMessagesBatch(handle, encodedContents)

        fun predictSearchBatch(
            handle: Long,
            encodedContents: Array<ByteArray>,
        ): FloatArray? = nativePredictSearchBatch(handle, encodedContents)

        @JvmStatic private external fun nativeCreate(modelPath: String): Long

        @JvmStatic private external fun nativeDestroy(handle: Long)

        @JvmStatic private external fun nativePredict(handle: Long, encodedContent: ByteArray, profile: Int): FloatArray?

        @JvmStatic private external fun nativePredictMessagesBatch(handle: Long, encodedContents: Array<ByteArray>): FloatArray?

        @JvmStatic private external fun nativePredictSearchBatch(handle: Long, encodedContents: Array<ByteArray>): FloatArray?
    }
}
