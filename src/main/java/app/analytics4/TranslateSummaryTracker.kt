/*
 * Collects translation statistics for one dialog of one account and sends a single
 * "translate_chat_summary" event. recordMessage captures the first message's id, sender, language
 * and start time and counts source languages. onMessageTranslated and setOutcome track which ids
 * got results and how the first message ended, while markPending and canReport decide whether
 * reporting must wait. The mutating methods lock the instance and return early once finished is
 * set, so report is terminal. The last reported day is kept in account prefs under dayKey, which
 * isNewDay and report compare with currentDay.
 */
package app.analytics4

import com.lanmerex.tlog.TLog
import lanmerex.prefs.LanmerexPrefs as AppPrefs
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager

class TranslateSummaryTracker(
    private val accountId: Int,
    private val dialogId: Long,
    private val chatType: String,
) {
    /**
     * Captured once at construction; 0 disables isNewDay and report, and report also skips if the
     * account's client user id has since changed.
     */
    private val userId = UserConfig.getInstance(accountId).clientUserId
    /**
     * Keyed by dialog, so each dialog gets its own once-per-day stamp.
     */
    private val dayKey = "translate_chat_summary_day_${dialogId}"

    /**
     * Holds the senderId values passed to recordMessage; its size is sent as msg_count.
     */
    private val messageIds = HashSet<Int>()
    /**
     * Insertion order matters: maxByOrNull returns the first maximum, so with {en=2, de=2} the
     * source language is en.
     */
    private val langCounts = LinkedHashMap<String, Int>()

    /**
     * 0 means nothing recorded yet; only the first recordMessage call fills the first* fields.
     */
    private var firstMsgId = 0L
    private var firstSenderId = 0
    private var firstLangCode: String? = null

    private var firstStartTime = 0L
    private var outcome: String? = null
    private var successTime: Long? = null
    private var outcomeTime: Long = 0L

    /**
     * Filled only while hasPending is false.
     */
    private val targetIds = HashSet<Int>()
    private val untranslatedIds = HashSet<Int>()
    private var hasPending = false
    private var hasResult = false
    private var finished = false

    // Day stamp in the form year * 1000 + day of year.
    fun currentDay(): Int {
        // Time comes from the account's ConnectionsManager, so the stamp follows that clock rather
        // than the device clock directly.
        val calendar = Calendar.getInstance(Locale.ROOT)
        calendar.timeInMillis = ConnectionsManager.getInstance(accountId).currentTimeMillis
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
    }

    @Synchronized
    fun markPending() {
        // With no targets hasPending stays false, and canReport keeps returning true.
        if (targetIds.isNotEmpty()) {
            hasPending = true
        }
    }

    @Synchronized
    fun onMessageTranslated(messageId: Int, langCode: String?, currentTime: Long) {
        if (finished) return
        if (!hasPending) {
            targetIds.add(messageId)
            // An id with a language that recordMessage never saw is treated as untranslated for
            // the is_cached flag.
            if (langCode != null && !messageIds.contains(messageId)) {
                untranslatedIds.add(messageId)
            }
        }
        // A null language only updates the target bookkeeping and does not count as a result.
        if (langCode == null) return
        hasResult = true
        val first = firstLangCode
        if (outcome == "success" && successTime == null && messageId == firstSenderId && targetIds.contains(messageId)) {
            // Underscores and hyphens are treated alike and case is ignored, so "zh_CN" matches
            // "zh-cn"; a null first language never matches.
            if (langCode.replace('_', '-').equals(first?.replace('_', '-'), ignoreCase = true)) {
                successTime = currentTime
            }
        }
    }

    @Synchronized
    fun recordMessage(
        id: Long,
        senderId: Int,
        mid: String?,
        langCode: String?,
        startTime: Long,
    ) {
        if (finished) return
        if (firstMsgId == 0L) {
            firstMsgId = id
            firstSenderId = senderId
            firstLangCode = langCode
            firstStartTime = startTime
        }
        // A language is counted only on the first insert of a senderId and only if it is non-blank
        // and not "und", so repeated calls for one sender count once.
        if (messageIds.add(senderId) && mid != null && !mid.isBlank() && mid != "und") {
            val count = langCounts[mid]
            langCounts[mid] = (count ?: 0) + 1
        }
    }

    @Synchronized
    fun setOutcome(id: Long, outcome: String, currentTime: Long) {
        if (finished) return
        // Only the first recorded message can set the outcome, and the first outcome wins.
        if (id != firstMsgId) return
        if (this.outcome != null) return
        this.outcome = outcome
        // outcomeTime is the fallback end time when no matching translation stamped successTime.
        if (outcome == "success") {
            outcomeTime = currentTime
        }
    }

    fun isNewDay(): Boolean {
        // Without a user, and on any prefs read failure, this reports "not a new day".
        if (userId == 0L) return false
        return try {
            val prefs = AppPrefs.accountPrefs(userId)
            prefs.getInt(dayKey, 0) != currentDay()
        } catch (e: Exception) {
            TLog.e("translate_chat_summary", "read_day_failed=${e.javaClass.simpleName}")
            false
        }
    }

    @Synchronized
    fun canReport(force: Boolean): Boolean {
        if (finished) return false
        // Nothing pending means report now; pending without force waits.
        if (!hasPending) return true
        if (!force) return false
        if (!hasResult) return true
        // A forced report with results goes ahead only when the first message succeeded, is a
        // target and has no successTime yet.
        return outcome == "success" && successTime == null && targetIds.contains(firstSenderId)
    }

    // Sends the summary at most once per day for this dialog.
    @Synchronized
    fun report(targetLang: String?, noNeed: Boolean) {
        if (finished) return
        // Set before every check, so an early return or exception still ends tracking for good.
        finished = true
        if (userId == 0L || UserConfig.getInstance(accountId).clientUserId != userId) return
        try {
            val day = currentDay()
            val prefs = AppPrefs.accountPrefs(userId)
            if (prefs.getInt(dayKey, 0) == day) return
            val isCached = if (untranslatedIds.isNotEmpty()) {
                // Cached only when no target is both a known message id and not untranslated.
                targetIds.none { messageIds.contains(it) && !untranslatedIds.contains(it) }
            } else false
            // "cancel" stands for a recorded first message with no outcome; with no first message
            // no result is sent.
            val result = if (firstMsgId != 0L) (outcome ?: "cancel") else null
            val translated = firstMsgId != 0L || hasResult
            // translated wins over noNeed.
            val translateStatus = if (translated) "translated" else if (noNeed) "no_need" else "off"
            val params = mutableMapOf<String, Any>()
            params["chat_type"] = chatType
            params["translate_status"] = translateStatus
            val topLang = langCounts.entries.maxByOrNull { it.value }?.key
            if (topLang != null) {
                params["src_lang"] = topLang
            }
            if (targetLang != null && !targetLang.isBlank()) {
                params["target_lang"] = targetLang
            }
            if (result != null) {
                params["result"] = result
            }
            if (result == "success" && !isCached) {
                val endTime = successTime ?: outcomeTime
                // The difference is treated as nanoseconds and clamped at 0: 1,500,000,000 gives
                // duration_ms 1500.
                val duration = (endTime - firstStartTime).coerceAtLeast(0L)
                params["duration_ms"] = TimeUnit.NANOSECONDS.toMillis(duration)
            }
            params["is_cached"] = isCached
            params["msg_count"] = messageIds.size
            val payload = params.toMap()
            EventLogger.logEventForAccount("translate_chat_summary", payload, accountId)
            // The day is stored only after logging returns, so an exception leaves today unmarked.
            prefs.edit().putInt(dayKey, day).apply()
        } catch (e: Exception) {
            TLog.e("translate_chat_summary", "report_failed=${e.javaClass.simpleName}")
        }
    }
}
