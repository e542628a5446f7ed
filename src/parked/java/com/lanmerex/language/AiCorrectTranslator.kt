/*
 * Sends one AI correction request at a time through a queue-backed translator and reports its
 * outcome to that request's callback. A single atomic slot holds the request in flight. Submit
 * fills the slot only when it is empty, and cancel, cancelById and result delivery each clear it
 * with compare-and-set. A request that was cancelled or already answered is therefore never
 * reported again.
 */
package com.lanmerex.language

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.config.AppConfig
import com.lanmerex.config.data.SupportTranslator
import app.melrodex.AiTranslator
import translate2.TranslateCallback
import translate2.TranslateRequest
import org.telegram.tgnet.TLRPC
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class AiCorrectTranslator : AiCorrectApi {
    /**
     * Pairs an id with its callback; delivered flips once, on reporting or cancellation.
     */
    private class PendingRequest(
        val requestId: Long,
        val callback: AiCorrectApi.Callback
    ) {
        val delivered = AtomicBoolean(false)
    }

    private val requestQueue = AiTranslator("/ai/correct", 1)
    private val pendingRef = AtomicReference<PendingRequest?>(null)

    init {
        requestQueue.setCallback(object : TranslateCallback {
            override fun onTranslateResult(translateText: CharSequence, result: TLRPC.TL_messages_translateResult?) {
                dispatchResult(result, null)
            }

            // Every failure is logged and reported as a TL_error with the same fixed text,
            // whatever the cause.
            override fun onTranslateError(e: Throwable?) {
                FirebaseCrashlytics.getInstance().recordException(Throwable("ai translate - ${e}", e))
                val error = TLRPC.TL_error().apply {
                    text = "TO_LANG_INVALID"
                }
                dispatchResult(null, error)
            }

            // Reads the slot without claiming it, so onStarted goes to whichever request is
            // current.
            override fun onTranslateStart() {
                val pending = pendingRef.get()
                pending?.callback?.onStarted()
            }
        })
    }

    override fun submit(
        requestId: Long,
        request: TLRPC.TL_messages_translateText,
        translatorId: Int?,
        callback: AiCorrectApi.Callback
    ): Boolean {
        val pending = PendingRequest(requestId, callback)
        // Only one request may be pending, so a second submit while one is in flight returns false
        // and enqueues nothing.
        val installed = pendingRef.compareAndSet(null, pending)
        if (!installed) {
            return false
        }
        return try {
            val supportTranslator: SupportTranslator = AppConfig.getInstance().findTranslator(
                translatorId ?: 2001,
                2
            )
            requestQueue.enqueue(
                TranslateRequest(
                    supportTranslator = supportTranslator,
                    text = "null",
                    to = request.to_lang,
                    ref = requestId.toInt(),
                    startAt = request
                )
            )
            true
        } catch (e: Throwable) {
            // Releases the slot only if it still holds this request, so a request installed later
            // is not dropped.
            pendingRef.compareAndSet(pending, null)
            false
        }
    }

    override fun cancel() {
        val pending = pendingRef.getAndSet(null) ?: return
        // Setting delivered keeps a result that arrives late from reaching the callback.
        pending.delivered.set(true)
        requestQueue.cancelRequest(pending.requestId.toInt())
    }

    override fun cancelById(requestId: Long) {
        val pending = pendingRef.get() ?: return
        if (pending.requestId != requestId) {
            return
        }
        // Fails if a dispatch or cancel cleared or replaced the slot after the read above.
        if (!pendingRef.compareAndSet(pending, null)) {
            return
        }
        pending.delivered.set(true)
        requestQueue.cancelRequest(requestId.toInt())
    }

    // Delivers the outcome at most once: only the caller that claims the pending request reports it.
    private fun dispatchResult(result: TLRPC.TL_messages_translateResult?, error: TLRPC.TL_error?) {
        val pending = pendingRef.get() ?: return
        // If a result and an error race, the first flips delivered and the second returns here.
        if (!pending.delivered.compareAndSet(false, true)) {
            return
        }
        if (!pendingRef.compareAndSet(pending, null)) {
            return
        }
        requestQueue.cancelActiveRequest()
        pending.callback.onResult(result, error)
    }
}
