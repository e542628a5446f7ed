/*
 * Tracks one fallback translation attempt and reports its outcome exactly once. Each request is
 * counted through incrementPending, and each answer is fed back through recordResult. complete, or
 * markReady, opens the gate. tryReport fires only when the gate is open and nothing is pending.
 * After done is set, all the mark and count methods stop changing the state.
 */
package app.translate

import app.analytics4.TranslateReporter
import com.lanmerex.tlog.TLog
import org.telegram.messenger.AndroidUtilities

class TranslationFallbackState(val trigger: TranslationFallbackTrigger) {

    @JvmField
    var timedOut: Boolean = false

    @JvmField
    var requestSent: Boolean = false

    @JvmField
    var pendingCount: Int = 0

    @JvmField
    var hasResult: Boolean = false

    @JvmField
    var failed: Boolean = false

    @JvmField
    var flushReady: Boolean = false

    @JvmField
    var finished: Boolean = false

    @JvmField
    var done: Boolean = false

    @Synchronized
    fun markTimedOut() {
        if (!done) {
            timedOut = true
        }
    }

    @Synchronized
    fun markRequestSent() {
        if (!done) {
            requestSent = true
        }
    }

    @Synchronized
    fun incrementPending(): Boolean {
        if (done) {
            return false
        }
        pendingCount++
        return true
    }

    @Synchronized
    fun recordResult(success: Boolean?) {
        // Answers that arrive with nothing pending, or after reporting, are dropped so the count
        // never goes below zero.
        if (done || pendingCount == 0) {
            return
        }
        pendingCount--
        if (success != null) {
            hasResult = true
            if (!success) {
                failed = true
            }
        }
        tryReport()
    }

    @Synchronized
    fun markReady() {
        flushReady = true
        tryReport()
    }

    @Synchronized
    fun complete(success: Boolean?) {
        // Only the first call has any effect. Its result lowers the count only if a request is
        // still pending.
        if (finished) {
            return
        }
        finished = true
        recordResult(success)
        markReady()
    }

    // Reports once, after the state is ready and no requests are pending.
    private fun tryReport() {
        if (done || !flushReady || pendingCount != 0) {
            return
        }

        // done is set before the sent/result check, so a state with no request sent or no answer
        // finishes silently and never reports later.
        done = true
        if (!requestSent || !hasResult) {
            return
        }

        // For example, timedOut with answers true and false sets failed, so success is false.
        // timedOut with only true answers gives true.
        val success = !failed && timedOut
        if (!failed && !timedOut) {
            logError("missing_response", null)
        }

        val fallback = success
        val fallbackType = timedOut
        val fallbackState = this
        try {
            // The report is posted to the UI thread, and the trigger's requestId is read there.
            AndroidUtilities.runOnUIThread {
                try {
                    TranslateReporter.reportTranslateFailBackup(
                        fallbackState.trigger.requestId(),
                        fallbackType,
                        fallback
                    )
                } catch (e: Exception) {
                    fallbackState.logError("enqueue", e)
                }
            }
        } catch (e: Exception) {
            logError("enqueue", e)
        }
    }

    private fun logError(stage: String, throwable: Exception?) {
        try {
            val type = if (throwable != null) throwable::class.java.simpleName else "none"
            TLog.e("TranslationFallbackReport", "stage=$stage type=$type")
        } catch (_: Exception) {
        }
    }

    /** Counts the attempt's one request as sent and pending; complete then settles it. */
    @Synchronized
    fun start() {
        markRequestSent()
        incrementPending()
    }
}
