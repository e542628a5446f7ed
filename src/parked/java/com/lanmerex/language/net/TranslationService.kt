/*
 * Decides whether a batch of texts is translated by the caller's remote function or by
 * GoogleTranslator, and records that choice on the shared TranslationSession.
 * translateWithFallback first starts reachability monitoring. It then takes one of three routes: a
 * prior failure snapshot goes straight to Google, a known-unreachable probe result with an active
 * connection skips the remote call, and otherwise the remote call runs and any failure is
 * classified into a reason. translateBatch performs the Google step. Cancellation is checked
 * around every suspension, so cancelled work throws instead of returning results.
 */
package com.lanmerex.language.net

import app.translate.GoogleTranslator
import app.translate.NetworkErrorClassifier
import app.translate.TranslationRequestSnapshot
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.telegram.messenger.ApplicationLoader
import org.telegram.tgnet.ConnectionsManager

object TranslationService {
    // 3 = connected, 5 = updating
    fun isConnectionActive(accountId: Int): Boolean {
        return when (ConnectionsManager.getInstance(accountId).connectionState) {
            3, 5 -> true
            else -> false
        }
    }

    /**
     * Stamps provider "google" and stores the given language argument on the session; callers in
     * this object always pass a reason code there.
     */
    private suspend fun translateBatch(
        texts: List<String?>,
        sourceLanguage: String,
        session: TranslationSession,
        language: String
    ): List<String> {
        currentCoroutineContext().ensureActive()
        session.language = language
        session.provider = "google"
        // Only a definite false triggers an immediate probe; a null authorization skips it.
        if (session.authorized == false) {
            NetworkReachabilityProbe.probeNow()
        }
        val input = ArrayList<String>(texts.size)
        for (text in texts) {
            // Null entries become empty strings so the output keeps the size and order of texts,
            // e.g. [null, "hi"] becomes ["", "hi"].
            input.add(text ?: "")
        }
        val result = GoogleTranslator.translate(input, sourceLanguage, session.translator)
        // A batch that finishes after cancellation throws here rather than returning.
        currentCoroutineContext().ensureActive()
        return result
    }

    suspend fun translateWithFallback(
        texts: List<String?>,
        sourceLanguage: String,
        accountId: Int,
        session: TranslationSession,
        lanmerexFailure: TranslationRequestSnapshot?,
        remote: suspend () -> List<String>
    ): List<String> {
        NetworkReachabilityProbe.startMonitoring(ApplicationLoader.applicationContext)
        currentCoroutineContext().ensureActive()
        // An earlier failure snapshot bypasses the remote call and copies its connect flag and
        // kind onto the session; a missing reason defaults to "service_error", and no connection
        // check is made on this route.
        if (lanmerexFailure != null) {
            session.authorized = lanmerexFailure.connectLanmerex
            session.translationMode = lanmerexFailure.kind
            val fallbackReason = (lanmerexFailure.fallbackReason ?: "service_error")
            return translateBatch(texts, sourceLanguage, session, fallbackReason)
        }

        // Uses the cached probe result: null or true goes on to the remote call, and only false
        // with an active connection skips it.
        session.authorized = NetworkReachabilityProbe.getLastResult()
        if (session.authorized == false && isConnectionActive(accountId)) {
            return translateBatch(texts, sourceLanguage, session, "known_unreachable")
        }

        return try {
            val result = remote()
            currentCoroutineContext().ensureActive()
            // On success, authorization comes from whatever probe attempt is on the session, or
            // null if there is none.
            session.authorized = session.accountInfo?.result
            result
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            currentCoroutineContext().ensureActive()
            val accountInfo = session.accountInfo
            session.authorized = accountInfo?.result
            val remoteException = error as? RemoteTranslateServer.RemoteTranslateException
            // The remote exception's HTTP code takes priority over the probe's status code.
            val statusCode = remoteException?.httpCode ?: accountInfo?.statusCode
            val translateCause = error.cause
            val clientErrorCause = translateCause as? ClientErrorException
            // Decide whether the remote failure may fall back to the Google translator
            val fallbackReason = when {
                statusCode == 401 || clientErrorCause?.code == 401 -> null
                (statusCode != null && statusCode !in 200..299) || clientErrorCause != null ||
                    accountInfo?.isReachable == true -> "service_error"
                accountInfo != null && !accountInfo.isReachable && accountInfo.result == false -> {
                    val failure = translateCause ?: error
                    if (NetworkErrorClassifier.isTransientNetworkError(failure)) "transport_failure" else null
                }
                else -> null
            }
            // Even when there is a reason, an inactive connection rethrows the original error.
            if (fallbackReason == null || !isConnectionActive(accountId)) {
                throw error
            }
            translateBatch(texts, sourceLanguage, session, fallbackReason)
        }
    }
}
