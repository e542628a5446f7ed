/*
 * Tracks one video playback session and reports two analytics events: a start event (success,
 * fail, cancel or timeout, timed from when loading began) and an end event with play time,
 * buffering, seeks, furthest position and top speed. Callers run startLoading, then start once
 * playback begins, then feed onPlaybackUpdate, onPlayerState, onSeek and setPaused, and end with
 * finish; every public method is synchronized on the instance. A main-looper handler fires a load
 * timeout after 15 s. While a session is started, the handler also writes its end fields to shared
 * preferences every 5 s under a random session id, so a lost session can be sent later by
 * scheduleRestore. Events are sent on the global queue, and a normal finish deletes its snapshot
 * before sending the end event.
 */
package app.analytics4

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.lanmerex.download.DownloadManager
import com.lanmerex.tlog.TLog
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import org.json.JSONObject
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserObject
import org.telegram.messenger.Utilities

/**
 * Instances come only from create or copy.
 */
class VideoPlaybackStats private constructor(
    private val entry: String,
    private val account: Int,
    private val message: MessageObject?,
    private val swipe: Boolean,
    private val localPath: String?,
) {
    /**
     * Set once the start event is sent, so start, finish and the timeout task never send it twice.
     */
    private var reported = false
    private val chatType = getChatType(message, account)
    private val mediaType = if (message?.isRoundVideo == true) "round_video" else "video"
    /**
     * Message duration in seconds converted to milliseconds, e.g. 12.5 -> 12500; 0 without a
     * message.
     */
    private val initialDurationMs = ((message?.duration ?: 0.0) * 1000).toLong()
    private val initialFileSize = message?.document?.size?.toLong() ?: 0L

    /**
     * Only started sessions get a session id, snapshots and an end event.
     */
    var started = false
    private var finished = false
    private var durationMs = initialDurationMs
    private var fileSize = initialFileSize
    /**
     * -1 means loading has not begun; playStartMs and bufferStartMs use the same
     * negative-means-absent rule for an open interval.
     */
    private var loadStartMs = -1L
    private var playSource = "unknown"
    private var playDurationMs = 0L
    private var playStartMs = -1L
    private var bufferStartMs = -1L
    private var uri: Uri? = null
    private var playing = false
    private var paused = false
    private var maxPositionMs = 0L
    private var maxSpeed = 0f
    private var bufferCount = 0L
    private var bufferDurationMs = 0L
    private var seekCount = 0L
    private var finishCallback: Runnable? = null
    private var sessionId: String? = null
    /**
     * Held as fields so removeCallbacks cancels exactly these posted instances.
     */
    private val loadTimeoutTask = Runnable { checkLoadTimeout() }
    private val killTask = Runnable { reportKilled() }

    @Synchronized
    fun finish(reason: String, errorCode: Int?) {
        if (finished) return
        val now = android.os.SystemClock.elapsedRealtime()
        // The callback is read into a local, run, then cleared, so finish runs it at most once.
        val finishCallback = finishCallback
        finishCallback?.run()
        finished = true
        this.finishCallback = null
        mainHandler.removeCallbacks(loadTimeoutTask)
        mainHandler.removeCallbacks(killTask)
        // If loading never began, neither event is sent.
        if (loadStartMs < 0) return
        if (!reported) {
            // A load that passed 15 s is still reported as timeout with exactly 15000 ms: load at
            // 1000 and finish at 20000 gives report time 16000.
            if (now - loadStartMs >= LOAD_TIMEOUT_MS) {
                report("timeout", loadStartMs + LOAD_TIMEOUT_MS, null)
            } else {
                // Playback never started here, so "error" becomes fail and any other reason,
                // "complete" included, becomes cancel.
                report(if (reason == "error") "fail" else "cancel", now, errorCode)
            }
        }
        if (!started) return
        // A completed play counts as having reached the end, so the furthest position is raised to
        // the media duration.
        if (reason == "complete" && durationMs > 0) {
            maxPositionMs = maxOf(maxPositionMs, durationMs)
        }
        // Fields are built under the lock and the session id is copied to a local before the work
        // moves to the global queue.
        val fields = buildEndFields(reason, now, errorCode)
        val sessionId = sessionId
        Utilities.globalQueue.postRunnable { reportSnapshot(sessionId, fields, this) }
    }

    @Synchronized
    fun setPaused(value: Boolean) {
        paused = value
        updateTimers(android.os.SystemClock.elapsedRealtime())
    }

    @Synchronized
    fun isFinished(): Boolean = finished

    @Synchronized
    fun start() {
        // Requires startLoading to have run first; repeated calls are ignored.
        if (started || finished || loadStartMs < 0) return
        val now = android.os.SystemClock.elapsedRealtime()
        started = true
        if (!reported) {
            if (now - loadStartMs >= LOAD_TIMEOUT_MS) {
                report("timeout", loadStartMs + LOAD_TIMEOUT_MS, null)
            } else {
                report("success", now, null)
            }
        }
        updateTimers(now)
        // The session id that keys this session's snapshots in preferences.
        sessionId = UUID.randomUUID().toString()
        // The first snapshot comes 5 s after start; reportKilled then reposts itself.
        mainHandler.postDelayed(killTask, SNAPSHOT_INTERVAL_MS)
    }

    @Synchronized
    fun onPlayerState(state: Int) {
        if (!started || finished) return
        val now = android.os.SystemClock.elapsedRealtime()
        // 2 = buffering
        if (state == 2) {
            // Only the first buffering notice of a stretch opens it and bumps the count; repeated
            // ones change nothing.
            if (bufferStartMs < 0) {
                bufferStartMs = now
                bufferCount++
            }
        } else if (bufferStartMs >= 0) {
            // Any other state closes the open stretch, e.g. buffering at 3000 and ready at 3400
            // adds 400 ms.
            bufferDurationMs += now - bufferStartMs
            bufferStartMs = -1L
        }
        // 4 = ended
        if (state == 4) {
            // Goes through finish, which ignores it if the session is already finished.
            finish("complete", null)
        }
    }

    @Synchronized
    fun onSeek() {
        if (started && !finished) seekCount++
    }

    @Synchronized
    fun checkLoadTimeout() {
        if (reported || finished || loadStartMs < 0) return
        // The timeout always reports a 15000 ms duration, whatever the actual delay.
        report("timeout", loadStartMs + LOAD_TIMEOUT_MS, null)
    }

    @Synchronized
    fun startLoading() {
        // Only the first call records the load start and schedules the timeout.
        if (finished || loadStartMs >= 0) return
        loadStartMs = android.os.SystemClock.elapsedRealtime()
        mainHandler.postDelayed(loadTimeoutTask, LOAD_TIMEOUT_MS)
    }

    @Synchronized
    fun copy(): VideoPlaybackStats? {
        // Only a finished, started session can be copied. The copy keeps duration, size, source
        // and uri but starts with fresh counters. Because the uri is carried over, classifySource
        // ignores the same uri on the copy.
        if (!finished || !started) return null
        return VideoPlaybackStats(entry, account, message, swipe, localPath).apply {
            durationMs = this@VideoPlaybackStats.durationMs
            fileSize = this@VideoPlaybackStats.fileSize
            playSource = this@VideoPlaybackStats.playSource
            uri = this@VideoPlaybackStats.uri
        }
    }

    /**
     * Opens a play interval when all conditions hold and none is open, and closes an open one when
     * they stop holding: playing at 10000 and paused at 13000 adds 3000.
     */
    private fun updateTimers(now: Long) {
        val shouldPlay = started && playing && !paused && !finished
        if (shouldPlay && playStartMs < 0) {
            playStartMs = now
            return
        }
        if (shouldPlay || playStartMs < 0) return
        playDurationMs += now - playStartMs
        playStartMs = -1L
    }

    private fun report(reason: String, now: Long, errorCode: Int?) {
        // Not synchronized itself; every caller holds the lock. The pending timeout is cancelled
        // because the start result is now known.
        reported = true
        mainHandler.removeCallbacks(loadTimeoutTask)
        val fields = buildBaseFields().apply {
            this["result"] = reason
            this["duration_ms"] = now - loadStartMs
            if (errorCode != null && reason == "fail") this["error_code"] = errorCode
            // Bytes to MiB, e.g. 5242880 -> 5.0.
            if (fileSize > 0) this["file_size_mb"] = fileSize / 1048576.0
        }
        Utilities.globalQueue.postRunnable { sendEvent("video_play_start", fields, account) }
    }

    @Synchronized
    fun reportKilled() {
        // No session id means start has not run, so there is nothing to snapshot.
        val sessionId = sessionId ?: return
        if (finished) return
        // Unlike finish, this runs the callback before every snapshot and keeps it.
        finishCallback?.run()
        // Stored with end reason killed, so if finish never runs, the restored event reports the
        // session that way.
        val fields = buildEndFields("killed", android.os.SystemClock.elapsedRealtime(), null)
        Utilities.globalQueue.postRunnable { saveSnapshot(fields, this, sessionId) }
        // Repeats every 5 s until finish removes the task.
        mainHandler.postDelayed(killTask, SNAPSHOT_INTERVAL_MS)
    }

    @Synchronized
    fun onProgress(position: Long, duration: Long, speed: Float) {
        if (finished) return
        // A non-positive duration keeps the previous value.
        if (duration > 0) durationMs = duration
        if (started && playing && !paused) {
            if (position > maxPositionMs) maxPositionMs = position
            // The abs check rejects NaN and infinities; NaN would also fail the greater-than test.
            if (abs(speed) <= Float.MAX_VALUE && speed > maxSpeed) maxSpeed = speed
        }
    }

    @Synchronized
    fun classifySource(uri: Uri?) {
        // The source is fixed at the first new uri before start; null, a repeated uri, or calls
        // after start are ignored.
        if (uri == null || uri == this.uri || started || finished) return
        this.uri = uri
        when (uri.scheme) {
            ContentResolver.SCHEME_FILE,
            ContentResolver.SCHEME_CONTENT,
                -> {
                val path = uri.path
                val downloaded = try {
                    // A local file counts as downloaded if its path equals localPath or matches a
                    // finished download; a failed lookup counts as cached.
                    path != null && (path == localPath || DownloadManager.getInstance(account).finishedList.any { it.filePath == path })
                } catch (e: Exception) {
                    FileLog.e(e)
                    false
                }
                if (uri.scheme == ContentResolver.SCHEME_FILE) {
                    try {
                        if (path != null) {
                            // File.length returns 0 for a missing file, which leaves the current
                            // size.
                            val size = File(path).length()
                            if (size > 0) fileSize = size
                        }
                    } catch (e: Exception) {
                        FileLog.e(e)
                    }
                }
                playSource = if (downloaded) "downloaded" else "cached"
            }

            "tg",
            "data",
            "http",
            "https",
            "mtproto",
                -> {
                // The size query parameter is read only on hierarchical uris, since Android's
                // getQueryParameter throws on opaque ones. For example, size=2048 sets 2048, while
                // a missing or non-positive value keeps the old size.
                if (uri.scheme == "tg" && uri.isHierarchical) {
                    fileSize = uri.getQueryParameter("size")
                        ?.toLongOrNull()
                        ?.takeIf { it > 0 }
                        ?: fileSize
                }
                playSource = "streaming"
            }

            else -> playSource = "unknown"
        }
    }

    private fun buildBaseFields(): MutableMap<String, Any?> = mutableMapOf<String, Any?>(
        "play_source" to playSource,
        "entry" to entry,
        "is_swipe" to swipe,
        "chat_type" to chatType,
        "media_type" to mediaType,
    ).apply {
        // Added only when the duration is known, e.g. 90500 ms -> 90.5.
        if (durationMs > 0) this["media_duration_s"] = durationMs / 1000.0
    }

    private fun buildEndFields(
        reason: String,
        now: Long,
        errorCode: Int?,
    ): MutableMap<String, Any?> = buildBaseFields().apply {
        this["end_reason"] = reason
        // Counts a still-open play interval up to now without closing it, so periodic snapshots
        // leave the timers untouched; buffering is handled the same way.
        this["play_duration_s"] = (playDurationMs + if (playStartMs >= 0) now - playStartMs else 0L) / 1000.0
        this["max_position_s"] = maxPositionMs / 1000.0
        this["buffer_count"] = bufferCount
        this["buffer_duration_ms"] = bufferDurationMs + if (bufferStartMs >= 0) now - bufferStartMs else 0L
        this["seek_count"] = seekCount
        // Defaults to 1 when no positive speed was seen.
        this["max_speed"] = (maxSpeed.takeIf { it > 0f } ?: 1f).toDouble()
        if (errorCode != null && reason == "error") this["error_code"] = errorCode
    }

    @Synchronized
    fun setFinishCallback(callback: Runnable?) {
        finishCallback = callback
    }

    @Synchronized
    fun onPlaybackUpdate(playing: Boolean, position: Long, duration: Long, speed: Float) {
        // Progress is applied with the previous playing flag, so a position counts toward the
        // maximum only if playback was already marked playing.
        onProgress(position, duration, speed)
        this.playing = playing
        updateTimers(android.os.SystemClock.elapsedRealtime())
    }

    companion object {
        private const val LOAD_TIMEOUT_MS = 15000L
        private const val SNAPSHOT_INTERVAL_MS = 5000L
        /**
         * create returns null for any entry outside this set, including null.
         */
        private val allowedSources = setOf("chat", "profile_media", "search", "download_manager")
        /**
         * Timeout and snapshot tasks run on the main looper and take the instance lock through the
         * synchronized methods they call.
         */
        private val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
        /**
         * Makes restore run at most once per process.
         */
        private val restoring = AtomicBoolean()

        @JvmStatic
        fun create(
            entry: String?,
            message: MessageObject?,
            account: Int,
            swipe: Boolean,
            localPath: String?,
        ): VideoPlaybackStats? {
            return entry?.takeIf { it in allowedSources }?.let {
                VideoPlaybackStats(it, account, message, swipe, localPath)
            }
        }

        private fun getChatType(message: MessageObject?, account: Int): String {
            val dialogId = message?.dialogId ?: return "unknown"
            val controller = MessagesController.getInstance(account)
            return when {
                // Encrypted dialogs count as private.
                DialogObject.isEncryptedDialog(dialogId) -> "private"
                DialogObject.isUserDialog(dialogId) -> controller.getUser(dialogId)?.let {
                    if (UserObject.isBot(it)) "bot" else "private"
                } ?: "unknown"

                // Chat dialog ids are negative and are negated for the lookup; broadcast channels
                // give channel, other chats give group.
                DialogObject.isChatDialog(dialogId) -> controller.getChat(-dialogId)?.let {
                    if (ChatObject.isChannelAndNotMegaGroup(it)) "channel" else "group"
                } ?: "unknown"

                else -> "unknown"
            }
        }

        /**
         * Returns null without an application context, in which case saves and removals are
         * skipped.
         */
        private fun preferences() = ApplicationLoader.applicationContext
            ?.getSharedPreferences("video_playback_snapshots", Context.MODE_PRIVATE)

        private fun saveSnapshot(fields: Map<String, Any?>, stats: VideoPlaybackStats, sessionId: String) {
            try {
                val data = JSONObject()
                fields.forEach { (key, value) -> data.put(key, value) }
                val snapshot = JSONObject()
                    .put("account", stats.account)
                    .put("fields", data)
                // Keyed by session id and overwritten every 5 s, so only the latest snapshot of a
                // session is kept.
                preferences()?.edit()?.putString(sessionId, snapshot.toString())?.apply()
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }

        private fun reportSnapshot(sessionId: String?, fields: Map<String, Any?>, stats: VideoPlaybackStats) {
            // Removed before sending so restore cannot send the same session again.
            sessionId?.let { preferences()?.edit()?.remove(it)?.apply() }
            sendEvent("video_play_end", fields, stats.account)
        }

        @JvmStatic
        fun scheduleRestore() {
            // Only the first caller wins the compare-and-set.
            if (!restoring.compareAndSet(false, true)) return
            Utilities.globalQueue.postRunnable { restoreSnapshots() }
        }

        private fun restoreSnapshots() {
            val preferences = preferences() ?: return
            preferences.all.forEach { (key, value) ->
                try {
                    // Non-string entries are skipped and left in place.
                    val snapshot = JSONObject(value as? String ?: return@forEach)
                    val data = snapshot.getJSONObject("fields")
                    val fields = buildMap<String, Any?> {
                        val names = data.keys()
                        while (names.hasNext()) {
                            val name = names.next()
                            val value = data.get(name)
                            // JSON loses the original number types, so the seconds and speed
                            // fields come back as Double and every other number as Long, matching
                            // what buildEndFields produced.
                            when (value) {
                                is Boolean, is String -> put(name, value)
                                is Number -> put(
                                    name,
                                    if (
                                        name in setOf(
                                            "max_position_s",
                                            "max_speed",
                                            "media_duration_s",
                                            "play_duration_s",
                                        )
                                    ) value.toDouble() else value.toLong(),
                                )
                            }
                        }
                    }
                    // Each entry is removed before sending, and malformed ones are removed in the
                    // catch, so a snapshot is sent at most once.
                    preferences.edit().remove(key).apply()
                    sendEvent("video_play_end", fields, snapshot.getInt("account"))
                } catch (e: Exception) {
                    preferences.edit().remove(key).apply()
                    FileLog.e(e)
                }
            }
        }

        private fun sendEvent(name: String, fields: Map<String, Any?>, account: Int) {
            // Logging failures are swallowed and recorded with the event name and exception class.
            try { EventLogger.logEventForAccount(name, fields, account) } catch (e: Exception) { TLog.e(name, "report_failed=${e.javaClass.simpleName}") }
        }
    }
}
