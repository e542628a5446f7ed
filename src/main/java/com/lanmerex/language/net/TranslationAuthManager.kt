/*
 * Reports whether a probe attempt's auth info has been replaced or can be refreshed, returning
 * true only when the account is still activated for the same user and CyvoRoManager holds auth
 * different from the attempt's. The check runs on the IO dispatcher. Every false path calls
 * refreshIfStale, which logs a warning at most once per 30 seconds by compare-and-set on a shared
 * timestamp. Exceptions other than this coroutine's own cancellation become false.
 */
package com.lanmerex.language.net

import android.os.SystemClock
import com.lanmerex.TmExApp.feature.tg.AuthServer as CyvoRoManager
import com.lanmerex.tlog.TLog
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.telegram.messenger.UserConfig

object TranslationAuthManager {
    /**
     * Starting at -30_000 lets the first call log: elapsedRealtime is never negative, so now -
     * (-30000) is at least 30000.
     */
    private val lastRefreshMillis = AtomicLong(-30_000)

    private fun isAccountActivated(attempt: NetworkReachabilityProbe.ProbeAttempt): Boolean {
        val account = UserConfig.getInstance(attempt.accountIndex)
        // The client user id must also match, so a switched account counts as not activated.
        return account.isClientActivated && account.clientUserId == attempt.userId
    }

    suspend fun checkAndRefreshAuth(attempt: NetworkReachabilityProbe.ProbeAttempt): Boolean = withContext(Dispatchers.IO) {
        currentCoroutineContext().ensureActive()
        try {
            val originalAuth = attempt.authInfo
            if (!isAccountActivated(attempt)) {
                refreshIfStale()
                return@withContext false
            }
            if (originalAuth == null) {
                refreshIfStale()
                return@withContext false
            }
            val manager = CyvoRoManager
            val cachedAuth = manager.getAuthInfo(attempt.accountIndex)
            // This is an identity check: a different cached object means auth already changed
            // since the probe, so no new request is made.
            if (cachedAuth != null && cachedAuth !== originalAuth) {
                return@withContext true
            }
            manager.loadAuthInfo(attempt.accountIndex)
            currentCoroutineContext().ensureActive()
            val refreshedAuth = manager.getAuthInfo(attempt.accountIndex)
            // Activation is checked again because the account may have changed during the request.
            val refreshed = isAccountActivated(attempt) && refreshedAuth != null && refreshedAuth !== originalAuth
            if (!refreshed) {
                refreshIfStale()
            }
            refreshed
        } catch (error: CancellationException) {
            currentCoroutineContext().ensureActive()
            refreshIfStale()
            false
        } catch (_: Exception) {
            refreshIfStale()
            false
        }
    }

    /**
     * Signs the endpoint's account in to the backend again after the backend refused its sign-in
     * (401): true when a new sign-in is held now, so the request may be sent once more. Blocks while
     * signing in; every false path logs through refreshIfStale().
     */
    fun refreshIfStale(endpoint: TranslateEndpoints.Endpoint): Boolean {
        return try {
            if (!UserConfig.getInstance(endpoint.accountId).isClientActivated) {
                refreshIfStale()
                return false
            }
            val before = CyvoRoManager.getAuthInfo(endpoint.accountId)
            CyvoRoManager.loadAuthInfo(endpoint.accountId)
            val after = CyvoRoManager.getAuthInfo(endpoint.accountId)
            val refreshed = after != null && after !== before
            if (!refreshed) {
                refreshIfStale()
            }
            refreshed
        } catch (_: Exception) {
            refreshIfStale()
            false
        }
    }

    // Logs the failed refresh at most once every 30 seconds
    private fun refreshIfStale() {
        // Clock or logging failures are swallowed, so callers still return false.
        try {
            val now = SystemClock.elapsedRealtime()
            val last = lastRefreshMillis.get()
            // For example, last 10_000 and now 35_000 gives 25_000, which is under 30_000, so
            // nothing is logged.
            if (now - last < 30_000) {
                return
            }
            // Among concurrent callers only the one whose swap succeeds logs; the others return
            // silently.
            if (!lastRefreshMillis.compareAndSet(last, now)) {
                return
            }
            TLog.w("TranslationAuth", "stage=refresh result=failed fallback=false")
        } catch (_: Exception) {
        }
    }
}
