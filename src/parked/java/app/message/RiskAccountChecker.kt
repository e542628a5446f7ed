/*
 * Decides, from a user, their peer settings and the loaded messages, whether a chat looks like a
 * risky account, or whether more history must be loaded first. Messages are filtered to plain
 * content messages and sorted oldest to newest. A risk verdict needs three points out of four
 * signals: a registration month within the last twelve months, "telegram" in any name field, an
 * incoming message with inline buttons, and a configured keyword in incoming text. The keyword
 * list is read from AppConfig only when that one point can decide the outcome.
 */
package app.message

import com.lanmerex.config.AppConfig
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

class RiskAccountChecker {

    /**
     * Every return path sets at most one of the two flags, so loading more history and a confirmed
     * risk never come together.
     */
    data class Result(
        val shouldLoadMoreHistory: Boolean,
        val riskConfirmed: Boolean
    )

    fun evaluate(
        user: TLRPC.User?,
        peerSettings: TLRPC.PeerSettings?,
        messages: List<MessageObject>,
        historyLoaded: Boolean,
        nowSec: Int
    ): Result {
        /**
         * Sorting by date, with the id as a tiebreak, makes last() the newest message that is
         * checked below.
         */
        val candidates = messages.filter { isCandidate(it) }.sortedWith(DATE_COMPARATOR)
        /**
         * More than ten candidates ends the check at once with both flags false, even while
         * history is still loading. For example, 11 plain messages give (false, false).
         */
        if (candidates.size > 10) {
            return Result(shouldLoadMoreHistory = false, riskConfirmed = false)
        }

        /**
         * With ten or fewer candidates but incomplete history, the caller is asked to load more
         * before any scoring.
         */
        if (!historyLoaded) {
            return Result(shouldLoadMoreHistory = true, riskConfirmed = false)
        }

        /**
         * No verdict is given when the newest candidate was sent by the local side.
         */
        if (candidates.isEmpty() || candidates.last().isOut) {
            return Result(shouldLoadMoreHistory = false, riskConfirmed = false)
        }

        var score = 0
        if (isRegistrationRecent(peerSettings?.registration_month, nowSec)) {
            score++
        }
        if (hasTelegramName(user)) {
            score++
        }
        /**
         * Only incoming messages count for the inline button point.
         */
        if (candidates.any { !it.isOut && hasInlineKeyboard(it) }) {
            score++
        }
        if (score >= 3) {
            return Result(shouldLoadMoreHistory = false, riskConfirmed = true)
        }

        // A keyword match can add at most one more point.
        val scoreWithKeyword = score + 1
        /**
         * Only a base score of exactly 2 reaches 3 with the keyword point. A score of 1 becomes 2
         * and returns here, without reading the config.
         */
        if (scoreWithKeyword < 3) {
            return Result(shouldLoadMoreHistory = false, riskConfirmed = false)
        }

        /**
         * Keywords are trimmed, lower-cased, stripped of blanks and deduplicated, so a config
         * entry of only spaces never matches.
         */
        val normalizedKeywords = AppConfig.DEFAULT.config().riskUserKeywords2
            .asSequence()
            .map(::normalize)
            .filter { it.isNotEmpty() }
            .distinct()
            .toList()
        if (normalizedKeywords.isNotEmpty() && candidates.any { !it.isOut && containsKeyword(it, normalizedKeywords) }) {
            score = scoreWithKeyword
        }

        return Result(
            shouldLoadMoreHistory = false,
            riskConfirmed = score >= 3
        )
    }

    private fun hasInlineKeyboard(message: MessageObject): Boolean {
        val reply = message.messageOwner?.reply_markup ?: return false
        // A markup with no rows, or with rows whose buttons are all null or empty, does not count.
        return reply.rows?.any { !it.buttons.isNullOrEmpty() } == true
    }

    private fun containsKeyword(message: MessageObject, keywords: List<String>): Boolean {
        // Matching is by plain substring, so a keyword also matches inside a longer word.
        val text = message.messageOwner?.message?.lowercase()?.trim().orEmpty()
        if (text.isEmpty()) {
            return false
        }
        return keywords.any { text.contains(it) }
    }

    private fun hasTelegramName(user: TLRPC.User?): Boolean {
        if (user == null) {
            return false
        }
        // Null name parts are skipped, and the case of "telegram" is ignored.
        return sequenceOf(user.first_name, user.last_name, user.username)
            .filterNotNull()
            .any { it.contains("telegram", ignoreCase = true) }
    }

    // The registration month has the form MM.yyyy; it counts when it lies within the last twelve months.
    private fun isRegistrationRecent(registrationMonth: String?, nowSec: Int): Boolean {
        val match = MONTH_YEAR_PATTERN.matchEntire(registrationMonth?.trim().orEmpty()) ?: return false
        val month = match.groupValues[1].toIntOrNull() ?: return false
        val year = match.groupValues[2].toIntOrNull() ?: return false
        if (month !in 1..12) {
            return false
        }
        // The current month is taken in UTC and is zero-based, while the parsed month is
        // one-based, so both become year×12+month indices. For example, if now is March of year Y
        // (index Y×12+2), then "04.(Y−1)" gives Y×12−9, which is currentIndex−11 and counts, while
        // "03.(Y−1)" falls one month short.
        val calendar = Calendar.getInstance(UTC_ZONE).apply {
            timeInMillis = nowSec * 1000L
        }
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentIndex = currentYear * 12 + currentMonth
        val registrationIndex = year * 12 + (month - 1)
        // Months after the current one are also rejected.
        return registrationIndex in (currentIndex - 11)..currentIndex
    }

    private fun normalize(text: String): String {
        return text.trim().lowercase(Locale.ROOT)
    }

    companion object {
        private val UTC_ZONE = TimeZone.getTimeZone("UTC")

        private val MONTH_YEAR_PATTERN = "^(0[1-9]|1[0-2])\\.(\\d{4})$".toRegex()

        /**
         * Reads messageOwner without a null check, which holds because only candidates that passed
         * isCandidate are sorted.
         */
        private val DATE_COMPARATOR = compareBy<MessageObject>({ it.messageOwner.date }, { it.id })

        @JvmStatic
        fun isCandidate(message: MessageObject): Boolean {
            return message.messageOwner != null &&
                !message.isDateObject &&
                !message.isSponsored &&
                message.contentType == 0 &&
                (message.messageOwner.action == null || message.messageOwner.action is TLRPC.TL_messageActionEmpty)
        }
    }
}
