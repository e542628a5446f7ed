/*
 * Flags a chat with one user as risky, keeps a banner in step with that, and repeats a prompt on a
 * timer. shouldShowRisk runs SpamRiskAnalyzer over the chat state and saves a confirmed risk
 * through RiskBannerStorage. requestPrompt then either calls the listener or parks the request
 * until flushPendingPrompt says the UI can show it. A prompt with follow-up arms a coroutine timer
 * for the rest of a thirty-minute interval. Nothing has effect before start; stop clears timing
 * and pending state; destroy also cancels the scope.
 */
package app.message.util

import app.ids.NetworkProbeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

class RiskPromptController(
    accountId: Long,
    userId: Long,
    private val listener: Listener
) {
    /**
     * canShowRiskPrompt is asked before every prompt, and a false answer defers the prompt instead
     * of dropping it.
     */
    interface Listener {
        fun onRiskBannerChanged(visible: Boolean)

        fun onRiskPromptsCleared()

        fun onRiskPromptRequested()

        fun canShowRiskPrompt(): Boolean
    }

    private val bannerStorage = RiskBannerStorage(accountId, userId)
    private val evaluator = SpamRiskAnalyzer()
    private val scope = CoroutineScope(SupervisorJob() + NetworkProbeManager.instance.stateAlias.dispatcher)

    private var started = false
    /**
     * Epoch seconds of the last shown prompt. After stop it is zero, so the next timer waits only
     * the one-second floor.
     */
    private var lastPromptTime = 0L

    /**
     * Only one deferred request is kept; pendingFollowUp records whether it should arm the timer
     * once shown.
     */
    private var pendingPrompt = false
    private var pendingFollowUp = false
    private var promptJob: Job? = null
    /**
     * Set when a confirmed risk is owed a prompt right away through promptIfNeeded; while set,
     * scheduleDelayedPrompt arms no timer.
     */
    private var needsReminder = false

    fun start() {
        if (started) {
            return
        }
        started = true
        // A risk confirmed in an earlier session means a reminder is owed as soon as the screen
        // starts.
        needsReminder = bannerStorage.isConfirmed()
        updateRiskBanner()
    }

    fun stop() {
        if (!started) {
            return
        }
        started = false
        promptJob?.cancel()
        lastPromptTime = 0
        pendingPrompt = false
        pendingFollowUp = false
        listener.onRiskPromptsCleared()
    }

    fun destroy() {
        stop()
        scope.cancel()
    }

    fun shouldShowRisk(
        user: TLRPC.User?,
        peerSettings: TLRPC.PeerSettings?,
        messages: List<*>,
        loading: Boolean,
        currentTime: Int
    ): Boolean {
        // Once confirmed, analysis is skipped and false is returned, so no more history is
        // requested.
        if (bannerStorage.isConfirmed()) {
            return false
        }
        val result = evaluator.evaluate(user, peerSettings, messages.filterIsInstance<MessageObject>(), loading, currentTime)
        if (result.riskConfirmed) {
            bannerStorage.setConfirmed(true)
            requestPrompt(currentTime.toLong(), true)
        }
        return result.shouldLoadMoreHistory
    }

    fun dismissBanner() {
        bannerStorage.setBannerDismissed(true)
        updateRiskBanner()
    }

    fun markNeedsReminder(messageAvailable: Boolean) {
        if (!messageAvailable || !bannerStorage.isConfirmed()) {
            return
        }
        needsReminder = true
    }

    fun promptIfNeeded() {
        if (!started || !bannerStorage.isConfirmed() || !needsReminder) {
            return
        }
        requestPrompt(System.currentTimeMillis() / 1000, true)
    }

    fun scheduleDelayedPrompt() {
        // Cancelled before the guard, so an earlier timer is dropped even when no new one is
        // armed.
        promptJob?.cancel()
        if (!started || !bannerStorage.isConfirmed() || needsReminder) {
            return
        }
        promptJob = scope.launch {
            // Example: last prompt 600 s ago gives 1200 s left; past the interval the floor of one
            // second keeps the delay positive.
            val elapsed = (System.currentTimeMillis() / 1000 - lastPromptTime).coerceAtLeast(0L)
            val remaining = (RISK_PROMPT_INTERVAL - elapsed).coerceAtLeast(1L)
            delay(remaining * 1000)
            promptJob = null
            if (started) {
                // Passes false, so a timed prompt does not arm another timer.
                requestPrompt(System.currentTimeMillis() / 1000, false)
            }
        }
    }

    fun flushPendingPrompt(canShow: Boolean) {
        if (!started || !canShow || !pendingPrompt) {
            return
        }
        // Read before clearing, because requestPrompt may park the request again if the listener
        // still refuses.
        val follow = pendingFollowUp
        pendingPrompt = false
        pendingFollowUp = false
        requestPrompt(System.currentTimeMillis() / 1000, follow)
    }

    private fun updateRiskBanner() {
        if (!started) {
            return
        }
        val shouldShow = bannerStorage.isConfirmed() && !bannerStorage.isBannerDismissed()
        listener.onRiskBannerChanged(shouldShow)
    }

    private fun requestPrompt(currentTime: Long, scheduleNext: Boolean) {
        if (!started) {
            return
        }
        updateRiskBanner()
        if (!listener.canShowRiskPrompt()) {
            // A later deferred request does not overwrite the follow-up flag of the first.
            if (!pendingPrompt) {
                pendingPrompt = true
                pendingFollowUp = scheduleNext
            }
            return
        }
        needsReminder = false
        lastPromptTime = currentTime
        listener.onRiskPromptRequested()
        if (scheduleNext) {
            scheduleDelayedPrompt()
        }
    }

    companion object {
        // Seconds between repeated risk prompts.
        private const val RISK_PROMPT_INTERVAL = 30 * 60L
    }
}
