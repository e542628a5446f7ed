/*
 * Tracks each download from start to end, decides why it is slow or stuck, and logs one analytics
 * event for each abnormal interval and at each end or boundary. Most public entry points hand
 * their work to the main thread through postToMainThread, and the tracker map is read and changed
 * there. isTracked and cancelPending read the concurrent key sets directly from the caller's
 * thread. A tracker is started, then gets an operation attached, records progress, may pause and
 * resume, and is removed after a completed, failed or deleted report. A coroutine wakes every 15
 * seconds while any key is active and re-runs resolveDiagnosisReason, which returns the first
 * cause that matches from a fixed priority list.
 */
package app.download.cache

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.analytics.FirebaseEventLogger
import app.dialogsync.IssueManager
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLoadOperation
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.tgnet.ConnectionsManager

/**
 * A singleton, so all tracker state is shared by every account and every caller in the process.
 */
object DownloadDiagnosis {

    /**
     * Every report, whatever its boundary or cause, is logged under this single event name.
     */
    private const val EVENT_NAME = "download_diagnosis"

    /**
     * Period of the monitor loop; the first check runs one full interval after the loop starts.
     */
    private const val MONITOR_INTERVAL = 15_000L

    /**
     * Samples older than this are trimmed from the front, but trimSpeedSamples always keeps at
     * least one sample.
     */
    private const val SPEED_WINDOW = 60_000L
    /**
     * addSpeedSample adds at most one sample per interval, however often progress arrives.
     */
    private const val SPEED_SAMPLE_INTERVAL = 5_000L
    /**
     * isSpeedLow stays false until the oldest sample kept is at least this old.
     */
    private const val SPEED_WARMUP = 30_000L
    /**
     * 102,400 bytes per second; a measured speed below this counts as low.
     */
    private const val SPEED_MIN = 100L * 1024

    /** Slow download threshold */
    private const val SLOW_DOWNLOAD = 10_000L

    /**
     * Used only when postToMainThread is called off the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The supervisor keeps one failed child from cancelling the scope. The only job launched here
     * is the monitor loop.
     */
    private val scope = CoroutineScope(
        SupervisorJob() +
            IssueManager.issueConfig.dispatcher
    )

    /** Active downloads keyed by "account:fileName" */
    private val trackers = linkedMapOf<String, DownloadTracker>()

    /** Download keys that have an active tracker and are not paused */
    private val activeKeys = ConcurrentHashMap.newKeySet<String>()

    /** Keys of freshly started downloads */
    private val pendingKeys = ConcurrentHashMap.newKeySet<String>()

    /**
     * Holds the monitor loop; a new loop is launched only after the previous one has finished or
     * been cancelled.
     */
    private var monitorJob: Job? = null

    /** Random per-session id for anonymized task keys */
    private val sessionId = UUID.randomUUID().toString()

    /** Starts or resumes tracking a download */
    fun onDownloadStarted(account: Int, fileName: String, expectedSize: Long) {
        // Nothing is tracked when the remote flag is off or the name is empty, so later callbacks
        // for this file stop at isTracked.
        if (!isFirebaseEnabled() || fileName.isEmpty()) return
        // trackStart does the work on the main thread: it creates a new tracker or resumes a
        // paused one.
        postToMainThread { trackStart(account, fileName, expectedSize) }
    }

    /** Attaches the FileLoadOperation to the tracker */
    fun onDownloadOperationAttached(account: Int, fileName: String, operation: FileLoadOperation) {
        // Checks the concurrent key set on the caller's thread first, so untracked downloads never
        // post a block.
        if (!isTracked(account, fileName)) return
        postToMainThread { attachOperation(account, fileName, operation) }
    }

    /** Snapshots the state used when the download is paused next */
    fun onDownloadStamped(account: Int, fileName: String) {
        // There is no isTracked check here; markProgressStamp itself ignores unknown, inactive or
        // paused trackers.
        postToMainThread { markProgressStamp(account, fileName) }
    }

    /** The user paused the download */
    fun onDownloadPaused(account: Int, fileName: String) {
        // Goes through the same path as an explicit user pause.
        onDownloadPausedByUser(account, fileName)
    }

    /** Reports a deleted download and stops tracking it */
    fun onDownloadDeleted(account: Int, fileName: String) {
        // Reports with boundary "deleted" even if the tracker is paused, then removes it.
        postToMainThread { markDeletedTracker(account, fileName) }
    }

    /** Download completed successfully */
    fun onDownloadCompleted(account: Int, fileName: String) {
        // Posted as well; reportCauseNow drops the tracker without reporting when it is missing or
        // the flag is off.
        reportCauseLater(account, fileName, "completed")
    }

    /** Download failed */
    fun onDownloadFailed(account: Int, fileName: String) {
        // markFailedTracker reports boundary "failed" and then removes the tracker.
        postToMainThread { markFailedTracker(account, fileName) }
    }

    /** Clears the pending pause snapshot of a download */
    fun onDownloadReset(account: Int, fileName: String) {
        // Clears only the pause snapshot; counters, samples and the current cause stay as they
        // are.
        postToMainThread { clearProgressTracker(account, fileName) }
    }

    /** The user paused this download */
    fun onDownloadPausedByUser(account: Int, fileName: String) {
        // markPausedByUser reports, then keeps the tracker as paused so that a later start can
        // resume it.
        postToMainThread { markPausedByUser(account, fileName) }
    }

    /** Report a background boundary for active downloads and stop tracking those of the given accounts */
    fun pauseAccounts(accountsToPause: Set<Int>) {
        // Every active tracker is reported, but only trackers whose account is in the set are
        // stopped.
        postToMainThread { reportBackgroundTransition(accountsToPause) }
    }

    /** Report download progress */
    fun onDownloadProgress(account: Int, fileName: String, downloadedSize: Long, expectedSize: Long) {
        // Progress for untracked files is dropped before anything is posted, which keeps frequent
        // callbacks cheap.
        if (!isTracked(account, fileName)) return
        postToMainThread { recordProgress(account, fileName, downloadedSize, expectedSize) }
    }

    /** Record a reached premium download limit */
    fun onPremiumLimitReached(account: Int, operation: FileLoadOperation) {
        // The key comes from the operation's own file name, so it must match the name used when
        // the download started.
        val fileName = operation.fileName
        if (!isTracked(account, fileName)) return
        // applyPremiumLimit marks the wait, and recordProgress clears it once bytes grow again.
        postToMainThread { applyPremiumLimit(account, fileName, operation) }
    }

    /** Release all tracking state for an account */
    fun onAccountRemoved(account: Int) {
        // Removes all trackers of the account without logging any event.
        postToMainThread { clearAccountTrackers(account) }
    }

    /** Stops tracking a download without reporting */
    fun stopTracking(account: Int, fileName: String) {
        // Unlike completion or deletion, this removes the tracker without logging an event.
        postToMainThread { clearTracker(account, fileName) }
    }

    /** Return whether a download has an active diagnosis tracker */
    fun isTracked(account: Int, fileName: String): Boolean {
        return try {
            val key = buildKey(account, fileName)
            // Once the flag is off, a key that is still active is removed on the main thread
            // later, and this call answers false at once.
            if (!isFirebaseEnabled()) {
                if (activeKeys.contains(key)) {
                    postToMainThread { clearPendingTracker(account, fileName) }
                }
                false
            } else {
                // Paused trackers are not in activeKeys, so they count as not tracked.
                activeKeys.contains(key)
            }
        } catch (t: Throwable) {
            // Any exception counts as not tracked, so callers skip their diagnosis work.
            logError(t)
            false
        }
    }

    /** Removes a download from the pending keys; returns whether it was pending */
    fun cancelPending(account: Int, fileName: String): Boolean {
        return try {
            // Set removal returns true only if the key was there, so a second call for the same
            // download returns false.
            pendingKeys.remove(buildKey(account, fileName))
        } catch (t: Throwable) {
            logError(t)
            false
        }
    }

    private fun trackStart(account: Int, fileName: String, expectedSize: Long) {
        // Drops any tracker left from before the flag was turned off.
        if (!isFirebaseEnabled()) {
            clearTrackerNow(account, fileName)
            return
        }
        val key = buildKey(account, fileName)
        val existing = trackers[key]
        // A known key either resumes a paused tracker, which resets its counters, or, for a
        // duplicate start of a running tracker, only updates the size when one is given.
        if (existing != null) {
            if (existing.paused) {
                resumeTracking(existing, expectedSize)
            } else {
                if (expectedSize > 0) {
                    existing.totalBytes = expectedSize
                }
            }
            // Both branches make the key active again and make sure the monitor is running.
            activeKeys.add(key)
            ensureMonitorRunning()
            return
        }

        // Elapsed realtime measures all durations. Wall-clock time is used only for the
        // action_times timestamps.
        val now = SystemClock.elapsedRealtime()
        trackers[key] = DownloadTracker(
            account = account,
            fileName = fileName,
            requestedTime = now,
            totalBytes = expectedSize,
            lastStartTime = System.currentTimeMillis(),
            lastPauseTime = 0L,
            startMode = "fresh",
            causeStartedTime = now
        )
        activeKeys.add(key)
        // Only fresh starts enter pendingKeys; resumeTracking removes the key instead.
        pendingKeys.add(key)
        ensureMonitorRunning()
    }

    private fun attachOperation(account: Int, fileName: String, operation: FileLoadOperation) {
        val key = buildKey(account, fileName)
        val tracker = trackers[key]
        // An operation without a live, unpaused tracker has its diagnostics switched off.
        if (tracker == null || tracker.paused || !activeKeys.contains(key)) {
            operation.setDiagnosticEnabled(false)
            return
        }

        tracker.operation = operation
        // Marks the end of the wait before an operation existed; reportDiagnosis turns this into
        // the first part of queue_time.
        tracker.operationEnqueuedTime = SystemClock.elapsedRealtime()
    }

    private fun recordProgress(account: Int, fileName: String, downloadedSize: Long, expectedSize: Long) {
        val key = buildKey(account, fileName)
        val tracker = trackers[key] ?: return
        if (tracker.paused || !activeKeys.contains(key)) return

        val now = SystemClock.elapsedRealtime()
        // Read before it is updated, so the premium check below compares against the size before
        // this callback.
        val previousDownloadedSize = tracker.lastDownloadedBytes

        // The first callback sets the baseline. When resuming, resumeBytes records how many bytes
        // were already present, and no progress gap is counted.
        if (tracker.firstProgressTime == 0L) {
            tracker.firstProgressTime = now
            tracker.resumeBytes = if (tracker.startMode == "resume") downloadedSize else 0L
            tracker.lastDownloadedBytes = downloadedSize
            tracker.lastProgressTime = now
        } else if (downloadedSize > tracker.lastDownloadedBytes) {
            // Example: last progress at 10,000 ms and this one at 35,000 ms give a 25,000 ms gap,
            // which replaces a smaller maxProgressGap.
            val progressGap = now - tracker.lastProgressTime
            if (progressGap > tracker.maxProgressGap) {
                tracker.maxProgressGap = progressGap
            }
            tracker.lastDownloadedBytes = downloadedSize
            tracker.lastProgressTime = now
        }
        // Returns true only when a new sample was taken, at most every 5 seconds, so metrics are
        // refreshed at that same rate.
        val metricsChanged = addSpeedSample(tracker, now)

        if (expectedSize > 0) {
            tracker.totalBytes = expectedSize
        }

        if (metricsChanged) {
            captureOperationMetrics(tracker)
        }

        // The premium wait ends only when bytes exceed both the previous size and the size at the
        // limit. Example: both are 5 MB and 5.5 MB arrives, so the wait is cleared.
        if (tracker.premiumWaitActive &&
            downloadedSize > maxOf(previousDownloadedSize, tracker.premiumWaitStartBytes)
        ) {
            tracker.premiumWaitActive = false
            // Skips a second snapshot when one was already taken for this sample.
            if (!metricsChanged) {
                captureOperationMetrics(tracker)
            }
            // Leaving the premium cause reports its interval through updateCauseState, because
            // that cause is abnormal.
            updateCauseState(
                tracker = tracker,
                cause = resolveDiagnosisReason(tracker, now),
                now = now
            )
        }
    }

    private fun markProgressStamp(account: Int, fileName: String) {
        val key = buildKey(account, fileName)
        val tracker = trackers[key] ?: return
        if (tracker.paused || !activeKeys.contains(key)) return

        // Refreshes metrics and the speed sample first, so the snapshotted cause reflects the
        // state at this moment.
        val now = SystemClock.elapsedRealtime()
        captureOperationMetrics(tracker)
        addSpeedSample(tracker, now)
        // markPausedByUser uses these values in place of its own clock, so a pause reports the
        // time and cause from this stamp.
        tracker.pendingPauseElapsedTime = now
        tracker.pendingPauseWallTime = System.currentTimeMillis()
        tracker.pendingPauseCause = resolveDiagnosisReason(tracker, now)
    }

    private fun markPausedByUser(account: Int, fileName: String) {
        val tracker = trackers[buildKey(account, fileName)] ?: return
        // A second pause for an already paused tracker reports nothing.
        if (tracker.paused) return
        // A value of 0 means no stamp was taken, so the current clocks are used.
        val now = tracker.pendingPauseElapsedTime.takeIf { it != 0L } ?: SystemClock.elapsedRealtime()
        val pauseTime = tracker.pendingPauseWallTime.takeIf { it != 0L } ?: System.currentTimeMillis()
        // Without a stamped cause, metrics are refreshed and the cause is worked out now.
        val cause = tracker.pendingPauseCause ?: run {
            captureOperationMetrics(tracker)
            addSpeedSample(tracker, now)
            resolveDiagnosisReason(tracker, now)
        }
        tracker.lastPauseTime = pauseTime
        // Reports the previous interval if it was abnormal and the cause changed.
        updateCauseState(tracker, cause, now)
        // Then reports the cause now in effect, if abnormal, with boundary "paused" and next cause
        // "user_paused".
        reportStateChange(
            tracker = tracker,
            boundary = "paused",
            nextCause = "user_paused",
            now = now
        )
        resetProgress(tracker)
        // The tracker stays in the map but leaves the active sets, so the next start for this key
        // goes through resumeTracking.
        markStopped(tracker, "user_paused", now)
    }

    private fun clearProgressTracker(account: Int, fileName: String) {
        val key = buildKey(account, fileName)
        val tracker = trackers[key] ?: return
        resetProgress(tracker)
    }

    private fun markDeletedTracker(account: Int, fileName: String) {
        val tracker = trackers[buildKey(account, fileName)] ?: return
        // No next cause is passed, so the cause reported is whatever the tracker holds after its
        // refresh.
        reportCause(tracker, "deleted", null)
    }

    private fun markFailedTracker(account: Int, fileName: String) {
        val tracker = trackers[buildKey(account, fileName)] ?: return
        // With the flag off, the tracker is removed without any event.
        if (!isFirebaseEnabled()) {
            clearTracker(account, fileName)
            return
        }
        val now = SystemClock.elapsedRealtime()
        captureOperationMetrics(tracker)
        addSpeedSample(tracker, now)
        updateCauseState(
            tracker = tracker,
            cause = resolveDiagnosisReason(tracker, now),
            now = now
        )
        // A failure is never reported as "normal"; that cause is replaced by
        // "transfer_failed_unknown". The tracker is removed after the report.
        reportDiagnosis(
            tracker = tracker,
            boundary = "failed",
            cause = if (tracker.currentCause == "normal") "transfer_failed_unknown" else tracker.currentCause,
            nextCause = "none",
            startedAt = tracker.causeStartedTime,
            clearAfterReport = true
        )
    }

    private fun reportCauseLater(account: Int, fileName: String, cause: String) {
        postToMainThread { reportCauseNow(account, fileName, cause) }
    }

    private fun reportCauseNow(account: Int, fileName: String, cause: String) {
        val tracker = trackers[buildKey(account, fileName)]
        if (tracker == null || !isFirebaseEnabled()) {
            // A missing tracker still goes through clearTracker, which also clears any stray keys
            // for it.
            clearTracker(account, fileName)
            return
        }
        reportCause(tracker, cause, null)
    }

    private fun reportCause(tracker: DownloadTracker, cause: String, nextCause: String?) {
        // Paused trackers keep "user_paused" and are not reclassified before the terminal report.
        if (!tracker.paused) {
            val now = SystemClock.elapsedRealtime()
            captureOperationMetrics(tracker)
            addSpeedSample(tracker, now)
            updateCauseState(
                tracker = tracker,
                cause = resolveDiagnosisReason(tracker, now),
                now = now
            )
        }
        // The given next cause is reported only when the current cause is "normal"; otherwise the
        // current cause is kept.
        val boundaryCause = if (tracker.currentCause == "normal" && nextCause != null) {
            nextCause
        } else {
            tracker.currentCause
        }
        // Logged even for a normal cause; reportDiagnosis then writes "none" as the duration.
        reportDiagnosis(
            tracker = tracker,
            boundary = cause,
            cause = boundaryCause,
            nextCause = "none",
            startedAt = tracker.causeStartedTime,
            clearAfterReport = true
        )
    }

    private fun reportBackgroundTransition(accountsToPause: Set<Int>) {
        if (!isFirebaseEnabled()) {
            // Iterates over a copy, because clearTracker removes entries from the map.
            trackers.values.toList().forEach { tracker ->
                clearTracker(tracker.account, tracker.fileName)
            }
            return
        }
        val now = SystemClock.elapsedRealtime()
        // Works on a snapshot of the active keys, because markStopped removes keys while the loop
        // runs.
        activeKeys.toList().mapNotNull { trackers[it] }.forEach { tracker ->
            captureOperationMetrics(tracker)
            addSpeedSample(tracker, now)
            updateCauseState(
                tracker = tracker,
                cause = resolveDiagnosisReason(tracker, now),
                now = now
            )
            // Accounts in the set are treated as a user pause: a pause time is set, the next cause
            // is "user_paused", and the tracker stops.
            val accountExited = accountsToPause.contains(tracker.account)
            if (accountExited) {
                tracker.lastPauseTime = System.currentTimeMillis()
            }
            // Every active tracker is reported here, including normal ones, and none is removed.
            reportDiagnosis(
                tracker = tracker,
                boundary = "background",
                cause = tracker.currentCause,
                nextCause = if (accountExited) "user_paused" else "none",
                startedAt = tracker.causeStartedTime,
                clearAfterReport = false
            )
            if (accountExited) {
                markStopped(tracker, "user_paused", now)
            }
        }
    }

    private fun applyPremiumLimit(account: Int, fileName: String, operation: FileLoadOperation) {
        val key = buildKey(account, fileName)
        val tracker = trackers[key] ?: return
        if (tracker.paused || !activeKeys.contains(key)) return

        val now = SystemClock.elapsedRealtime()
        // premiumWaitObserved stays true until a resume and is logged as premium_wait.
        // premiumWaitActive is cleared by progress.
        tracker.premiumWaitObserved = true
        tracker.premiumWaitActive = true
        // The baseline that progress must pass before the wait counts as over.
        tracker.premiumWaitStartBytes = tracker.lastDownloadedBytes
        // Adopts the reporting operation so its metrics are captured, even if none was attached
        // before.
        tracker.operation = operation
        captureOperationMetrics(tracker)

        // Sets the cause directly and closes any earlier abnormal interval.
        updateCauseState(
            tracker = tracker,
            cause = "server_premium_limit_confirmed",
            now = now
        )
    }

    private fun updateActiveTrackers() {
        val now = SystemClock.elapsedRealtime()
        // The monitor tick: for every active tracker it refreshes metrics, adds a sample if one is
        // due, and reclassifies.
        activeKeys.toList().mapNotNull { trackers[it] }.forEach { tracker ->
            captureOperationMetrics(tracker)
            addSpeedSample(tracker, now)
            updateCauseState(
                tracker = tracker,
                cause = resolveDiagnosisReason(tracker, now),
                now = now
            )
        }
    }

    /**
     * Checks run in a fixed order and the first match wins. Paused, premium, operation-reported
     * limits and queue states come before network and speed guesses.
     */
    private fun resolveDiagnosisReason(tracker: DownloadTracker, now: Long): String {
        val operation = tracker.operation
        if (tracker.paused) {
            return "user_paused"
        }
        if (tracker.premiumWaitActive) {
            return "server_premium_limit_confirmed"
        }
        if (operation?.hasDiagnosticLimitInvalid() == true) {
            return "server_chunk_limit_confirmed"
        }
        if (operation?.hasDiagnosticConfigMismatch() == true) {
            return "app_config_mismatch_confirmed"
        }
        // The operation is paused in its queue, and the current pause has lasted at least 10
        // seconds.
        if (operation != null &&
            operation.isDiagnosticQueuePaused &&
            operation.diagnosticCurrentQueuePauseDuration >= SLOW_DOWNLOAD
        ) {
            return if (operation.isDiagnosticCurrentQueuePausePriorityPreempted) {
                "app_priority_preemption_confirmed"
            } else {
                "app_queue_capacity_pause_confirmed"
            }
        }
        // No operation attached 30 seconds after the request (or the resume).
        if (!tracker.paused &&
            operation == null &&
            now - tracker.requestedTime >= SLOW_DOWNLOAD * 3
        ) {
            return "app_manager_queue_confirmed"
        }
        // An operation that has not sent its first request after waiting at least 30 seconds in
        // its own queue.
        if (operation != null &&
            operation.diagnosticFirstRequestTime == 0L &&
            operation.diagnosticQueueWaitDuration >= SLOW_DOWNLOAD * 3
        ) {
            return "app_fileloader_queue_confirmed"
        }
        // No network, or a connection state of 2, is classified as offline.
        if (!ApplicationLoader.isNetworkOnline() ||
            ConnectionsManager.getInstance(tracker.account).realConnectionState == 2
        ) {
            return "network_offline_confirmed"
        }
        val stallDuration = getCurrentStallDuration(tracker, now)
        val speedLow = isSpeedLow(tracker, now)
        val concurrentOperations = operation?.diagnosticCurrentConcurrentOperations ?: 0
        // More than one concurrent operation, together with either a stall of at least 20 seconds
        // or low speed.
        if (concurrentOperations > 1 &&
            (stallDuration >= SLOW_DOWNLOAD * 2 ||
                speedLow)
        ) {
            return "app_concurrent_download_competition_suspected"
        }
        // Requests were sent but none is in flight, and there has been no progress for at least 20
        // seconds.
        if (operation != null &&
            operation.diagnosticRequestsSent > 0 &&
            operation.diagnosticActiveRequestCount == 0 &&
            stallDuration >= SLOW_DOWNLOAD * 2
        ) {
            return "app_request_pipeline_stall_suspected"
        }
        // Requests are in flight but no bytes have arrived for at least 20 seconds.
        if (operation != null &&
            operation.diagnosticActiveRequestCount > 0 &&
            stallDuration >= SLOW_DOWNLOAD * 2
        ) {
            return "network_stall_suspected"
        }
        // Example: low speed with one operation and no long stall reaches this check and is
        // reported as slow network.
        if (speedLow) {
            return "network_slow_suspected"
        }
        return "normal"
    }

    /** Report the previous interval and start the next one */
    private fun updateCauseState(tracker: DownloadTracker, cause: String, now: Long) {
        // An unchanged cause keeps its interval running and reports nothing.
        if (tracker.currentCause == cause) return

        // Only abnormal intervals are reported
        if (isAbnormalCause(tracker.currentCause)) {
            reportDiagnosis(
                tracker = tracker,
                boundary = "cause_changed",
                cause = tracker.currentCause,
                nextCause = cause,
                startedAt = tracker.causeStartedTime,
                clearAfterReport = false
            )
        }
        tracker.currentCause = cause
        // The new cause's interval starts now, and its length is measured from here when it ends.
        tracker.causeStartedTime = now
    }

    /** Report the current abnormal cause at a boundary and restart its interval */
    private fun reportStateChange(
        tracker: DownloadTracker,
        boundary: String,
        nextCause: String,
        now: Long
    ) {
        // Normal and user-paused causes produce no event at a boundary.
        if (!isAbnormalCause(tracker.currentCause)) return
        reportDiagnosis(
            tracker = tracker,
            boundary = boundary,
            cause = tracker.currentCause,
            nextCause = nextCause,
            startedAt = tracker.causeStartedTime,
            clearAfterReport = false
        )
        // The cause stays the same but its duration is counted again from this boundary.
        tracker.causeStartedTime = now
    }

    /** Start periodic monitoring if needed */
    private fun ensureMonitorRunning() {
        // Keeps to one loop; a later start finds the running job and returns.
        if (monitorJob?.isActive == true) return
        monitorJob = scope.launch {
            // The loop ends by itself when no key is active, and ensureMonitorRunning launches a
            // new one on the next start.
            while (isActive && activeKeys.isNotEmpty()) {
                delay(MONITOR_INTERVAL)
                // When the flag turns off, all trackers are dropped and the loop exits.
                if (!isFirebaseEnabled()) {
                    invokeSafely { clearAllTrackers() }
                    break
                }
                invokeSafely { updateActiveTrackers() }
            }
        }
    }

    /**
     * Stops a tracker but keeps it for a later resume: it leaves both key sets and releases its
     * operation.
     */
    private fun markStopped(tracker: DownloadTracker, cause: String, now: Long) {
        tracker.paused = true
        tracker.currentCause = cause
        tracker.causeStartedTime = now
        resetProgress(tracker)
        // Switches off the operation's diagnostics before the reference is dropped.
        tracker.operation?.setDiagnosticEnabled(false)
        tracker.operation = null
        val key = buildKey(tracker.account, tracker.fileName)
        activeKeys.remove(key)
        pendingKeys.remove(key)
    }

    private fun reportDiagnosis(
        tracker: DownloadTracker,
        boundary: String,
        cause: String,
        nextCause: String,
        startedAt: Long,
        clearAfterReport: Boolean
    ) {
        // With the flag off, the tracker is removed and nothing is logged.
        if (!isFirebaseEnabled()) {
            clearTracker(tracker.account, tracker.fileName)
            return
        }
        try {
            val now = SystemClock.elapsedRealtime()
            val metrics = tracker.lastOperationMetrics
            // The wait before an operation existed runs to its attach time, or to now if no
            // operation was ever attached.
            val queueWaitTime = if (tracker.operationEnqueuedTime == 0L) {
                now - tracker.requestedTime
            } else {
                tracker.operationEnqueuedTime - tracker.requestedTime
            }
            val connectionsManager = ConnectionsManager.getInstance(tracker.account)
            // Any exception falls back to -1.
            val currentDatacenterId = runCatching {
                connectionsManager.currentDatacenterId
            }.getOrNull() ?: -1
            // Int.MAX_VALUE is reported as -1, the same value as a failed read.
            val datacenterId = if (currentDatacenterId == Int.MAX_VALUE) {
                -1
            } else {
                currentDatacenterId
            }
            val pingTime = runCatching {
                ConnectionsManager.native_getCurrentPingTime(tracker.account)
            }.getOrNull() ?: -1
            // A ping of zero or less is reported as -1.
            val currentPingTime = if (pingTime > 0) pingTime else -1

            FirebaseEventLogger.logEventWithParams(
                EVENT_NAME,
                linkedMapOf(
                    "cause" to cause,
                    "next_cause" to nextCause,
                    "cause_duration" to if (isAbnormalCause(cause)) {
                        formatDurationBucket(now - startedAt)
                    } else {
                        "none"
                    },
                    "boundary" to boundary,
                    "task_key" to buildTaskKey(tracker.fileName),
                    "start_mode" to tracker.startMode,
                    "action_times" to "${tracker.lastStartTime / 1000}/${tracker.lastPauseTime / 1000}",
                    "account_state" to "${tracker.account}/${UserConfig.selectedAccount}",
                    "size_bucket" to formatSizeBucket(tracker.totalBytes),
                    "resume_bytes" to formatSizeBucket(tracker.resumeBytes),
                    "total_time" to formatDurationBucket(now - tracker.requestedTime),
                    "queue_time" to "${formatDurationBucket(queueWaitTime)}/" +
                        formatDurationBucket(metrics?.queueWaitDuration ?: 0L),
                    "first_byte_time" to formatDurationBucket(
                        if (tracker.firstProgressTime == 0L) {
                            // No progress yet gives 0, which formatDurationBucket reports as
                            // "none".
                            0L
                        } else {
                            tracker.firstProgressTime - tracker.requestedTime
                        }
                    ),
                    "max_stall_time" to formatDurationBucket(
                        getMaxStallDuration(tracker, now)
                    ),
                    "speed_bucket" to formatSpeedBucket(calculateSpeed(tracker, now)),
                    "priority" to (metrics?.priority ?: -1),
                    "queue_state" to "${metrics?.maxQueuePosition ?: -1}/" +
                        "${metrics?.currentConcurrentOperations ?: 0}/" +
                        "${metrics?.maxConcurrentOperations ?: 0}/" +
                        "${metrics?.maxHigherPriorityOperations ?: 0}",
                    "queue_pause" to "${metrics?.queuePauseCount ?: 0}/" +
                        "${formatDurationBucket(metrics?.queuePauseDuration ?: 0L)}/" +
                        "${metrics?.priorityPreemptionCount ?: 0}",
                    "request_counts" to "${metrics?.requestsSent ?: 0}/" +
                        "${metrics?.responsesReceived ?: 0}/" +
                        "${metrics?.activeRequests ?: 0}",
                    "request_errors" to "${metrics?.requestErrors ?: 0}/" +
                        "${metrics?.requestErrorFlags ?: 0}",
                    "max_request_time" to formatDurationBucket(
                        metrics?.maxRequestDuration ?: 0L
                    ),
                    "premium_wait" to tracker.premiumWaitObserved,
                    "config_state" to "${UserConfig.getInstance(tracker.account).isPremium()}/" +
                        "${MessagesController.getInstance(tracker.account).downloadPremiumLevel}/" +
                        "${MessagesController.getInstance(UserConfig.selectedAccount).downloadPremiumLevel}/" +
                        "${(metrics?.chunkSize ?: 0) / 1024}/" +
                        "${metrics?.maxDownloadRequests ?: 0}",
                    "network_state" to "${currentNetworkLabel()}/" +
                        "${connectionsManager.realConnectionState}/" +
                        "${SharedConfig.isProxyEnabled()}/" +
                        "$datacenterId/$currentPingTime",
                    "dc_id" to (metrics?.datacenterId ?: 0)
                )
            )
        } catch (t: Throwable) {
            logError(t)
        } finally {
            // Runs in finally, so terminal reports remove the tracker even when logging throws.
            if (clearAfterReport) clearTracker(tracker.account, tracker.fileName)
        }
    }

    private fun clearAllTrackers() {
        // Copies the values first, because clearTracker removes from the map being walked.
        trackers.values.toList().forEach { tracker ->
            clearTracker(tracker.account, tracker.fileName)
        }
    }

    private fun clearAccountTrackers(account: Int) {
        // filter builds a new list, so removing from the map does not disturb the iteration.
        val keys = trackers.values.filter { it.account == account }
        keys.forEach { tracker ->
            clearTracker(tracker.account, tracker.fileName)
        }
    }

    private fun clearPendingTracker(account: Int, fileName: String) {
        clearTracker(account, fileName)
    }

    private fun clearTracker(account: Int, fileName: String) {
        val key = buildKey(account, fileName)
        // The operation of a removed tracker has its diagnostics switched off.
        trackers.remove(key)?.operation?.setDiagnosticEnabled(false)
        activeKeys.remove(key)
        pendingKeys.remove(key)
    }

    private fun clearTrackerNow(account: Int, fileName: String) {
        clearTracker(account, fileName)
    }

    /**
     * The account prefix keeps the same file name on two accounts apart. Example: account 1 and
     * "a.jpg" give "1:a.jpg".
     */
    private fun buildKey(account: Int, fileName: String): String = "$account:$fileName"

    private fun buildTaskKey(fileName: String): String {
        // The session id changes with each process run, so the same file gets different task keys
        // in different sessions. A null digest becomes "unknown".
        val digest = Utilities.MD5("$sessionId:$fileName") ?: "unknown"
        return digest.take(12)
    }

    private fun isFirebaseEnabled(): Boolean {
        return try {
            // A missing config or a missing or false key all count as disabled.
            ApplicationLoader.mFirebaseRemoteConfig?.getBoolean("download_diagnosis_enabled") == true
        } catch (t: Throwable) {
            // A read that throws is also treated as disabled.
            logError(t)
            false
        }
    }

    /**
     * Logs and swallows any throwable, so one failing tracker step cannot break the caller or the
     * monitor loop.
     */
    private fun invokeSafely(block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            logError(t)
        }
    }

    private fun postToMainThread(block: () -> Unit) {
        // On the main thread the block runs at once and in order; from other threads it is queued
        // on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invokeSafely(block)
        } else {
            // A failure to post is logged and the block is dropped.
            runCatching { mainHandler.post { invokeSafely(block) } }.onFailure(::logError)
        }
    }

    private fun logError(t: Throwable) {
        // Even logging failures are swallowed.
        runCatching { FileLog.e(t) }
    }

    /**
     * Any other network type value, including unknown ones, is labelled "mobile".
     */
    private fun currentNetworkLabel(): String = when (ApplicationLoader.getCurrentNetworkType()) {
        1 -> "wifi"
        2 -> "roaming"
        else -> "mobile"
    }

    /**
     * Upper bounds are exclusive. Example: 45,000 ms falls into "30_60s", and 0 or a negative
     * value gives "none".
     */
    private fun formatDurationBucket(duration: Long): String = when {
        duration <= 0L -> "none"
        duration < 1_000L -> "lt_1s"
        duration < 5_000L -> "1_5s"
        duration < 15_000L -> "5_15s"
        duration < 30_000L -> "15_30s"
        duration < 60_000L -> "30_60s"
        duration < 180_000L -> "1_3m"
        duration < 600_000L -> "3_10m"
        else -> "gte_10m"
    }

    /** Bucket for a speed in bytes per second */
    private fun formatSpeedBucket(speed: Long): String = when {
        // Binary units: 32,768 is 32 KiB and 102,400 is 100 KiB per second, matching SPEED_MIN.
        speed < 32_768L -> "lt_32k"
        speed < 102_400L -> "32_100k"
        speed < 512_000L -> "100_500k"
        speed < 2_097_152L -> "500k_2m"
        speed < 10_485_760L -> "2_10m"
        else -> "gte_10m"
    }

    /**
     * Binary units from 10 MiB to 4 GiB. A size of zero or less, such as an unknown size, gives
     * "none".
     */
    private fun formatSizeBucket(size: Long): String = when {
        size <= 0L -> "none"
        size < 10_485_760L -> "lt_10mb"
        size < 104_857_600L -> "10_100mb"
        size < 1_073_741_824L -> "100mb_1gb"
        size < 4_294_967_296L -> "1_4gb"
        else -> "gte_4gb"
    }

    /**
     * Only these two causes are treated as normal; every other cause string counts as abnormal.
     */
    private fun isAbnormalCause(cause: String): Boolean = cause != "normal" && cause != "user_paused"

    private fun isSpeedLow(tracker: DownloadTracker, now: Long): Boolean {
        trimSpeedSamples(tracker, now)
        // With no sample, such as before first progress, speed is never called low.
        val oldestSample = tracker.speedSamples.peekFirst() ?: return false
        // Example: an oldest sample 20 seconds old is still in warm-up, so even a near-zero speed
        // is not flagged yet.
        if (now - oldestSample.time < SPEED_WARMUP) return false
        return calculateSpeed(tracker, now) < SPEED_MIN
    }

    private fun getCurrentStallDuration(tracker: DownloadTracker, now: Long): Long {
        val lastActivityTime = when {
            // A paused tracker with a pause time counts as having no stall.
            tracker.paused && tracker.lastPauseTime > 0 -> now
            // Otherwise the stall is measured from the last progress, then from the first request,
            // then from the request time.
            tracker.lastProgressTime != 0L -> tracker.lastProgressTime
            tracker.operation?.diagnosticFirstRequestTime == 0L -> tracker.requestedTime
            else -> tracker.operation?.diagnosticFirstRequestTime ?: tracker.requestedTime
        }
        // Clamped so a clock value later than now gives 0 and never a negative duration.
        return maxOf(0L, now - lastActivityTime)
    }

    private fun getMaxStallDuration(tracker: DownloadTracker, now: Long): Long {
        // The larger of the longest past gap and the stall still running now.
        return maxOf(tracker.maxProgressGap, getCurrentStallDuration(tracker, now))
    }

    private fun resetProgress(tracker: DownloadTracker) {
        tracker.pendingPauseElapsedTime = 0L
        tracker.pendingPauseWallTime = 0L
        tracker.pendingPauseCause = null
    }

    /**
     * Starts a new measuring run on the same tracker. Timings, bytes, the premium flags, samples,
     * the cause and the operation are reset; the account, the file name and, without a new size,
     * the total size are kept.
     */
    private fun resumeTracking(tracker: DownloadTracker, expectedSize: Long) {
        val now = SystemClock.elapsedRealtime()
        // total_time and first_byte_time are measured from this resume, not from the first start.
        tracker.requestedTime = now
        if (expectedSize > 0) {
            tracker.totalBytes = expectedSize
        }
        tracker.lastStartTime = System.currentTimeMillis()
        tracker.startMode = "resume"
        tracker.paused = false
        resetProgress(tracker)
        // A resumed download is not pending, so cancelPending now returns false for it.
        pendingKeys.remove(buildKey(tracker.account, tracker.fileName))
        tracker.operationEnqueuedTime = 0L
        tracker.firstProgressTime = 0L
        tracker.lastProgressTime = 0L
        tracker.lastDownloadedBytes = 0L
        tracker.resumeBytes = 0L
        tracker.maxProgressGap = 0L
        tracker.premiumWaitObserved = false
        tracker.premiumWaitActive = false
        tracker.premiumWaitStartBytes = 0L
        tracker.currentCause = "normal"
        tracker.causeStartedTime = now
        tracker.lastOperationMetrics = null
        tracker.speedSamples.clear()
        tracker.lastSpeedSampleTime = 0L
        // The old operation is dropped; attachOperation is expected to supply the new one.
        tracker.operation = null
    }

    /**
     * Copies the operation counters, so reports still have values after the operation has been
     * released.
     */
    private fun captureOperationMetrics(tracker: DownloadTracker) {
        // Without an operation the earlier snapshot is kept unchanged.
        val operation = tracker.operation ?: return
        tracker.lastOperationMetrics = OperationMetrics(
            queueWaitDuration = operation.diagnosticQueueWaitDuration,
            priority = operation.priority,
            maxQueuePosition = operation.diagnosticMaxQueuePosition,
            currentConcurrentOperations = operation.diagnosticCurrentConcurrentOperations,
            maxConcurrentOperations = operation.diagnosticMaxConcurrentOperations,
            maxHigherPriorityOperations = operation.diagnosticMaxHigherPriorityOperations,
            queuePauseCount = operation.diagnosticQueuePauseCount,
            queuePauseDuration = operation.diagnosticQueuePauseDuration,
            priorityPreemptionCount = operation.diagnosticPriorityPreemptionCount,
            requestsSent = operation.diagnosticRequestsSent,
            responsesReceived = operation.diagnosticResponsesReceived,
            activeRequests = operation.diagnosticActiveRequestCount,
            requestErrors = operation.diagnosticRequestErrors,
            requestErrorFlags = operation.diagnosticRequestErrorFlags,
            maxRequestDuration = operation.diagnosticMaxRequestDuration,
            chunkSize = operation.diagnosticChunkSize,
            maxDownloadRequests = operation.diagnosticMaxDownloadRequests,
            datacenterId = operation.datacenterId
        )
    }

    private fun addSpeedSample(tracker: DownloadTracker, now: Long): Boolean {
        // No samples are taken before first progress, so warm-up and speed start from real data.
        if (tracker.firstProgressTime == 0L) return false
        // Example: a sample at 12,000 ms blocks new ones until 17,000 ms.
        if (tracker.lastSpeedSampleTime != 0L &&
            now - tracker.lastSpeedSampleTime < SPEED_SAMPLE_INTERVAL
        ) {
            return false
        }
        tracker.speedSamples.addLast(
            SpeedSample(
                time = now,
                downloadedBytes = tracker.lastDownloadedBytes
            )
        )
        tracker.lastSpeedSampleTime = now
        // Each new sample also trims samples that have left the 60-second window.
        trimSpeedSamples(tracker, now)
        return true
    }

    private fun trimSpeedSamples(tracker: DownloadTracker, now: Long) {
        val windowStart = now - SPEED_WINDOW
        // Trimming always keeps one sample, so a long quiet period still leaves a baseline for
        // calculateSpeed.
        while (tracker.speedSamples.size > 1 &&
            tracker.speedSamples.peekFirst().time < windowStart
        ) {
            tracker.speedSamples.removeFirst()
        }
    }

    private fun calculateSpeed(tracker: DownloadTracker, now: Long): Long {
        trimSpeedSamples(tracker, now)
        // With no sample the speed is 0, which falls into the lowest bucket.
        val oldestSample = tracker.speedSamples.peekFirst() ?: return 0
        val elapsed = now - oldestSample.time
        if (elapsed <= 0) return 0
        // Bytes per second since the oldest sample. Example: 2,000,000 bytes over 20,000 ms gives
        // 100,000, below SPEED_MIN. A shrinking byte count is clamped to 0.
        return maxOf(0L, tracker.lastDownloadedBytes - oldestSample.downloadedBytes) *
            1_000 / elapsed
    }

    /** Diagnosis state of one download */
    private data class DownloadTracker(
        val account: Int,
        val fileName: String,
        var requestedTime: Long,
        var totalBytes: Long,
        var lastStartTime: Long,
        var lastPauseTime: Long,
        var startMode: String,
        var causeStartedTime: Long,
        var currentCause: String = "normal",
        var paused: Boolean = false,
        var operationEnqueuedTime: Long = 0L,
        var firstProgressTime: Long = 0L,
        var lastProgressTime: Long = 0L,
        var lastDownloadedBytes: Long = 0L,
        var resumeBytes: Long = 0L,
        var maxProgressGap: Long = 0L,
        var premiumWaitObserved: Boolean = false,
        var premiumWaitActive: Boolean = false,
        var premiumWaitStartBytes: Long = 0L,
        var pendingPauseElapsedTime: Long = 0L,
        var pendingPauseWallTime: Long = 0L,
        var pendingPauseCause: String? = null,
        var lastOperationMetrics: OperationMetrics? = null,
        val speedSamples: ArrayDeque<SpeedSample> = ArrayDeque(),
        var lastSpeedSampleTime: Long = 0L,
        var operation: FileLoadOperation? = null
    )

    /**
     * Elapsed time paired with the byte count at that time; the speed window keeps these in time
     * order.
     */
    private data class SpeedSample(
        val time: Long,
        val downloadedBytes: Long
    )

    /**
     * A snapshot of the operation's counters that reportDiagnosis reads; each field is reported as
     * -1 or 0 while no snapshot exists.
     */
    private data class OperationMetrics(
        val queueWaitDuration: Long,
        val priority: Int,
        val maxQueuePosition: Int,
        val currentConcurrentOperations: Int,
        val maxConcurrentOperations: Int,
        val maxHigherPriorityOperations: Int,
        val queuePauseCount: Int,
        val queuePauseDuration: Long,
        val priorityPreemptionCount: Int,
        val requestsSent: Int,
        val responsesReceived: Int,
        val activeRequests: Int,
        val requestErrors: Int,
        val requestErrorFlags: Int,
        val maxRequestDuration: Long,
        val chunkSize: Int,
        val maxDownloadRequests: Int,
        val datacenterId: Int
    )
}
