/*
 * Turns manual file downloads into analytics events for one account: start, end, click actions and
 * a summary for each download session. startDownload adds a DownloadTask to the current
 * DownloadSession, creating the session and its ResourceMonitor when none exists. Each task owns a
 * Transfer; its counters are fed by code that looks it up through findTransfer once
 * onDownloadStarted has registered it. Pausing or finishing a task closes its transfer, and when
 * no task is still running the session turns idle; after IDLE_TIMEOUT_MS of idleness the summary
 * is logged and the session dropped. Paused entries, plus running tasks written as "killed" end
 * events, are saved to account preferences on nearly every change, so restoreState can report what
 * an earlier process left unfinished.
 */
package app.cache.format

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.BatteryManager
import android.os.Build
import android.os.Debug
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import app.analytics4.EventLogger
import app.prefs.UserPrefs
import com.lanmerex.tlog.TLog
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.ui.Components.ForegroundDetector

/**
 * The accountId picks the UserConfig, MessagesController and event logger account. Persisted state
 * is keyed by the logged-in user id read from that account.
 */
internal class DownloadTelemetryReporter(
    private val accountId: Int,
) {

    /**
     * Registers a download request and logs download_start. It returns early for an empty name,
     * when no user is logged in, or when a task of that name is still running. A stored Paused
     * entry for the name is consumed, so the resumed task keeps its task id and pause count.
     */
    fun startDownload(
        name: String,
        message: MessageObject,
        size: Long,
        entry: SearchMeta,
        fast: Boolean,
        loaded: Long,
        activeFiles: Int,
        queuedCount: Int,
    ) {
        if (name.isEmpty()) return
        // This must run before the userId check: it loads the current user id, and on a user
        // switch or a fresh process it loads the persisted paused entries.
        restoreState()
        if (userId == 0L) return
        val now = SystemClock.elapsedRealtime()
        // A session idle for longer than IDLE_TIMEOUT_MS is closed here, so this download opens a
        // new session instead of extending the expired one.
        checkIdleTimeout(now)
        val previous = session?.tasks?.get(name)
        // Duplicate start for a running task (not paused, no result) is ignored.
        if (previous != null && !previous.paused && previous.result == null) return
        val paused = pausedDownloads.remove(name)
        // The session is created lazily, and its resource monitor is started once per session.
        val state = session ?: DownloadSession(now).also {
            session = it
            startResourceMonitor(it)
        }
        // Clearing idleSince lets updateStats count time again, and the pending idle timeout is
        // cancelled so the session is not ended under the new task.
        state.idleSince = null
        AndroidUtilities.cancelRunOnUIThread(idleRunnable)
        // A resumed download keeps the id from its Paused entry, so the start and end events of
        // every attempt share one download_task_id.
        val id = paused?.id ?: UUID.randomUUID().toString()
        val task = DownloadTask(
            name = name,
            id = id,
            entry = entry.entryName,
            fileType = getFileTypeName(message.type),
            fileSize = size,
            chatType = getChatType(message.dialogId),
            fast = fast,
            requestedAt = now,
            transfer = Transfer(loaded.coerceAtLeast(0), now, ::onTransferChanged),
            carriedPauses = paused?.count ?: 0,
            carriedBytes = if (previous != null && previous.id == id) {
                previous.totalBytes
            } else {
                0
            },
        )
        // A finished task that is replaced by a new one with the same name moves to finishedTasks,
        // so the session summary still counts it.
        if (previous != null && previous.result != null) {
            state.finishedTasks.add(previous)
        }
        state.tasks[name] = task
        state.sampleMemory()
        state.updateStats(now)
        saveState()
        logEvent(
            "download_start",
            task.buildCommonParams(state.sessionId) + mapOf(
                "file_ext" to getFileExtension(message),
                "is_resume" to (loaded > 0 && (size <= 0 || loaded < size)),
                "concurrent_count" to activeFiles,
                "queue_count" to queuedCount,
            ),
        )
        // Starts the one-second stats loop if it is not already pending.
        scheduleTick()
    }

    /**
     * Records the first real start time once. It then publishes the transfer in activeSessions so
     * findTransfer returns it. Unknown names and paused or finished tasks are ignored.
     */
    fun onDownloadStarted(name: String) {
        val task = session?.tasks?.get(name) ?: return
        if (task.paused || task.result != null) return
        if (task.startedAt == null) {
            task.startedAt = SystemClock.elapsedRealtime()
        }
        activeSessions[accountId to name] = task.transfer
    }

    /**
     * Only running tasks are forwarded. Transfers closed by finish ignore connection changes
     * anyway, because done is set.
     */
    fun onNetworkChanged(connected: Boolean) {
        val state = session ?: return
        val now = SystemClock.elapsedRealtime()
        state.tasks.values.forEach { task ->
            if (!task.paused && task.result == null) {
                task.transfer.onConnectionChanged(connected, now)
            }
        }
        saveState()
    }

    /**
     * Closes the transfer, counts one more pause and stores a Paused record with a prebuilt
     * "cancel" end payload. That payload is logged only if the download is later cancelled while
     * paused. The task stays in tasks, so a later startDownload can carry over its id and bytes.
     */
    fun pauseDownload(name: String) {
        val state = session ?: return
        val task = state.tasks[name] ?: return
        if (task.paused || task.result != null) return
        val now = SystemClock.elapsedRealtime()
        task.transfer.finish(now)
        task.resumed = false
        task.paused = true
        task.carriedPauses++
        activeSessions.remove(accountId to name, task.transfer)
        // The carried count already includes this pause. With carriedPauses 1 after the increment
        // and 2 network pauses, the stored count is 3.
        val pauses = task.carriedPauses + task.transfer.snapshot(now).networkPauses
        pausedDownloads[name] = Paused(
            task.id,
            pauses,
            task.buildEndPayload(state.sessionId, "cancel", now, null),
        )
        state.finishIfIdle(now)
    }

    /**
     * There are two paths. A running task gets its transfer closed and a download_end logged with
     * the given result. Otherwise only "cancel" matters: it logs the end payload saved when the
     * download was paused. Other results for unknown or paused tasks are dropped.
     */
    fun finishDownload(
        name: String,
        result: String,
        size: Long = 0,
        errorCode: Int? = null,
    ) {
        val state = session
        val task = state?.tasks?.get(name)
        if (state != null && task != null && !task.paused && task.result == null) {
            val now = SystemClock.elapsedRealtime()
            // A positive size replaces the known file size, so progress_pct uses it. Zero or a
            // negative size keeps the old value.
            if (size > 0) task.fileSize = size
            task.transfer.finish(now)
            task.resumed = false
            task.result = result
            activeSessions.remove(accountId to name, task.transfer)
            // The payload is built after finish so its durations stop at now. The error code
            // recorded on the transfer wins over the argument.
            val end = task.buildEndPayload(state.sessionId, result, now, task.transfer.errorCode ?: errorCode)
            // The task already has a result, so the state saved here no longer lists it among the
            // "interrupted" downloads.
            state.finishIfIdle(now)
            logEvent("download_end", end)
            return
        }
        if (result == "cancel") {
            val saved = pausedDownloads.remove(name) ?: return
            // Clearing paused puts the task back into activeTasks, so the session summary counts
            // it as a cancel.
            if (state != null && task != null && task.paused) {
                task.paused = false
                task.result = "cancel"
            }
            saveState()
            // An empty end map, such as a restored entry without "end", is not logged.
            if (saved.end.isNotEmpty()) logEvent("download_end", saved.end)
        }
    }

    /**
     * Stores an error code under a key built from the accountId argument, in the preferences of
     * the reporter's own logged-in user. The transfer's error code replaces the fallback only
     * while the task is still running. Nothing is written when no user is logged in, and write
     * errors are logged and swallowed.
     */
    fun saveLastFailure(
        accountId: Long,
        name: String,
        fallback: Int,
    ) {
        val task = session?.tasks?.get(name)
        var code = fallback
        if (task != null && !task.paused && task.result == null) {
            task.transfer.errorCode?.let { code = it }
        }
        try {
            getPreferences()
                ?.edit()
                ?.putInt("${KEY_LAST_FAILURE_PREFIX}_$accountId", code)
                ?.apply()
        } catch (e: Exception) {
            TLog.e(e)
        }
    }

    /**
     * Reads the stored code once and removes it. It returns null when the key is absent, no user
     * is logged in, or an error occurs.
     */
    fun consumeLastFailure(accountId: Long): Int? {
        return try {
            val prefs = getPreferences() ?: return null
            val key = "${KEY_LAST_FAILURE_PREFIX}_$accountId"
            // Checking contains first keeps a stored code of 0 apart from "nothing stored".
            if (!prefs.contains(key)) return null
            val code = prefs.getInt(key, 0)
            prefs.edit().remove(key).apply()
            code
        } catch (e: Exception) {
            TLog.e(e)
            null
        }
    }

    fun reportClickOpen(entry: SearchMeta, type: Int) {
        logEvent(
            "download_click_open",
            mapOf(
                "entry" to entry.entryName,
                "file_type" to getFileTypeName(type),
            ),
        )
    }

    fun reportClickPause(size: Long, loaded: Long) {
        logClickProgress("download_click_pause", size, loaded)
    }

    /**
     * A non-null retryErrorCode turns the click into download_click_retry, with the size bucket
     * and code but no progress.
     */
    fun reportClickResume(size: Long, loaded: Long, retryErrorCode: Int?) {
        if (retryErrorCode != null) {
            logEvent(
                "download_click_retry",
                mapOf(
                    "file_size_bucket" to size.sizeLabel(),
                    "error_code" to retryErrorCode,
                ),
            )
            return
        }
        logClickProgress("download_click_resume", size, loaded)
    }

    /**
     * Transfer calls this from inside its lock, on any thread; the work is posted to the UI
     * thread. The task is found by transfer identity, not by name, because a name may already map
     * to a newer task.
     */
    private fun onTransferChanged(transfer: Transfer, active: Boolean, now: Long) {
        AndroidUtilities.runOnUIThread {
            val state = session ?: return@runOnUIThread
            val current = state.tasks.values.firstOrNull { it.transfer === transfer }
                ?: return@runOnUIThread
            if (current.paused || current.result != null) return@runOnUIThread
            current.resumed = active
            // The timestamp comes from the transfer. accumulate clamps a negative interval to zero
            // and never moves lastUpdate backwards.
            state.updateStats(now)
        }
    }

    /**
     * The scheduled flag keeps at most one tick pending.
     */
    private fun scheduleTick() {
        if (scheduled) return
        scheduled = true
        AndroidUtilities.runOnUIThread(tickRunnable, TICK_INTERVAL_MS)
    }

    /**
     * Each tick updates the stats, saves them and posts the next tick. The loop stops once the
     * session is gone or idle, and startDownload restarts it.
     */
    private fun runTick() {
        scheduled = false
        val state = session ?: return
        if (state.idleSince != null) return
        state.updateStats(SystemClock.elapsedRealtime())
        saveState()
        scheduleTick()
    }

    /**
     * Runs from idleRunnable and from startDownload. If time is left, it re-posts itself for the
     * remainder: idle at 10000 and now 12000 leave 3000 ms. Otherwise it ends the session.
     */
    private fun checkIdleTimeout(now: Long = SystemClock.elapsedRealtime()) {
        val state = session ?: return
        val idleAt = state.idleSince ?: return
        val left = IDLE_TIMEOUT_MS - (now - idleAt)
        if (left > 0) {
            AndroidUtilities.cancelRunOnUIThread(idleRunnable)
            AndroidUtilities.runOnUIThread(idleRunnable, left)
            return
        }
        // The session is cleared before saving, so the stored "interrupted" list and "round"
        // summary disappear. Paused entries are kept.
        resetSession()
        saveState()
        if (state.activeTasks.isNotEmpty()) {
            // The summary ends at idleAt, so the idle wait is not counted in the session duration.
            logEvent("download_session_end", state.toSummary(idleAt))
        }
    }

    /**
     * Runs after a task pauses or finishes. While any task is still running, the session only
     * saves its state. Otherwise it marks itself idle and arms the idle timeout.
     */
    private fun DownloadSession.finishIfIdle(now: Long) {
        sampleMemory()
        updateStats(now)
        if (tasks.values.any { it.result == null && !it.paused }) {
            saveState()
            return
        }
        idleSince = now
        AndroidUtilities.cancelRunOnUIThread(idleRunnable)
        AndroidUtilities.runOnUIThread(idleRunnable, IDLE_TIMEOUT_MS)
        saveState()
    }

    /**
     * The tick runnable is cancelled here, so scheduled must be cleared as well, or scheduleTick
     * would never post again.
     */
    private fun resetSession() {
        session = null
        AndroidUtilities.cancelRunOnUIThread(idleRunnable)
        AndroidUtilities.cancelRunOnUIThread(tickRunnable)
        scheduled = false
        resourceMonitor?.stop()
        resourceMonitor = null
    }

    /**
     * Acts only when the logged-in user differs from the remembered one. On a switch away from
     * another user, that user's transfers are closed and unregistered, and the session and paused
     * entries are dropped without logging. The new user's stored state is then loaded.
     */
    private fun restoreState() {
        val user = UserConfig.getInstance(accountId).clientUserId
        if (user == 0L) return
        if (user != userId) {
            if (userId != 0L) {
                val now = SystemClock.elapsedRealtime()
                session?.tasks?.values?.forEach { task ->
                    activeSessions.remove(accountId to task.name, task.transfer)
                    task.transfer.finish(now)
                }
                resetSession()
                pausedDownloads.clear()
            }
            userId = user
        } else {
            return
        }
        try {
            val rawState = UserPrefs.accountPrefs(user)
                .getString(KEY_DOWNLOAD_STATE, null) ?: return
            val root = JSONObject(rawState)
            root.optJSONObject("paused")?.let { paused ->
                paused.keys().forEach { name ->
                    val entry = paused.getJSONObject(name)
                    pausedDownloads[name] = Paused(
                        entry.getString("id"),
                        entry.optInt("count"),
                        entry.optJSONObject("end")?.toMap() ?: emptyMap(),
                    )
                }
            }
            val interrupted = root.optJSONArray("interrupted")
            val summary = root.optJSONObject("round")?.toMap()
            // Saving right after reading rewrites the store from memory. There is no session yet,
            // so the "interrupted" and "round" entries are dropped, and they are reported only
            // once.
            saveState()
            // Events of downloads cut off by the previous process are reported now.
            if (interrupted != null) {
                for (index in 0 until interrupted.length()) {
                    logEvent("download_end", interrupted.getJSONObject(index).toMap())
                }
            }
            if (summary != null) {
                logEvent("download_session_end", summary)
            }
        } catch (e: Exception) {
            TLog.e(e)
        }
    }

    /**
     * Writes paused entries, running tasks as "killed" end events, and the session summary into
     * one JSON string. The key is removed when there is neither a session nor a paused entry, and
     * nothing happens without a user.
     */
    private fun saveState() {
        if (userId == 0L) return
        try {
            val root = JSONObject()
            root.put(
                "paused",
                JSONObject().also { pausedJson ->
                    pausedDownloads.forEach { (named, value) ->
                        pausedJson.put(
                            named,
                            JSONObject()
                                .put("id", value.id)
                                .put("count", value.count)
                                .put("end", JSONObject(value.end)),
                        )
                    }
                },
            )
            // Running downloads are stored as "killed" in case the process dies before they end.
            session?.let { state ->
                val now = state.idleSince ?: state.lastUpdate
                root.put(
                    "interrupted",
                    JSONArray(
                        state.tasks.values.filter { it.result == null && !it.paused }.map {
                            JSONObject(it.buildEndPayload(state.sessionId, "killed", now, null))
                        },
                    ),
                )
                // A summary is stored only when the session has tasks it would report.
                if (state.activeTasks.isNotEmpty()) {
                    root.put("round", JSONObject(state.toSummary(now)))
                }
            }
            UserPrefs.accountPrefs(userId).edit().let { editor ->
                if (session == null && pausedDownloads.isEmpty()) {
                    editor.remove(KEY_DOWNLOAD_STATE).apply()
                } else {
                    editor.putString(KEY_DOWNLOAD_STATE, root.toString()).apply()
                }
            }
        } catch (e: Exception) {
            TLog.e(e)
        }
    }

    /**
     * JSON nulls are skipped. Nested objects and arrays stay as JSON values.
     */
    private fun JSONObject.toMap(): Map<String, Any?> {
        val json = this
        return buildMap {
            json.keys().forEach { key ->
                val value = json.opt(key)
                if (value != null && value != JSONObject.NULL) {
                    put(key, value)
                }
            }
        }
    }

    private fun startResourceMonitor(state: DownloadSession) {
        // With no detector, the comparison with false yields true, so the app is assumed to be in
        // the foreground.
        foreground = ForegroundDetector.getInstance()?.isForeground != false
        resourceMonitor = ResourceMonitor(state).also { it.start() }
    }

    /**
     * totalPss is in kilobytes, and only the highest sample is kept. The summary divides it by
     * 1024 to report megabytes.
     */
    private fun DownloadSession.sampleMemory() {
        try {
            val info = Debug.MemoryInfo()
            Debug.getMemoryInfo(info)
            peakMemory = peakMemory.coerceAtLeast(info.totalPss)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * Skipped while idle. accumulate runs before activeCount is recounted, so the time since the
     * last update is credited to the count that held during it.
     */
    private fun DownloadSession.updateStats(now: Long) {
        if (idleSince != null) return
        accumulate(now, foreground)
        // Only tasks whose transfer is currently active count as concurrent; running tasks that
        // are waiting or network-paused do not.
        val active = tasks.values.filter { !it.paused && it.result == null && it.resumed }
        activeCount = active.size
        maxConcurrent = maxConcurrent.coerceAtLeast(active.size)
        active.forEach { task ->
            task.maxConcurrent = task.maxConcurrent.coerceAtLeast(active.size)
        }
        sampleCpu()
    }

    private fun getPreferences(): SharedPreferences? {
        val user = UserConfig.getInstance(accountId).clientUserId
        if (user == 0L) return null
        return UserPrefs.accountPrefs(user)
    }

    private fun logClickProgress(action: String, size: Long, loaded: Long) {
        logEvent(
            action,
            mapOf(
                "file_size_bucket" to size.sizeLabel(),
                "progress_pct" to loaded.percentRounded(size),
            ),
        )
    }

    private fun logEvent(name: String, params: Map<String, Any?>) {
        try {
            EventLogger.logEventForAccount(name, params, accountId)
        } catch (e: Exception) {
            TLog.e(e)
        }
    }

    /**
     * dot > 0 rejects names that start with a dot, and dot < lastIndex rejects a trailing dot.
     * "Report.PDF" gives "pdf"; "archive." gives "none".
     */
    private fun getFileExtension(message: MessageObject): String {
        val fileName = message.documentName ?: ""
        val dot = fileName.lastIndexOf('.')
        if (dot > 0 && dot < fileName.lastIndex) {
            return fileName.substring(dot + 1).lowercase(Locale.ROOT)
        }
        return "none"
    }

    /**
     * Maps a message type number to a label; numbers not listed give "unknown".
     */
    private fun getFileTypeName(type: Int): String {
        return when (type) {
            0 -> "text"
            1 -> "photo"
            2 -> "voice"
            3 -> "video"
            4 -> "geo"
            5 -> "round_video"
            6 -> "loading"
            8 -> "gif"
            9 -> "file"
            10 -> "date"
            11 -> "action_photo"
            12 -> "contact"
            13 -> "sticker"
            14 -> "music"
            15 -> "animated_sticker"
            16 -> "phone_call"
            17 -> "poll"
            18 -> "gift_premium"
            19 -> "emojis"
            20 -> "extended_media_preview"
            21 -> "suggest_photo"
            22 -> "action_wallpaper"
            23 -> "story"
            24 -> "story_mention"
            25 -> "gift_premium_channel"
            26 -> "giveaway"
            27 -> "joined_channel"
            28 -> "giveaway_results"
            29 -> "paid_media"
            30 -> "gift_stars"
            31 -> "gift_theme_update"
            32 -> "suggest_birthday"
            33 -> "gift_offer"
            34 -> "gift_offer_rejected"
            35 -> "sharing_offer"
            36 -> "article"
            37 -> "community_changed"
            38 -> "unsupported"
            else -> "unknown"
        }
    }

    /**
     * Encrypted dialogs count as private. Chat entries are looked up by the negated dialog id, and
     * channels count as groups when megagroup is set. An uncached user or chat gives "unknown".
     */
    private fun getChatType(dialogId: Long): String {
        val controller = MessagesController.getInstance(accountId)
        return when {
            DialogObject.isEncryptedDialog(dialogId) -> "private"
            DialogObject.isUserDialog(dialogId) -> {
                val user = controller.getUser(dialogId) ?: return "unknown"
                if (user.bot) "bot" else "private"
            }
            DialogObject.isChatDialog(dialogId) -> {
                val chat = controller.getChat(-dialogId) ?: return "unknown"
                if (ChatObject.isChannel(chat) && !chat.megagroup) "channel" else "group"
            }
            else -> "unknown"
        }
    }

    /**
     * One download request. result stays null while it runs, and paused removes it from the
     * running set. resumed mirrors whether its transfer is currently active, and maxConcurrent is
     * the most active tasks seen while it was active.
     */
    private class DownloadTask(
        val name: String,
        val id: String,
        val entry: String,
        val fileType: String,
        var fileSize: Long,
        val chatType: String,
        val fast: Boolean,
        val requestedAt: Long,
        val transfer: Transfer,
        var carriedPauses: Int,
        val carriedBytes: Long,
    ) {
        var result: String? = null
        var paused = false
        var resumed = false
        var maxConcurrent = 0
        var startedAt: Long? = null
        /**
         * Adds bytes carried from an earlier paused attempt to this transfer's bytes, read at the
         * current clock.
         */
        val totalBytes: Long
            get() = carriedBytes + transfer.snapshot(SystemClock.elapsedRealtime()).bytes

        /**
         * Builds the download_end parameters from a snapshot taken at now. The error code is
         * included only for "fail".
         */
        fun buildEndPayload(
            sessionId: String,
            result: String,
            now: Long,
            errorCode: Int?,
        ): Map<String, Any?> {
            val files = this
            val snapshot = files.transfer.snapshot(now)
            val useTime = (now - files.requestedAt).coerceAtLeast(0)
            return buildMap {
                putAll(buildCommonParams(sessionId))
                this["result"] = result
                if (result == "fail" && errorCode != null) this["error_code"] = errorCode
                this["duration_ms"] = snapshot.duration
                // The wait ends at the transfer's first start. For a success without one, it ends
                // at startedAt; otherwise the whole time counts as waiting. Requested at 1000 with
                // a first start at 1800 gives wait_ms 800.
                val start = snapshot.firstRequest ?: if (result == "success") startedAt else null
                this["wait_ms"] = start?.let { (it - requestedAt).coerceAtLeast(0) } ?: useTime
                // Network pause time is subtracted from the time since the request, with a floor
                // of 0.
                this["total_duration_ms"] = (useTime - snapshot.pausedDuration).coerceAtLeast(0)
                // Counts only bytes moved by this transfer, not bytes carried from earlier
                // attempts.
                this["downloaded_mb"] = snapshot.bytes.toDouble() / 1024 / 1024
                this["avg_speed_kbps"] = snapshot.bytes.scaledRatio(snapshot.duration)
                this["progress_pct"] = if (result == "success") 100 else snapshot.loaded.percentRounded(fileSize)
                this["pause_count"] = files.carriedPauses + snapshot.networkPauses
                this["retry_count"] = snapshot.retries
                // A transfer that ever started reports at least 1, even if no stats update saw it
                // active.
                this["concurrent_max"] = files.maxConcurrent.coerceAtLeast(if (snapshot.firstRequest != null) 1 else 0)
            }
        }

        /**
         * Fields shared by start and end events; a negative file size counts as 0 MB.
         */
        fun buildCommonParams(sessionId: String): Map<String, Any?> {
            return mapOf(
                "entry" to entry,
                "trigger" to "manual",
                "file_type" to fileType,
                "file_size_mb" to fileSize.coerceAtLeast(0).toDouble() / 1024 / 1024,
                "file_size_bucket" to fileSize.sizeLabel(),
                "chat_type" to chatType,
                "is_accelerated" to fast,
                "download_task_id" to id,
                "download_session_id" to sessionId,
            )
        }
    }

    /**
     * Holds the tasks and resource statistics of one run of downloads. It lasts from the first
     * start until IDLE_TIMEOUT_MS after the last task stops.
     */
    private class DownloadSession(
        val startTime: Long,
    ) {
        val sessionId = UUID.randomUUID().toString()
        val tasks = LinkedHashMap<String, DownloadTask>()
        val finishedTasks = ArrayList<DownloadTask>()
        /**
         * CPU time is measured from this baseline taken at construction, so only time spent during
         * the session is reported.
         */
        val startCpuTime = Process.getElapsedCpuTime()
        var cpuTime = 0L
        var lastUpdate = startTime
        var idleSince: Long? = null
        var maxConcurrent = 0
        var peakMemory = 0
        var batteryStart: Double? = null
        var charging = false
        var batteryEnd: Double? = null
        var thermalState: Int? = null
        var storageFree: Long? = null
        /**
         * Sum of active task count times elapsed milliseconds, used to compute the average
         * concurrency.
         */
        var weightedSum = 0L
        var backgroundTime = 0L
        var activeCount = 0

        /**
         * Includes finished tasks that were replaced and current tasks that are not paused. Paused
         * tasks appear only after a cancel clears their flag.
         */
        val activeTasks: List<DownloadTask>
            get() = finishedTasks + tasks.values.filter { !it.paused }

        /**
         * With activeCount 2 for 500 ms, weightedSum grows by 1000. When not in the foreground,
         * the same 500 ms is added to backgroundTime.
         */
        fun accumulate(now: Long, active: Boolean) {
            val delta = (now - lastUpdate).coerceAtLeast(0)
            weightedSum += activeCount.toLong() * delta
            if (!active) backgroundTime += delta
            lastUpdate = maxOf(lastUpdate, now)
        }

        fun sampleCpu() {
            cpuTime = (Process.getElapsedCpuTime() - startCpuTime).coerceAtLeast(0)
        }

        /**
         * Session summary measured from startTime up to now.
         */
        fun toSummary(now: Long): Map<String, Any?> {
            return buildMap {
                val tasks = activeTasks
                val total = tasks.sumOf { task -> task.totalBytes }
                val lifetime = (now - startTime).coerceAtLeast(0)
                this["download_session_id"] = sessionId
                this["task_count"] = tasks.size
                this["success_count"] = tasks.count { it.result == "success" }
                this["fail_count"] = tasks.count { it.result == "fail" }
                this["cancel_count"] = tasks.count { it.result == "cancel" }
                this["total_mb"] = total.toDouble() / 1024 / 1024
                this["duration_ms"] = lifetime
                this["avg_speed_kbps"] = total.scaledRatio(lifetime)
                this["concurrent_max"] = maxConcurrent
                // Rounded to one decimal: weightedSum 3000 over a 2000 ms lifetime gives 15 after
                // scaling by ten, then 1.5.
                this["concurrent_avg"] = if (lifetime == 0L) {
                    0.0
                } else {
                    ((weightedSum.toDouble() * 10) / lifetime).roundToLong() / 10.0
                }
                this["cpu_avg_pct"] = cpuTime.percentClamped(lifetime)
                this["mem_peak_mb"] = peakMemory.toDouble() / 1024
                val battery = batteryStart
                val batteryNow = batteryEnd
                // Battery drop is reported only if charging was never seen, and a rise is clamped
                // to 0.
                if (!charging && battery != null && batteryNow != null) {
                    this["battery_drop_pct"] = (battery - batteryNow).coerceAtLeast(0.0)
                }
                this["is_charging"] = charging
                thermalState?.let {
                    // The thermal listener keeps the highest status seen, so this reports the
                    // worst state of the session.
                    this["thermal_state"] = when (it) {
                        PowerManager.THERMAL_STATUS_NONE -> "normal"
                        PowerManager.THERMAL_STATUS_LIGHT,
                        PowerManager.THERMAL_STATUS_MODERATE,
                        -> "fair"
                        PowerManager.THERMAL_STATUS_SEVERE -> "serious"
                        else -> "critical"
                    }
                }
                storageFree?.let { this["storage_free_mb"] = it.toDouble() / 1024 / 1024 }
                this["background_pct"] = backgroundTime.percentClamped(lifetime)
            }
        }
    }

    /**
     * Saved state of a paused download: task id, total pause count and the end payload to log if
     * it is cancelled.
     */
    private data class Paused(
        val id: String,
        val count: Int,
        val end: Map<String, Any?>,
    )

    /**
     * Timing and byte counters for one download attempt, guarded by its own monitor. changed is
     * called inside the lock whenever the transfer becomes active or stops being active.
     */
    class Transfer(
        var loaded: Long,
        val createdAt: Long,
        val changed: (Transfer, Boolean, Long) -> Unit,
    ) {
        /**
         * bytes accumulates deltas moved by this transfer, while loaded is the latest absolute
         * position in the file.
         */
        var bytes = 0L
        var retryCount = 0
        var pauseCount = 0
        var startedAt: Long? = null
        var activeSince: Long? = null
        var pausedAt: Long? = null
        var activeTotal = 0L
        var pausedTotal = 0L
        var started = false
        var done = false

        /**
         * Volatile because it is read outside the lock.
         */
        @Volatile
        var errorCode: Int? = null

        /**
         * Closes any open active or paused interval at now. Setting done makes later start, byte
         * and connection calls return early.
         */
        fun finish(now: Long) = synchronized(this) {
            endActive(now)
            pausedTotal += activeDuration(pausedAt, now)
            pausedAt = null
            done = true
        }

        /**
         * The callback fires only if an active interval was open.
         */
        fun endActive(now: Long) = synchronized(this) {
            started = false
            activeSince?.let {
                activeTotal += (now - it).coerceAtLeast(0)
                activeSince = null
                changed(this@Transfer, false, now)
            }
        }

        // A lost connection pauses a started transfer; a restored one resumes it.
        fun onConnectionChanged(connected: Boolean, now: Long) = synchronized(this) {
            if (done) return@synchronized
            if (!connected && started && pausedAt == null) {
                endActive(now)
                // endActive clears started; setting it back lets a reconnection resume the
                // transfer.
                started = true
                pausedAt = now
                pauseCount++
            } else if (connected) {
                pausedAt?.let {
                    pausedTotal += (now - it).coerceAtLeast(0)
                    pausedAt = null
                    if (started) {
                        activeSince = now
                        changed(this@Transfer, true, now)
                    }
                }
            }
        }

        /**
         * Once the transfer is done, further byte reports are ignored.
         */
        fun addBytes(delta: Long, newLoaded: Long) = synchronized(this) {
            if (done) return@synchronized
            loaded = newLoaded.coerceAtLeast(0)
            bytes += delta
        }

        fun retry() {
            synchronized(this) {
                if (!done) retryCount++
            }
        }

        /**
         * A transfer paused by the network records that it started, but it is not activated until
         * the connection returns.
         */
        fun start() = synchronized(this) {
            if (done) return@synchronized
            val now = SystemClock.elapsedRealtime()
            if (startedAt == null) startedAt = now
            started = true
            if (activeSince == null && pausedAt == null) {
                activeSince = now
                changed(this@Transfer, true, now)
            }
        }

        /**
         * Open active and paused intervals are included up to now, so repeated snapshots grow
         * while the transfer runs.
         */
        fun snapshot(now: Long): Snapshot = synchronized(this) {
            Snapshot(
                loaded = loaded,
                bytes = bytes,
                duration = activeTotal + activeDuration(activeSince, now),
                firstRequest = startedAt,
                pausedDuration = pausedTotal + activeDuration(pausedAt, now),
                retries = retryCount,
                networkPauses = pauseCount,
            )
        }

        /**
         * The start is clamped to createdAt: start 500, created 1000, now 1500 gives 500.
         */
        private fun activeDuration(start: Long?, now: Long): Long {
            return start?.let { (now - maxOf(it, createdAt)).coerceAtLeast(0) } ?: 0
        }

        data class Snapshot(
            val loaded: Long,
            val bytes: Long,
            val duration: Long,
            val firstRequest: Long?,
            val pausedDuration: Long,
            val retries: Int,
            val networkPauses: Int,
        )
    }

    /**
     * Feeds battery, thermal, storage and foreground data into one session. resetSession stops it.
     */
    private inner class ResourceMonitor(
        private val active: DownloadSession,
    ) : ForegroundDetector.Listener {
        private var receiverRegistered = false
        private var detector: ForegroundDetector? = null
        private var thermalCancel: (() -> Unit)? = null
        private val batteryReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                handleBatteryIntent(intent)
            }
        }

        fun start() {
            try {
                val targetDetector = ForegroundDetector.getInstance()
                targetDetector?.addListener(this)
                detector = targetDetector
                // ACTION_BATTERY_CHANGED is sticky, so registering the receiver returns the
                // current battery intent, which supplies the first reading.
                val intent = appContext.registerReceiver(
                    batteryReceiver,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                )
                receiverRegistered = true
                intent?.let(::handleBatteryIntent)
                // The thermal status API needs Android Q or later, so older devices report no
                // thermal state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val powerManager = appContext.getSystemService(PowerManager::class.java)
                    powerManager?.let {
                        active.thermalState = it.currentThermalStatus
                        val listener = PowerManager.OnThermalStatusChangedListener { status ->
                            active.thermalState = maxOf(active.thermalState ?: status, status)
                        }
                        it.addThermalStatusListener(appContext.mainExecutor, listener)
                        thermalCancel = { it.removeThermalStatusListener(listener) }
                    }
                }
                // Free storage is sampled once, when the monitor starts.
                active.storageFree = appContext.filesDir.usableSpace
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }

        fun stop() {
            detector?.removeListener(this)
            try {
                if (receiverRegistered) appContext.unregisterReceiver(batteryReceiver)
                thermalCancel?.invoke()
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }

        override fun onBecameBackground() {
            onForegroundChanged(false)
        }

        override fun onBecameForeground() {
            onForegroundChanged(true)
        }

        /**
         * Events for a replaced session are ignored. Stats are updated before the flag flips, so
         * the elapsed time is charged to the previous foreground state.
         */
        private fun onForegroundChanged(isForeground: Boolean) {
            if (session !== active) return
            active.updateStats(SystemClock.elapsedRealtime())
            foreground = isForeground
            saveState()
        }

        /**
         * Level 45 on scale 100 gives 45.0. The first reading stays as batteryStart, and each
         * later one becomes batteryEnd. Once charging is seen, it stays true for the session.
         */
        private fun handleBatteryIntent(intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            if (level >= 0 && scale > 0) {
                val value = level * 100.0 / scale
                if (active.batteryStart == null) active.batteryStart = value
                active.batteryEnd = value
            }
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            active.charging = active.charging ||
                status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
        }
    }

    private val tickRunnable = Runnable { runTick() }

    private val idleRunnable = Runnable { checkIdleTimeout() }

    private val appContext: Context
        get() = ApplicationLoader.applicationContext

    /**
     * Survives resetSession, so paused downloads outlive the session that paused them.
     */
    private val pausedDownloads = LinkedHashMap<String, Paused>()
    private var userId = 0L
    private var session: DownloadSession? = null
    private var resourceMonitor: ResourceMonitor? = null
    /**
     * Read by updateStats to count background time; ResourceMonitor flips it on foreground
     * changes.
     */
    private var foreground = true
    private var scheduled = false

    companion object {
        private const val IDLE_TIMEOUT_MS = 5_000L
        private const val TICK_INTERVAL_MS = 1_000L
        private const val KEY_DOWNLOAD_STATE = "manual_download_telemetry"
        private const val KEY_LAST_FAILURE_PREFIX = "download_last_failure"

        // Transfers of running downloads, keyed by account and file name.
        private val activeSessions = ConcurrentHashMap<Pair<Int, String>, Transfer>()

        /**
         * Returns only transfers registered by onDownloadStarted and not yet paused, finished or
         * removed on a user switch.
         */
        @JvmStatic
        fun findTransfer(accountId: Int, name: String): Transfer? {
            if (activeSessions.isEmpty()) return null
            return activeSessions[accountId to name]
        }
    }
}
