/*
 * Collects telemetry for one video playback at a time, folds it into coarse buckets, and logs one
 * "video_playback" analytics event per playback. Public report methods turn player callbacks into
 * ReportEvents and push them into the current PlaybackHandle's bounded channels, waking a
 * conflated signal. A PlaybackSession coroutine on the IO dispatcher waits for that signal and
 * drains the events into its private counters. When the handle leaves IdleState (released,
 * replaced or completed), the session emits at most one PlaybackPayload into a process-wide
 * ReportQueue, whose coroutine passes it to Firebase Analytics. beginPlayback returns null until
 * setInitialState has moved the reporter off STATE_IDLE and the feature switch is enabled.
 */
package app.analytics

import android.os.Bundle
import android.os.SystemClock
import app.dialogsync.FeatureSwitches
import app.dialogsync.IssueManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLoadOperationStream
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max

/**
 * Holds at most one current PlaybackHandle; each call to beginPlayback that does not reuse the
 * live handle creates a new handle and session.
 */
class VideoTelemetryReporter {
    /**
     * Gates beginPlayback: while this is STATE_IDLE, no handle is created.
     */
    private val state = AtomicInteger(STATE_IDLE)
    /**
     * Source of handle ids; the first handle gets 1 because incrementAndGet runs before use.
     */
    private val handleCounter = AtomicLong(0L)
    /**
     * A finished handle stays here until beginPlayback or a disabled switch replaces it, so report
     * calls then reach a handle whose sendEvent returns false.
     */
    private val currentHandle = AtomicReference<PlaybackHandle?>(null)
    /**
     * Elapsed-realtime time of a play request made while no live handle existed; 0 means none is
     * pending, and beginPlayback consumes it.
     */
    private val pendingStartMs = AtomicLong(0L)

    /**
     * Returns early once any handle has been stored, even a finished one, because currentHandle is
     * not cleared when a handle finishes.
     */
    fun setInitialState(state: Int) {
        if (currentHandle.get() != null) {
            return
        }
        // Only READY and PLAYING are kept as given; any other value, for example 5, is stored as
        // STATE_IDLE.
        this.state.set(
            when (state) {
                STATE_READY, STATE_PLAYING -> state
                else -> STATE_IDLE
            }
        )
    }

    fun requestPlay() {
        val handle = currentHandle.get()
        // A live handle gets the request as an event, so its session can set its start time if it
        // has none.
        if (handle != null && !handle.isFinished()) {
            handle.sendEvent(ReportEvent.PlayRequested(SystemClock.elapsedRealtime()))
            return
        }
        if (!FeatureSwitches.isEnabled()) {
            return
        }
        // compareAndSet from 0 keeps the first request: a second call before playback begins does
        // not move the recorded start later.
        pendingStartMs.compareAndSet(0L, SystemClock.elapsedRealtime())
    }

    /**
     * Returns the live handle for reuse, or a new handle, or null when the reporter is idle or the
     * switch is off.
     */
    fun beginPlayback(uri: String?, earlyPlay: Boolean, extraKey: String?, preserveMedia: Boolean): FileLoadOperationStream? {
        if (state.get() == STATE_IDLE) {
            return null
        }
        val resourceType = classifyScheme(uri)
        val resourceKey = buildResourceKey(resourceType, extraKey)
        val mediaIdentity = buildMediaKey(resourceType, extraKey)
        val current = currentHandle.get()
        val currentMedia = current?.mediaIdentity
        if (current != null && !current.isFinished()) {
            // With preserveMedia false, a live handle is replaced when its identity was not known
            // or its hash differs; the same scheme and extraKey give the same hash, so the handle
            // is reused.
            if (!preserveMedia && (!current.identityKnown || mediaIdentity != currentMedia)) {
                // A position of -1 and a duration of Long.MIN_VALUE are both negative, so
                // emitSummary falls back to the last position and duration the session saw.
                current.finishWithReason("replaced", -1L, Long.MIN_VALUE, SystemClock.elapsedRealtime())
            } else {
                if (preserveMedia) {
                    current.sendEvent(ReportEvent.PreserveMedia)
                }
                if (!current.identityKnown) {
                    // The handle's identityKnown is fixed at construction, so a reused handle
                    // built without an extraKey gets this event on every reuse.
                    current.sendEvent(ReportEvent.MediaIdentity(resourceType, resourceKey, mediaIdentity, extraKey != null))
                }
                // Makes the session reset errorKind to "none", so an error before re-preparing
                // does not mark a later release as "error".
                current.sendEvent(ReportEvent.PrepareAgain)
                return current
            }
        }
        // Any live handle was already finished above, so clearing the reference here leaves no
        // live handle and drops any pending play time.
        if (!FeatureSwitches.isEnabled()) {
            currentHandle.set(null)
            pendingStartMs.set(0L)
            return null
        }
        val startMs = pendingStartMs.getAndSet(0L)
        // A pending play time wins; otherwise earlyPlay stamps the current time; otherwise 0
        // leaves the start unknown until a PlayRequested event arrives.
        val fallbackStart = when {
            startMs != 0L -> startMs
            earlyPlay -> SystemClock.elapsedRealtime()
            else -> 0L
        }
        // The session is not stored in a field; the coroutine started by launchDrain is what keeps
        // it running.
        val handle = PlaybackHandle(handleCounter.incrementAndGet(), resourceType, resourceKey, mediaIdentity, extraKey != null)
        val session = PlaybackSession(handle, resourceKey, resourceType, mediaIdentity, extraKey != null, fallbackStart, ::enqueueReport)
        // The handle is published before the drain starts; events sent in between wait in the
        // channel and are read after the first signal.
        currentHandle.set(handle)
        session.launchDrain()
        return handle
    }

    /**
     * Hides a finished handle so callers do not keep streaming into one that refuses events.
     */
    fun getActiveHandle(): FileLoadOperationStream? {
        val handle = currentHandle.get() ?: return null
        return if (handle.isFinished()) null else handle
    }

    fun reportDataSource(uri: String?, extraKey: String?) {
        val handle = currentHandle.get() ?: return
        val resourceType = classifyScheme(uri)
        // Without an extraKey, the handle's original keys are kept and the event is marked as
        // having no known identity.
        val resourceKey = extraKey?.let { buildResourceKey(resourceType, it) } ?: handle.resourceKey
        val mediaIdentity = extraKey?.let { buildMediaKey(resourceType, it) } ?: handle.mediaIdentity
        handle.sendEvent(ReportEvent.DataSource(resourceType, resourceKey, mediaIdentity, extraKey != null))
    }

    /**
     * Same key derivation as reportDataSource; the session treats both event types through
     * applyDataSource.
     */
    fun reportMediaIdentity(uri: String?, extraKey: String?) {
        val handle = currentHandle.get() ?: return
        val resourceType = classifyScheme(uri)
        val resourceKey = extraKey?.let { buildResourceKey(resourceType, it) } ?: handle.resourceKey
        val mediaIdentity = extraKey?.let { buildMediaKey(resourceType, it) } ?: handle.mediaIdentity
        handle.sendEvent(ReportEvent.MediaIdentity(resourceType, resourceKey, mediaIdentity, extraKey != null))
    }

    fun reportFirstFrame(renderMs: Long) {
        currentHandle.get()?.sendEvent(ReportEvent.FirstFrame(renderMs))
    }

    fun reportVideoTrack(available: Boolean) {
        currentHandle.get()?.sendEvent(ReportEvent.VideoTrack(available))
    }

    fun reportVideoSize(width: Int, height: Int) {
        currentHandle.get()?.sendEvent(ReportEvent.VideoSize(width, height))
    }

    fun setPlaybackSpeed(speed: Float) {
        currentHandle.get()?.sendEvent(ReportEvent.PlaybackSpeed(speed))
    }

    /**
     * The timestamp is taken on the caller's thread, so played time reflects when playback
     * changed, not when the event was drained.
     */
    fun reportIsPlaying(value: Boolean) {
        currentHandle.get()?.sendEvent(ReportEvent.IsPlaying(value, SystemClock.elapsedRealtime()))
    }

    fun reportPlaybackState(state: Int, positionMs: Long, durationMs: Long) {
        currentHandle.get()?.sendEvent(ReportEvent.PlaybackState(state, positionMs, durationMs, SystemClock.elapsedRealtime()))
    }

    fun reportDiscontinuity(reason: Int) {
        currentHandle.get()?.sendEvent(ReportEvent.Discontinuity(reason))
    }

    fun reportPreserveMedia() {
        currentHandle.get()?.sendEvent(ReportEvent.PreserveMedia)
    }

    fun reportError(error: Throwable?) {
        currentHandle.get()?.sendEvent(ReportEvent.Error(classifyError(error)))
    }

    fun reportReleased(positionMs: Long, durationMs: Long) {
        // Does nothing when the handle is already finished, because finish fails its
        // compareAndSet.
        currentHandle.get()?.finishWithReason("released", positionMs, durationMs, SystemClock.elapsedRealtime())
    }

    /**
     * Matches on the simple class name, case-insensitively, and the first matching rule wins:
     * "SocketTimeoutException" gives "timeout", "HttpDataSourceException" gives "source".
     */
    private fun classifyError(error: Throwable?): String {
        if (error == null) return "unknown"
        val cls = error.javaClass.simpleName
        return when {
            cls.contains("Timeout", true) -> "timeout"
            cls.contains("Decoder", true) || cls.contains("Codec", true) -> "decoder"
            cls.contains("Source", true) || cls.contains("Http", true) -> "source"
            cls.contains("Network", true) -> "network"
            else -> "unknown"
        }
    }

    /**
     * A payload is counted as dropped when there is no queue or the queue's channel is full or
     * closed.
     */
    private fun enqueueReport(payload: ReportPayload) {
        val currentSession = session()
        if (currentSession == null || !currentSession.offerPayload(payload)) {
            droppedReports.incrementAndGet()
        }
    }

    /**
     * Creates the shared queue lazily; when two threads race, the loser shuts down its own queue
     * and uses the winner's, so only one delivery coroutine runs.
     */
    private fun session(): ReportQueue? {
        var sessionHandle = sharedSession.get()
        if (sessionHandle == null) {
            val created = ReportQueue()
            if (sharedSession.compareAndSet(null, created)) {
                created.launchDelivery()
                sessionHandle = created
            } else {
                created.shutdown()
                sessionHandle = sharedSession.get()
            }
        }
        return sessionHandle
    }

    /**
     * Process-wide delivery queue shared by every reporter instance through the companion object.
     */
    private class ReportQueue {
        /**
         * Holds up to 64 payloads; offerPayload does not suspend, so a 65th undelivered payload is
         * refused.
         */
        private val queue = Channel<ReportPayload>(64)
        private val scope = CoroutineScope(SupervisorJob() + IssueManager.instance.issueConfig.defaultDispatcher())

        fun launchDelivery() {
            scope.launch {
                // Runs until the channel is closed; the catch keeps one failed log call from
                // ending the loop.
                for (msg in queue) {
                    try {
                        // With no analytics instance the payload is skipped and lost, not retried.
                        val fa = ApplicationLoader.mFirebaseAnalytics ?: continue
                        // pendingLatency returns null, so toBundle writes no ping_ms.
                        val ping = pendingLatency()
                        fa.logEvent(msg.eventName, msg.toBundle(ping))
                    } catch (_: Throwable) {
                    }
                }
            }
        }

        fun offerPayload(payload: ReportPayload): Boolean = queue.trySend(payload).isSuccess

        /**
         * Called only on a queue that lost the creation race and never launched delivery.
         */
        fun shutdown() {
            queue.cancel()
            scope.cancel()
        }
    }

    /**
     * Aggregates the events of one handle; its mutable fields are touched only from the single
     * drain coroutine, so they need no atomics.
     */
    private class PlaybackSession(
        private val handle: PlaybackHandle,
        private var resourceKey: String,
        private var resourceType: String,
        private var mediaIdentity: String,
        private var identityKnown: Boolean,
        private var startedAtMs: Long,
        private val emit: (ReportPayload) -> Unit
    ) {
        /**
         * The scope is never cancelled directly; the coroutine ends when drain reports that the
         * session is over.
         */
        private val scope = CoroutineScope(SupervisorJob() + IssueManager.instance.issueConfig.ioDispatcher())
        private var videoAvailable = false
        private var isPlaying = false
        private var watchStarted = false
        /**
         * Start of the current playing interval; 0 means no interval is open.
         */
        private var playStartMs = 0L
        private var playedMs = 0L
        private var firstFrameSeen = false
        private var firstFrameRenderMs: Long? = null
        private var startLatencyMs: Long? = null
        private var videoHeight = 0
        private var videoWidth = 0
        private var positionMs = 0L
        /**
         * Long.MIN_VALUE marks an unknown duration, which bucketDuration reports as "unknown".
         */
        private var durationMs = Long.MIN_VALUE
        /**
         * -1 makes the first PlaybackState event always count as a change.
         */
        private var playbackStateCode = -1
        private var buffering = false
        private var bufferStartMs = 0L
        private var bufferedMs = 0L
        private var bufferCount = 0
        private var rebufferCount = 0
        private var discontinuityCount = 0
        /**
         * Slots 0 to 5 hold discontinuity reasons 0 to 5, and slot 6 holds every other reason.
         */
        private val stateCounts = IntArray(7)
        private var playbackSpeed = 1.0f
        private var limitToken: String? = null
        private var errorKind: String = "none"
        private var preserveMedia = false
        /**
         * Guards emitSummary so at most one summary leaves the session, whichever path ends it
         * first.
         */
        private var reported = false

        /**
         * The conflated signal collapses many sends into one wake-up, which is why each wake-up
         * drains until the channels are empty.
         */
        fun launchDrain() {
            scope.launch {
                try {
                    while (true) {
                        handle.awaitSignal()
                        if (drain()) break
                    }
                } catch (_: Throwable) {
                }
            }
        }

        // Processes queued events; returns true once the session has ended.
        private fun drain(): Boolean {
            // Checks run in a fixed order on each pass: an unclaimed terminal, then the finished
            // state, then limit events, then ordinary events.
            while (true) {
                // pollTerminal hands the terminal to only one caller, so the summary for a finish
                // is emitted once.
                val terminal = handle.pollTerminal()
                if (terminal != null) {
                    handle.drainChannels()
                    emitSummary(terminal)
                    return true
                }
                // Finished but with the terminal already claimed, for example by finishAndReport:
                // stop without emitting again.
                if (handle.isFinished()) {
                    handle.drainChannels()
                    return true
                }
                // Limit events are read before ordinary events on every pass.
                val limit = handle.receiveLimitEvent()
                if (limit != null) {
                    if (handle.isFinished()) {
                        handle.drainChannels()
                        handle.pollTerminal()?.let { emitSummary(it) }
                        return true
                    }
                    recordLimit(limit)
                    continue
                }
                // Both channels are empty: leave the loop and make the final finished check.
                val event = handle.receiveEvent() ?: break
                // The handle may have finished after this event was taken; the event is then
                // dropped and the summary is built from earlier state.
                if (handle.isFinished()) {
                    handle.drainChannels()
                    handle.pollTerminal()?.let { emitSummary(it) }
                    return true
                }
                when (event) {
                    is ReportEvent.DataSource -> {
                        if (applyDataSource(event.resourceType, event.resourceKey, event.mediaIdentity, event.identityKnown)) return true
                    }
                    is ReportEvent.MediaIdentity -> {
                        if (applyDataSource(event.resourceType, event.resourceKey, event.identity, event.identityKnown)) return true
                    }
                    ReportEvent.PreserveMedia -> preserveMedia = true
                    ReportEvent.PrepareAgain -> errorKind = "none"
                    is ReportEvent.PlayRequested -> {
                        // A start time set earlier, from a pending request or earlyPlay, is kept;
                        // only an unknown start of 0 takes this event's time.
                        if (startedAtMs == 0L) startedAtMs = event.atMs
                        computeStartLatency()
                        updateWatchStart()
                    }
                    is ReportEvent.VideoTrack -> {
                        videoAvailable = videoAvailable || event.available
                        updateWatchStart()
                    }
                    is ReportEvent.IsPlaying -> {
                        isPlaying = event.value
                        if (event.value) {
                            updateWatchStart()
                            // updateWatchStart may already have opened the interval with the
                            // current time; this sets the event's time only if none is open.
                            if (watchStarted && playStartMs == 0L) {
                                playStartMs = event.atMs
                            }
                        } else if (watchStarted && playStartMs != 0L) {
                            // Playing from 10_000 and pausing at 14_500 adds 4_500 ms; max stops
                            // out-of-order times from subtracting.
                            playedMs += max(0L, event.atMs - playStartMs)
                            playStartMs = 0L
                        }
                    }
                    is ReportEvent.PlaybackState -> {
                        if (handleState(event)) return true
                    }
                    is ReportEvent.Discontinuity -> recordStateCount(event.reason)
                    is ReportEvent.FirstFrame -> recordFirstFrame(event.renderTimeMs)
                    is ReportEvent.VideoSize -> {
                        // A zero or negative dimension is ignored, so it neither clears a known
                        // size nor marks video as available.
                        if (event.width > 0 && event.height > 0) {
                            videoWidth = event.width
                            videoHeight = event.height
                            videoAvailable = true
                            updateWatchStart()
                        }
                    }
                    is ReportEvent.PlaybackSpeed -> playbackSpeed = event.speed
                    is ReportEvent.Error -> errorKind = event.kind
                }
            }

            if (handle.isFinished()) {
                handle.drainChannels()
                handle.pollTerminal()?.let { emitSummary(it) }
                return true
            }
            return false
        }

        /**
         * Returns true only when the session ended as "replaced"; every other path updates keys
         * and lets draining continue.
         */
        private fun applyDataSource(type: String, resource: String, media: String, known: Boolean): Boolean {
            // A preserve flag is consumed by the next source or identity event: the type always
            // updates, the keys change only if the new identity is known or the old one was not,
            // and no replacement happens.
            if (preserveMedia) {
                resourceType = type
                if (known || !identityKnown) {
                    resourceKey = resource
                    mediaIdentity = media
                    identityKnown = known || identityKnown
                }
                preserveMedia = false
                return false
            }
            // An event with no known identity cannot overwrite a known identity; only the scheme
            // type is taken.
            if (!known && identityKnown) {
                resourceType = type
                return false
            }
            // A different known identity ends the session only after watching began; before that
            // the new identity simply takes over.
            if (identityKnown && known && mediaIdentity.isNotEmpty() && mediaIdentity != media && watchStarted) {
                return finishAndReport("replaced", positionMs, durationMs, SystemClock.elapsedRealtime())
            }
            resourceType = type
            resourceKey = resource
            mediaIdentity = media
            identityKnown = known || identityKnown
            return false
        }

        /**
         * Always returns true. If this call won the finish, it emits its own terminal; otherwise
         * it emits the winner's terminal if still unclaimed, and reported stops a second emission.
         */
        private fun finishAndReport(reason: String, positionMs: Long, durationMs: Long, atMs: Long): Boolean {
            if (handle.finish(reason, positionMs, durationMs, atMs)) {
                emitSummary(TerminalEvent(reason, positionMs, durationMs, atMs))
            } else {
                handle.pollTerminal()?.let { emitSummary(it) }
            }
            return true
        }

        /**
         * Watching starts once playback is on and video is known to exist, from either the track
         * flag or a valid size, and it never resets.
         */
        private fun updateWatchStart() {
            if (!watchStarted && isPlaying && videoAvailable) {
                watchStarted = true
                if (playStartMs == 0L) {
                    playStartMs = SystemClock.elapsedRealtime()
                }
            }
        }

        private fun recordFirstFrame(renderMs: Long) {
            firstFrameSeen = true
            firstFrameRenderMs = renderMs
            computeStartLatency()
            updateWatchStart()
        }

        /**
         * Computed once, when both a start time and a first-frame time exist: a start at 1_000 and
         * a render at 1_800 give 800, bucketed "lt_1s"; a render before the start gives -1.
         */
        private fun computeStartLatency() {
            if (startLatencyMs != null || startedAtMs == 0L) return
            val render = firstFrameRenderMs ?: return
            startLatencyMs = if (render >= startedAtMs) render - startedAtMs else -1L
        }

        /**
         * Counts limit events up to 64 and keeps only the first token, cut to 100 characters.
         */
        private fun recordLimit(event: LimitEvent) {
            if (discontinuityCount < 64) discontinuityCount++
            if (limitToken == null) limitToken = event.token.take(100)
        }

        // Reasons above 5 share the last slot; each count is capped at 9999.
        private fun recordStateCount(reason: Int) {
            val index = if (reason in 0..5) reason else 6
            val count = stateCounts[index]
            if (count < 9999) {
                stateCounts[index] = count + 1
            }
        }

        /**
         * Position and duration update even when the state repeats; negative values are ignored,
         * and a repeated state returns before the buffering logic so a buffering period is not
         * counted twice.
         */
        private fun handleState(event: ReportEvent.PlaybackState): Boolean {
            if (event.positionMs >= 0L) positionMs = event.positionMs
            if (event.durationMs >= 0L) durationMs = event.durationMs
            if (event.state == playbackStateCode) return false
            playbackStateCode = event.state
            // state 2 is buffering, state 4 is ended
            if (event.state == 2) {
                if (!buffering) {
                    buffering = true
                    bufferStartMs = event.atMs
                    // Only buffering that begins after a first frame counts as a rebuffer.
                    bufferCount++
                    if (firstFrameSeen) rebufferCount++
                }
            } else if (buffering) {
                buffering = false
                // Buffering from 5_000 until a new state at 7_200 adds 2_200 ms.
                bufferedMs += max(0L, event.atMs - bufferStartMs)
                bufferStartMs = 0L
            }
            if (event.state == 4) {
                // The event's own position and duration are passed on; if they are negative,
                // emitSummary falls back to the stored values.
                return finishAndReport("completed", event.positionMs, event.durationMs, event.atMs)
            }
            return false
        }

        /**
         * reported is set before the watchStarted check, so a playback that never started watching
         * sends nothing and cannot send later.
         */
        private fun emitSummary(terminal: TerminalEvent) {
            if (reported) return
            reported = true
            if (!watchStarted) return
            // Intervals still open at the end are closed at the terminal time, so time played or
            // buffered up to release is counted.
            if (isPlaying && playStartMs != 0L) {
                playedMs += max(0L, terminal.atMs - playStartMs)
                playStartMs = 0L
            }
            if (buffering && bufferStartMs != 0L) {
                bufferedMs += max(0L, terminal.atMs - bufferStartMs)
                buffering = false
                bufferStartMs = 0L
            }
            // A release after an error that was not cleared by PrepareAgain is reported as
            // "error".
            val exitReason = if (terminal.reason == "released" && errorKind != "none") "error" else terminal.reason
            val duration = bucketDuration(if (terminal.durationMs >= 0L) terminal.durationMs else durationMs)
            // Position 30_000 of 60_000 gives a ratio of 0.5, bucketed "50_90".
            val progress = bucketProgress(if (terminal.positionMs >= 0L) terminal.positionMs else positionMs, if (terminal.durationMs >= 0L) terminal.durationMs else durationMs)
            val watchTime = bucketWatchTime(playedMs)
            val startDelay = bucketStartDelay(startLatencyMs, firstFrameSeen)
            val timingSummary = buildTimingSummary(bufferedMs, bufferCount, rebufferCount)
            val discontinuitySummary = buildStateSummary()
            emit(
                PlaybackPayload(
                    exitReason = exitReason,
                    durationBucket = duration,
                    watchBucket = progress,
                    playMsBucket = watchTime,
                    firstFrameMsBucket = startDelay,
                    bufferMsBucket = timingSummary,
                    discontinuityCounts = discontinuitySummary,
                    errorKind = errorKind,
                    downloadLimit = limitToken,
                    videoSize = bucketResolution(videoWidth, videoHeight),
                    playbackSpeed = bucketSpeed(playbackSpeed),
                    resourceType = resourceType
                )
            )
        }

        /**
         * Also used for total buffered time in the timing summary.
         */
        private fun bucketDuration(ms: Long): String = when {
            ms < 0L -> "unknown"
            ms < 15_000L -> "lt_15s"
            ms < 60_000L -> "15_60s"
            ms < 5 * 60_000L -> "1_5m"
            ms < 15 * 60_000L -> "5_15m"
            else -> "gte_15m"
        }

        /**
         * Without a latency, "no_frame" means no frame was rendered, and "unknown" means a frame
         * came but no start time was known.
         */
        private fun bucketStartDelay(latencyMs: Long?, frameSeen: Boolean): String = if (latencyMs == null) {
            if (!frameSeen) "no_frame" else "unknown"
        } else {
            when {
                latencyMs < 0 -> "unknown"
                latencyMs < 1_000L -> "lt_1s"
                latencyMs < 3_000L -> "1_3s"
                latencyMs < 10_000L -> "3_10s"
                else -> "gte_10s"
            }
        }

        /**
         * 20_000 ms over 3 buffering periods with 1 rebuffer gives "d=15_60s|n=2_3|r=1".
         */
        private fun buildTimingSummary(bufferMs: Long, bufferOps: Int, rebuffer: Int): String = "d=${bucketDuration(bufferMs)}|n=${bucketCount(bufferOps)}|r=${bucketCount(rebuffer)}"

        private fun bucketCount(value: Int): String = when {
            value <= 0 -> "0"
            value == 1 -> "1"
            value <= 3 -> "2_3"
            else -> "gte_4"
        }

        /**
         * Keys a, s, sa, k, r, i and u map in order to slots 0 to 6.
         */
        private fun buildStateSummary(): String = "a=${stateCounts[0]}|s=${stateCounts[1]}|sa=${stateCounts[2]}|k=${stateCounts[3]}|r=${stateCounts[4]}|i=${stateCounts[5]}|u=${stateCounts[6]}"

        private fun bucketWatchTime(ms: Long): String = when {
            ms < 0L -> "unknown"
            ms < 1_000L -> "lt_1s"
            ms < 5_000L -> "1_5s"
            ms < 15_000L -> "5_15s"
            ms < 60_000L -> "15_60s"
            ms < 5 * 60_000L -> "1_5m"
            else -> "gte_5m"
        }

        /**
         * Buckets by height alone, so 1920x1080 and 1080x1920 both land in "gte_1080p".
         */
        private fun bucketResolution(width: Int, height: Int): String {
            if (width <= 0 || height <= 0) return "unknown"
            return when {
                height < 360 -> "lt_360p"
                height < 720 -> "360_720p"
                height < 1080 -> "720_1080p"
                else -> "gte_1080p"
            }
        }

        private fun bucketProgress(positionMs: Long, durationMs: Long): String {
            // A zero or unknown duration gives "unknown", which avoids dividing by zero.
            if (positionMs < 0L || durationMs <= 0L) return "unknown"
            val ratio = positionMs.toDouble() / durationMs.toDouble()
            return when {
                ratio <= 0.0 -> "0"
                ratio < 0.25 -> "lt_25"
                ratio < 0.5 -> "25_50"
                ratio < 0.9 -> "50_90"
                else -> "gte_90"
            }
        }

        /**
         * Uses exact float equality, so a speed such as 1.1f gives "other".
         */
        private fun bucketSpeed(speed: Float): String = when (speed) {
            0.75f -> "0_75"
            1.0f -> "1_0"
            1.25f -> "1_25"
            1.5f -> "1_5"
            2.0f -> "2_0"
            else -> "other"
        }
    }

    /**
     * Returned to the player as its stream; carries the finish state, the event channels and the
     * wake-up signal that its session reads.
     */
    private class PlaybackHandle(
        private val id: Long,
        private val resourceType: String,
        val resourceKey: String,
        val mediaIdentity: String,
        val identityKnown: Boolean
    ) : FileLoadOperationStream {
        /**
         * Holds IdleState until exactly one finish call swaps in a TerminalHolder; it never
         * returns to idle.
         */
        private val state = AtomicReference<Any>(IdleState)
        /**
         * Counts senders that passed tryAcquire and have not yet completed their send.
         */
        private val inFlight = AtomicLong(0L)
        private val eventChannel = Channel<ReportEvent>(64)
        private val limitChannel = Channel<LimitEvent>(16)
        private val terminalClaimed = AtomicBoolean(false)
        /**
         * Conflated, so pending wake-ups merge into one and trySend never fails for lack of room.
         */
        private val signal = Channel<Unit>(Channel.CONFLATED)
        /**
         * Slots of claimed occurrence ids, where 0 marks a free slot; this is why sendLimitEvent
         * rejects ids of 0 or below.
         */
        private val tokens = AtomicLongArray(64)

        fun isFinished(): Boolean = state.get() !== IdleState

        /**
         * Returns false when already finished; the winner discards all queued events and then
         * wakes the session so it can claim the terminal.
         */
        fun finish(reason: String, positionMs: Long, durationMs: Long, atMs: Long): Boolean {
            if (!state.compareAndSet(IdleState, TerminalHolder(TerminalEvent(reason, positionMs, durationMs, atMs)))) {
                return false
            }
            drainChannels()
            signal.trySend(Unit)
            return true
        }

        /**
         * Drops the result, so callers cannot tell whether this call or an earlier one ended the
         * handle.
         */
        fun finishWithReason(reason: String, positionMs: Long, durationMs: Long, atMs: Long) {
            finish(reason, positionMs, durationMs, atMs)
        }

        /**
         * The state is checked again after the increment, so a sender that raced with finish backs
         * out and does not count as in flight.
         */
        private fun tryAcquire(): Boolean {
            if (state.get() !== IdleState) {
                return false
            }
            inFlight.incrementAndGet()
            if (state.get() !== IdleState) {
                inFlight.decrementAndGet()
                return false
            }
            return true
        }

        fun receiveLimitEvent(): LimitEvent? = limitChannel.tryReceive().getOrNull()

        fun receiveEvent(): ReportEvent? = eventChannel.tryReceive().getOrNull()

        /**
         * The first caller after finish receives the terminal and every later caller gets null.
         */
        fun pollTerminal(): TerminalEvent? {
            return when (val s = state.get()) {
                is TerminalHolder -> {
                    if (terminalClaimed.compareAndSet(false, true)) s.terminal else null
                }
                else -> null
            }
        }

        /**
         * Clears every slot that holds the id, freeing it for a later retry.
         */
        private fun releaseToken(occurrenceId: Long) {
            for (i in 0 until 64) {
                tokens.compareAndSet(i, occurrenceId, 0L)
            }
        }

        /**
         * Discards everything queued; called only once the handle has finished.
         */
        fun drainChannels() {
            while (limitChannel.tryReceive().isSuccess) {
            }
            while (eventChannel.tryReceive().isSuccess) {
            }
        }

        suspend fun awaitSignal() {
            signal.receive()
        }

        /**
         * Stream callback that forwards an occurrence id and token as a limit event.
         */
        override fun onTelegramErrorToken(occurrenceId: Long, token: String) {
            sendLimitEvent(occurrenceId, token)
        }

        override fun newDataAvailable() {
        }

        /**
         * Returns false when the handle has finished or the 64-slot channel is full, and signals
         * only when the event was queued.
         */
        fun sendEvent(event: ReportEvent): Boolean {
            if (!tryAcquire()) {
                return false
            }
            return try {
                val sent = eventChannel.trySend(event).isSuccess
                if (sent) {
                    signal.trySend(Unit)
                }
                sent
            } finally {
                inFlight.decrementAndGet()
            }
        }

        /**
         * Rejects ids of 0 or below, null or empty tokens, and ids already claimed; a failed send
         * releases the claim so the same id can be tried again.
         */
        fun sendLimitEvent(occurrenceId: Long, token: String?): Boolean {
            if (occurrenceId <= 0L || token.isNullOrEmpty()) {
                return false
            }
            if (!tryAcquire()) {
                return false
            }
            return try {
                if (!claimToken(occurrenceId)) {
                    return false
                }
                val success = limitChannel.trySend(LimitEvent(occurrenceId, token)).isSuccess
                if (!success) {
                    releaseToken(occurrenceId)
                }
                if (success) {
                    signal.trySend(Unit)
                }
                success
            } finally {
                inFlight.decrementAndGet()
            }
        }

        // Each occurrence id is accepted only once while it holds a slot.
        private fun claimToken(occurrenceId: Long): Boolean {
            // First rejects an id already held, then takes the first free slot; when all 64 slots
            // hold ids, no new id is accepted.
            for (i in 0 until 64) {
                if (tokens.get(i) == occurrenceId) {
                    return false
                }
            }
            for (i in 0 until 64) {
                if (tokens.compareAndSet(i, 0L, occurrenceId)) {
                    return true
                }
            }
            return false
        }

        /**
         * Marker for the unfinished state, compared by identity in isFinished and tryAcquire.
         */
        private object IdleState

        /**
         * Wraps the terminal so a finished state is told apart from IdleState by type.
         */
        private class TerminalHolder(val terminal: TerminalEvent)
    }

    private data class LimitEvent(val occurrenceId: Long, val token: String)

    /**
     * Reason, position and duration at the moment of finishing, with atMs used to close open play
     * and buffering intervals.
     */
    private data class TerminalEvent(val reason: String, val positionMs: Long, val durationMs: Long, val atMs: Long)

    /**
     * Anything the shared queue can deliver: an event name plus a bundle built when it is
     * delivered.
     */
    interface ReportPayload {
        val eventName: String

        fun toBundle(pingMs: Long?): Bundle
    }

    /**
     * One summary per playback; every field is already bucketed or a short label.
     */
    private data class PlaybackPayload(
        val exitReason: String,
        val durationBucket: String,
        val watchBucket: String,
        val playMsBucket: String,
        val firstFrameMsBucket: String,
        val bufferMsBucket: String,
        val discontinuityCounts: String,
        val errorKind: String,
        val downloadLimit: String?,
        val videoSize: String,
        val playbackSpeed: String,
        val resourceType: String
    ) : ReportPayload {
        /**
         * Every playback summary is logged under this one event name.
         */
        override val eventName: String = "video_playback"

        override fun toBundle(pingMs: Long?): Bundle {
            val bundle = Bundle()
            bundle.putString("exit_reason", exitReason)
            bundle.putString("duration_bucket", durationBucket)
            bundle.putString("watch_bucket", watchBucket)
            bundle.putString("play_ms_bucket", playMsBucket)
            bundle.putString("first_frame_ms_bucket", firstFrameMsBucket)
            bundle.putString("buffer_ms_bucket", bufferMsBucket)
            bundle.putString("discontinuity_counts", discontinuityCounts)
            bundle.putString("error_kind", errorKind)
            // Omitted when no limit token was seen; otherwise cut to 100 characters.
            if (!downloadLimit.isNullOrEmpty()) {
                bundle.putString("download_limit", downloadLimit.take(100))
            }
            bundle.putString("video_size", videoSize)
            bundle.putString("playback_speed", playbackSpeed)
            bundle.putString("resource_type", resourceType)
            // Written only for a non-null, non-negative ping.
            if (pingMs != null && pingMs >= 0L) {
                bundle.putString("ping_ms", pingMs.toString())
            }
            return bundle
        }
    }

    /**
     * Messages from the reporter's public methods to the drain coroutine, each with timestamps
     * taken at send time.
     */
    private sealed interface ReportEvent {
        data class PlayRequested(val atMs: Long) : ReportEvent
        data class VideoTrack(val available: Boolean) : ReportEvent
        data class IsPlaying(val value: Boolean, val atMs: Long) : ReportEvent
        data class PlaybackState(val state: Int, val positionMs: Long, val durationMs: Long, val atMs: Long) : ReportEvent
        data class FirstFrame(val renderTimeMs: Long) : ReportEvent
        data class VideoSize(val width: Int, val height: Int) : ReportEvent
        data class PlaybackSpeed(val speed: Float) : ReportEvent
        data class Discontinuity(val reason: Int) : ReportEvent
        data class Error(val kind: String) : ReportEvent
        data class DataSource(val resourceType: String, val resourceKey: String, val mediaIdentity: String, val identityKnown: Boolean) : ReportEvent
        data class MediaIdentity(val resourceType: String, val resourceKey: String, val identity: String, val identityKnown: Boolean) : ReportEvent
        data object PreserveMedia : ReportEvent
        data object PrepareAgain : ReportEvent
    }

    /**
     * These members are shared by every reporter instance in the process, including the single
     * report queue and the drop counter.
     */
    companion object {
        const val STATE_IDLE = 0
        const val STATE_READY = 1
        const val STATE_PLAYING = 2
        private val sharedSession = AtomicReference<ReportQueue?>(null)
        private val droppedReports = AtomicLong(0L)

        private fun classifyScheme(uri: String?): String {
            if (uri == null) return "unknown"
            return when (uri.lowercase()) {
                "http", "https", "mtproto", "tg", "rtmp" -> "remote"
                "content", "file", "data", "asset", "rawresource" -> "local"
                else -> "unknown"
            }
        }

        private fun buildResourceKey(type: String, value: String?): String = hashKey("resource", type, value, "rk_")

        private fun buildMediaKey(type: String, value: String?): String = hashKey("media", type, value, "mi_")

        /**
         * Always null, so payloads are built without a ping.
         */
        private fun pendingLatency(): Long? = null

        /**
         * Hashes kind, scheme and at most 4096 characters of the body with SHA-256 and keeps the
         * first 12 bytes, giving the prefix followed by 24 hex characters, as in "rk_" plus 24
         * characters.
         */
        private fun hashKey(kind: String, scheme: String, body: String?, prefix: String): String {
            val normalized = body?.take(4096)
            val data = "$kind|$scheme|${normalized ?: ""}".toByteArray(Charsets.UTF_8)
            return try {
                val digest = MessageDigest.getInstance("SHA-256").digest(data)
                buildString(prefix.length + 24) {
                    append(prefix)
                    val limit = minOf(12, digest.size)
                    for (i in 0 until limit) {
                        val value = digest[i].toInt()
                        // Each byte becomes two lowercase hex digits, high nibble first, after
                        // masking off the sign bits.
                        append("0123456789abcdef"[(value and 0xFF) ushr 4])
                        append("0123456789abcdef"[value and 0x0F])
                    }
                }
            } catch (_: Throwable) {
                // If SHA-256 is unavailable, every key with this prefix becomes the same fixed
                // string.
                prefix + "unavailable"
            }
        }
    }
}
