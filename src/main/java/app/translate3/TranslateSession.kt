/*
 * Keeps at most one translation request active per session. setOptions marks the request's
 * tokenCode as active, cancels the previous request's job and server call, posts a start notice to
 * the UI thread, and launches an IO coroutine that waits a second before calling the remote
 * server. TranslateResultCallback brings the results back and checks isCurrent before it calls
 * finishRequest or handleFailure. The shared state is activeRequestId, where Int.MIN_VALUE means
 * none, plus a done flag for each request, so a superseded or finished request never reaches the
 * listener. setPageIndex cancels one request by id, and release cancels the active one and drops
 * the listener.
 */
package app.translate3

import app.repository.BaseRepository
import com.lanmerex.language.net.RemoteTranslateServer
import com.lanmerex.language.net.TranslationFailure
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LanguageDetector
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.R
import org.telegram.tgnet.TLRPC

class TranslateSession(
    private val externalScope: CoroutineScope,
    private val account: Int,
) : BaseRepository(), TranslateView {

    /**
     * Built on first use by the server getter, bound to this account.
     */
    private val serverLazy: Lazy<RemoteTranslateServer> = lazy { RemoteTranslateServer(account) }
    internal var listener: TranslateCallback? = null
        private set
    /**
     * Pending coroutine per request id; each entry removes itself on completion.
     */
    private val jobs = ConcurrentHashMap<Int, Job>()
    private val activeRequestId = AtomicInteger(Int.MIN_VALUE)

    override fun setCallback(translateListener: TranslateCallback) {
        listener = translateListener
    }

    override fun setOptions(translateInfo: TranslateInfo) {
        // Shared with the result callback; once set, isCurrent is false for this request even if
        // its id becomes active again.
        val done = AtomicBoolean(false)
        val requestId = translateInfo.tokenCode
        // Runs before anything is posted or launched, so every later isCurrent check already sees
        // this id.
        replaceActiveRequest(requestId)
        val sequence = translateInfo.msgText
        val translateText = translateInfo.msgToTranslateRequest
        val messageArray = arrayOf(translateInfo.msgText)
        val entities = MediaDataController.getInstance(account).getEntities(messageArray, true)
        // Posted, so if a newer request replaces this one first, no start is reported for it.
        AndroidUtilities.runOnUIThread {
            if (isCurrent(requestId, done)) {
                listener?.onTranslateStart()
            }
        }
        // A prebuilt request with texts is sent as is; otherwise the whole message becomes one
        // item with its parsed entities.
        val contents = if (translateText != null && translateText.text.isNotEmpty()) {
            ArrayList(translateText.text)
        } else {
            val entities1 = TLRPC.TL_textWithEntities()
            entities1.text = messageArray[0].toString()
            entities1.entities = entities
            arrayListOf(entities1)
        }

        // Starts as "und" and is overwritten only by a non-empty detector result; the result
        // callback reads it when reporting.
        val detected = Ref.ObjectRef<String>()
        detected.element = "und"
        LanguageDetector.detectLanguage(sequence.toString(), LanguageCallback(detected), NoOpExceptionCallback())
        // Started lazily so it is stored in jobs with its cleanup attached before its body runs,
        // where other threads can cancel it.
        val job = externalScope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            // Wait briefly so that only the latest request is sent
            delay(1000)
            // Example: requests 5 then 6 within a second; 6 replaces 5 as active, so 5 sends
            // nothing even if its delay ends.
            if (!isCurrent(requestId, done)) {
                return@launch
            }
            server.translateContentWithOptions(
                contents,
                translateInfo.toLang,
                requestId,
                TranslateResultCallback(
                    session = this@TranslateSession,
                    requestId = requestId,
                    done = done,
                    translateText = translateText,
                    info = translateInfo,
                    detected = detected,
                ),
                translateInfo.translator?.id,
                translateInfo.googleFallback,
                translateInfo.fallbackAnalytics,
            )
            // If the request was superseded by the time the call returns, its server-side work is
            // cancelled too.
            if (!isCurrent(requestId, done)) {
                server.cancelRequest(requestId)
            }
        }
        // A job still stored under the same id is cancelled and replaced.
        jobs.put(requestId, job)?.cancel()
        job.invokeOnCompletion {
            // The two-argument remove only drops the entry while it still maps to this job, so a
            // newer job with the same id stays.
            jobs.remove(requestId, job)
        }
        job.start()
    }

    override fun setPageIndex(pageIndex: Int) {
        // Clears the active id only when it is this page's id; other requests stay current.
        activeRequestId.compareAndSet(pageIndex, Int.MIN_VALUE)
        jobs.remove(pageIndex)?.cancel()
        server.cancelRequest(pageIndex)
    }

    /**
     * Example: with 3 active, starting 7 cancels 3's job and server call; restarting 3 cancels
     * only the old job for 3.
     */
    private fun replaceActiveRequest(requestId: Int) {
        jobs.remove(requestId)?.cancel()
        val previousId = activeRequestId.getAndSet(requestId)
        if (previousId != Int.MIN_VALUE && previousId != requestId) {
            jobs.remove(previousId)?.cancel()
            server.cancelRequest(previousId)
        }
    }

    /**
     * Calls from stale requests are ignored. A TranslationFailure is wrapped with the localized
     * alert text, keeping it as the cause. finally marks the request finished even if the listener
     * throws.
     */
    internal fun handleFailure(requestId: Int, done: AtomicBoolean, error: Throwable) {
        if (!isCurrent(requestId, done)) {
            return
        }
        try {
            val failure = if (error is TranslationFailure) {
                Exception(LocaleController.getString(R.string.TranslationFailedAlert2), error)
            } else {
                error
            }
            listener?.onTranslateError(failure)
        } finally {
            finishRequest(requestId, done)
        }
    }

    internal fun finishRequest(requestId: Int, done: AtomicBoolean) {
        done.set(true)
        // compareAndSet leaves a newer active id untouched.
        activeRequestId.compareAndSet(requestId, Int.MIN_VALUE)
    }

    internal fun isCurrent(requestId: Int, done: AtomicBoolean): Boolean {
        return !done.get() && activeRequestId.get() == requestId
    }

    override fun release() {
        // getAndSet claims and clears the active id in one step, so it is cancelled only once.
        val requestId = activeRequestId.getAndSet(Int.MIN_VALUE)
        if (requestId != Int.MIN_VALUE) {
            jobs.remove(requestId)?.cancel()
            server.cancelRequest(requestId)
        }
        listener = null
    }
    private val server: RemoteTranslateServer
        get() {
        return serverLazy.value
    }

    companion object
}
