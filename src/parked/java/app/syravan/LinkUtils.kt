/*
 * Turns Telegram-style links into a username or phone number, resolves usernames to bot ids, and
 * checks message text against configured success and failure texts. resolveBotNameAsync feeds
 * extractUsernameOrPhone into resolveUsername, which suspends until BotIdConsumer resumes it from
 * the account's username resolver callback. Both async methods launch on Dispatchers.IO in
 * GlobalScope and call callback.onStart on Main. Afterwards they report one onResult followed by
 * onEnd, also on Main. Errors from onStart or from resolution are caught and passed to onResult
 * instead of being thrown.
 */
package app.syravan

import android.net.Uri
import android.text.TextUtils
import com.google.android.exoplayer2.util.Consumer
import com.lanmerex.pp.MatchTextGroup
import com.lanmerex.setting.AppSettings
import com.lanmerex.widget.ResultCallback2
import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.ui.LaunchActivity

object LinkUtils {

    /**
     * Matches a standalone run of exactly 40 hex digits in either case; the word boundaries stop a
     * match inside a longer run of letters or digits.
     */
    private val COMMIT_HASH_PATTERN = Pattern.compile("\\b[a-fA-F0-9]{40}\\b")

    /**
     * Suspends until resolution finishes: a bot gives Pair(id, false), a user that is not a bot
     * gives null, and an unresolved name throws RuntimeException.
     */
    @JvmStatic
    suspend fun resolveUsername(account: Int, username: String): Any? {
        return resolveUsernameSuspend(account, username)
    }

    @JvmStatic
    fun extractUsernameOrPhone(link: String?): String? {
        if (link.isNullOrEmpty()) return null

        // Any exception while parsing ends in the catch below, so the method returns null.
        try {
            val uri = Uri.parse(link)
            val scheme = uri.scheme ?: return null

            return when (scheme) {
                "http", "https" -> {
                    // The host is lowercased before comparison, so "T.ME" is accepted; a URI
                    // without a host yields null.
                    val host = uri.host?.lowercase(Locale.ROOT) ?: return null
                    val matchPrefixT = LaunchActivity.PREFIX_T_ME_PATTERN.matcher(host)
                    var hasPrefixT = matchPrefixT.find()

                    if (host != "telegram.me" && host != "t.me" && host != "telegram.dog" && !hasPrefixT) {
                        return null
                    }
                    var newUri = uri

                    if (hasPrefixT) {
                        newUri = Uri.parse("https://t.me/${matchPrefixT.group(1)}${if (TextUtils.isEmpty(uri.path)) "" else uri.path + (if (TextUtils.isEmpty(uri.query)) "" else "?" + uri.query)}")
                    }

                    val path = newUri.path
                    // A missing path or a bare "/" yields null; substring(1) drops the leading
                    // slash.
                    if (path == null || path.length <= 1) return null
                    val segment = path.substring(1)

                    when {
                        // "/boost/name" gives "name"; "/boost" alone has fewer than two segments
                        // and gives null.
                        segment.equals("boost", ignoreCase = true) || segment.startsWith("boost/") -> {
                            val channel = newUri.getQueryParameter("c")
                            if (newUri.pathSegments.size < 2) {
                                TextUtils.isEmpty(channel)
                                return null
                            }
                            newUri.pathSegments[1]
                        }
                        // "/+12345" gives "12345"; every "+" is removed, and a non-numeric
                        // remainder yields null.
                        segment.startsWith("+") -> {
                            val phone = segment.replace("+", "")
                            if (!AndroidUtilities.isNumeric(phone)) return null
                            phone
                        }
                        segment.isNotEmpty() -> {
                            val pathSegments = ArrayList(newUri.pathSegments)
                            // A leading "s" segment is skipped, so "/s/name" gives "name" and "/s"
                            // alone gives null; otherwise "/name/123" gives "name".
                            if (pathSegments.isNotEmpty() && pathSegments[0] == "s") {
                                pathSegments.removeAt(0)
                            }
                            if (pathSegments.isEmpty()) return null
                            pathSegments[0]
                        }
                        else -> null
                    }
                }
                "tg" -> {
                    var sUri = uri.toString()
                    if (sUri.startsWith("tg:resolve") || sUri.startsWith("tg://resolve")) {
                        sUri = sUri.replace("tg:resolve", "tg://telegram.org")
                        sUri = sUri.replace("tg://resolve", "tg://telegram.org")
                        val tgUri = Uri.parse(sUri)
                        // domain takes precedence over phone; phone "+123" is returned as "123".
                        var data = tgUri.getQueryParameter("domain")
                        if (data != null) return data
                        data = tgUri.getQueryParameter("phone")
                        if (data != null) {
                            return if (data.startsWith("+")) data.substring(1) else data
                        }
                    }
                    // Any other tg link gives null.
                    null
                }
                else -> null
            }
        } catch (e: Exception) {}
        return null
    }

    @JvmStatic
    fun matchMessageText(messageObject: MessageObject?, message: MatchTextGroup?): Boolean? {
        // A null result means no decision, as opposed to true or false.
        if (messageObject == null) return null
        try {
            // Text and emoji messages are matched on their body; other messages use the extended
            // media description when it is non-empty, and otherwise the message text.
            val isTextMessage =
                messageObject.type == MessageObject.TYPE_TEXT || messageObject.type == MessageObject.TYPE_EMOJIS

            var matchTarget = if (isTextMessage) {
                messageObject.messageOwner.message
            } else {
                val extendedMedia = if (messageObject.hasExtendedMedia()) messageObject.messageOwner.media else null
                if (extendedMedia?.description.isNullOrEmpty()) {
                    messageObject.messageOwner.message
                } else {
                    extendedMedia?.description
                }
            }

            if (matchTarget.isNullOrEmpty()) return null
            // Failure texts are checked before success texts, so a text found in both yields
            // false; comparison is exact and case-sensitive.
            message?.failTexts?.let {
                for (failList in it.values) {
                    for (failText in failList.values) {
                        if (failText == matchTarget) return false
                    }
                }
            }

            message?.succTexts?.let {
                for (succList in it.values) {
                    for (succText in succList.values) {
                        if (succText == matchTarget) return true
                    }
                }
            }

        } catch (e: Throwable) {
            // Any error is logged and the method falls through to return null.
            FileLog.e(e)
        }
        return null
    }

    @JvmStatic
    fun containsMagnetOrHash(messageObject: MessageObject?): Boolean {
        if (messageObject == null) return false
        // A media message counts as a hit without its text being examined.
        if (AppSettings.instance.isMediaMessage(messageObject)) return true

        val text = messageObject.messageOwner?.message
        if (text.isNullOrEmpty()) return false

        // For example, text containing "magnet:?xt=" or a 40-digit hex string returns true.
        return text.contains("magnet:") || COMMIT_HASH_PATTERN.matcher(text).find()
    }

    /**
     * The resolver is invoked on the UI thread, and BotIdConsumer resumes this continuation with
     * its outcome.
     */
    private suspend fun resolveUsernameSuspend(account: Int, username: String): Any? = suspendCancellableCoroutine { cont ->
        AndroidUtilities.runOnUIThread {
            MessagesController.getInstance(account).userNameResolver.resolve(
                username,
                BotIdConsumer(cont, account),
            )
        }
    }

    @JvmStatic
    fun getDefaultMode(): Int = 1

    @JvmStatic
    fun resolveBotIdAsync(
        account: Int,
        botId: Long?,
        callback: ResultCallback2
    ): Job? {
        // A null botId returns null without invoking any callback.
        if (botId == null) return null

        return GlobalScope.launch(Dispatchers.IO) {
            var result: Any? = null
            var error: Throwable? = null
            try {
                withContext(Dispatchers.Main) { callback.onStart() }
                // No lookup is made here; after onStart succeeds the result is simply Pair(botId,
                // false).
                result = Pair(botId, false)
            } catch (e: Throwable) {
                error = e
            }

            // Exactly one of the two onResult forms is used, and onEnd always follows it within
            // this block.
            withContext(Dispatchers.Main) {
                if (error == null) {
                    callback.onResult(result, null)
                } else {
                    callback.onResult(null, error)
                }
                callback.onEnd()
            }
        }
    }

    @JvmStatic
    fun resolveBotNameAsync(
        account: Int,
        link: String?,
        callback: ResultCallback2,
    ): Job? {
        // A null or empty link returns null without invoking any callback.
        if (link.isNullOrEmpty()) return null

        return GlobalScope.launch(Dispatchers.IO) {
            var result: Any? = null
            var error: Throwable? = null
            try {
                withContext(Dispatchers.Main) { callback.onStart() }
                // A link that yields no username or phone is reported to onResult as a
                // NullPointerException.
                val username = extractUsernameOrPhone(link) ?: throw NullPointerException("no bot find")
                // A non-bot user resumes with null, which is reported as a success with a null
                // result.
                result = resolveUsername(account, username)
            } catch (e: Throwable) {
                error = e
            }

            withContext(Dispatchers.Main) {
                if (error == null) {
                    callback.onResult(result, null)
                } else {
                    callback.onResult(null, error)
                }
                callback.onEnd()
            }
        }
    }

    /**
     * Adapts the resolver's Consumer callback to the suspended continuation; one instance is
     * created per resolve call.
     */
    private class BotIdConsumer(
        private val cont: CancellableContinuation<Any?>,
        private val currentAccount: Int
    ) : Consumer<Long?> {

        /**
         * A null id resumes with an exception; if getUser returns null or the user is not a bot,
         * it resumes with null.
         */
        fun onUserIdResolved(id: Long?) {
            if (id == null) {
                cont.resumeWithException(RuntimeException("no bot id found"))
                return
            }

            val user = MessagesController.getInstance(currentAccount).getUser(id)
            if (user != null && user.bot) {
                cont.resume(Pair(id, false))
            } else {
                cont.resume(null)
            }
        }

        override fun accept(t: Long?) {
            onUserIdResolved(t)
        }
    }
}
