/*
 * Follows downloads, keyed by account and file name, to work out why each one is waiting, stalled
 * or slow, and logs the findings as download_diagnosis events while Firebase Remote Config enables
 * it. The public post* entry points may be called from any thread and hand their work to the main
 * thread through runOnMain, where trackers are created, fed progress and operation metrics, and
 * closed. A coroutine monitor polls every active tracker and recomputes its cause with
 * computeCause. switchCause reports each abnormal cause when it ends. Terminal events (completed,
 * failed, deleted) report once and drop all state, while a pause reports and keeps the tracker so
 * a later start resumes it.
 */
package app.cache.format

import app.analytics4.EventLogger
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.ids.NetworkProbeManager
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLoadOperation
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.tgnet.ConnectionsManager

object DownloadDiagnostics {
    /**
     * Delay before each monitor poll, so the first poll comes 15 s after the monitor starts.
     */
    private const val POLL_INTERVAL_MS = 15_000L
    /**
     * How long a download may go with no attached operation, or with no first request sent, before
     * computeCause reports a queue cause.
     */
    private const val QUEUE_THRESHOLD_MS = 30_000L
    /**
     * How long without byte growth before a stall-based suspected cause can apply.
     */
    private const val STALL_THRESHOLD_MS = 20_000L
    /**
     * The oldest kept speed sample must be at least this old before isSlowDownload judges the
     * speed.
     */
    private const val SLOW_GRACE_MS = 30_000L
    private const val QUEUE_PAUSE_THRESHOLD_MS = 10_000L
    /**
     * 100 KiB/s, which is 102400 bytes per second.
     */
    private const val SLOW_SPEED_BYTES_PER_SECOND = 100 * 1024L
    /**
     * Samples older than this are trimmed, but trimSpeedSamples always keeps at least one.
     */
    private const val SPEED_WINDOW_MS = 60_000L
    /**
     * Minimum spacing between speed samples, which also limits how often updateProgress refreshes
     * the metrics snapshot.
     */
    private const val SPEED_SAMPLE_INTERVAL_MS = 5_000L
    private const val TASK_KEY_LENGTH = 12
    /**
     * Size bucket boundaries for formatSize. Each bucket includes its lower bound and excludes its
     * upper bound.
     */
    private val SIZE_10MB = 10L * 1024 * 1024
    private val SIZE_100MB = 100L * 1024 * 1024
    private val SIZE_1GB = 1024L * 1024 * 1024
    private val SIZE_4GB = 4L * 1024 * 1024 * 1024
    /**
     * Speed bucket boundaries in bytes per second for formatSpeed.
     */
    private const val SPEED_32K = 32L * 1024
    private const val SPEED_100K = 100L * 1024
    private const val SPEED_500K = 500L * 1024
    private const val SPEED_2M = 2L * 1024 * 1024
    private const val SPEED_10M = 10L * 1024 * 1024
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The SupervisorJob keeps a failed monitor child from cancelling the scope, so ensureMonitor
     * can launch again later.
     */
    private val scope = CoroutineScope(SupervisorJob() + NetworkProbeManager.instance.stateAlias.dispatcher())
    /**
     * Holds running and paused trackers alike; entries leave only through removeTrackerState. A
     * LinkedHashMap keeps insertion order when iterating.
     */
    private val trackers = linkedMapOf<String, DownloadTracker>()
    /**
     * Keys of trackers that are running, not paused. It is a concurrent set because isTracked
     * reads it on the caller's thread. The monitor loop ends once it is empty.
     */
    private val activeKeys = ConcurrentHashMap.newKeySet<String>()
    // Keys of trackers created fresh (not resumed), until claimed through removeStartingKey
    private val startingKeys = ConcurrentHashMap.newKeySet<String>()
    /**
     * Random per process, so taskKey gives the same key for a file within one run and different
     * keys across runs.
     */
    private val sessionId = UUID.randomUUID().toString()
    /**
     * The current monitor loop; ensureMonitor only launches a new one when this is absent or
     * finished.
     */
    private var monitorJob: Job? = null

    /**
     * Time fields named *Time without "Wall" use elapsedRealtime, except lastStartTime and
     * lastPauseTime, which are wall-clock milliseconds reported as seconds. Zero in a time field
     * means "not yet". startMode is "fresh" or "resume".
     */
    data class DownloadTracker(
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
        var operationEnqueuedTime: Long = 0,
        var firstProgressTime: Long = 0,
        var lastProgressTime: Long = 0,
        var lastDownloadedBytes: Long = 0,
        var resumeBytes: Long = 0,
        var maxProgressGap: Long = 0,
        var premiumWaitObserved: Boolean = false,
        var premiumWaitActive: Boolean = false,
        var premiumWaitStartBytes: Long = 0,
        var pendingPauseElapsedTime: Long = 0,
        var pendingPauseWallTime: Long = 0,
        var pendingPauseCause: String? = null,
        var lastOperationMetrics: OperationMetrics? = null,
        val speedSamples: ArrayDeque<SpeedSample> = ArrayDeque(),
        var lastSpeedSampleTime: Long = 0,
        var operation: FileLoadOperation? = null
    )

    /**
     * A snapshot of the operation's diagnostic getters. reportDiagnosis reads this snapshot, not
     * the live operation, so a report still carries values after finishTracking detaches the
     * operation.
     */
    data class OperationMetrics(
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

    /**
     * The elapsedRealtime of the sample and the tracker's lastDownloadedBytes at that moment.
     */
    data class SpeedSample(
        val time: Long,
        val downloadedBytes: Long
    )

    /**
     * Creates a tracker, resumes a paused one, or only refreshes the size of one already running
     * when the start is a duplicate.
     */
    private fun startTracker(account: Int, fileName: String, totalBytes: Long) {
        // With diagnostics disabled, any leftover state for this file is dropped instead.
        if (!isRemoteEnabled()) {
            removeTrackerState(account, fileName)
            return
        }

        val key = keyOf(account, fileName)
        val existing = trackers[key]
        if (existing != null) {
            // A paused tracker gets a full timing reset. A running one keeps its timing, and only
            // a positive size replaces the known total.
            if (existing.paused) {
                resumeState(existing, totalBytes)
            } else if (totalBytes > 0) {
                existing.totalBytes = totalBytes
            }
            // The key is added again because finishTracking removed it when the tracker paused.
            activeKeys.add(key)
            ensureMonitor()
            return
        }

        val now = SystemClock.elapsedRealtime()
        // requestedTime and causeStartedTime share the same elapsed moment. lastPauseTime starts
        // at 0, so action_times reports "start/0" until a pause happens.
        trackers[key] = DownloadTracker(account, fileName, now, totalBytes, System.currentTimeMillis(), 0, "fresh", now)
        activeKeys.add(key)
        // Only fresh trackers enter startingKeys. resumeState removes the key instead.
        startingKeys.add(key)
        ensureMonitor()
    }

    private fun attachOperation(account: Int, fileName: String, operation: FileLoadOperation) {
        val key = keyOf(account, fileName)
        val tracker = trackers[key]
        // Diagnostics are switched off on an operation that no running tracker will own, so it
        // stops collecting data.
        if (tracker == null || tracker.paused || !activeKeys.contains(key)) {
            operation.setDiagnosticEnabled(false)
            return
        }
        tracker.operation = operation
        // reportDiagnosis turns this into the request-to-enqueue wait, which then replaces the
        // still-running wait.
        tracker.operationEnqueuedTime = SystemClock.elapsedRealtime()
    }

    private fun updateProgress(account: Int, fileName: String, downloadedBytes: Long, totalBytes: Long) {
        val key = keyOf(account, fileName)
        val tracker = trackers[key] ?: return
        if (tracker.paused || !activeKeys.contains(key)) {
            return
        }

        val now = SystemClock.elapsedRealtime()
        val previousDownloadedBytes = tracker.lastDownloadedBytes
        // The first report only sets baselines and measures no gap. On a resume, the bytes already
        // present are kept as resumeBytes; for example, 40 MB reports as "10_100mb".
        if (tracker.firstProgressTime == 0L) {
            tracker.firstProgressTime = now
            tracker.resumeBytes = if (tracker.startMode == "resume") downloadedBytes else 0L
            tracker.lastDownloadedBytes = downloadedBytes
            tracker.lastProgressTime = now
        } else if (downloadedBytes > tracker.lastDownloadedBytes) {
            tracker.maxProgressGap = maxOf(tracker.maxProgressGap, now - tracker.lastProgressTime)
            tracker.lastDownloadedBytes = downloadedBytes
            tracker.lastProgressTime = now
        }
        // Samples lastDownloadedBytes, which was just updated, at most once every 5 s; metrics are
        // refreshed on that same cadence.
        val sampledSpeed = addSpeedSample(tracker, now)

        if (totalBytes > 0) {
            tracker.totalBytes = totalBytes
        }
        if (sampledSpeed) {
            captureOperationMetrics(tracker)
        }
        // The premium wait ends only when bytes exceed both the previous value and the value at
        // confirmation. For example, a wait confirmed at 5 MB ends when progress reaches 5.5 MB.
        if (tracker.premiumWaitActive && downloadedBytes > maxOf(previousDownloadedBytes, tracker.premiumWaitStartBytes)) {
            tracker.premiumWaitActive = false
            if (!sampledSpeed) {
                captureOperationMetrics(tracker)
            }
            // Recomputing moves the tracker off the premium cause, and switchCause reports how
            // long that premium period lasted.
            switchCause(tracker, computeCause(tracker, now), now)
        }
    }

    @JvmStatic
    fun markCompleted(account: Int, fileName: String) {
        // Ends in setFinalCause on the main thread as a terminal "completed" report.
        postRecordCause(account, fileName, "completed")
    }

    /**
     * Closes the tracker with one terminal "failed" report. A cause still "normal" is reported as
     * transfer_failed_unknown.
     */
    private fun failTracker(account: Int, fileName: String) {
        val tracker = trackers[keyOf(account, fileName)] ?: return
        if (!isRemoteEnabled()) {
            removeTrackerState(account, fileName)
            return
        }
        val now = SystemClock.elapsedRealtime()
        captureOperationMetrics(tracker)
        addSpeedSample(tracker, now)
        // Switching first closes any earlier abnormal cause with its own cause_changed event, so
        // the failed report carries the cause in force at failure.
        switchCause(tracker, computeCause(tracker, now), now)
        reportDiagnosis(
            tracker,
            "failed",
            tracker.currentCause.takeUnless { it == "normal" } ?: "transfer_failed_unknown",
            "none",
            tracker.causeStartedTime,
            true
        )
    }

    @JvmStatic
    fun pauseDownload(account: Int, fileName: String) {
        postPause(account, fileName)
    }

    /**
     * Terminal "deleted" report. No fallback is given, so a normal download reports cause
     * "normal".
     */
    private fun deleteTracker(account: Int, fileName: String) {
        val tracker = trackers[keyOf(account, fileName)] ?: return
        setFinalCause(tracker, "deleted", null)
    }

    /**
     * Sends a "background" report for every active tracker of every account. Trackers whose
     * account is in the set are also paused with next_cause user_paused; the rest keep running.
     */
    private fun pauseBackgroundAccounts(accountsToPause: Set<Int>) {
        if (!isRemoteEnabled()) {
            trackers.values.toList().forEach { removeTrackerState(it.account, it.fileName) }
            return
        }
        val now = SystemClock.elapsedRealtime()
        // mapNotNull copies into a list, so finishTracking can remove keys from activeKeys during
        // the loop.
        val pausedAccountTasks = activeKeys.mapNotNull { trackers[it] }
        pausedAccountTasks.forEach { tracker ->
            captureOperationMetrics(tracker)
            addSpeedSample(tracker, now)
            switchCause(tracker, computeCause(tracker, now), now)
            val pauseAccountTask = accountsToPause.contains(tracker.account)
            if (pauseAccountTask) {
                // Set before the report so that action_times already shows this pause.
                tracker.lastPauseTime = System.currentTimeMillis()
            }
            reportDiagnosis(
                tracker,
                "background",
                tracker.currentCause,
                if (pauseAccountTask) "user_paused" else "none",
                tracker.causeStartedTime,
                false
            )
            if (pauseAccountTask) {
                finishTracking(tracker, "user_paused", now)
            }
        }
    }

    // Records the pause moment and its cause ahead of the actual pause
    private fun resumeTracker(account: Int, fileName: String) {
        val key = keyOf(account, fileName)
        val tracker = trackers[key] ?: return
        // Paused or inactive trackers record nothing. The recorded values stay until resetState
        // clears them in pause, finishTracking, resumeState or postReset.
        if (tracker.paused || !activeKeys.contains(key)) return
        val now = SystemClock.elapsedRealtime()
        captureOperationMetrics(tracker)
        addSpeedSample(tracker, now)
        tracker.pendingPauseElapsedTime = now
        tracker.pendingPauseWallTime = System.currentTimeMillis()
        // pause later uses this cause and these timestamps in place of ones taken when it runs.
        tracker.pendingPauseCause = computeCause(tracker, now)
    }

    private fun resetTracker(account: Int, fileName: String) {
        // Clears only the pending pause data; timing, progress and cause are kept.
        val tracker = trackers[keyOf(account, fileName)] ?: return
        resetState(tracker)
    }

    private fun removeAccountTrackers(account: Int) {
        // filter builds a list first, so removing entries does not change the map during
        // iteration.
        trackers.values.filter { it.account == account }.forEach { removeTrackerState(it.account, it.fileName) }
    }

    private fun confirmPremiumLimit(account: Int, fileName: String, operation: FileLoadOperation) {
        val key = keyOf(account, fileName)
        val tracker = trackers[key] ?: return
        if (tracker.paused || !activeKeys.contains(key)) return
        val now = SystemClock.elapsedRealtime()
        // premiumWaitObserved stays true until resumeState and is reported as premium_wait.
        // premiumWaitActive lasts only until bytes grow past premiumWaitStartBytes.
        tracker.premiumWaitObserved = true
        tracker.premiumWaitActive = true
        tracker.premiumWaitStartBytes = tracker.lastDownloadedBytes
        // The passed operation becomes the tracker's operation even if another one was attached
        // before.
        tracker.operation = operation
        captureOperationMetrics(tracker)
        switchCause(tracker, "server_premium_limit_confirmed", now)
    }

    @JvmStatic
    fun isTracked(account: Int, fileName: String): Boolean {
        // Callable on any thread because it only reads the concurrent activeKeys. When the feature
        // is off it queues cleanup on the main thread and answers false. Any exception also gives
        // false.
        return runCatching {
            val key = keyOf(account, fileName)
            if (!isRemoteEnabled()) {
                if (key in activeKeys) {
                    runOnMain { removeTrackerState(account, fileName) }
                }
                return@runCatching false
            }
            key in activeKeys
        }.onFailure(::logError).getOrDefault(false)
    }

    private fun pause(account: Int, fileName: String) {
        val tracker = trackers[keyOf(account, fileName)] ?: return
        if (tracker.paused) return
        // Zero means resumeTracker recorded nothing, so the current time is used instead.
        val now = tracker.pendingPauseElapsedTime.takeIf { it != 0L } ?: SystemClock.elapsedRealtime()
        val pauseWallTime = tracker.pendingPauseWallTime.takeIf { it != 0L } ?: System.currentTimeMillis()
        val cause = tracker.pendingPauseCause ?: run {
            captureOperationMetrics(tracker)
            addSpeedSample(tracker, now)
            computeCause(tracker, now)
        }
        tracker.lastPauseTime = pauseWallTime
        // First moves to the cause seen at pause time. transitionCause then reports it with
        // boundary "paused", if it is abnormal. For example, a stall already in progress reports
        // "paused" with its duration since the stall began.
        switchCause(tracker, cause, now)
        transitionCause(tracker, "paused", "user_paused", now)
        resetState(tracker)
        // The tracker stays in trackers marked paused, so a later postStart takes the resume path.
        finishTracking(tracker, "user_paused", now)
    }

    private fun removeAllTrackers() {
        // toList copies the values first, because removeTrackerState removes entries from the map.
        trackers.values.toList().forEach { removeTrackerState(it.account, it.fileName) }
    }

    @JvmStatic
    fun removeStartingKey(account: Int, fileName: String): Boolean {
        return runCatching {
            startingKeys.remove(keyOf(account, fileName))
        }.onFailure(::logError).getOrDefault(false)
    }

    /**
     * Marks the tracker paused under the given cause and detaches its operation after switching
     * off its diagnostics. The tracker stays in the map, but without its active key the monitor
     * and updateProgress skip it.
     */
    private fun finishTracking(tracker: DownloadTracker, cause: String, now: Long) {
        tracker.paused = true
        tracker.currentCause = cause
        tracker.causeStartedTime = now
        resetState(tracker)
        tracker.operation?.setDiagnosticEnabled(false)
        tracker.operation = null
        val key = keyOf(tracker.account, tracker.fileName)
        activeKeys.remove(key)
        startingKeys.remove(key)
    }

    private fun removeTrackerState(account: Int, fileName: String) {
        val key = keyOf(account, fileName)
        // Removes the tracker completely with no report, and switches off diagnostics on any
        // attached operation.
        trackers.remove(key)?.operation?.setDiagnosticEnabled(false)
        activeKeys.remove(key)
        startingKeys.remove(key)
    }

    private fun ensureMonitor() {
        // Only one loop runs at a time. The loop checks activeKeys before each delay. A start that
        // arrives while the loop is still running is picked up by that same loop.
        if (monitorJob?.isActive == true) return
        monitorJob = scope.launch {
            while (isActive && activeKeys.isNotEmpty()) {
                delay(POLL_INTERVAL_MS)
                // Turning the flag off mid-session drops every tracker and ends the loop.
                if (!isRemoteEnabled()) {
                    runSafely(::removeAllTrackers)
                    return@launch
                }
                runSafely {
                    val now = SystemClock.elapsedRealtime()
                    activeKeys.mapNotNull { trackers[it] }.forEach { tracker ->
                        captureOperationMetrics(tracker)
                        addSpeedSample(tracker, now)
                        switchCause(tracker, computeCause(tracker, now), now)
                    }
                }
            }
        }
    }

    private fun computeCause(tracker: DownloadTracker, now: Long): String {
        val operation = tracker.operation
        // The first matching rule wins, in this order: confirmed server or app limits, queue
        // pauses, queue waits, offline, then stall- and speed-based suspected causes.
        return when {
            tracker.paused -> "user_paused"
            tracker.premiumWaitActive -> "server_premium_limit_confirmed"
            operation?.hasDiagnosticLimitInvalid() == true -> "server_chunk_limit_confirmed"
            operation?.hasDiagnosticConfigMismatch() == true -> "app_config_mismatch_confirmed"
            // A queue pause counts only after the current pause has lasted 10 s. Whether it was
            // preempted by priority decides which confirmed cause applies.
            operation != null && operation.isDiagnosticQueuePaused && operation.getDiagnosticCurrentQueuePauseDuration() >= QUEUE_PAUSE_THRESHOLD_MS -> {
                if (operation.isDiagnosticCurrentQueuePausePriorityPreempted()) {
                    "app_priority_preemption_confirmed"
                } else {
                    "app_queue_capacity_pause_confirmed"
                }
            }
            // No operation has been attached 30 s after the request.
            !tracker.paused && operation == null && now - tracker.requestedTime >= QUEUE_THRESHOLD_MS -> "app_manager_queue_confirmed"
            // An operation is attached but has sent no first request after waiting 30 s in its
            // queue.
            operation != null && operation.getDiagnosticFirstRequestTime() == 0L && operation.getDiagnosticQueueWaitDuration() >= QUEUE_THRESHOLD_MS -> "app_fileloader_queue_confirmed"
            // Applies when the device is offline or when the account's real connection state
            // equals 2.
            !ApplicationLoader.isNetworkOnline() || ConnectionsManager.getInstance(tracker.account).getRealConnectionState() == 2 -> "network_offline_confirmed"
            else -> {
                val stallDuration = stallDuration(tracker, now)
                val isSlowSpeed = isSlowDownload(tracker, now)
                when {
                    (operation?.getDiagnosticCurrentConcurrentOperations() ?: 0) > 1 && (stallDuration >= STALL_THRESHOLD_MS || isSlowSpeed) -> "app_concurrent_download_competition_suspected"
                    // Requests were sent but none are outstanding, yet bytes have not grown for 20
                    // s.
                    operation != null && operation.getDiagnosticRequestsSent() > 0 && operation.getDiagnosticActiveRequestCount() == 0 && stallDuration >= STALL_THRESHOLD_MS -> "app_request_pipeline_stall_suspected"
                    // Requests are outstanding but no bytes have arrived for 20 s.
                    operation != null && operation.getDiagnosticActiveRequestCount() > 0 && stallDuration >= STALL_THRESHOLD_MS -> "network_stall_suspected"
                    isSlowSpeed -> "network_slow_suspected"
                    else -> "normal"
                }
            }
        }
    }

    private fun switchCause(tracker: DownloadTracker, cause: String, now: Long) {
        // Entering an abnormal cause is silent; its event is sent when it ends, together with its
        // duration. For example, network_stall_suspected from 100 s to 160 s, then normal, reports
        // a cause_duration of "1_3m".
        if (tracker.currentCause == cause) return
        if (isAbnormalCause(tracker.currentCause)) {
            reportDiagnosis(tracker, "cause_changed", tracker.currentCause, cause, tracker.causeStartedTime, false)
        }
        tracker.currentCause = cause
        tracker.causeStartedTime = now
    }

    private fun captureOperationMetrics(tracker: DownloadTracker) {
        // Without an operation the previous snapshot is kept, so reports still show the last known
        // metrics.
        val operation = tracker.operation ?: return
        tracker.lastOperationMetrics = OperationMetrics(
            operation.getDiagnosticQueueWaitDuration(),
            operation.priority,
            operation.getDiagnosticMaxQueuePosition(),
            operation.getDiagnosticCurrentConcurrentOperations(),
            operation.getDiagnosticMaxConcurrentOperations(),
            operation.getDiagnosticMaxHigherPriorityOperations(),
            operation.getDiagnosticQueuePauseCount(),
            operation.getDiagnosticQueuePauseDuration(),
            operation.getDiagnosticPriorityPreemptionCount(),
            operation.getDiagnosticRequestsSent(),
            operation.getDiagnosticResponsesReceived(),
            operation.getDiagnosticActiveRequestCount(),
            operation.getDiagnosticRequestErrors(),
            operation.getDiagnosticRequestErrorFlags(),
            operation.getDiagnosticMaxRequestDuration(),
            operation.getDiagnosticChunkSize(),
            operation.getDiagnosticMaxDownloadRequests(),
            operation.getDatacenterId()
        )
    }

    // Time since the last sign of progress (or since the request, if none yet)
    private fun stallDuration(tracker: DownloadTracker, now: Long): Long {
        // A paused tracker with a recorded pause gives 0. Before any progress, the baseline is
        // requestedTime unless the operation reports a nonzero first request time. The result is
        // clamped so it never goes negative.
        val baseline = when {
            tracker.paused && tracker.lastPauseTime > 0 -> now
            tracker.lastProgressTime != 0L -> tracker.lastProgressTime
            tracker.operation?.getDiagnosticFirstRequestTime() == 0L -> tracker.requestedTime
            else -> tracker.operation?.getDiagnosticFirstRequestTime() ?: tracker.requestedTime
        }
        return (now - baseline).coerceAtLeast(0)
    }

    /**
     * Needs samples covering at least 30 s. For example, 1 MiB at 0 s and 3 MiB at 40 s gives
     * 52428 B/s, which is under 102400, so the download counts as slow.
     */
    private fun isSlowDownload(tracker: DownloadTracker, now: Long): Boolean {
        trimSpeedSamples(tracker, now)
        val first = tracker.speedSamples.peekFirst() ?: return false
        if (now - first.time < SLOW_GRACE_MS) return false
        return currentSpeed(tracker, now) < SLOW_SPEED_BYTES_PER_SECOND
    }

    private fun addSpeedSample(tracker: DownloadTracker, now: Long): Boolean {
        // Nothing is sampled before the first progress. The result is true only when a sample was
        // actually added, which callers use to decide whether to refresh metrics.
        if (tracker.firstProgressTime == 0L) return false
        if (tracker.lastSpeedSampleTime != 0L && now - tracker.lastSpeedSampleTime < SPEED_SAMPLE_INTERVAL_MS) {
            return false
        }
        tracker.speedSamples.addLast(SpeedSample(now, tracker.lastDownloadedBytes))
        tracker.lastSpeedSampleTime = now
        trimSpeedSamples(tracker, now)
        return true
    }

    /**
     * Averages from the oldest kept sample to now, using the latest byte count. For example, 2 MiB
     * more over 20 s gives 104857 B/s. The result is 0 with no samples or no elapsed time.
     */
    private fun currentSpeed(tracker: DownloadTracker, now: Long): Long {
        trimSpeedSamples(tracker, now)
        val first = tracker.speedSamples.peekFirst() ?: return 0L
        val elapsed = now - first.time
        if (elapsed <= 0L) return 0L
        // Clamped so a lower byte count can never give a negative speed.
        val downloadedDelta = (tracker.lastDownloadedBytes - first.downloadedBytes).coerceAtLeast(0L)
        return downloadedDelta * 1000L / elapsed
    }

    private fun trimSpeedSamples(tracker: DownloadTracker, now: Long) {
        val minTime = now - SPEED_WINDOW_MS
        // At least one sample is always kept. With samples at 0 s and 70 s and now at 75 s, only
        // the 70 s sample remains.
        while (tracker.speedSamples.size > 1 && tracker.speedSamples.peekFirst().time < minTime) {
            tracker.speedSamples.removeFirst()
        }
    }

    /**
     * Reports an abnormal cause at a boundary without changing currentCause, and restarts its
     * timer, so the next report measures only the time after the boundary.
     */
    private fun transitionCause(tracker: DownloadTracker, boundary: String, nextCause: String, now: Long) {
        if (!isAbnormalCause(tracker.currentCause)) return
        reportDiagnosis(tracker, boundary, tracker.currentCause, nextCause, tracker.causeStartedTime, false)
        tracker.causeStartedTime = now
    }

    private inline fun runSafely(action: () -> Unit) {
        // Exceptions are logged and swallowed.
        runCatching(action).onFailure(::logError)
    }

    private fun setFinalCause(tracker: DownloadTracker, cause: String, fallbackCause: String?) {
        val now = SystemClock.elapsedRealtime()
        // Paused trackers keep their stored cause instead of being recomputed from a detached
        // operation. fallbackCause replaces only "normal", and every caller shown here passes
        // null.
        if (!tracker.paused) {
            captureOperationMetrics(tracker)
            addSpeedSample(tracker, now)
            switchCause(tracker, computeCause(tracker, now), now)
        }
        reportDiagnosis(
            tracker,
            cause,
            if (tracker.currentCause != "normal" || fallbackCause == null) tracker.currentCause else fallbackCause,
            "none",
            tracker.causeStartedTime,
            true
        )
    }

    private fun reportDiagnosis(
        tracker: DownloadTracker,
        boundary: String,
        cause: String,
        nextCause: String,
        causeStartedTime: Long,
        terminal: Boolean
    ) {
        // The finally block removes a terminal tracker even when the flag is off or logging
        // throws.
        try {
        if (!isRemoteEnabled()) {
            removeTrackerState(tracker.account, tracker.fileName)
            return
        }
        runCatching {
            val now = SystemClock.elapsedRealtime()
            val operation = tracker.lastOperationMetrics
            // Before an operation is enqueued, the wait runs until now. Afterwards it is enqueue
            // minus request; for example, requested at 1000 ms and enqueued at 4000 ms gives
            // "1_5s".
            val queueWait = if (tracker.operationEnqueuedTime == 0L) {
                now - tracker.requestedTime
            } else {
                tracker.operationEnqueuedTime - tracker.requestedTime
            }
            val connectionsManager = ConnectionsManager.getInstance(tracker.account)
            // A lookup that fails or returns Int.MAX_VALUE is reported as -1.
            val datacenterId = runCatching { connectionsManager.currentDatacenterId }.getOrDefault(-1).takeUnless { it == Int.MAX_VALUE } ?: -1
            // A ping that is not positive, or a call that fails, is reported as -1.
            val pingTime = runCatching { ConnectionsManager.native_getCurrentPingTime(tracker.account).takeIf { it > 0 } ?: -1 }.getOrDefault(-1)
            EventLogger.logEventWithParams(
                "download_diagnosis",
                linkedMapOf(
                    "cause" to cause,
                    "next_cause" to nextCause,
                    "cause_duration" to if (isAbnormalCause(cause)) formatDuration(now - causeStartedTime) else "none",
                    "boundary" to boundary,
                    "task_key" to taskKey(tracker.fileName),
                    "start_mode" to tracker.startMode,
                    "action_times" to
                        "${tracker.lastStartTime / 1000}/${tracker.lastPauseTime / 1000}",
                    "account_state" to
                        "${tracker.account}/${UserConfig.selectedAccount}",
                    "size_bucket" to formatSize(tracker.totalBytes),
                    "resume_bytes" to formatSize(tracker.resumeBytes),
                    "total_time" to formatDuration(now - tracker.requestedTime),
                    "queue_time" to
                        "${formatDuration(queueWait)}/${formatDuration(operation?.queueWaitDuration ?: 0L)}",
                    "first_byte_time" to formatDuration(
                        tracker.firstProgressTime.takeIf { it != 0L }?.minus(tracker.requestedTime) ?: 0
                    ),
                    "max_stall_time" to formatDuration(maxStallTime(tracker, now)),
                    "speed_bucket" to formatSpeed(currentSpeed(tracker, now)),
                    "priority" to (operation?.priority ?: -1),
                    "queue_state" to
                        "${operation?.maxQueuePosition ?: -1}/${operation?.currentConcurrentOperations ?: 0}/${operation?.maxConcurrentOperations ?: 0}/${operation?.maxHigherPriorityOperations ?: 0}",
                    "queue_pause" to
                        "${operation?.queuePauseCount ?: 0}/${formatDuration(operation?.queuePauseDuration ?: 0)}/${operation?.priorityPreemptionCount ?: 0}",
                    "request_counts" to
                        "${operation?.requestsSent ?: 0}/${operation?.responsesReceived ?: 0}/${operation?.activeRequests ?: 0}",
                    "request_errors" to
                        "${operation?.requestErrors ?: 0}/${operation?.requestErrorFlags ?: 0}",
                    "max_request_time" to formatDuration(operation?.maxRequestDuration ?: 0),
                    "premium_wait" to tracker.premiumWaitObserved,
                    "config_state" to
                        "${UserConfig.getInstance(tracker.account).isPremium}/${MessagesController.getInstance(tracker.account).downloadPremiumLevel}/${MessagesController.getInstance(UserConfig.selectedAccount).downloadPremiumLevel}/${(operation?.chunkSize ?: 0) / 1024}/${operation?.maxDownloadRequests ?: 0}",
                    "network_state" to
                        "${networkType()}/${connectionsManager.realConnectionState}/${SharedConfig.isProxyEnabled()}/$datacenterId/$pingTime",
                    "dc_id" to (operation?.datacenterId ?: 0)
                )
            )
        }.onFailure(::logError)
        } finally {
            if (terminal) {
                removeTrackerState(tracker.account, tracker.fileName)
            }
        }
    }

    private fun isRemoteEnabled(): Boolean {
        return runCatching {
            // False when the remote config object is null or the call throws.
            ApplicationLoader.mFirebaseRemoteConfig?.getBoolean("download_diagnosis_enabled") == true
        }.onFailure(::logError).getOrDefault(false)
    }

    private fun runOnMain(action: () -> Unit) {
        // On the main thread the action runs right away, before this call returns; otherwise it is
        // posted. The lambda is always wrapped in runSafely.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runSafely(action)
        } else {
            runCatching { mainHandler.post { runSafely(action) } }.onFailure(::logError)
        }
    }

    private fun logError(throwable: Throwable) {
        runCatching { FileLog.e(throwable) }
    }

    @JvmStatic
    fun postStart(account: Int, fileName: String, totalBytes: Long) {
        // Empty file names are ignored, and so is everything while the feature is off.
        if (!isRemoteEnabled() || fileName.isEmpty()) return
        runOnMain { startTracker(account, fileName, totalBytes) }
    }

    @JvmStatic
    fun postAttach(account: Int, fileName: String, operation: FileLoadOperation) {
        // Checking isTracked first avoids posting for untracked files. attachOperation checks
        // again on the main thread.
        if (!isTracked(account, fileName)) return
        runOnMain { attachOperation(account, fileName, operation) }
    }

    @JvmStatic
    fun postProgress(account: Int, fileName: String, downloadedBytes: Long, totalBytes: Long) {
        if (!isTracked(account, fileName)) return
        runOnMain { updateProgress(account, fileName, downloadedBytes, totalBytes) }
    }

    @JvmStatic
    fun postPause(account: Int, fileName: String) {
        // Has no isTracked check; pause returns by itself for missing or already paused trackers.
        runOnMain { pause(account, fileName) }
    }

    @JvmStatic
    fun postResume(account: Int, fileName: String) {
        runOnMain { resumeTracker(account, fileName) }
    }

    @JvmStatic
    fun postReset(account: Int, fileName: String) {
        runOnMain { resetTracker(account, fileName) }
    }

    @JvmStatic
    fun postFail(account: Int, fileName: String) {
        runOnMain { failTracker(account, fileName) }
    }

    @JvmStatic
    fun postDelete(account: Int, fileName: String) {
        runOnMain { deleteTracker(account, fileName) }
    }

    @JvmStatic
    fun postPauseBackground(accountsToPause: Set<Int>) {
        runOnMain { pauseBackgroundAccounts(accountsToPause) }
    }

    @JvmStatic
    fun postRemoveAccount(account: Int) {
        runOnMain { removeAccountTrackers(account) }
    }

    @JvmStatic
    fun postPremiumLimit(account: Int, operation: FileLoadOperation) {
        // operation.fileName must not be null; the !! throws before the isTracked check.
        val fileName = operation.fileName!!
        if (!isTracked(account, fileName)) return
        runOnMain { confirmPremiumLimit(account, fileName, operation) }
    }

    @JvmStatic
    fun postUntrack(account: Int, fileName: String) {
        // Drops the tracker without sending any report.
        runOnMain { removeTrackerState(account, fileName) }
    }

    private fun postRecordCause(account: Int, fileName: String, cause: String) {
        runOnMain { applyCause(account, fileName, cause) }
    }

    private fun applyCause(account: Int, fileName: String, cause: String) {
        // When the tracker is missing, any stray keys are still cleared.
        val tracker = trackers[keyOf(account, fileName)] ?: run {
            removeTrackerState(account, fileName)
            return
        }
        if (!isRemoteEnabled()) {
            removeTrackerState(account, fileName)
            return
        }
        setFinalCause(tracker, cause, null)
    }

    /**
     * "normal" and "user_paused" never get cause_changed events or a cause_duration.
     */
    private fun isAbnormalCause(cause: String) = cause != "normal" && cause != "user_paused"

    /**
     * Starts a new attempt on the same tracker. Timing restarts from now, and startMode becomes
     * "resume" so the first progress records resumeBytes.
     */
    private fun resumeState(tracker: DownloadTracker, totalBytes: Long) {
        tracker.requestedTime = SystemClock.elapsedRealtime()
        if (totalBytes > 0) {
            tracker.totalBytes = totalBytes
        }
        tracker.lastStartTime = System.currentTimeMillis()
        tracker.startMode = "resume"
        tracker.paused = false
        resetState(tracker)
        // After a resume, removeStartingKey returns false for this key.
        startingKeys.remove(keyOf(tracker.account, tracker.fileName))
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
        tracker.causeStartedTime = tracker.requestedTime
        tracker.lastOperationMetrics = null
        tracker.speedSamples.clear()
        tracker.lastSpeedSampleTime = 0L
        tracker.operation = null
    }

    private fun resetState(tracker: DownloadTracker) {
        tracker.pendingPauseElapsedTime = 0L
        tracker.pendingPauseWallTime = 0L
        tracker.pendingPauseCause = null
    }

    /**
     * The account prefix keeps the same file name under different accounts apart.
     */
    private fun keyOf(account: Int, fileName: String) = "$account:$fileName"

    // Session-salted hash, so file names are not reported directly
    private fun taskKey(fileName: String): String {
        // Reports the first 12 hex characters of the MD5, or "unknown" if MD5 returns null.
        return (Utilities.MD5("$sessionId:$fileName") ?: "unknown").take(TASK_KEY_LENGTH)
    }

    /**
     * The larger of the longest gap already recorded and the stall still in progress.
     */
    private fun maxStallTime(tracker: DownloadTracker, now: Long) = maxOf(tracker.maxProgressGap, stallDuration(tracker, now))

    private fun networkType(): String {
        return when (ApplicationLoader.getCurrentNetworkType()) {
            1 -> "wifi"
            2 -> "roaming"
            else -> "mobile"
        }
    }

    private fun formatDuration(ms: Long): String {
        return when {
            // Each bucket includes its lower bound and excludes its upper bound. For example,
            // 15000 ms gives "15_30s" and 0 or a negative value gives "none".
            ms <= 0L -> "none"
            ms < 1_000L -> "lt_1s"
            ms < 5_000L -> "1_5s"
            ms < 15_000L -> "5_15s"
            ms < 30_000L -> "15_30s"
            ms < 60_000L -> "30_60s"
            ms < 3 * 60_000L -> "1_3m"
            ms < 10 * 60_000L -> "3_10m"
            else -> "gte_10m"
        }
    }

    private fun formatSize(bytes: Long): String {
        return when {
            // For example, exactly 10 MiB gives "10_100mb".
            bytes <= 0L -> "none"
            bytes < SIZE_10MB -> "lt_10mb"
            bytes < SIZE_100MB -> "10_100mb"
            bytes < SIZE_1GB -> "100mb_1gb"
            bytes < SIZE_4GB -> "1_4gb"
            else -> "gte_4gb"
        }
    }

    private fun formatSpeed(bytesPerSecond: Long): String {
        return when {
            // There is no "none" bucket here, so a speed of 0 reports as "lt_32k".
            bytesPerSecond < SPEED_32K -> "lt_32k"
            bytesPerSecond < SPEED_100K -> "32_100k"
            bytesPerSecond < SPEED_500K -> "100_500k"
            bytesPerSecond < SPEED_2M -> "500k_2m"
            bytesPerSecond < SPEED_10M -> "2_10m"
            else -> "gte_10m"
        }
    }
}
