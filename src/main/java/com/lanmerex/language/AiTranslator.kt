/*
 * Runs one AI translation at a time through an MelroDexClient and reports each outcome to that
 * request's callback. translateText claims a single pending slot. The client's listener then sends
 * success or failure into complete, which empties the slot and calls the callback. onReset and
 * clearTranslation empty the slot, mark the request completed and cancel it on the client, so
 * later listener events for it are dropped. Failures become a TL_error whose code comes from a
 * timeout, an HTTP status or a failure's own code.
 */
package com.lanmerex.language

import melrodex.MelroDexClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.launchdarkly.eventsource.StreamHttpErrorException
import com.launchdarkly.eventsource.StreamIOException
import com.lanmerex.config.AppConfig
import com.lanmerex.language.net.TranslationFailure
import org.telegram.tgnet.TLRPC
import app.translate3.TranslateInfo
import app.translate3.TranslateCallback as TranslateListener
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class AiTranslator : TranslateCallback {

    private val client = MelroDexClient("/ai/correct", 1)

    /**
     * Holds at most one in-flight request. Null means a new translation may start.
     */
    private val pending = AtomicReference<PendingRequest?>(null)

    init {
        client.setListener(object : TranslateListener {
            override fun onTranslated(translateText: CharSequence, result: TLRPC.TL_messages_translateResult?) {
                complete(result, null)
            }

            override fun onTranslateError(e: Throwable?) {
                FirebaseCrashlytics.getInstance().recordException(Throwable("ai translate - $e", e))
                val tlError = TLRPC.TL_error()
                tlError.text = "TO_LANG_INVALID"
                // Report the underlying I/O failure of a stream error, if there is one
                val ioException = (e as? StreamIOException)?.ioException
                val throwable = ioException ?: e
                if (throwable is SocketTimeoutException) {
                    // -100 marks a timeout
                    tlError.code = -100
                } else if (throwable is StreamHttpErrorException) {
                    val statusCode = throwable.code
                    tlError.code = statusCode
                } else if (throwable is TranslationFailure) {
                    // A failure without an error code is reported with code 0.
                    tlError.code = (throwable).errorCode ?: 0
                } else {
                    tlError.code = 0
                }
                complete(null, tlError)
            }

            override fun onTranslateStart() {
                this@AiTranslator.pending.get()?.callback?.onStarted()
            }
        })
    }

    override fun onReset() {
        // getAndSet empties the slot in one step, so a concurrent complete finds nothing and
        // cannot call the callback.
        val oldPending = pending.getAndSet(null)?: return
        oldPending.completed.set(true)
        client.cancel(oldPending.requestId.toInt())

    }

    override fun clearTranslation(requestId: Long) {
        val oldPending =  pending.get()?: return
        if (oldPending.requestId == requestId) {
            // The compare-and-set cancels only if this request is still the pending one. If
            // another thread cleared or replaced it meanwhile, nothing happens.
            if (pending.compareAndSet(oldPending,null)){
                oldPending.completed.set(true)
                client.cancel(oldPending.requestId.toInt())
            }
        }
    }

    override fun translateText(
        requestId: Long,
        request: TLRPC.TL_messages_translateText,
        translatorId: Int?,
        callback: TranslateCallback.TranslateResultCallback
    ): Boolean {
        val newPending=PendingRequest(requestId, callback)
        // Fails while another request is pending. The caller then gets false and its callback is
        // never used.
        val setPending = pending.compareAndSet(null, newPending)
        if (!setPending) {
            return false
        }
        runCatching {
            // When translatorId is null, 2001 is used.
            val translator = AppConfig.instance.findTranslator(translatorId ?: 2001, 2)
            val info = TranslateInfo(translator, "null", request.to_lang, requestId.toInt(), request)
            client.translate(info)
        }.onFailure {
            // Frees the slot only if it still holds this request, so a newer request is not
            // dropped.
            pending.compareAndSet(newPending,null)
            return false
        }
        return true

    }

    fun complete(
        result: TLRPC.TL_messages_translateResult?, error: TLRPC.TL_error?
    ) {
        val exists=pending.get() ?: return
        // The completed flag and the slot's compare-and-set together let onResult run at most once
        // per request, even if success and error both arrive or a cancel races in.
        if (exists.completed.compareAndSet(false,true)){
            if (pending.compareAndSet(exists,null)){
                client.finish()
                exists.callback.onResult(result,error)
            }
        }
    }
    class PendingRequest(
        val requestId: Long,
        val callback: TranslateCallback.TranslateResultCallback
    ){
        /**
         * Set once the request has finished or been cancelled.
         */
        val completed = AtomicBoolean(false)
    }
}
