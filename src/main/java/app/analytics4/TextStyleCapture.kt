/*
 * Acts as a watchdog for message formatting work: when a caller's operation is still unaborted
 * after a remotely configured timeout, it logs a structural snapshot of the message's entities and
 * spans, then fetches the same message from the server and logs its entities for comparison. A
 * caller gets a CaptureToken from startCapture and is expected to pass it to abortCapture when
 * done; a delayed job calls flushCapture if that has not happened. The snapshot is streamed as
 * JSON through CaptureOutputStream into BEGIN, PART and END log lines, and a Crashlytics non-fatal
 * records the capture's id and statuses. Ownership is shared state: a token may write only while
 * its config is still the current one and it has not been marked finished.
 */
package app.analytics4

import android.os.Build
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.CharacterStyle
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanmerex.tlog.TLog
import com.lanmerex.tlog.appender.FileAppender
import com.lanmerex.tlog.logger.AppenderLogger
import dispatch.DispatcherRegistry
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.TextStyleSpan
import org.telegram.ui.Components.URLSpanReplacement

/**
 * Holds only process-wide state, which is reached from caller threads, coroutine workers and
 * network callbacks, so every piece of it is atomic or concurrent.
 */
object TextStyleCapture {

    private const val TAG = "TextStyleCapture"

    /**
     * Each timeout change creates a new instance, and ownership compares instances by identity, so
     * a replacement permanently retires every token made under the old one; a timeoutMs of 0 means
     * capture is disabled.
     */
    class CaptureConfig(val timeoutMs: Long)

    /**
     * Live references to the caller's objects, read only after the timeout while the caller may
     * still be changing them, which is why every read is guarded.
     */
    class CaptureRefs(
        val entities: ArrayList<TLRPC.MessageEntity>?,
        val source: CharSequence?,
        val spannable: Spannable?
    )

    /**
     * Peer ids are 0 when the message has no such peer; they select the server request and must
     * all match the returned message.
     */
    class MessageIdentity(
        val accountId: Int,
        val messageId: Int,
        val channelId: Long,
        val chatId: Long,
        val userId: Long,
        val date: Int,
        val editDate: Int
    )

    /**
     * One capture attempt, shared by the timer job, abortCapture, the local writer and the server
     * fetch; each of these coordinates through the atomic fields below.
     */
    class CaptureToken(
        val config: CaptureConfig,
        val callSite: String,
        val userId: Long,
        val allowedFlags: Int,
        val identity: MessageIdentity,
        refs: CaptureRefs
    ) {
        /**
         * Cleared by finishCapture so the timer job is cancelled at most once.
         */
        @Volatile
        var job: Job? = null
        /**
         * Set to null when the capture ends or when a flush takes the references, which releases
         * the caller's objects and lets only one reader have them.
         */
        val refs = AtomicReference<CaptureRefs?>(refs)
        /**
         * 0 means not yet flushed, 1 means a flush has claimed the token, and 2 means closed; only
         * the 0 to 1 step allows a local write.
         */
        val attempts = AtomicInteger()
        /**
         * Set by abortCapture; it blocks a flush that has not yet claimed the token and is logged
         * as runningBeforeRead and runningAfterRead.
         */
        val cancelled = AtomicBoolean()
        /**
         * Set only by cancelCapture; once true, isCaptureOwner is false for good and every write
         * loop stops.
         */
        val finished = AtomicBoolean()
        /**
         * Monotonic clock, so the remaining delay and elapsedMs are not affected by wall-clock
         * changes.
         */
        val startedAt = SystemClock.elapsedRealtime()
    }

    // Writes the payload to the log as PART lines and keeps a SHA-256 of all bytes written.
    class CaptureOutputStream(
        val token: CaptureToken,
        private val id: String,
        private val source: String = "local"
    ) : OutputStream(), AutoCloseable {
        /**
         * Null after reset, which turns later writes and emits into no-ops.
         */
        private var buffer: ByteArray? = ByteArray(4096)
        private var count = 0
        /**
         * Counts emitted PART lines; finishLog reports it as the part total.
         */
        private var partIndex = 0L
        private var totalBytes = 0L
        /**
         * Hashes exactly the bytes accepted by write, so the END hash lets a reader check the
         * reassembled PART text.
         */
        private val digest = MessageDigest.getInstance("SHA-256")

        /**
         * Lowercase two-digit hex for one byte, used to print the digest.
         */
        private val Byte.hex
            get() = "%02x".format(this)

        /**
         * Does nothing, so closing the OutputStreamWriter only pushes its pending bytes here; the
         * final part and END line come from finishLog.
         */
        override fun close() = Unit

        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

        /**
         * Copies input into the 4096-byte buffer in chunks, emitting a part each time it fills;
         * for example, writing 5000 bytes into an empty buffer emits one part and leaves 904
         * bytes, minus any held-back tail.
         */
        override fun write(bytes: ByteArray, off: Int, len: Int) {
            val current = buffer ?: return
            var index = off
            val end = index + len
            // Stops accepting bytes as soon as the token loses ownership; the remaining input is
            // dropped and is not hashed.
            while (index < end && isCaptureOwner(token)) {
                val size = min(current.size - count, end - index)
                System.arraycopy(bytes, index, current, count, size)
                digest.update(bytes, index, size)
                totalBytes += size.toLong()
                index += size
                count += size
                if (count == current.size) emitPart(false)
            }
        }

        /**
         * Logs the buffered bytes as one PART line; a non-final part never ends inside a UTF-8
         * character, so each line decodes cleanly.
         */
        fun emitPart(final: Boolean) {
            val current = buffer ?: return
            if (count == 0 || !isCaptureOwner(token)) return
            var end = count
            if (!final) {
                // Keep an incomplete trailing UTF-8 sequence in the buffer for the next part.
                var start = end - 1
                // Walks back over continuation bytes, which have the form 10xxxxxx, to reach the
                // lead byte of the last character.
                while (start > 0 && (current[start].toInt() and 0xC0) == 0x80) start--
                val first = current[start].toInt() and 0xFF
                // The lead byte gives the length of the character; for example, for buffer bytes
                // ending E2 82, start points at E2, its length is 3, and only 2 bytes are present,
                // so end moves back to start.
                val size = when {
                    first < 0x80 -> 1
                    first < 0xE0 -> 2
                    first < 0xF0 -> 3
                    else -> 4
                }
                if (count - start < size) end = start
            }
            // Logged at error level through TLog under the same TAG as the BEGIN and END lines.
            TLog.e(TAG, "PART id=$id source=$source index=$partIndex ${String(current, 0, end, Charsets.UTF_8)}")
            // The held-back bytes are then shifted to the front of the buffer and count is reduced
            // to their number, so the next part begins with them.
            partIndex++
            System.arraycopy(current, end, current, 0, count - end)
            count -= end
        }

        /**
         * Called in finally after each write, so a stream can never emit again once its capture's
         * log has ended or failed.
         */
        fun reset() {
            buffer = null
            count = 0
            digest.reset()
        }

        /**
         * Emits everything left, with no UTF-8 hold-back, then the END line; it returns false,
         * with no END line, if ownership was lost or the stream was already reset.
         */
        fun finishLog(): Boolean {
            if (!isCaptureOwner(token) || buffer == null) return false
            emitPart(true)
            if (!isCaptureOwner(token)) return false
            // digest() also resets the MessageDigest, so this value is computed once per stream.
            val sha256 = digest.digest().joinToString("") { it.hex }
            TLog.e(TAG, "END id=$id source=$source parts=$partIndex bytes=$totalBytes sha256=$sha256")
            return true
        }
    }

    /**
     * A count of -1 means it was never read, and recordMetrics leaves that key out; readError
     * keeps only the first failure.
     */
    class CaptureResult {
        var isComplete = true
        var readError: String? = null
        var entityCount = -1
        var spanCount = -1
    }

    /**
     * Never thrown; it only carries the custom keys into a Crashlytics non-fatal report.
     */
    class CaptureTimeoutException : RuntimeException("TextStyleCaptureTimeout")

    /**
     * Starts disabled (0 ms), so startCapture returns null until updateTimeoutConfig sees a usable
     * value.
     */
    private val currentConfig = AtomicReference(CaptureConfig(0L))
    /**
     * Holds only server-fetch jobs, so that cancelAll can stop them; each entry removes itself
     * when its job completes.
     */
    private val jobs = ConcurrentHashMap<CaptureToken, Job>()
    /**
     * Holds tokens from creation until finishCapture, so that a config change can cancel every
     * capture still pending.
     */
    private val activeCaptures = ConcurrentHashMap<CaptureToken, Boolean>()

    // Failures inside capture jobs are ignored.
    private val scope by lazy {
        CoroutineScope(
            SupervisorJob() + DispatcherRegistry.instance.provider().dispatcher() + CoroutineExceptionHandler { _, _ -> }
        )
    }

    /**
     * Synchronized so that concurrent updates cannot interleave the config swap with the cancel
     * loops.
     */
    @JvmStatic
    @Synchronized
    fun updateTimeoutConfig(config: FirebaseRemoteConfig?) {
        val timeoutMs = runCatching {
            val item = config?.getValue("dialog_style_capture_timeout_ms")
            // Uses the value only when its source equals 2 and it parses as a positive Long;
            // anything else, such as " 0 " or "abc", yields 0, which disables capture.
            if (item != null && item.source == 2) item.asString().trim().toLongOrNull()?.takeIf { it > 0L } ?: 0L else 0L
        }.getOrDefault(0L)
        runCatching {
            // This return leaves the function itself, because runCatching is inline, so an
            // unchanged timeout keeps running captures alive.
            if (currentConfig.get().timeoutMs == timeoutMs) return
            currentConfig.set(CaptureConfig(timeoutMs))
            cancelAll()
            // The new instance retires every existing token, so this cancels all pending captures;
            // cancelAll has already stopped their server fetches.
            for (token in activeCaptures.keys) if (token.config !== currentConfig.get()) cancelCapture(token)
        }.onFailure {
            // If the switch fails partway, capture is forced off and everything pending is
            // cancelled, so no old token stays half-owned.
            runCatching {
                currentConfig.set(CaptureConfig(0L))
                cancelAll()
                for (token in activeCaptures.keys) cancelCapture(token)
            }
        }
    }

    /**
     * Returns null when capture is disabled or setup throws; otherwise it returns a token whose
     * timer calls flushCapture once the timeout passes, unless abortCapture comes first.
     */
    @JvmStatic
    fun startCapture(
        callSite: String,
        accountId: Int,
        entities: ArrayList<TLRPC.MessageEntity>?,
        source: CharSequence?,
        spannable: Spannable?,
        allowedFlags: Int,
        message: TLRPC.Message
    ): CaptureToken? {
        var token: CaptureToken? = null
        return runCatching {
            val config = currentConfig.get()
            if (config.timeoutMs <= 0L) return null
            val clientUserId = UserConfig.getInstance(accountId).clientUserId
            // Snapshots the peer and version fields now, because the message object may change
            // before the later server comparison.
            val identity = MessageIdentity(accountId, message.id, message.peer_id?.channel_id ?: 0L, message.peer_id?.chat_id ?: 0L, message.peer_id?.user_id ?: 0L, message.date, message.edit_date)
            val created = CaptureToken(config, callSite, clientUserId, allowedFlags, identity, CaptureRefs(entities, source, spannable))
            token = created
            activeCaptures[created] = true
            // A LAZY start ensures that job and the completion handler are attached before the
            // body can run.
            val newJob = scope.launch(start = CoroutineStart.LAZY) {
                // Waits only for the part of the timeout still left; for example, with a 5000 ms
                // timeout and 30 ms already spent since startedAt, it waits 4970 ms, and never
                // less than zero.
                delay((config.timeoutMs - (SystemClock.elapsedRealtime() - created.startedAt)).coerceAtLeast(0L))
                if (isActive) flushCapture(created)
            }
            created.job = newJob
            // Runs on every completion path, including cancellation, so refs are released and the
            // token leaves activeCaptures.
            newJob.invokeOnCompletion { finishCapture(created, false) }
            // Covers a config change between reading it and this point; the returned token is then
            // inert, and aborting it later does nothing harmful.
            if (!isCaptureOwner(created)) {
                cancelCapture(created)
                return@runCatching created
            }
            newJob.start()
            created
        }.getOrElse {
            // token is set only after construction, so a failure before that has nothing to
            // cancel.
            token?.let { cancelCapture(it) }
            null
        }
    }

    /**
     * Called by the caller when its work ends; before a flush this stops the capture, and after
     * one the write already running continues, since finished is not set.
     */
    @JvmStatic
    fun abortCapture(token: CaptureToken?) {
        if (token == null) return
        runCatching {
            token.cancelled.set(true)
            // Moves a token that was never flushed straight to closed, so a timer firing at the
            // same moment loses the compareAndSet in flushCapture.
            token.attempts.compareAndSet(0, 2)
        }
        finishCapture(token, true)
    }

    /**
     * Idempotent cleanup; it does not set finished, so a local write or server fetch already in
     * progress keeps its ownership.
     */
    private fun finishCapture(token: CaptureToken, cancelJob: Boolean) {
        runCatching { token.refs.set(null) }
        val scheduledJob = runCatching {
            val savedJob = token.job
            token.job = null
            savedJob
        }.getOrNull()
        // Marks the token closed, so a later flushCapture cannot start a write.
        runCatching { token.attempts.set(2) }
        runCatching { activeCaptures.remove(token) }
        // Only abort and cancel paths cancel the timer; the completion handler passes false
        // because its job is already done.
        if (cancelJob) runCatching { scheduledJob?.cancel() }
    }

    private fun markReadError(result: CaptureResult, error: String) {
        result.isComplete = false
        if (result.readError == null) result.readError = error
    }

    /**
     * Every capture becomes one Crashlytics non-fatal whose keys carry the captureId, which links
     * it to the PART lines in the file log.
     */
    private fun recordMetrics(
        token: CaptureToken,
        captureId: String,
        captureTimeUtcMs: Long,
        elapsedMs: Long,
        result: CaptureResult,
        captureStatus: String,
        logWriteStatus: String
    ) {
        val builder = CustomKeysAndValues.Builder()
            .putString("captureId", captureId)
            .putLong("userId", token.userId)
            .putLong("captureTimeUtcMs", captureTimeUtcMs)
            .putString("callSite", token.callSite)
            .putLong("timeoutMs", token.config.timeoutMs)
            .putLong("elapsedMs", elapsedMs)
            .putString("captureStatus", captureStatus)
            .putString("logWriteStatus", logWriteStatus)
        // Negative counts mean the value was never read, so those keys are left out.
        if (result.entityCount >= 0) builder.putInt("entityCount", result.entityCount)
        if (result.spanCount >= 0) builder.putInt("spanCount", result.spanCount)
        FirebaseCrashlytics.getInstance().recordException(CaptureTimeoutException(), builder.build())
    }

    /**
     * Writes the local snapshot as one JSON object spread over log parts, records the outcome,
     * and, only if the END line was written, starts the server fetch.
     */
    private fun writeLocalLog(token: CaptureToken, refs: CaptureRefs) {
        val captureId = UUID.randomUUID().toString()
        val captureTimeUtcMs = System.currentTimeMillis()
        val elapsedMs = SystemClock.elapsedRealtime() - token.startedAt
        val result = CaptureResult()
        // These defaults describe a capture that stopped early; each later step overwrites them as
        // it succeeds.
        var captureStatus = "read_failed"
        var logWriteStatus = "not_written"
        var stream: CaptureOutputStream? = null
        try {
            // Even though this return passes through finally, metrics are skipped there because
            // the owner check fails.
            if (!isCaptureOwner(token)) return
            val logger = TLog.getLogger()
            // Only an available FileAppender counts; without one nothing is written, but metrics
            // still report file_unavailable.
            val appender = (logger as? AppenderLogger)?.appenderList
                ?.filterIsInstance<FileAppender>()
                ?.firstOrNull { it.isAvailable }
            if (appender == null) {
                logWriteStatus = "file_unavailable"
                return
            }
            val output = CaptureOutputStream(token, captureId)
            stream = output
            val writer = OutputStreamWriter(output, Charsets.UTF_8)
            // Stays write_failed if anything below throws or ownership is lost before finishLog
            // succeeds.
            logWriteStatus = "write_failed"
            TLog.e(TAG, "BEGIN id=$captureId source=local format=stream_v1")
            val header = JSONObject()
                .put("schemaVersion", 1)
                .put("captureId", captureId)
                .put("userId", token.userId)
                .put("captureTimeUtcMs", captureTimeUtcMs)
                .put("callSite", token.callSite)
                .put("source", "local")
                .put("messageDate", token.identity.date)
                .put("messageEditDate", token.identity.editDate)
                .put("trigger", JSONObject()
                    .put("timeoutMs", token.config.timeoutMs)
                    .put("elapsedMs", elapsedMs))
            // Read before the references, so a reader can tell whether abortCapture came before or
            // during the read.
            val runningBeforeRead = !token.cancelled.get()
            // The closing brace is dropped so the parameters continue the same JSON object.
            writer.write(header.toString().dropLast(1))
            // Splices the parameters object in; for example, {"a":1} becomes
            // {"a":1,"parameters":{...} and the environment fields below finish it.
            writer.write(",\"parameters\":")
            writeParameters(writer, refs, token, result)
            // Built after the parameters, so readComplete, readError and runningAfterRead reflect
            // the whole read.
            val application = ApplicationLoader.applicationContext
            val environment = JSONObject()
                .put("capture", JSONObject()
                    .put("offsetUnit", "UTF-16")
                    .put("mode", "reference_read_after_timeout")
                    .put("runningBeforeRead", runningBeforeRead)
                    .put("runningAfterRead", !token.cancelled.get())
                    .put("readComplete", result.isComplete)
                    .put("readError", result.readError ?: JSONObject.NULL))
                .put("environment", JSONObject()
                    .put("appVersionCode", application.packageManager.getPackageInfo(application.packageName, 0).versionCode)
                    .put("androidApi", Build.VERSION.SDK_INT))
            writer.write(",")
            // The opening brace is dropped so these fields close the header object.
            writer.write(environment.toString().substring(1))
            // Pushes the encoder's pending bytes into the stream; since CaptureOutputStream.close
            // does nothing, the final part is still buffered.
            writer.close()
            captureStatus = if (result.isComplete) "complete" else "partial"
            if (output.finishLog()) {
                logWriteStatus = when {
                    // A logger replaced during the write may not own this appender any more, so no
                    // flush is requested then.
                    TLog.getLogger() !== logger -> "logger_changed"
                    appender.requestFlush() -> "flush_requested"
                    else -> "flush_failed"
                }
                // The server copy is fetched only after a complete local log, so its entries
                // always have a matching local capture.
                scheduleServerCapture(token, captureId)
            }
        } catch (e: Throwable) {
            // Keeps captureStatus at read_failed, unless it was already set, and writes no END
            // line, so the partial log stays unterminated.
            if (isCaptureOwner(token)) runCatching { TLog.e(TAG, "capture_failed id=$captureId") }
        } finally {
            // Drops the buffer on every path, so bytes held back by a failed write are never
            // emitted later.
            runCatching { stream?.reset() }
            try {
                // Metrics are recorded for every owned outcome, including file_unavailable, but
                // not once the token has lost ownership.
                if (isCaptureOwner(token)) recordMetrics(token, captureId, captureTimeUtcMs, elapsedMs, result, captureStatus, logWriteStatus)
            } catch (e: Throwable) {
                runCatching { TLog.e(TAG, "index_failed id=$captureId") }
            }
        }
    }

    /**
     * Writes
     * {"allowedFlags":..,"messageText":{"length":..},"entities":{...},"text":{"length":..,"spans":{...}}},
     * logging only lengths, types, offsets and flags, not the text itself; read problems are
     * recorded in result and do not throw.
     */
    @Throws(IOException::class, JSONException::class)
    private fun writeParameters(writer: Writer, refs: CaptureRefs, token: CaptureToken, result: CaptureResult) {
        val sourceLength = runCatching { refs.source?.length }
            .getOrElse {
                markReadError(result, "source_read_failed")
                null
            }
        val entityCount = runCatching { refs.entities?.size ?: 0 }
            .getOrElse {
                markReadError(result, "entities_read_failed")
                null
            }
        // -1 marks a failed read; a null list counts as 0 entities.
        result.entityCount = entityCount ?: -1
        writer.write("{\"allowedFlags\":${token.allowedFlags},\"messageText\":")
        writer.write(JSONObject().put("length", sourceLength ?: JSONObject.NULL).toString())
        writer.write(",\"entities\":{\"isNull\":${refs.entities == null},\"observedCount\":${entityCount ?: "null"},\"items\":[")
        // Iterates the snapshot count; if the list shrinks meanwhile, get throws, and the item
        // loop ends with entities_read_failed.
        for (index in 0 until (entityCount ?: 0)) {
            // Returning mid-array leaves the JSON unclosed, but lost ownership is permanent, so
            // finishLog will write no END line.
            if (!isCaptureOwner(token)) return
            val item = try {
                entityToJson(refs.entities?.get(index)).put("index", index)
            } catch (e: Throwable) {
                markReadError(result, "entities_read_failed")
                break
            }
            if (index > 0) writer.write(",")
            writer.write(item.toString())
        }
        runCatching {
            // A size that differs from the snapshot shows the caller changed the list during the
            // read.
            if (refs.entities != null && refs.entities.size != entityCount) markReadError(result, "entities_changed")
        }.onFailure { markReadError(result, "entities_read_failed") }
        writer.write("]},\"text\":{")
        val spannable = refs.spannable
        val spannableLength = if (spannable == null) null else runCatching { spannable.length }
            .getOrElse {
                markReadError(result, "target_read_failed")
                null
            }
        writer.write("\"length\":${spannableLength ?: "null"}")
        // Only an exact SpannableString is read; any other class, including subclasses, closes
        // text and parameters with "}}" and gives no span data.
        if (spannable == null || spannable::class.java != SpannableString::class.java) {
            markReadError(result, "unsupported_spannable")
            writer.write("}}")
            return
        }
        // CharacterStyle covers TextStyleSpan and URLSpanReplacement as well as other styles,
        // which are written with type "other".
        val spans = runCatching { spannable.getSpans(0, spannable.length, CharacterStyle::class.java) }
            .getOrElse {
                markReadError(result, "spans_read_failed")
                null
            }
        // -1 when getSpans failed; otherwise the number of spans seen at read time.
        result.spanCount = spans?.size ?: -1
        writer.write(",\"spans\":{\"observedCount\":${spans?.size ?: "null"},\"items\":[")
        if (spans != null) {
            for (index in spans.indices) {
                if (!isCaptureOwner(token)) return
                val item = try {
                    val span = spans[index]
                    val start = spannable.getSpanStart(span)
                    val end = spannable.getSpanEnd(span)
                    // Out-of-range bounds are flagged but still written, so the log shows the
                    // values actually seen.
                    if (start < 0 || end < start || end > spannable.length) markReadError(result, "span_changed")
                    val spanClass: Class<*>? = span?.javaClass
                    val type = when (spanClass) {
                        TextStyleSpan::class.java -> "TextStyleSpan"
                        URLSpanReplacement::class.java -> "URLSpanReplacement"
                        else -> "other"
                    }
                    JSONObject()
                        .put("index", index)
                        .put("type", type)
                        .put("start", start)
                        .put("end", end)
                        .put("spanFlags", spannable.getSpanFlags(span))
                        .put("styleRun", when (spanClass) {
                            // Only these two span types carry a text style run; its flags and any
                            // URL entity are written, and other spans get a JSON null.
                            TextStyleSpan::class.java -> (span as TextStyleSpan).textStyleRun
                            URLSpanReplacement::class.java -> (span as URLSpanReplacement).textStyleRun
                            else -> null
                        }?.let { run -> JSONObject()
                            .put("flags", run.flags)
                            .put("urlEntity", run.urlEntity?.let(::entityToJson) ?: JSONObject.NULL) }
                            ?: JSONObject.NULL)
                } catch (e: Throwable) {
                    markReadError(result, "spans_read_failed")
                    break
                }
                if (index > 0) writer.write(",")
                writer.write(item.toString())
            }
        }
        // Closes the span items, spans, text and parameters objects.
        writer.write("]}}}")
    }

    /**
     * Matches exact classes only, so a subclass of a listed entity maps to "other"; a null entity
     * gives type "null" with null offset and length.
     */
    private fun entityToJson(entity: TLRPC.MessageEntity?): JSONObject {
        val type: Class<*>? = entity?.javaClass
        return JSONObject()
            .put("type", when (type) {
                TLRPC.TL_messageEntityBold::class.java -> "bold"
                TLRPC.TL_messageEntityItalic::class.java -> "italic"
                TLRPC.TL_messageEntityUnderline::class.java -> "underline"
                TLRPC.TL_messageEntityStrike::class.java -> "strike"
                TLRPC.TL_messageEntitySpoiler::class.java -> "spoiler"
                TLRPC.TL_messageEntityCode::class.java -> "code"
                TLRPC.TL_messageEntityPre::class.java -> "pre"
                TLRPC.TL_messageEntityUrl::class.java -> "url"
                TLRPC.TL_messageEntityTextUrl::class.java -> "text_url"
                TLRPC.TL_messageEntityMention::class.java -> "mention"
                TLRPC.TL_messageEntityMentionName::class.java -> "mention_name"
                TLRPC.TL_inputMessageEntityMentionName::class.java -> "input_mention_name"
                TLRPC.TL_messageEntityCustomEmoji::class.java -> "custom_emoji"
                TLRPC.TL_messageEntityBlockquote::class.java -> "blockquote"
                null -> "null"
                else -> "other"
            })
            .put("offset", entity?.offset ?: JSONObject.NULL)
            .put("length", entity?.length ?: JSONObject.NULL)
    }

    /**
     * Both conditions only ever go from true to false, so once a token loses ownership it never
     * regains it.
     */
    private fun isCaptureOwner(token: CaptureToken) = currentConfig.get() === token.config && !token.finished.get()

    /**
     * Setting finished first stops any write loop still running for this token, unlike
     * abortCapture.
     */
    private fun cancelCapture(token: CaptureToken) {
        runCatching { token.finished.set(true) }
        finishCapture(token, true)
    }

    /**
     * Cancels only the server fetches of tokens that are no longer owners; local writes stop by
     * themselves through their ownership checks.
     */
    private fun cancelAll() {
        for ((token, scheduledJob) in jobs) if (!isCaptureOwner(token)) scheduledJob.cancel()
    }

    /**
     * Runs when the timer fires; whatever happens, the token ends closed and released.
     */
    private fun flushCapture(token: CaptureToken) {
        runCatching {
            // The compareAndSet lets exactly one flush claim the token, and never one after
            // abortCapture has set attempts to 2.
            if (!isCaptureOwner(token) || token.cancelled.get() || !token.attempts.compareAndSet(0, 1)) return finishCapture(token, false)
            // Takes the references exclusively; null means finishCapture already released them.
            val refs = token.refs.getAndSet(null) ?: return finishCapture(token, false)
            writeLocalLog(token, refs)
        }
        finishCapture(token, false)
    }

    /**
     * Every result except a plain cancellation is written as a server log entry with a status
     * string.
     */
    private suspend fun fetchFromServer(token: CaptureToken, captureId: String) {
        val requestTimeUtcMs = System.currentTimeMillis()
        val finish: (String, TLRPC.Message?, Int?) -> Unit = { status, serverMessage, errorCode ->
            writeServerLogFor(token, captureId, requestTimeUtcMs, status, serverMessage, errorCode)
        }
        try {
            if (!isOwnerAndAlive(token)) return
            val identity = token.identity
            // Without a message id and at least one peer id, no request can be built.
            if (identity.messageId <= 0 || identity.channelId == 0L && identity.chatId == 0L && identity.userId == 0L) {
                finish("unsupported_message", null, null)
                return
            }
            val request: TLObject = if (identity.channelId != 0L) {
                val chat = MessagesController.getInstance(identity.accountId).getChat(identity.channelId)
                // A channel request needs the cached access hash; without it the fetch ends as
                // channel_access_unavailable.
                if (chat == null || chat.access_hash == 0L) {
                    finish("channel_access_unavailable", null, null)
                    return
                }
                val messages = TLRPC.TL_channels_getMessages()
                messages.channel = TLRPC.TL_inputChannel().apply { channel_id = identity.channelId; access_hash = chat.access_hash }
                messages.id.add(identity.messageId)
                messages
            } else TLRPC.TL_messages_getMessages().apply { id.add(identity.messageId) }
            // Gives up after 120 seconds; the timeout cancels requestMessage, which in turn
            // cancels the network request.
            val (response, error) = withTimeout(120_000L) { requestMessage(token, request) }
            if (!isOwnerAndAlive(token)) return
            val messages = response as? TLRPC.messages_Messages
            // Accepts only the same message id in the same peer, so an empty placeholder or a
            // different chat's message counts as message_unavailable.
            val serverMessage = messages?.messages?.firstOrNull {
                it.id == identity.messageId && it !is TLRPC.TL_messageEmpty &&
                    it.peer_id?.channel_id == identity.channelId &&
                    it.peer_id?.chat_id == identity.chatId &&
                    it.peer_id?.user_id == identity.userId
            }
            // The first matching case wins; for example, an RPC error is reported as rpc_error
            // even if a response is present.
            finish(when {
                error != null -> "rpc_error"
                response == null -> "request_failed"
                messages == null -> "unexpected_response"
                serverMessage == null -> "message_unavailable"
                else -> "complete"
            }, serverMessage, error?.code)
        } catch (e: TimeoutCancellationException) {
            // Caught before CancellationException, of which it is a subclass, so timeouts are
            // logged while other cancellations stay silent.
            finish("request_timeout", null, null)
        } catch (e: CancellationException) {
            // A cancelled request ends without a server log.
        } catch (e: Throwable) {
            finish("request_failed", null, null)
        }
    }

    /**
     * Adapts the callback request to a suspend call; it resumes with the response and error pair,
     * or with (null, null) if sending throws, which fetchFromServer reports as request_failed.
     */
    private suspend fun requestMessage(token: CaptureToken, request: TLObject): Pair<TLObject?, TLRPC.TL_error?> =
        suspendCancellableCoroutine { continuation ->
            val connectionsManager = ConnectionsManager.getInstance(token.identity.accountId)
            // Stays 0 until sendRequest returns, so a cancellation before that cannot reach the
            // network; the isActive check after sending covers that gap.
            val requestId = AtomicInteger(0)
            continuation.invokeOnCancellation {
                try {
                    val id = requestId.get()
                    if (id != 0) connectionsManager.cancelRequest(id, true)
                } catch (e: Throwable) {
                }
            }
            try {
                // Does not send at all if the caller is already cancelled or the token has lost
                // ownership or its account.
                if (!continuation.isActive || !isOwnerAndAlive(token)) {
                    continuation.cancel()
                    return@suspendCancellableCoroutine
                }
                val id = connectionsManager.sendRequest(request, RequestDelegate { response, error ->
                    try {
                        // Resumes only while active, so a late callback after a cancellation or
                        // timeout is ignored.
                        if (continuation.isActive) continuation.resume(Pair(response, error))
                    } catch (e: Throwable) {
                        continuation.cancel()
                    }
                })
                requestId.set(id)
                // Cancellation during sendRequest saw id 0 and cancelled nothing, so the request
                // just sent is cancelled here.
                if (!continuation.isActive) {
                    try {
                        connectionsManager.cancelRequest(id, true)
                    } catch (e: Throwable) {
                    }
                }
            } catch (e: Throwable) {
                if (continuation.isActive) continuation.resume(Pair(null, null))
            }
        }

    /**
     * Also requires that the account still belongs to the user who started the capture, so the
     * server log never mixes accounts.
     */
    private fun isOwnerAndAlive(token: CaptureToken) =
        isCaptureOwner(token) && UserConfig.getInstance(token.identity.accountId).clientUserId == token.userId

    /**
     * Registers the fetch in jobs before starting it, so a config change in between can find and
     * cancel it.
     */
    fun scheduleServerCapture(token: CaptureToken, captureId: String) {
        if (!isOwnerAndAlive(token)) return
        val newJob = scope.launch(start = CoroutineStart.LAZY) { fetchFromServer(token, captureId) }
        jobs[token] = newJob
        // The two-argument remove deletes the entry only if it still maps to this job.
        newJob.invokeOnCompletion { jobs.remove(token, newJob) }
        // Repeats the check after registration to close the window in which cancelAll might have
        // run before the put.
        if (!isOwnerAndAlive(token)) {
            newJob.cancel()
            return
        }
        newJob.start()
    }

    /**
     * Logs the server copy of the message as one JSON object, with the request status, version
     * metadata and entities, and only the length of the text.
     */
    private fun writeServerLogFor(
        token: CaptureToken,
        captureId: String,
        requestTimeUtcMs: Long,
        status: String,
        message: TLRPC.Message?,
        errorCode: Int? = null
    ) {
        var stream: CaptureOutputStream? = null
        try {
            if (!isOwnerAndAlive(token)) return
            val logger = TLog.getLogger()
            // Any missing logger or file appender ends the function quietly, without a log.
            val appender = ((logger as? AppenderLogger)?.appenderList ?: return)
                .filterIsInstance<FileAppender>()
                .firstOrNull { it.isAvailable }
                ?: return
            val output = CaptureOutputStream(token, captureId, "server")
            stream = output
            val writer = OutputStreamWriter(output, Charsets.UTF_8)
            TLog.e(TAG, "BEGIN id=$captureId source=server format=stream_v1")
            val header = JSONObject()
                .put("schemaVersion", 1)
                .put("captureId", captureId)
                .put("source", "server")
                .put("userId", token.userId)
                .put("callSite", token.callSite)
                .put("requestTimeUtcMs", requestTimeUtcMs)
                .put("captureTimeUtcMs", System.currentTimeMillis())
                .put("status", status)
                .put("errorCode", errorCode ?: JSONObject.NULL)
                .put("localMessageDate", token.identity.date)
                .put("localMessageEditDate", token.identity.editDate)
                .put("messageDate", message?.date ?: JSONObject.NULL)
                .put("messageEditDate", message?.edit_date ?: JSONObject.NULL)
                .put("sameVersionMetadata", message?.let {
                    // True only when both the date and the edit date equal the local snapshot,
                    // meaning both sides describe the same version.
                    it.date == token.identity.date && it.edit_date == token.identity.editDate
                } ?: JSONObject.NULL)
                .put("offsetUnit", "UTF-16")
                .put("textLength", message?.message?.length ?: JSONObject.NULL)
                .toString()
            // The closing brace is dropped so the entities continue the same JSON object.
            writer.write(header.dropLast(1))
            val entities = message?.entities
            // entities is local here, so unlike the local capture its size cannot change during
            // the loop.
            writer.write(",\"entities\":{\"isNull\":${entities == null},\"observedCount\":${entities?.size ?: "null"},\"items\":[")
            entities?.indices?.forEach { index ->
                if (!isOwnerAndAlive(token)) return
                if (index > 0) writer.write(",")
                writer.write(entityToJson(entities[index]).put("index", index).toString())
            }
            // Closes the entity items, entities and header objects.
            writer.write("]}}")
            writer.close()
            // The flush is requested only after a successful END line and only if the logger that
            // owns the appender is still in place.
            if (isOwnerAndAlive(token) && output.finishLog() && TLog.getLogger() === logger) appender.requestFlush()
        } catch (e: Throwable) {
            runCatching { if (isOwnerAndAlive(token)) TLog.e(TAG, "server_capture_failed id=$captureId") }
        } finally {
            runCatching { stream?.reset() }
        }
    }

}
