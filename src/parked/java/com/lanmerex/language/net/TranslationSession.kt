/*
 * Holds per-request state that TranslationService writes while choosing a route, and turns it into
 * a TranslationRequestSnapshot together with the final error. Each instance takes a unique id from
 * a shared counter. The mutable fields are volatile so that a snapshot built on another thread
 * sees the latest writes.
 */
package com.lanmerex.language.net

import app.translate.TranslationFallbackState
import app.translate.TranslationRequestSnapshot
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class TranslationSession {

    /**
     * Ids start at 1 and rise across all sessions in the process.
     */
    val sessionId: Long = sessionCounter.incrementAndGet()
    val cancelled = AtomicBoolean(false)

    var translator: TranslationFallbackState? = null

    @Volatile
    var authorized: Boolean? = null

    @Volatile
    var language: String? = null

    @Volatile
    var provider: String = "lanmerex"

    @Volatile
    var accountInfo: NetworkReachabilityProbe.ProbeAttempt? = null

    @Volatile
    var translationMode: String = "ordinary"

    fun buildResult(error: Throwable?): TranslationRequestSnapshot {
        val translateFailure = error as? TranslationFailure
        val remoteTranslationFailure = error as? RemoteTranslateServer.RemoteTranslateException
        val clientFailure = remoteTranslationFailure?.cause as? ClientErrorException
        val timeout = remoteTranslationFailure?.cause is SocketTimeoutException
        // The first match wins: TranslationFailure's own type, then a timeout cause, HTTP code,
        // client-error cause, a stage-named remote error, then any other error. A null error gives
        // null; for example, httpCode 502 with a ClientErrorException cause gives
        // "lanmerex_translation_http_error".
        val errorType = when {
            translateFailure != null -> translateFailure.errorType
            timeout -> "timeout"
            remoteTranslationFailure?.httpCode != null -> "lanmerex_translation_http_error"
            clientFailure != null -> "lanmerex_translation_business_error"
            remoteTranslationFailure != null -> "lanmerex_translation_${remoteTranslationFailure.stage}_error"
            error != null -> "translation_local_error"
            else -> null
        }
        // Follows the same order as the type: a timeout maps to -100, and an HTTP code outranks
        // the client code. A remote error with no timeout, HTTP code or client cause gets a null
        // code.
        val errorCode = when {
            translateFailure?.errorCode != null -> translateFailure.errorCode
            timeout -> -100
            remoteTranslationFailure?.httpCode != null -> remoteTranslationFailure.httpCode
            clientFailure != null -> clientFailure.code
            else -> null
        }
        return TranslationRequestSnapshot(
            authorizedAfter = authorized,
            preResolvedLanguage = language,
            translationProvider = provider,
            errorType = errorType,
            errorCode = errorCode,
            kind = translationMode
        )
    }

    companion object {
        private val sessionCounter = AtomicLong()
    }
}
