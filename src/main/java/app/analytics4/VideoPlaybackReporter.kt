/*
 * Tracks one video playback session at a time and turns the player's callbacks into a single
 * summary analytics event when the session ends, alongside separate one-shot click events. The
 * public report methods post PlaybackEvent objects into the current PlaybackHandle's bounded
 * channels. A ReportSession coroutine wakes on the handle's conflated signal, drains those queues
 * and updates its counters. Termination is a one-way compare-and-set on the handle; after it the
 * queues are emptied and the session builds a bucketed PlaybackPayload for enqueue. enqueue lazily
 * creates one shared EventChannel whose coroutine turns each payload into a Bundle for the store,
 * and startSession must run first or events have no handle to land in.
 */
package app.analytics4

import android.os.Bundle
import android.os.SystemClock
import app.ids.FeatureSwitches
import app.ids.NetworkProbeManager
import com.lanmerex.tlog.TLog
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.telegram.messenger.FileLoadOperationStream
import org.telegram.messenger.UserConfig

/**
 * Per-instance state is the mode and the current handle, while the companion holds what every
 * instance shares: the helper, the lazily created report channel and the count of payloads that
 * could not be queued.
 */
class VideoPlaybackReporter {
    companion object {
        /**
         * In the shown code only MODE_OFF changes behaviour, by making startSession return null;
         * MODE_ON and MODE_ALWAYS are treated alike.
         */
        const val MODE_OFF = 0
        const val MODE_ON = 1
        const val MODE_ALWAYS = 2

        /** The telemetry source of the feed player (TgMediaPlayer's VideoPlayer). */
        const val TG_PLAYER = "tg_player"

        private val HELPER = ReportHelper()

        /**
         * Stays null until the first enqueue installs a channel, and is never replaced afterwards.
         */
        private val eventChannel = AtomicReference<ReportHelper.EventChannel?>(null)
        /**
         * Incremented when a payload finds no channel or a full one; nothing here reads or resets
         * it.
         */
        private val droppedCount = AtomicLong(0L)

        /**
         * Returns null for a null entry; otherwise the click is logged only when the returned
         * Runnable runs, not when it is created.
         */
        @JvmStatic
        fun createDownloadAction(entry: String?, round: Boolean, account: Int): Runnable? {
            return HELPER.createDownloadRunnable(entry, round, account)
        }

        /**
         * The speed goes out as a Double under "speed"; like the other click trackers it logs
         * synchronously on the caller's thread and sends nothing for a null entry.
         */
        @JvmStatic
        fun trackSpeedClick(entry: String?, round: Boolean, speed: Float, account: Int) {
            HELPER.reportSpeedClick(entry, round, speed, account)
        }

        @JvmStatic
        fun trackFullscreenClick(entry: String?, round: Boolean, account: Int) {
            HELPER.reportFullscreenClick(entry, round, account)
        }

        @JvmStatic
        fun trackForwardClick(entry: String?, round: Boolean, account: Int) {
            HELPER.reportForwardClick(entry, round, account)
        }

        @JvmStatic
        fun trackPipClick(entry: String?, round: Boolean, account: Int) {
            HELPER.reportPipClick(entry, round, account)
        }

        @JvmStatic
        fun trackSaveClick(entry: String?, round: Boolean, account: Int) {
            HELPER.reportSaveClick(entry, round, account)
        }
    }

    /**
     * Read by startSession; setMode refuses changes while any handle is recorded, even a
     * terminated one.
     */
    private val mode = AtomicInteger(MODE_OFF)

    /**
     * Gives each handle a distinct increasing id, the first being 1.
     */
    private val sessionCounter = AtomicLong(0L)
    /**
     * Left pointing at the last handle after it terminates, so late events still reach it and are
     * refused there rather than lost in a null check.
     */
    private val currentHandle = AtomicReference<PlaybackHandle?>(null)
    /**
     * elapsedRealtime of a play request that arrived with no live handle; 0 means none, the first
     * such request wins, and startSession consumes it.
     */
    private val pendingStartMs = AtomicLong(0L)

    /**
     * Messages from player callbacks to the session, applied in arrival order by handleEvent; the
     * reporter's own events stamp atMs with SystemClock.elapsedRealtime().
     */
    sealed interface PlaybackEvent {
        data class PlayRequested(val atMs: Long) : PlaybackEvent
        data object PrepareAgain : PlaybackEvent
        // Handled exactly like MediaIdentity: both go through onDataSource with the same rules.
        data class DataSource(
            val resourceType: String,
            val resourceKey: String,
            val mediaIdentity: String,
            val identityKnown: Boolean
        ) : PlaybackEvent

        data class IsPlaying(val value: Boolean, val atMs: Long) : PlaybackEvent
        data class Discontinuity(val reason: Int) : PlaybackEvent
        data class FirstFrame(val renderTimeMs: Long) : PlaybackEvent
        data object PreserveMedia : PlaybackEvent
        data class VideoTrack(val available: Boolean) : PlaybackEvent
        // Negative positionMs or durationMs mean unknown and leave the stored values untouched.
        data class PlaybackState(
            val state: Int,
            val positionMs: Long,
            val durationMs: Long,
            val atMs: Long
        ) : PlaybackEvent

        data class VideoSize(val width: Int, val height: Int) : PlaybackEvent
        data class Error(val kind: String) : PlaybackEvent
        data class MediaIdentity(
            val resourceType: String,
            val resourceKey: String,
            val identity: String,
            val identityKnown: Boolean
        ) : PlaybackEvent

        data class PlaybackSpeed(val speed: Float) : PlaybackEvent
    }

    /**
     * A negative positionMs or durationMs means unknown, and finalizeReport then uses the last
     * values the session saw.
     */
    data class TerminalEvent(
        val reason: String,
        val positionMs: Long,
        val durationMs: Long,
        val atMs: Long
    )

    /**
     * occurrenceId must be positive and token non-empty, or offerLimit refuses it.
     */
    data class LimitEvent(
        val occurrenceId: Long,
        val token: String
    )

    /**
     * Shared between the caller threads that post events and the single session coroutine that
     * consumes them. As a FileLoadOperationStream it ignores data notifications and routes error
     * tokens into its own limit queue.
     */
    class PlaybackHandle(
        private val sessionId: Long,
        private val initialResourceType: String,
        val initialResourceKey: String,
        val initialMediaIdentity: String,
        private val identityKnown: Boolean
    ) : FileLoadOperationStream {
        /**
         * Sentinel for the live state; termination is decided by identity comparison against this
         * object.
         */
        private object IdleState

        private class TerminalState(val terminal: TerminalEvent)

        /**
         * Holds IdleState until the first successful tryTerminate swaps in a TerminalState, and
         * never goes back.
         */
        private val state = AtomicReference<Any>(IdleState)
        private val pendingCount = AtomicLong(0L)
        /**
         * Holds at most 64 events; when it is full offerEvent returns false and the event is lost.
         */
        private val eventQueue = Channel<PlaybackEvent>(64)
        /**
         * Holds at most 16 limit events; on overflow the id is released again in offerLimit.
         */
        private val limitQueue = Channel<LimitEvent>(16)
        /**
         * Makes claimTerminal hand out the terminal event at most once across all callers.
         */
        private val consumerClaimed = AtomicBoolean(false)
        /**
         * Conflated, so several sends before a receive collapse into one wake-up, and the consumer
         * therefore has to drain everything queued on each wake.
         */
        private val signals = Channel<Unit>(Channel.CONFLATED)

        /**
         * Last accepted occurrence ids, used to drop duplicates; 0 marks a free slot, which is why
         * ids must be positive.
         */
        private val recentOccurrenceIds = AtomicLongArray(64)

        override fun newDataAvailable() = Unit

        fun isTerminated(): Boolean = state.get() !== IdleState

        fun isIdentityKnown(): Boolean = identityKnown

        /**
         * State is checked both before and after counting the send, so a send that races with
         * termination backs out instead of slipping into the queue.
         */
        private fun tryBeginSend(): Boolean {
            if (state.get() !== IdleState) {
                return false
            }
            pendingCount.incrementAndGet()
            if (state.get() !== IdleState) {
                pendingCount.decrementAndGet()
                return false
            }
            return true
        }

        suspend fun awaitSignal() {
            signals.receive()
        }

        /**
         * Only the first caller wins the compare-and-set. It then discards everything still queued
         * and wakes the consumer so the consumer can finalize, while later callers get false and
         * their values are dropped.
         */
        fun tryTerminate(reason: String, positionMs: Long, durationMs: Long, atMs: Long): Boolean {
            val transitioned = state.compareAndSet(
                IdleState,
                TerminalState(TerminalEvent(reason, positionMs, durationMs, atMs))
            )
            if (!transitioned) {
                return false
            }
            // Events not yet processed at termination are thrown away and never affect the report.
            drainQueues()
            signals.trySend(Unit)
            return true
        }

        override fun onTelegramErrorToken(occurrenceId: Long, token: String?) {
            offerLimit(occurrenceId, token)
        }

        /**
         * Same as tryTerminate with the result ignored, for callers outside the session.
         */
        fun terminateWith(reason: String, positionMs: Long, durationMs: Long, atMs: Long) {
            tryTerminate(reason, positionMs, durationMs, atMs)
        }

        /**
         * Empties both queues without processing anything, limits first and then events.
         */
        fun drainQueues() {
            while (limitQueue.tryReceive().isSuccess) {
            }
            while (eventQueue.tryReceive().isSuccess) {
            }
        }

        /**
         * Returns null while idle, and to every caller after the first successful claim.
         */
        fun claimTerminal(): TerminalEvent? {
            val s = state.get() as? TerminalState ?: return null
            val t = s.terminal
            return if (consumerClaimed.compareAndSet(false, true)) t else null
        }

        fun pollEvent(): PlaybackEvent? = eventQueue.tryReceive().getOrNull()

        fun pollLimit(): LimitEvent? = limitQueue.tryReceive().getOrNull()

        /**
         * The signal is sent only on success, so the consumer wakes only when there is work, and
         * the finally block releases pendingCount even if trySend throws.
         */
        fun offerEvent(event: PlaybackEvent): Boolean {
            if (!tryBeginSend()) {
                return false
            }
            try {
                val sent = eventQueue.trySend(event).isSuccess
                if (sent) {
                    signals.trySend(Unit)
                }
                return sent
            } finally {
                pendingCount.decrementAndGet()
            }
        }

        /**
         * Refuses non-positive ids, empty tokens, a terminated handle and ids already recorded. If
         * the queue is full the id is removed again, so a later retry with it can still succeed.
         */
        fun offerLimit(occurrenceId: Long, token: String?): Boolean {
            if (occurrenceId <= 0L || token.isNullOrEmpty() || !tryBeginSend()) {
                return false
            }
            try {
                if (!addOccurrence(occurrenceId)) {
                    return false
                }
                val sent = limitQueue.trySend(LimitEvent(occurrenceId, token)).isSuccess
                if (!sent) {
                    removeOccurrence(occurrenceId)
                }
                if (sent) {
                    signals.trySend(Unit)
                }
                return sent
            } finally {
                pendingCount.decrementAndGet()
            }
        }

        private fun removeOccurrence(occurrenceId: Long) {
            // Clears every slot that holds the id; slots holding other ids are left alone by the
            // compare-and-set.
            for (index in 0 until recentOccurrenceIds.length()) {
                recentOccurrenceIds.compareAndSet(index, occurrenceId, 0L)
            }
        }

        /**
         * Scans for a duplicate first, then claims a free slot. It returns false for a repeat or
         * once all 64 slots are taken, so after 64 distinct accepted ids every new one is refused.
         */
        private fun addOccurrence(occurrenceId: Long): Boolean {
            for (index in 0 until recentOccurrenceIds.length()) {
                if (recentOccurrenceIds.get(index) == occurrenceId) {
                    return false
                }
            }
            for (index in 0 until recentOccurrenceIds.length()) {
                if (recentOccurrenceIds.compareAndSet(index, 0L, occurrenceId)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Every field is already a bucketed string; toBundle only copies them under fixed keys.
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
            // Omitted when absent, and capped at 100 characters when present.
            if (!downloadLimit.isNullOrEmpty()) bundle.putString(
                "download_limit",
                downloadLimit.take(100)
            )
            bundle.putString("video_size", videoSize)
            bundle.putString("playback_speed", playbackSpeed)
            bundle.putString("resource_type", resourceType)
            // ping_ms is added only for a non-null, non-negative value.
            if (pingMs != null && pingMs >= 0L) bundle.putString("ping_ms", pingMs.toString())
            return bundle
        }
    }

    /**
     * Anything EventChannel can send: an event name plus a Bundle built with an optional ping.
     */
    interface ReportPayload {
        val eventName: String
        fun toBundle(pingMs: Long?): Bundle
    }

    /**
     * Holds the counters for one handle. Its mutable fields are touched only from the coroutine
     * started by startDrainLoop, because every other method is private and reached from there, so
     * no locking is used.
     */
    class ReportSession(
        handle: PlaybackHandle,
        resourceKey: String,
        resourceType: String,
        mediaIdentity: String,
        identityKnown: Boolean,
        startedAtMs: Long,
        private val emit: (ReportPayload) -> Unit
    ) {
        private val handle = handle
        private var resourceKey = resourceKey
        private var resourceType = resourceType
        private var mediaIdentity = mediaIdentity
        private var identityKnown = identityKnown
        /**
         * 0 means unknown, and only then does a PlayRequested event fill it.
         */
        private var playRequestMs = startedAtMs
        /**
         * The scope has its own Job, so each session's coroutine is independent; nothing here
         * cancels it, and the loop ends only when drainEvents returns true or throws.
         */
        private val scope = CoroutineScope(
            Job() + NetworkProbeManager.getStateAlias().sessionDispatcher()
        )
        /**
         * -1 matches no real state, so the first PlaybackState always counts as a change.
         */
        private var lastPlaybackState = -1
        /**
         * Long.MIN_VALUE marks an unknown duration, which durationBucket reports as "unknown".
         */
        private var durationMs = Long.MIN_VALUE
        private var positionMs = 0L
        private var watchStartMs = 0L
        private var watchMs = 0L
        private var videoAvailable = false
        private var playbackStarted = false
        private var playing = false
        /**
         * Set by the first reported frame. It makes later buffering count toward bufferCount and
         * turns firstFrameBucket's null case from "no_frame" into "unknown".
         */
        private var finished = false
        private var firstFrameAtMs: Long? = null
        private var firstFrameLatencyMs: Long? = null
        private var bufferStartMs = 0L
        private var buffering = false
        private var bufferMs = 0L
        private var rebufferCount = 0
        private var bufferCount = 0
        private var limitEventCount = 0
        private var downloadLimit: String? = null
        /**
         * Slots 0 to 5 hold discontinuity reasons 0 to 5, slot 6 holds every other reason, and
         * each slot is capped at 9999.
         */
        private val stateCounts = IntArray(7)
        private var videoHeight = 0
        private var videoWidth = 0
        private var playbackSpeed = 1.0f
        private var errorKind: String = "none"
        private var preserveNext = false
        /**
         * Guards finalizeReport so that at most one payload is emitted per session.
         */
        private var reported = false

        /**
         * Must be called once after construction. Each wake drains everything queued, and the loop
         * exits when drainEvents says the session is over; any exception, cancellation included,
         * ends it without a report.
         */
        fun startDrainLoop() {
            scope.launch {
                try {
                    while (true) {
                        handle.awaitSignal()
                        if (drainEvents()) {
                            break
                        }
                    }
                } catch (ignored: Throwable) {
                    // Failures end the drain loop silently.
                }
            }
        }

        /**
         * The winner of tryTerminate finalizes with its own values, and otherwise the method tries
         * to claim a terminal set elsewhere. The winner does not claim, so a later claim in
         * drainEvents can reach finalizeReport again, where reported stops a second payload. It
         * always returns true so callers stop processing.
         */
        private fun terminate(
            reason: String,
            positionMs: Long,
            durationMs: Long,
            atMs: Long
        ): Boolean {
            if (handle.tryTerminate(reason, positionMs, durationMs, atMs)) {
                finalizeReport(TerminalEvent(reason, positionMs, durationMs, atMs))
            } else {
                handle.claimTerminal()?.let { finalizeReport(it) }
            }
            return true
        }

        /**
         * Returns true when the session is over. Each pass checks for an unclaimed terminal, then
         * takes one limit before any event, re-checking termination after every poll so nothing is
         * applied after a release. With two limits and one event queued, both limits are applied
         * before the event.
         */
        private fun drainEvents(): Boolean {
            while (true) {
                handle.claimTerminal()?.let { terminal ->
                    handle.drainQueues()
                    finalizeReport(terminal)
                    return true
                }
                // The terminal was already claimed, so only the leftover queue items are cleared
                // here.
                if (handle.isTerminated()) {
                    handle.drainQueues()
                    return true
                }

                val limit = handle.pollLimit()
                if (limit != null) {
                    val it = limit
                    if (handle.isTerminated()) {
                        handle.drainQueues()
                        handle.claimTerminal()?.let { terminal -> finalizeReport(terminal) }
                        return true
                    }
                    onLimit(it)
                    continue
                }

                val event = handle.pollEvent()
                if (event != null) {
                    val it = event
                    if (handle.isTerminated()) {
                        handle.drainQueues()
                        handle.claimTerminal()?.let { terminal -> finalizeReport(terminal) }
                        return true
                    }
                    if (handleEvent(it)) {
                        return true
                    }
                    continue
                }
                // Both queues are empty, so the loop stops.
                break
            }
            // Catches a termination that landed between the last empty polls and this point.
            if (handle.isTerminated()) {
                handle.drainQueues()
                handle.claimTerminal()?.let { finalizeReport(it) }
                return true
            }
            return false
        }

        /**
         * Returns true only when the event ended the session, through a replaced source or a
         * completed state.
         */
        private fun handleEvent(event: PlaybackEvent): Boolean {
            when (event) {
                is PlaybackEvent.PlayRequested -> {
                    // Keeps the earliest known request time, which startSession may already have
                    // supplied.
                    if (playRequestMs == 0L) playRequestMs = event.atMs
                    updateFirstFrameLatency()
                    tryStartWatch()
                }
                // Clears an earlier error so that a successful re-prepare is not reported as an
                // error.
                PlaybackEvent.PrepareAgain -> errorKind = "none"
                is PlaybackEvent.DataSource -> {
                    if (onDataSource(event.resourceType, event.resourceKey, event.mediaIdentity, event.identityKnown)) {
                        return true
                    }
                }
                is PlaybackEvent.IsPlaying -> {
                    playing = event.value
                    if (event.value) {
                        tryStartWatch()
                        // tryStartWatch may already have set watchStartMs from the clock, and this
                        // line only fills a missing value with the event time.
                        if (playbackStarted && watchStartMs == 0L) watchStartMs = event.atMs
                    } else if (playbackStarted && watchStartMs != 0L) {
                        // For example, playing from 10_000 ms to 14_500 ms adds 4_500 ms, and a
                        // clock running backwards adds 0.
                        watchMs += max(0L, event.atMs - watchStartMs)
                        watchStartMs = 0L
                    }
                }
                is PlaybackEvent.Discontinuity -> countState(event.reason)
                is PlaybackEvent.FirstFrame -> updateFirstFrame(event.renderTimeMs)
                // Makes the next data-source change be absorbed instead of ending the session.
                PlaybackEvent.PreserveMedia -> preserveNext = true
                is PlaybackEvent.VideoTrack -> {
                    // Once any track is reported available, later false reports do not clear it.
                    videoAvailable = videoAvailable || event.available
                    tryStartWatch()
                }
                is PlaybackEvent.PlaybackState -> {
                    if (onPlaybackState(event)) {
                        return true
                    }
                }
                is PlaybackEvent.VideoSize -> {
                    // Non-positive sizes are ignored, so an earlier real size survives.
                    if (event.width > 0 && event.height > 0) {
                        videoWidth = event.width
                        videoHeight = event.height
                        videoAvailable = true
                        tryStartWatch()
                    }
                }
                is PlaybackEvent.Error -> errorKind = event.kind
                is PlaybackEvent.MediaIdentity -> {
                    if (onDataSource(event.resourceType, event.resourceKey, event.identity, event.identityKnown)) {
                        return true
                    }
                }
                is PlaybackEvent.PlaybackSpeed -> playbackSpeed = event.speed
            }
            return false
        }

        /**
         * Decides whether a new source continues this session or ends it. With preserveNext set
         * the change is absorbed: the type always updates, the identity updates only if the new
         * one is known or the old one was not, and the flag is cleared. An unknown new identity
         * never replaces a known one.
         */
        private fun onDataSource(
            newResourceType: String,
            newResourceKey: String,
            newMediaIdentity: String,
            newIdentityKnown: Boolean
        ): Boolean {
            if (preserveNext) {
                resourceType = newResourceType
                if (newIdentityKnown || !identityKnown) {
                    resourceKey = newResourceKey
                    mediaIdentity = newMediaIdentity
                    identityKnown = identityKnown || newIdentityKnown
                }
                preserveNext = false
                return false
            }
            if (!newIdentityKnown && identityKnown) {
                resourceType = newResourceType
                return false
            }
            // A different known identity ends the session only after playback has started; before
            // that, the code below simply adopts the new identity.
            if (identityKnown && newIdentityKnown && mediaIdentity.isNotEmpty() &&
                mediaIdentity != newMediaIdentity && playbackStarted
            ) {
                return terminate("replaced", positionMs, durationMs, SystemClock.elapsedRealtime())
            }
            resourceType = newResourceType
            resourceKey = newResourceKey
            mediaIdentity = newMediaIdentity
            identityKnown = identityKnown || newIdentityKnown
            return false
        }

        /**
         * Playback counts as started once, and only when the player is playing and video is
         * present; without it finalizeReport sends nothing.
         */
        private fun tryStartWatch() {
            if (!playbackStarted && playing && videoAvailable) {
                playbackStarted = true
                if (watchStartMs == 0L) watchStartMs = SystemClock.elapsedRealtime()
            }
        }

        /**
         * Each FirstFrame overwrites firstFrameAtMs, but the latency is fixed by the first
         * computation that sees both times.
         */
        private fun updateFirstFrame(renderTimeMs: Long) {
            finished = true
            firstFrameAtMs = renderTimeMs
            updateFirstFrameLatency()
            tryStartWatch()
        }

        private fun updateFirstFrameLatency() {
            if (firstFrameLatencyMs == null && playRequestMs != 0L) {
                // With a request at 1_000 and a frame at 1_800 the latency is 800, which buckets
                // as "lt_1s". A frame earlier than the request gives -1, reported as "unknown",
                // and a missing frame leaves null so a later call can retry.
                firstFrameLatencyMs = firstFrameAtMs?.let { if (it >= playRequestMs) it - playRequestMs else -1L }
            }
        }

        private fun onPlaybackState(event: PlaybackEvent.PlaybackState): Boolean {
            // Position and duration update even when the state repeats.
            if (event.positionMs >= 0L) positionMs = event.positionMs
            if (event.durationMs >= 0L) durationMs = event.durationMs
            // Repeated states are ignored so that one buffering spell is not counted twice.
            if (event.state == lastPlaybackState) return false
            lastPlaybackState = event.state
            // State 2 is buffering, state 4 is ended.
            if (event.state == 2) {
                if (!buffering) {
                    buffering = true
                    bufferStartMs = event.atMs
                    // rebufferCount counts every entry into buffering, while bufferCount counts
                    // only those after a first frame.
                    rebufferCount++
                    if (finished) bufferCount++
                }
            } else if (buffering) {
                buffering = false
                // For example, entering buffering at 5_000 ms and leaving at 7_200 ms adds 2_200
                // ms.
                bufferMs += max(0L, event.atMs - bufferStartMs)
                bufferStartMs = 0L
            }
            if (event.state == 4) {
                // Passes the event's raw values; negative ones are replaced by the stored ones in
                // finalizeReport.
                return terminate("completed", event.positionMs, event.durationMs, event.atMs)
            }
            return false
        }

        /**
         * Runs at most once, and a session where playback never started is marked reported but
         * emits nothing. Open watch and buffer intervals are closed at the terminal time before
         * the payload is built.
         */
        private fun finalizeReport(event: TerminalEvent) {
            if (reported) {
                return
            }
            reported = true
            if (!playbackStarted) return
            if (playing && watchStartMs != 0L) {
                watchMs += max(0L, event.atMs - watchStartMs)
                watchStartMs = 0L
            }
            if (buffering && bufferStartMs != 0L) {
                bufferMs += max(0L, event.atMs - bufferStartMs)
                buffering = false
                bufferStartMs = 0L
            }
            // A release after a recorded error is reported as "error"; every other reason is kept
            // unchanged.
            val reason = if (event.reason == "released" && errorKind != "none") "error" else event.reason
            // startSession's "replaced" termination passes -1 and Long.MIN_VALUE, so the report
            // falls back to the last values seen.
            val reportDurationMs = if (event.durationMs >= 0L) event.durationMs else durationMs
            val reportPositionMs = if (event.positionMs >= 0L) event.positionMs else positionMs
            val watchRatioBucket = watchRatioBucket(reportPositionMs, reportDurationMs)
            val payload = PlaybackPayload(
                reason,
                durationBucket(reportDurationMs),
                watchRatioBucket,
                watchBucket(watchMs),
                firstFrameBucket(firstFrameLatencyMs, finished),
                bufferBucket(bufferMs, rebufferCount, bufferCount),
                stateCountsSummary(),
                errorKind,
                downloadLimit,
                videoResolutionBucket(videoWidth, videoHeight),
                speedBucket(playbackSpeed),
                resourceType
            )
            // emit is the outer reporter's enqueue, called here on the session coroutine.
            emit(payload)
        }

        /**
         * Only the first token is kept, capped at 100 characters, and the count stops at 64.
         */
        private fun onLimit(event: LimitEvent) {
            if (limitEventCount < 64) {
                limitEventCount++
            }
            if (downloadLimit == null) {
                downloadLimit = event.token.take(100)
            }
        }

        private fun countState(reason: Int) {
            val index = when (reason) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                else -> 6
            }
            if (stateCounts[index] < 9999) stateCounts[index]++
        }

        private fun stateCountsSummary(): String {
            // For example, two reason-1 and one reason-3 discontinuities give
            // "a=0|s=2|sa=0|k=1|r=0|i=0|u=0".
            return "a=${stateCounts[0]}|s=${stateCounts[1]}|sa=${stateCounts[2]}|k=${stateCounts[3]}|r=${stateCounts[4]}|i=${stateCounts[5]}|u=${stateCounts[6]}"
        }

        /**
         * For example, 45_000 gives "15_60s", and Long.MIN_VALUE gives "unknown".
         */
        private fun durationBucket(durationMs: Long): String = when {
            durationMs < 0L -> "unknown"
            durationMs < 15_000L -> "lt_15s"
            durationMs < 60_000L -> "15_60s"
            durationMs < 300_000L -> "1_5m"
            durationMs < 900_000L -> "5_15m"
            else -> "gte_15m"
        }

        private fun watchBucket(watchMs: Long): String = when {
            watchMs < 0L -> "unknown"
            watchMs < 1_000L -> "lt_1s"
            watchMs < 5_000L -> "1_5s"
            watchMs < 15_000L -> "5_15s"
            watchMs < 60_000L -> "15_60s"
            watchMs < 300_000L -> "1_5m"
            else -> "gte_5m"
        }

        /**
         * A null latency reads "no_frame" when no frame was seen, and "unknown" when a frame came
         * without a usable request time.
         */
        private fun firstFrameBucket(latencyMs: Long?, started: Boolean): String = when {
            latencyMs == null -> if (started) "unknown" else "no_frame"
            latencyMs < 0L -> "unknown"
            latencyMs < 1_000L -> "lt_1s"
            latencyMs < 3_000L -> "1_3s"
            latencyMs < 10_000L -> "3_10s"
            else -> "gte_10s"
        }

        /**
         * Reuses durationBucket for total buffer time, so 2_200 ms across 3 entries, 1 of them
         * after the first frame, gives "d=lt_15s|n=2_3|r=1".
         */
        private fun bufferBucket(bufferMs: Long, rebufferCount: Int, abnormalBufferCount: Int): String {
            return "d=${durationBucket(bufferMs)}|n=${countBucket(rebufferCount)}|r=${
                countBucket(abnormalBufferCount)
            }"
        }

        private fun countBucket(count: Int): String = when {
            count <= 0 -> "0"
            count == 1 -> "1"
            count <= 3 -> "2_3"
            else -> "gte_4"
        }

        /**
         * Buckets by height alone, so 1280x720 gives "720_1080p", and any non-positive side gives
         * "unknown".
         */
        private fun videoResolutionBucket(width: Int, height: Int): String {
            if (width <= 0 || height <= 0) return "unknown"
            return when {
                height < 360 -> "lt_360p"
                height < 720 -> "360_720p"
                height < 1_080 -> "720_1080p"
                else -> "gte_1080p"
            }
        }

        /**
         * For example, 30_000 of 120_000 is a ratio of 0.25, which gives "25_50"; a position past
         * the end gives "gte_90".
         */
        private fun watchRatioBucket(positionMs: Long, durationMs: Long): String {
            if (positionMs < 0L || durationMs <= 0L) return "unknown"
            val ratio = positionMs.toDouble() / durationMs.toDouble()
            return when {
                ratio <= 0.0 -> "0"
                ratio < 0.25 -> "lt_25"
                ratio < 0.50 -> "25_50"
                ratio < 0.90 -> "50_90"
                else -> "gte_90"
            }
        }

        /**
         * Matches exact float values only, so 1.75 or 0.5 falls into "other".
         */
        private fun speedBucket(speed: Float): String = when (speed) {
            0.75f -> "0_75"
            1.0f -> "1_0"
            1.25f -> "1_25"
            1.5f -> "1_5"
            2.0f -> "2_0"
            else -> "other"
        }
    }

    /**
     * Never blocks. The channel is created lazily on the first payload from any instance, because
     * eventChannel lives in the companion.
     */
    private fun enqueue(payload: ReportPayload) {
        var channel = eventChannel.get()
        if (channel == null) {
            channel = ReportHelper.EventChannel()
            // Only the thread that installs the channel starts its drain; a thread that loses the
            // race closes its unused channel and uses the winner's.
            if (eventChannel.compareAndSet(null, channel)) {
                channel.startDrain()
            } else {
                channel.close()
                channel = eventChannel.get()
            }
        }
        // A full 64-slot queue drops the payload and counts it instead of waiting.
        if (channel == null || !channel.offer(payload)) {
            droppedCount.incrementAndGet()
        }
    }

    fun setMode(mode: Int) {
        // Once any handle is recorded, mode changes are ignored until the switch-off path in
        // startSession clears the handle.
        if (currentHandle.get() != null) return
        this.mode.set(if (mode == MODE_ON || mode == MODE_ALWAYS) mode else MODE_OFF)
    }

    /**
     * With a live handle this posts PlayRequested. Otherwise, while the feature switch is on, it
     * remembers the first request time so the next startSession can use it as the session start.
     */
    fun requestPlay() {
        currentHandle.get()?.let { handle ->
            if (!handle.isTerminated()) {
                handle.offerEvent(PlaybackEvent.PlayRequested(SystemClock.elapsedRealtime()))
                return
            }
        }
        if (!FeatureSwitches.isSwitchOneOn()) return
        pendingStartMs.compareAndSet(0L, SystemClock.elapsedRealtime())
    }

    /**
     * Matches on the simple class name, and the order of the checks decides ties; for example,
     * "SocketTimeoutException" gives "timeout", and a null throwable gives "unknown".
     */
    fun classifyError(throwable: Throwable?): String {
        val name = throwable?.javaClass?.simpleName ?: return "unknown"
        return when {
            name.contains("Timeout", ignoreCase = true) -> "timeout"
            name.contains("Decoder", ignoreCase = true) || name.contains(
                "Codec",
                ignoreCase = true
            ) -> "decoder"

            name.contains("Source", ignoreCase = true) || name.contains(
                "Http",
                ignoreCase = true
            ) -> "source"

            name.contains("Network", ignoreCase = true) -> "network"
            else -> "unknown"
        }
    }

    /**
     * Like the other report methods, this does nothing without a handle, and a terminated handle
     * refuses the event.
     */
    fun reportError(throwable: Throwable?) {
        currentHandle.get()?.offerEvent(PlaybackEvent.Error(classifyError(throwable)))
    }

    fun reportPlaybackSpeed(speed: Float) {
        currentHandle.get()?.offerEvent(PlaybackEvent.PlaybackSpeed(speed))
    }

    fun reportPreserve() {
        currentHandle.get()?.offerEvent(PlaybackEvent.PreserveMedia)
    }

    /**
     * Returns null when mode is off or the feature switch is off. A live handle is reused for a
     * re-prepare or for the same known identity; any other live handle is terminated as replaced
     * before a new handle and session are built.
     */
    fun startSession(
        resourceType: String?,
        metadataIdentityKnown: Boolean,
        resourceIdentity: String?,
        prepareAgain: Boolean
    ): FileLoadOperationStream? {
        if (mode.get() == MODE_OFF) return null
        val sourceType = HELPER.classifySource(resourceType)
        val resourceKey = HELPER.resourceKey(sourceType, resourceIdentity)
        val mediaIdentity = HELPER.mediaIdentity(sourceType, resourceIdentity)
        val existing = currentHandle.get()
        val existingMediaIdentity = existing?.initialMediaIdentity
        if (existing != null && !existing.isTerminated()) {
            val sameKnownIdentity =
                existing.isIdentityKnown() && mediaIdentity == existingMediaIdentity
            val reusable =
                prepareAgain || sameKnownIdentity
            if (reusable) {
                // Posted before the identity update so that update is absorbed by the preserve
                // rule rather than ending the session.
                if (prepareAgain) existing.offerEvent(PlaybackEvent.PreserveMedia)
                if (!existing.isIdentityKnown()) {
                    existing.offerEvent(
                        PlaybackEvent.MediaIdentity(
                            resourceType = sourceType,
                            resourceKey = resourceKey,
                            identity = mediaIdentity,
                            identityKnown = resourceIdentity != null
                        )
                    )
                }
                // Clears any earlier error on the reused session.
                existing.offerEvent(PlaybackEvent.PrepareAgain)
                return existing
            }
            // Unknown position and duration make that session's report fall back to its last seen
            // values.
            existing.terminateWith("replaced", -1L, Long.MIN_VALUE, SystemClock.elapsedRealtime())
        }
        // Clearing the handle here also re-enables setMode and discards any remembered play
        // request.
        if (!FeatureSwitches.isSwitchOneOn()) {
            currentHandle.set(null)
            pendingStartMs.set(0L)
            return null
        }
        val playRequest = pendingStartMs.getAndSet(0L)
        // A remembered play request comes first, then the current time when metadata identity is
        // known; otherwise 0, which waits for a PlayRequested event.
        val startedAtMs = when {
            playRequest != 0L -> playRequest
            metadataIdentityKnown -> SystemClock.elapsedRealtime()
            else -> 0L
        }
        val handle = PlaybackHandle(
            sessionId = sessionCounter.incrementAndGet(),
            initialResourceType = sourceType,
            initialResourceKey = resourceKey,
            initialMediaIdentity = mediaIdentity,
            identityKnown = resourceIdentity != null
        )
        val reportSession = ReportSession(
            handle = handle,
            resourceKey = resourceKey,
            resourceType = sourceType,
            mediaIdentity = mediaIdentity,
            identityKnown = resourceIdentity != null,
            startedAtMs = startedAtMs,
            emit = ::enqueue
        )
        // The handle is published before the loop starts; anything posted in between stays queued
        // and the buffered signal wakes the loop to process it.
        currentHandle.set(handle)
        reportSession.startDrainLoop()
        return handle
    }

    /**
     * With a null identity the handle's initial key and identity are reused and marked unknown,
     * which onDataSource never lets replace a known identity.
     */
    fun reportDataSource(resourceType: String?, resourceIdentity: String?) {
        val handle = currentHandle.get() ?: return
        val sourceType = HELPER.classifySource(resourceType)
        handle.offerEvent(
            PlaybackEvent.DataSource(
                resourceType = sourceType,
                resourceKey = if (resourceIdentity != null) HELPER.resourceKey(
                    sourceType,
                    resourceIdentity
                ) else handle.initialResourceKey,
                mediaIdentity = if (resourceIdentity != null) HELPER.mediaIdentity(
                    sourceType,
                    resourceIdentity
                ) else handle.initialMediaIdentity,
                identityKnown = resourceIdentity != null
            )
        )
    }

    /**
     * Built the same way as reportDataSource, and applied by the same onDataSource rules.
     */
    fun reportMediaIdentity(resourceType: String?, resourceIdentity: String?) {
        val handle = currentHandle.get() ?: return
        val sourceType = HELPER.classifySource(resourceType)
        handle.offerEvent(
            PlaybackEvent.MediaIdentity(
                resourceType = sourceType,
                resourceKey = if (resourceIdentity != null) HELPER.resourceKey(
                    sourceType,
                    resourceIdentity
                ) else handle.initialResourceKey,
                identity = if (resourceIdentity != null) HELPER.mediaIdentity(
                    sourceType,
                    resourceIdentity
                ) else handle.initialMediaIdentity,
                identityKnown = resourceIdentity != null
            )
        )
    }

    /**
     * Returns null once the current handle has terminated, although currentHandle itself keeps it.
     */
    fun getActiveHandle(): FileLoadOperationStream? = currentHandle.get()?.takeIf { !it.isTerminated() }

    fun reportIsPlaying(value: Boolean) {
        currentHandle.get()
            ?.offerEvent(PlaybackEvent.IsPlaying(value, SystemClock.elapsedRealtime()))
    }

    fun reportPlaybackState(state: Int, positionMs: Long, durationMs: Long) {
        currentHandle.get()?.offerEvent(
            PlaybackEvent.PlaybackState(
                state = state,
                positionMs = positionMs,
                durationMs = durationMs,
                atMs = SystemClock.elapsedRealtime()
            )
        )
    }

    fun reportDiscontinuity(reason: Int) {
        currentHandle.get()?.offerEvent(PlaybackEvent.Discontinuity(reason))
    }

    /**
     * Terminates directly from the caller's thread instead of going through the queue, so events
     * posted but not yet processed are discarded.
     */
    fun reportReleased(positionMs: Long, durationMs: Long) {
        currentHandle.get()?.terminateWith(
            reason = "released",
            positionMs = positionMs,
            durationMs = durationMs,
            atMs = SystemClock.elapsedRealtime()
        )
    }

    fun reportFirstFrame(renderTimeMs: Long) {
        currentHandle.get()?.offerEvent(PlaybackEvent.FirstFrame(renderTimeMs))
    }

    fun reportVideoTrack(available: Boolean) {
        currentHandle.get()?.offerEvent(PlaybackEvent.VideoTrack(available))
    }

    fun reportVideoSize(width: Int, height: Int) {
        currentHandle.get()?.offerEvent(PlaybackEvent.VideoSize(width, height))
    }

    /**
     * Shared through the companion as HELPER, covering source classification, key hashing and
     * click logging.
     */
    private class ReportHelper {
        /**
         * Case-insensitive, and null or unlisted schemes give "unknown".
         */
        fun classifySource(resourceType: String?): String {
            return when (resourceType?.lowercase(Locale.ROOT)) {
                "rawresource", "data", "asset", "file", "content" -> "local"
                "tg", "http", "https", "mtproto", "rtmp" -> "remote"
                else -> "unknown"
            }
        }

        fun createDownloadRunnable(chatId: String?, isRound: Boolean, sourceType: Int): Runnable? {
            if (chatId == null) return null
            return Runnable { reportDownloadClick(chatId, isRound, sourceType) }
        }

        fun resourceKey(resourceType: String?, resourceIdentity: String?): String {
            return hashKey("resource", resourceType, resourceIdentity, "rk_")
        }

        fun mediaIdentity(resourceType: String?, resourceIdentity: String?): String {
            return hashKey("media", resourceType, resourceIdentity, "mi_")
        }

        /**
         * Hashes namespace, type and identity with SHA-256, keeps the first 12 bytes as 24
         * lowercase hex digits and prefixes them, so a resource key is "rk_" plus 24 digits. The
         * namespace keeps resource keys and media identities apart for the same input. A null
         * identity hashes the same as an empty one, and identities are cut to 4096 characters.
         */
        private fun hashKey(
            namespace: String,
            type: String?,
            identity: String?,
            prefix: String
        ): String {
            val source =
                "$namespace|$type|${identity?.take(4096).orEmpty()}".toByteArray(Charsets.UTF_8)
            // If the digest is unavailable, every key with this prefix becomes the same string.
            val hex = runCatching {
                MessageDigest.getInstance("SHA-256").digest(source)
            }.getOrElse { return prefix + "unavailable" }
            val builder = StringBuilder(prefix.length + 24)
            builder.append(prefix)
            for (index in 0 until hex.size.coerceAtMost(12)) {
                val value = hex[index].toInt() and 0xFF
                builder.append("0123456789abcdef"[value ushr 4])
                builder.append("0123456789abcdef"[value and 0x0F])
            }
            return builder.toString()
        }

        /**
         * Always null, so toBundle never adds ping_ms on this path.
         */
        fun currentTimeMb(): Long? = null

        private fun reportDownloadClick(chatId: String, isRound: Boolean, sourceType: Int) {
            reportClick("video_click_download", chatId, isRound, sourceType, null)
        }

        fun reportSpeedClick(chatId: String?, isRound: Boolean, speed: Float, sourceType: Int) {
            reportClick("video_click_speed", chatId, isRound, sourceType, speed)
        }

        fun reportFullscreenClick(chatId: String?, isRound: Boolean, sourceType: Int) {
            reportClick("video_click_fullscreen", chatId, isRound, sourceType, null)
        }

        fun reportForwardClick(chatId: String?, isRound: Boolean, sourceType: Int) {
            reportClick("video_click_forward", chatId, isRound, sourceType, null)
        }

        fun reportPipClick(chatId: String?, isRound: Boolean, sourceType: Int) {
            reportClick("video_click_pip", chatId, isRound, sourceType, null)
        }

        fun reportSaveClick(chatId: String?, isRound: Boolean, sourceType: Int) {
            reportClick("video_click_save", chatId, isRound, sourceType, null)
        }

        /**
         * Exceptions from logging are caught and written to TLog under the action name, so a
         * failed click report never reaches the caller.
         */
        private fun reportClick(
            action: String,
            chatId: String?,
            isRound: Boolean,
            sourceType: Int,
            speed: Float?
        ) {
            if (chatId == null) return
            val mediaType = if (isRound) "round_video" else "video"
            try {
                val params = buildMap<String, Any> {
                    put("entry", chatId)
                    put("media_type", mediaType)
                    if (speed != null) {
                        put("speed", speed.toDouble())
                    }
                }
                EventLogger.logEvent(action, params, sourceType)
            } catch (error: Exception) {
                TLog.e(action, "report_failed=${error.javaClass.simpleName}")
            }
        }

        /**
         * 完成类事件在此汇聚，由后台协程写入上报管道。
         */
        class EventChannel {
            /**
             * Holds up to 64 payloads; offer fails instead of waiting when the channel is full.
             */
            private val channel = Channel<ReportPayload>(64)
            private val scope = CoroutineScope(
                Job() + NetworkProbeManager.getStateAlias().reportDispatcher()
            )

            fun offer(payload: ReportPayload): Boolean {
                return channel.trySend(payload).isSuccess
            }

            /**
             * Sends payloads one at a time in order. runCatching keeps one failing payload from
             * stopping the loop, and the account is read at send time, not when the payload was
             * queued.
             */
            fun startDrain() {
                scope.launch {
                    for (payload in channel) {
                        runCatching {
                            val pingMs = HELPER.currentTimeMb()
                            NetworkProbeManager.getStoreAlias().report(
                                payload.eventName,
                                payload.toBundle(pingMs),
                                UserConfig.selectedAccount
                            )
                        }
                    }
                }
            }

            /**
             * Used for a channel that lost the install race in enqueue; it stops both the queue
             * and the coroutine scope.
             */
            fun close() {
                channel.close()
                scope.cancel()
            }
        }
    }
}
