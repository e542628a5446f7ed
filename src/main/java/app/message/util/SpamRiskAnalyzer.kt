/*
 * Scores whether a private chat looks like an unsolicited risky contact, using the loaded
 * messages, the user and the peer settings. evaluate first decides from the history alone whether
 * a verdict is possible. More than ten plain messages clear the chat, incomplete history asks the
 * caller to load more and call again, and a chat the current user opened is cleared. It then
 * counts signals, one point each: a recent registration, a name starting with telegram, incoming
 * buttons and configured keywords. Three points confirm the risk.
 */
package app.message.util

import com.lanmerex.config.AppConfig
import java.util.Calendar
import java.util.TimeZone
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC.PeerSettings
import org.telegram.tgnet.TLRPC.TL_messageActionEmpty
import org.telegram.tgnet.TLRPC.TL_replyInlineMarkup
import org.telegram.tgnet.TLRPC.TL_replyKeyboardMarkup
import org.telegram.tgnet.TLRPC.User

class SpamRiskAnalyzer {

    /**
     * shouldLoadMoreHistory and riskConfirmed are never both true.
     */
    data class Result(
        val shouldLoadMoreHistory: Boolean,
        val riskConfirmed: Boolean,
    )

    fun evaluate(
        user: User?,
        peerSettings: PeerSettings?,
        messages: List<MessageObject>,
        historyEndReached: Boolean,
        currentDate: Int,
    ): Result {
        val latestMessages = messages
            .filter(::isPlainTextMessage)

        // More than ten plain messages means the chat is not a fresh contact.
        if (latestMessages.size > 10) {
            return Result(
                shouldLoadMoreHistory = false,
                riskConfirmed = false,
            )
        }

        /**
         * With ten or fewer plain messages so far, more may exist before them, so the verdict
         * waits until the whole history is loaded.
         */
        if (!historyEndReached) {
            return Result(
                shouldLoadMoreHistory = true,
                riskConfirmed = false,
            )
        }

        if (latestMessages.isEmpty()) {
            return Result(
                shouldLoadMoreHistory = false,
                riskConfirmed = false,
            )
        }

        /**
         * Messages are sorted oldest first, so if the oldest plain message is outgoing, the
         * current user started the conversation.
         */
        val orderedLatestMessages = latestMessages.sortedWith(MESSAGE_ORDER)
        if (orderedLatestMessages.first().isOut) {
            return Result(
                shouldLoadMoreHistory = false,
                riskConfirmed = false,
            )
        }

        // Each matching signal adds one point; three points confirm the risk.
        var score = 0
        val registrationIsRecent = isRegistrationRecent(peerSettings?.registration_month, currentDate)
        val containsTelegramName = hasTelegramName(user)

        if (registrationIsRecent) score++

        if (containsTelegramName) score++

        val recentMessageHasButtons = orderedLatestMessages.any {
            !it.isOut && hasButtons(it)
        }
        if (recentMessageHasButtons) score++

        if (score >= 3) {
            return Result(
                shouldLoadMoreHistory = false,
                riskConfirmed = true,
            )
        }
        /**
         * Only the one-point keyword signal remains, so a score of 0 or 1 cannot reach three and
         * the config is never read. Only a score of exactly 2 goes on.
         */
        if (score + 1 < 3) {
            return Result(
                shouldLoadMoreHistory = false,
                riskConfirmed = false,
            )
        }

        val riskKeywords = AppConfig.instance.riskUserKeywords2
            .asSequence()
            .map(::normalize)
            .filter(String::isNotEmpty)
            .distinct()
            .toList()

        val containsForbiddenKeywords = orderedLatestMessages.isNotEmpty() &&
            riskKeywords.isNotEmpty() &&
            orderedLatestMessages.any { !it.isOut && messageContainsKeyword(it, riskKeywords) }

        if (containsForbiddenKeywords) score++

        return Result(
            shouldLoadMoreHistory = false,
            riskConfirmed = score >= 3,
        )
    }

    fun hasButtons(messageObject: MessageObject): Boolean {
        return when (val replyMarkup = messageObject.messageOwner?.reply_markup) {
            is TL_replyInlineMarkup -> replyMarkup.rows.any { it.buttons.isNotEmpty() }
            is TL_replyKeyboardMarkup -> replyMarkup.rows.any { it.buttons.isNotEmpty() }
            else -> false
        }
    }

    fun messageContainsKeyword(messageObject: MessageObject, keywords: List<String>): Boolean {
        val messageText = messageObject.messageOwner?.message?.lowercase()?.trim().orEmpty()
        // This is a substring match, so a keyword also hits inside longer words. Blank or missing
        // text never matches.
        return messageText.isNotEmpty() && keywords.any(messageText::contains)
    }

    fun hasTelegramName(user: User?): Boolean {
        // Null name parts are dropped. Any of first name, last name or username starting with
        // telegram, in any case, counts.
        return listOfNotNull(user?.first_name, user?.last_name, user?.username)
            .any { it.startsWith("telegram", ignoreCase = true) }
    }

    fun isRegistrationRecent(registrationMonth: String?, currentDate: Int): Boolean {
        val value = registrationMonth?.trim().orEmpty()
        // Only an exact MM.YYYY value after trimming parses; a single-digit month or any other
        // format counts as not recent.
        val match = MONTH_YEAR_PATTERN.matchEntire(value) ?: return false
        val month = match.groupValues[1].toIntOrNull() ?: return false
        val year = match.groupValues[2].toIntOrNull() ?: return false
        if (month !in 1..12) return false

        val utcCalendar = Calendar.getInstance(UTC_TIMEZONE).apply {
            timeInMillis = currentDate * 1000L
        }
        val currentMonthIndex = utcCalendar.get(Calendar.YEAR) * 12 + utcCalendar.get(Calendar.MONTH)
        val registrationMonthIndex = year * 12 + month - 1

        // Months are counted as year*12 plus a zero-based month, so the window is the current UTC
        // month and the 11 before it. If the current month is March of year Y, April of Y-1
        // through March of Y pass, and any later month fails.
        return registrationMonthIndex in (currentMonthIndex - 11)..currentMonthIndex
    }

    companion object {
        val UTC_TIMEZONE: TimeZone = TimeZone.getTimeZone("UTC")
        /**
         * The message id breaks ties between messages sent in the same second.
         */
        val MESSAGE_ORDER = compareBy<MessageObject>({ it.messageOwner.date }, { it.id })
        val MONTH_YEAR_PATTERN = Regex("^(0[1-9]|1[0-2])\\.(\\d{4})$")

        fun isPlainTextMessage(message: MessageObject): Boolean {
            val messageOwner = message.messageOwner ?: return false
            // Date separators, sponsored items, non-text content types and service actions other
            // than the empty action are all excluded.
            return !message.isDateObject &&
                !message.isSponsored() &&
                message.contentType == 0 &&
                (messageOwner.action == null || messageOwner.action is TL_messageActionEmpty)
        }

        fun normalize(value: String): String {
            return value.trim().lowercase()
        }
    }
}
