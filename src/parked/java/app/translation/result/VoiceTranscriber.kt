/*
 * Transcribes sent voice messages into text. A launched job first makes sure the audio file is on
 * disk, downloading it through the file loader if needed, then uploads it, sends the returned URL
 * to the transcription API, and writes the text back to the message, local storage and the
 * notification center. Concurrent requests for the same message share one CompletableDeferred,
 * guarded by the mutex, so only the first caller does the work and the others await its result.
 * Every job runs inside finishJob, which counts active jobs; once the count is zero and the
 * instance has been idle for the cleanup delay, it closes itself and cancels its scope, and from
 * then on startTranscription returns jobs that are already cancelled.
 */
package app.translation.result

import app.dispatch.DispatcherSet
import com.lanmerex.TmExtApp.api.upload.FileUploader
import com.lanmerex.api.contract.transcribe.MsgTranscribeRequest
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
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
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import transcribe.MsgTranscribeApi

class VoiceTranscriber(
    private val dispatchers: DispatcherSet,
    private val api: MsgTranscribeApi,
    private val httpUploader: FileUploader = FileUploader(),
) {
    /**
     * SupervisorJob keeps one failed transcription from cancelling its siblings; work starts on
     * mainImmediate and moves to dispatchers.io explicitly for disk, upload and API calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    private val mutex = Mutex()
    /**
     * Holds one deferred per message while that message's work is running; only the run that
     * created an entry removes it, in processMessage's finally block.
     */
    private val pendingRequests = ConcurrentHashMap<VoiceMessageKey, CompletableDeferred<TextResult>>()

    /**
     * lastActivityTime, activeCount and cleanupJob are read and written only while the mutex is
     * held.
     */
    private var lastActivityTime = 0L
    private var activeCount = 0
    private var cleanupJob: Job? = null

    @Volatile
    private var closed = false

    /**
     * Records the progress stage of each message; it is cleared when the instance closes.
     */
    private val states = mutableMapOf<VoiceMessageKey, TranscribeState>()

    companion object {
        // 180000 ms, i.e. three minutes without any active job.
        private const val CLEANUP_DELAY_MS = 180_000L

        // Shared by every instance, so isInProgress works without an instance; a key is present
        // from the start of processing until the result is stored or the run ends.
        private val inFlight = ConcurrentHashMap<VoiceMessageKey, Boolean>()

        @JvmStatic
        fun canTranscribe(message: MessageObject?): Boolean {
            message ?: return false
            val owner = message.messageOwner ?: return false
            return message.isSent &&
                    message.isVoice &&
                    !message.isSecretMedia &&
                    message.document != null &&
                    (owner.media?.ttl_seconds ?: 0) == 0 &&
                    message.dialogId != 0L &&
                    message.id > 0 &&
                    MessageSenderHelper.getSenderKey(message) != null
        }

        @JvmStatic
        fun isInProgress(message: MessageObject?): Boolean {
            message ?: return false
            return inFlight.containsKey(
                VoiceMessageKey(
                    accountId = message.currentAccount,
                    dialogId = message.dialogId,
                    messageId = message.id
                )
            )
        }
    }

    /**
     * Account, dialog and message id together form the key, so the same message id in another
     * dialog or account gets a separate entry.
     */
    fun requestKey(message: MessageObject): VoiceMessageKey {
        return VoiceMessageKey(
            accountId = message.currentAccount,
            dialogId = message.dialogId,
            messageId = message.id
        )
    }

    // True once this instance has been closed or its scope is no longer active.
    fun isAvailable(): Boolean = closed || scope.coroutineContext[Job]?.isActive != true

    /**
     * The cancelled Job lets callers join or cancel the result the same way whether or not any
     * work was started.
     */
    fun startTranscription(messageObject: MessageObject): Job {
        if (isAvailable()) return Job().apply { cancel() }
        return scope.launch {
            finishJob { processMessage(messageObject) }
        }
    }

    private suspend fun processMessage(message: MessageObject) {
        // Messages that fail the checks return before any map is touched, so they are never marked
        // as in flight.
        if (!canTranscribe(message)) return
        // The mark is set before the mutex is taken, so isInProgress reports true for waiting
        // callers as well.
        inFlight[requestKey(message)] = true

        // Only the first caller for a message does the work; later callers wait for its result.
        var isNew = false
        // The lookup and the insert run under one lock, so two callers cannot both create a
        // deferred and both start the work.
        val acknowledgement = mutex.withLock {
            pendingRequests[requestKey(message)] ?: CompletableDeferred<TextResult>().also {
                pendingRequests[requestKey(message)] = it
                isNew = true
            }
        }

        if (!isNew) {
            // A waiter returns once the owner completes the deferred; if the owner cancelled it,
            // await throws CancellationException here instead.
            acknowledgement.await()
            return
        }

        states[requestKey(message)] = TranscribeState.PREPARING
        try {
            try {
                val textResult = uploadAndTranscribe(message)
                // The deferred is completed before anything is stored, so waiters resume even if
                // transcribeAndStore returns early.
                acknowledgement.complete(textResult)

                transcribeAndStore(message, textResult, acknowledgement)
            } catch (exception: CancellationException) {
                // Cancellation is passed on to the waiters and then rethrown, so the launching
                // scope still sees the job as cancelled.
                acknowledgement.cancel(exception)
                throw exception
            } catch (_: Throwable) {
                val failure = TextResult.Failure(TranscribeError.API_FAILED)
                acknowledgement.complete(failure)

                transcribeAndStore(message, failure, acknowledgement)
            }
        } finally {
            withContext(NonCancellable) { mutex.withLock {
                // The identity check removes the entries only when they still belong to this run,
                // so a deferred created by a later run is left alone.
                if (pendingRequests[requestKey(message)] === acknowledgement) {
                    pendingRequests.remove(requestKey(message))
                    inFlight.remove(requestKey(message))
                }
            } }
        }

    }

    private suspend fun transcribeAndStore(
        message: MessageObject,
        textResult: TextResult,
        acknowledgement: CompletableDeferred<TextResult>,
    ) {
        // Nothing is written once the instance is closed or the message has been deleted or has
        // lost its owner.
        if (closed || message.deleted || message.messageOwner == null) return
        // If the pending entry is no longer this run's deferred, another run owns the message and
        // this result is dropped.
        if (mutex.withLock { pendingRequests[requestKey(message)] !== acknowledgement }) return
        // The in-flight mark is removed before the notification is posted, so observers that react
        // to it see the message as no longer in progress.
        inFlight.remove(requestKey(message))

        when (textResult) {
            is TextResult.Success -> {
                message.messageOwner.voiceTranscription = textResult.content
                message.messageOwner.voiceTranscriptionFinal = true
                message.messageOwner.voiceTranscriptionOpen = true
                message.messageOwner.voiceTranscriptionId = 0
                // Saves the text in local storage so it survives after this in-memory message
                // object is gone.
                org.telegram.messenger.MessagesStorage.getInstance(message.currentAccount).updateMessageVoiceTranscription(
                    message.dialogId,
                    message.id,
                    textResult.content,
                    message.messageOwner
                )
                org.telegram.messenger.NotificationCenter.getInstance(message.currentAccount).postNotificationName(
                    NotificationCenter.voiceTranscriptionUpdate,
                    message,
                    null,
                    textResult.content,
                    true,
                    true
                )
            }

            is TextResult.Failure -> {
                // On failure the transcription view is closed and the notification is posted with
                // only the message as its argument.
                states[requestKey(message)] = TranscribeState.FAILURE
                message.messageOwner.voiceTranscriptionOpen = false
                org.telegram.messenger.NotificationCenter.getInstance(message.currentAccount).postNotificationName(
                    NotificationCenter.voiceTranscriptionUpdate,
                    message
                )
            }
        }
    }

    private suspend fun uploadAndTranscribe(message: MessageObject): TextResult {
        // Each missing prerequisite maps to its own error, and the file is looked up before the
        // document or sender is checked.
        val file = ensureLocalFile(message) ?: return TextResult.Failure(TranscribeError.FILE_UNAVAILABLE)
        val doc = message.document ?: return TextResult.Failure(TranscribeError.INVALID_MESSAGE)
        val senderKey = MessageSenderHelper.getSenderKey(message) ?: return TextResult.Failure(TranscribeError.INVALID_MESSAGE)

        states[requestKey(message)] = TranscribeState.UPLOADING
        // The upload runs on IO, and orEmpty makes a null result and a blank result both end in
        // UPLOAD_FAILED.
        val fileUrl = withContext(dispatchers.io) {
            httpUploader.uploadFile(
                accessToken = "",
                fileUri = file.name,
                fileId = "audio",
                filePath = file.absolutePath,
                mimeType = doc.mime_type ?: "audio/ogg"
            )
        }.orEmpty()
        if (fileUrl.isBlank()) return TextResult.Failure(TranscribeError.UPLOAD_FAILED)

        states[requestKey(message)] = TranscribeState.TRANSCRIBING
        // A null response and a null content both give INVALID_RESPONSE, while an empty string is
        // still a Success, with state EMPTY.
        val response = withContext(dispatchers.io) {
            api.transcribe(
                MsgTranscribeRequest(
                    audioUrl = fileUrl,
                    duration = message.duration.toLong().takeIf { it > 0 },
                    senderKey = senderKey,
                    dialogId = message.dialogId,
                    messageId = message.id.toLong()
                )
            )
        } ?: return TextResult.Failure(TranscribeError.INVALID_RESPONSE)
        val content = response.content ?: return TextResult.Failure(TranscribeError.INVALID_RESPONSE)

        states[requestKey(message)] = if (content.isEmpty()) TranscribeState.EMPTY else TranscribeState.SUCCESS
        return TextResult.Success(content, response.language)
    }

    private suspend fun ensureLocalFile(message: MessageObject): File? {
        // Fast path: if the file is already on disk, no download is started.
        withContext(dispatchers.io) { findLocalFile(message) }?.let { return it }

        val doc = message.document ?: return null
        val attachFileName = org.telegram.messenger.FileLoader.getAttachFileName(doc)
        // The download is bounded to 60000 ms. A timeout or a null result both fall back to a
        // second disk lookup, since the file may have arrived in the meantime.
        val downloadedFile = kotlinx.coroutines.withTimeoutOrNull(60_000L) {
            FileDownloader(
                account = message.currentAccount,
                document = doc,
                message = message,
                attachFileName = attachFileName
            ).download()
        } ?: return withContext(dispatchers.io) { findLocalFile(message) }

        return downloadedFile
    }

    /**
     * Checks three locations in order: the message's own attachPath, then the loader's message
     * path, then the document's attach path. It does blocking file checks, so callers run it on
     * IO.
     */
    private fun findLocalFile(message: MessageObject): File? {
        message.messageOwner?.attachPath?.takeIf { !it.isNullOrBlank() }?.let { path ->
            File(path).takeIf { it.exists() }?.let { return it }
        }
        val messagePath = org.telegram.messenger.FileLoader.getInstance(message.currentAccount).getPathToMessage(message.messageOwner)
        if (messagePath.exists()) return messagePath
        val attachPath = org.telegram.messenger.FileLoader.getInstance(message.currentAccount).getPathToAttach(message.document, true)
        if (attachPath.exists()) return attachPath
        return null
    }

    /**
     * Cancelling the pending cleanup on entry keeps the instance from closing while a job is
     * active, and the finally block decrements the count even when the action throws or is
     * cancelled.
     */
    private suspend fun finishJob(action: suspend () -> Unit) {
        mutex.withLock {
            cleanupJob?.cancel()
            cleanupJob = null
            activeCount++
            lastActivityTime = System.currentTimeMillis()
        }

        try {
            action()
        } finally {
            mutex.withLock {
                activeCount--
                lastActivityTime = System.currentTimeMillis()
                if (activeCount == 0) {
                    scheduleCleanup()
                }
            }
        }
    }

    // Closes this instance once it has stayed idle for CLEANUP_DELAY_MS.
    private fun scheduleCleanup() {
        // The caller already holds the mutex; the launched coroutine takes the lock only after it
        // starts.
        cleanupJob?.cancel()
        cleanupJob = scope.launch(dispatchers.io) {
            // The wait is measured from the last activity. For example, activity 30000 ms ago
            // leaves a delay of 150000 ms, and anything older than 180000 ms gives 0.
            val delayMs = mutex.withLock {
                maxOf(CLEANUP_DELAY_MS - (System.currentTimeMillis() - lastActivityTime), 0L)
            }
            delay(delayMs)
            mutex.withLock {
                // Conditions are checked again after the delay because a job may have started or
                // finished while it was waiting.
                if (activeCount == 0 && System.currentTimeMillis() - lastActivityTime >= CLEANUP_DELAY_MS) {
                    closed = true
                    cleanupJob = null
                    states.clear()
                    // Cancelling the scope also ends this cleanup coroutine, and setting closed
                    // makes isAvailable return true from now on.
                    scope.cancel()
                }
            }
        }
    }

    /**
     * Turns the notification-based file loader into a single suspend call that returns the loaded
     * file, or null.
     */
    private inner class FileDownloader(
        private val account: Int,
        private val document: org.telegram.tgnet.TLRPC.Document,
        private val message: MessageObject,
        private val attachFileName: String,
    ) {
        suspend fun download(): File? {
            return suspendCancellableCoroutine<File?> { cont ->
                val center = org.telegram.messenger.NotificationCenter.getInstance(account)

                val observer = object : org.telegram.messenger.NotificationCenter.NotificationCenterDelegate {
                    // The flag makes unregister run only once, whether it is reached from a
                    // notification or from cancellation.
                    private var completed = false

                    fun unregister() {
                        if (completed) return
                        completed = true
                        center.removeObserver(this, org.telegram.messenger.NotificationCenter.fileLoaded)
                        center.removeObserver(this, org.telegram.messenger.NotificationCenter.fileLoadFailed)
                    }

                    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
                        if (id != org.telegram.messenger.NotificationCenter.fileLoaded &&
                            id != org.telegram.messenger.NotificationCenter.fileLoadFailed
                        ) return
                        // Notifications cover every file in the account, so only events whose
                        // first argument equals this document's attach name are handled.
                        if (args.getOrNull(0) as? String != attachFileName) return

                        unregister()
                        if (id == org.telegram.messenger.NotificationCenter.fileLoaded) {
                            val completedFile = args.getOrNull(1) as? File
                            if (completedFile == null) {
                                // If a load notification carries no File, the file is looked up on
                                // disk on IO; the continuation is resumed only if it is still
                                // active.
                                scope.launch(dispatchers.io) {
                                    val fallback = findLocalFile(message)
                                    if (cont.isActive) {
                                        cont.resume(fallback)
                                    }
                                }
                            } else {
                                if (cont.isActive) {
                                    cont.resume(completedFile)
                                }
                            }
                        } else {
                            // A failed load resumes with null, which makes ensureLocalFile run its
                            // disk-lookup fallback.
                            if (cont.isActive) {
                                cont.resume(null)
                            }
                        }
                    }
                }

                // Both observers are registered before loadFile is called, so a completion posted
                // by the load cannot arrive before anything is listening.
                center.addObserver(observer, org.telegram.messenger.NotificationCenter.fileLoaded)
                center.addObserver(observer, org.telegram.messenger.NotificationCenter.fileLoadFailed)

                // On cancellation, for example when the 60-second timeout ends, the observers are
                // removed on the UI thread.
                cont.invokeOnCancellation {
                    AndroidUtilities.runOnUIThread {
                        observer.unregister()
                    }
                }

                // Starts the load; its result reaches the continuation only through the observer
                // above.
                org.telegram.messenger.FileLoader.getInstance(account)
                    .loadFile(
                        document,
                        message,
                        3,
                        0
                    )
            }
        }
    }
}
