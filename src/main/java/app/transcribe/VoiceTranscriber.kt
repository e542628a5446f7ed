/*
 * Transcribes voice messages in the background by finding the audio file locally or downloading
 * it, uploading it over HTTP, sending the returned URL to the transcription API and writing the
 * text into the message, its storage and a notification. startTranscription launches each run in a
 * main-dispatcher scope inside trackActive, which counts running work and arms a timer that
 * cancels the scope for good after three idle minutes. runTranscription merges concurrent calls
 * for the same account, dialog and message id onto one CompletableDeferred held under a mutex.
 * publishResult applies a result only while that exact deferred is still registered, and a static
 * pending set answers isPending.
 */
package app.transcribe

import com.lanmerex.TmExtApp.api.upload.HttpUploader
import com.lanmerex.api.contract.transcribe.MsgTranscribeData
import com.lanmerex.api.contract.transcribe.MsgTranscribeRequest
import dispatch.DispatcherSet
import java.util.concurrent.ConcurrentHashMap
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.NotificationCenter
import transcribeapi.TranscribeApi

/**
 * An instance owns one scope, and once the idle cleanup cancels it the instance stays stopped, so
 * every later startTranscription returns an already-cancelled Job.
 */
class VoiceTranscriber(
    private val dispatchers: DispatcherSet,
    private val api: TranscribeApi,
    private val httpUploader: HttpUploader = HttpUploader(),
) {
    /**
     * SupervisorJob keeps one failing launch from cancelling sibling transcriptions, and launches
     * without an explicit dispatcher run on dispatchers.main.
     */
    private val scope = CoroutineScope(SupervisorJob().plus(dispatchers.main))

    /**
     * Guards cleanupJob, lastActiveTime, activeCount and the requests lookups; it is not
     * reentrant, so a guarded block must not lock it again.
     */
    private val mutex = Mutex()
    private var cleanupJob: Job? = null
    private var lastActiveTime: Long = 0
    private var activeCount: Int = 0

    /**
     * Set only by the idle cleanup and read without the mutex, hence volatile; nothing sets it
     * back to false.
     */
    @Volatile
    private var stopped: Boolean = false

    /**
     * Holds one deferred per message while its transcription is in flight, and the identity of the
     * stored deferred decides which run may publish and remove the entry.
     */
    private val requests = ConcurrentHashMap<TranscribeKey, CompletableDeferred<TranscribeResult>>()

    /**
     * Records the last stage reached per message, is written as performTranscription advances and
     * on failure, and is cleared when the scope shuts down.
     */
    private val states: MutableMap<TranscribeKey, TranscribeState> = LinkedHashMap()

    /**
     * Returns true only after shutdown, not whenever no work is running, so a fresh instance with
     * an active scope is not idle.
     */
    fun isIdle(): Boolean {
        if (stopped) return true
        val job = scope.coroutineContext[Job] ?: return true
        return !job.isActive
    }

    /**
     * Tries the message's attach path, then the path FileLoader derives for the message, then the
     * document's attach path, and returns the first that exists on disk or null; callers run it on
     * dispatchers.io because it touches the file system.
     */
    private fun resolveLocalFile(message: MessageObject): File? {
        val attachPath = message.messageOwner?.attachPath
        if (!attachPath.isNullOrBlank()) {
            val pathFile = File(attachPath)
            if (pathFile.exists()) {
                return pathFile
            }
        }
        val messageFile = FileLoader.getInstance(message.currentAccount).getPathToMessage(message.messageOwner)
        if (messageFile.exists()) {
            return messageFile
        }
        val documentFile = FileLoader.getInstance(message.currentAccount).getPathToAttach(message.document, true)
        if (documentFile.exists()) {
            return documentFile
        }
        return null
    }

    // Shuts the scope down once nothing has been active for three minutes.
    private fun scheduleCleanup() {
        // Cancelling any earlier timer keeps a single countdown running.
        cleanupJob?.cancel()
        // This is called while trackActive holds the mutex, so the coroutine's first lock waits
        // until that block releases it.
        cleanupJob = scope.launch(dispatchers.io) {
            // The wait is counted from the last activity: if that was 60_000 ms ago, remaining is
            // 120_000 ms, and coerceAtLeast prevents a negative delay once three minutes have
            // already passed.
            val remaining = mutex.withLock {
                (180_000L - (System.currentTimeMillis() - lastActiveTime)).coerceAtLeast(0L)
            }
            delay(remaining)
            // The condition is checked again because trackActive may have started work or moved
            // lastActiveTime during the delay; cancelling the scope also makes isIdle return true.
            mutex.withLock {
                if (activeCount == 0 && System.currentTimeMillis() - lastActiveTime >= 180_000L) {
                    stopped = true
                    cleanupJob = null
                    states.clear()
                    scope.cancel()
                }
            }
        }
    }

    /**
     * A download happens only when no local copy exists and the message has a document, and the
     * wait for it is capped at 60 seconds.
     */
    private suspend fun resolveLocalFileOrDownload(message: MessageObject): File? {
        val local = withContext(dispatchers.io) { resolveLocalFile(message) }
        if (local != null) return local
        val document = message.document ?: return null
        val currentAccount = message.currentAccount
        val documentFileName = FileLoader.getAttachFileName(document)
        // Both a timeout and a failed load give null here, and both then retry the local lookup
        // below, which still finds a file that arrived just after the wait ended.
        val downloaded = withTimeoutOrNull(60_000L) {
            // The block runs on the caller's dispatcher, which is the main one for work from
            // startTranscription, and the observers are added before loadFile so a fast completion
            // is not missed.
            suspendCancellableCoroutine<File?> { continuation ->
                val notificationCenter = NotificationCenter.getInstance(currentAccount)
                val observer = object : NotificationCenter.NotificationCenterDelegate {
                    // A matching notification and cancellation can both call cleanup, so this flag
                    // makes the removal happen once.
                    private var cleaned = false
                    fun cleanup() {
                        if (cleaned) return
                        cleaned = true
                        notificationCenter.removeObserver(this, NotificationCenter.fileLoaded)
                        notificationCenter.removeObserver(this, NotificationCenter.fileLoadFailed)
                    }
                    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
                        if (id != NotificationCenter.fileLoaded && id != NotificationCenter.fileLoadFailed) {
                            return
                        }
                        // Notifications arrive for every file of the account, so only those whose
                        // first argument equals this document's attach file name are handled.
                        val messageName = args.getOrNull(0) as? String
                        if (messageName != documentFileName) {
                            return
                        }
                        cleanup()
                        if (id == NotificationCenter.fileLoaded) {
                            val fileFromCompanion = args.getOrNull(1) as? File
                            if (fileFromCompanion != null) {
                                // isActive prevents resuming a continuation that the timeout has
                                // already cancelled.
                                if (continuation.isActive) {
                                    continuation.resume(fileFromCompanion)
                                }
                                return
                            }
                            // When the notification carries no File, the path is looked up again
                            // on the io dispatcher.
                            scope.launch(dispatchers.io) {
                                val fallback = resolveLocalFile(message)
                                if (continuation.isActive) {
                                    continuation.resume(fallback)
                                }
                            }
                        } else if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }
                }
                notificationCenter.addObserver(observer, NotificationCenter.fileLoaded)
                notificationCenter.addObserver(observer, NotificationCenter.fileLoadFailed)
                // Observer removal is posted to the UI thread because the cancellation handler can
                // run on whichever thread cancels.
                continuation.invokeOnCancellation { AndroidUtilities.runOnUIThread { observer.cleanup() } }
                FileLoader.getInstance(currentAccount).loadFile(document, message, 3, 0)
            }
        }
        if (downloaded != null) return downloaded
        return withContext(dispatchers.io) { resolveLocalFile(message) }
    }

    /**
     * Returns false for a stopped instance, a deleted message or one without messageOwner, and
     * otherwise only if key still maps to this exact deferred.
     */
    private suspend fun isCurrentRequest(
        message: MessageObject,
        key: TranscribeKey,
        deferred: CompletableDeferred<TranscribeResult>,
    ): Boolean {
        if (stopped || message.deleted || message.messageOwner == null) {
            return false
        }
        return mutex.withLock {
            requests[key] === deferred
        }
    }

    private fun keyOf(message: MessageObject): TranscribeKey {
        return TranscribeKey(message.currentAccount, message.dialogId, message.id)
    }

    private suspend fun publishResult(
        message: MessageObject,
        result: TranscribeResult,
        key: TranscribeKey,
        deferred: CompletableDeferred<TranscribeResult>,
    ) {
        if (!isCurrentRequest(message, key, deferred)) {
            return
        }
        // The key is cleared before the notification is posted, so isPending already returns false
        // when listeners react.
        PENDING_JOBS.remove(key)
        when (result) {
            is TranscribeResult.Success -> {
                // Empty API content also reaches this branch and is stored as final text.
                message.messageOwner.voiceTranscription = result.text
                message.messageOwner.voiceTranscriptionFinal = true
                message.messageOwner.voiceTranscriptionOpen = true
                message.messageOwner.voiceTranscriptionId = 0L
                MessagesStorage.getInstance(message.currentAccount)
                    .updateMessageVoiceTranscription(
                        message.dialogId,
                        message.id,
                        result.text,
                        message.messageOwner,
                    )
                NotificationCenter.getInstance(message.currentAccount)
                    .postNotificationName(
                        NotificationCenter.voiceTranscriptionUpdate,
                        message,
                        null,
                        result.text,
                        true,
                        true,
                    )
            }

            is TranscribeResult.Failure -> {
                // Only the failure state is written here, because performTranscription sets the
                // earlier stages.
                states[keyOf(message)] = TranscribeState.FAILURE
                message.messageOwner.voiceTranscriptionOpen = false
                NotificationCenter.getInstance(message.currentAccount)
                    .postNotificationName(NotificationCenter.voiceTranscriptionUpdate, message)
            }
        }
    }

    // Callers for the same message share one in-flight request.
    private suspend fun runTranscription(message: MessageObject) {
        // Unsupported messages return at once and are never marked pending.
        if (!canTranscribe(message)) return
        val key = TranscribeKey(message.currentAccount, message.dialogId, message.id)
        // The key is marked before the mutex is taken, so isPending is true even for a caller that
        // then joins an existing request.
        PENDING_JOBS[key] = true
        val deferred: CompletableDeferred<TranscribeResult>
        val isNew: Boolean
        mutex.withLock {
            val existing = requests[key]
            if (existing != null) {
                deferred = existing
                isNew = false
            } else {
                deferred = CompletableDeferred()
                requests[key] = deferred
                isNew = true
            }
        }
        // A joining caller only waits, and if the owning run is cancelled, await throws
        // CancellationException here as well.
        if (!isNew) {
            deferred.await()
            return
        }
        states[key] = TranscribeState.PREPARING
        try {
            try {
                val result = performTranscription(message)
                // The deferred is completed before publishing, so joined callers resume whether or
                // not the result is published.
                deferred.complete(result)
                publishResult(message, result, key, deferred)
            } catch (error: CancellationException) {
                deferred.cancel(error)
                throw error
            } catch (error: Throwable) {
                val failure = TranscribeResult.Failure(TranscribeError.API_FAILED)
                deferred.complete(failure)
                publishResult(message, failure, key, deferred)
            }
        } finally {
            // NonCancellable lets this block take the mutex even after cancellation, and the
            // identity check means a run removes only its own entry.
            withContext(NonCancellable) { mutex.withLock {
                if (requests[key] === deferred) {
                    requests.remove(key)
                    PENDING_JOBS.remove(key)
                }
            } }
        }
    }

    /**
     * Returns the first failure it meets, in this order: no file, no document, no voice id, then
     * upload, then response; exceptions from the upload or transcribe calls propagate to
     * runTranscription.
     */
    private suspend fun performTranscription(message: MessageObject): TranscribeResult {
        val file = resolveLocalFileOrDownload(message)
            ?: return TranscribeResult.Failure(TranscribeError.FILE_UNAVAILABLE)
        val document = message.document ?: return TranscribeResult.Failure(TranscribeError.INVALID_MESSAGE)
        val voiceId = VoiceMessageInfo.resolveId(message)
            ?: return TranscribeResult.Failure(TranscribeError.INVALID_MESSAGE)
        states[keyOf(message)] = TranscribeState.UPLOADING
        // audio/ogg is sent when the document has no MIME type, and a null or blank returned URL
        // counts as UPLOAD_FAILED.
        val uploaded: String? = withContext(dispatchers.io) {
            httpUploader.upload("", file.name, "audio", file.absolutePath, document.mime_type ?: "audio/ogg")
        }
        val url = uploaded ?: ""
        if (url.isBlank()) {
            return TranscribeResult.Failure(TranscribeError.UPLOAD_FAILED)
        }
        states[keyOf(message)] = TranscribeState.TRANSCRIBING
        // A null response and a response without content both map to INVALID_RESPONSE, while empty
        // content is still a Success marked EMPTY.
        val data: MsgTranscribeData = withContext(dispatchers.io) {
            api.transcribe(MsgTranscribeRequest(url, null, senderUserId = voiceId, entityId = message.dialogId, msgId = message.id.toLong()))
        } ?: return TranscribeResult.Failure(TranscribeError.INVALID_RESPONSE)
        val content = data.content ?: return TranscribeResult.Failure(TranscribeError.INVALID_RESPONSE)
        states[keyOf(message)] = if (content.isEmpty()) TranscribeState.EMPTY else TranscribeState.SUCCESS
        return TranscribeResult.Success(content, data.language)
    }

    // Keeps the idle cleanup from running while the block is active.
    private suspend fun <T> trackActive(block: suspend () -> T): T {
        // Cancels any waiting idle timer and stamps the activity time before the block runs.
        mutex.withLock {
            cleanupJob?.cancel()
            cleanupJob = null
            activeCount++
            lastActiveTime = System.currentTimeMillis()
        }
        // With two overlapping runs activeCount reaches 2, the first to finish leaves 1, and only
        // the second, bringing it to 0, arms the three-minute timer.
        try {
            return block()
        } finally {
            // NonCancellable ensures the decrement happens even when the launching job was
            // cancelled, since otherwise activeCount would stay above zero and cleanup would never
            // run.
            withContext(NonCancellable) { mutex.withLock {
                activeCount--
                lastActiveTime = System.currentTimeMillis()
                if (activeCount == 0) {
                    scheduleCleanup()
                }
            } }
        }
    }

    /**
     * After shutdown it returns an already-cancelled Job instead of launching, so callers always
     * get a Job.
     */
    fun startTranscription(messageObject: MessageObject): Job {
        if (isIdle()) {
            val job = Job()
            job.cancel()
            return job
        }
        // The launch runs on the scope's main dispatcher, and file and network work moves to io
        // through withContext further down.
        return scope.launch {
            trackActive { runTranscription(messageObject) }
        }
    }

    companion object {
        /**
         * Being static, it is shared by every instance; it only tracks keys, and every stored
         * value is true.
         */
        private val PENDING_JOBS = ConcurrentHashMap<TranscribeKey, Boolean>()

        /**
         * Every condition must hold: a sent voice message with a document, no secret media, no TTL
         * on the media, a nonzero dialog id, a positive message id and a voice id that
         * VoiceMessageInfo resolves.
         */
        @JvmStatic
        fun canTranscribe(message: MessageObject?): Boolean {
            if (message == null) return false
            val messageOwner = message.messageOwner ?: return false
            val media = messageOwner.media
            return message.isSent && message.isVoice && !message.isSecretMedia && message.document != null &&
                (media == null || media.ttl_seconds == 0) && message.dialogId != 0L && message.id > 0 &&
                VoiceMessageInfo.resolveId(message) != null
        }

        /**
         * Returns true from the moment runTranscription marks the key until publishResult or its
         * finally block removes it, and a null message is never pending.
         */
        @JvmStatic
        fun isPending(message: MessageObject?): Boolean {
            return message != null &&
                PENDING_JOBS.containsKey(TranscribeKey(message.currentAccount, message.dialogId, message.id))
        }
    }
}
