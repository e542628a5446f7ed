/*
 * Helpers that inspect chat messages and Telegram links, and start bot lookups for one account.
 * Text matching and magnet/hash detection read a MessageObject's text. parseUsernameFromLink
 * reduces a tg: or t.me-style link to a username, invite number or boost target.
 * launchBotStartByUsername passes that parsed name to resolveUsername, which suspends until
 * UserBotCallback resumes it, while launchBotStartById skips resolution. Both launchers call
 * LoadCallback on the main thread in the order onStart, onResult, onEnd.
 */
package app.bot

import android.net.Uri
import android.text.TextUtils
import app.ui2.LoadCallback
import com.lanmerex.pp.MatchTextGroup
import com.lanmerex.setting.LanmerexSettings
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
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
import org.telegram.messenger.Utilities
import org.telegram.tgnet.TLRPC
import org.telegram.ui.LaunchActivity

object BotLinkUtils {

    @JvmField
    val HEX40_PATTERN: Pattern = Pattern.compile("\\b[a-fA-F0-9]{40}\\b")

    @JvmStatic
    fun evaluateTextMatch(msg: MessageObject?, rule: MatchTextGroup?): Boolean? {
        if (msg == null) return null
        try {
            // Types 0 and 19 read the message body directly. Other types prefer the extended-media
            // description and fall back to the body when that is null or empty.
            val text: CharSequence? = when (msg.type) {
                0, 19 -> msg.messageOwner.message
                else -> {
                    var desc: CharSequence? = null
                    if (msg.hasExtendedMedia()) {
                        desc = msg.messageOwner.media?.description
                    }
                    if (desc == null || desc.isEmpty()) {
                        msg.messageOwner.message
                    } else {
                        desc
                    }
                }
            }
            if (text == null || text.isEmpty()) return null

            // forEach is inline, so the return inside the lambda exits evaluateTextMatch itself at
            // the first equal text. Only the inner maps' values are compared; the outer keys are
            // ignored.
            rule?.failTexts?.forEach { (_, map) ->
                map.forEach { (_, str) ->
                    if (str == text) return false
                }
            }
            rule?.succTexts?.forEach { (_, map) ->
                map.forEach { (_, str) ->
                    if (str == text) return true
                }
            }
        } catch (t: Throwable) {
            FileLog.e(t)
        }
        return null
    }

    @JvmStatic
    fun hasMagnetOrHash(msg: MessageObject?): Boolean {
        if (msg == null) return false
        if (LanmerexSettings.instance.isMediaMessage(msg)) return true

        val text: CharSequence? = msg.messageOwner?.message
        if (text == null || text.isEmpty()) return false
        if (text.contains("magnet:")) return true
        return HEX40_PATTERN.matcher(text).find()
    }

    @JvmStatic
    fun parseUsernameFromLink(string1: String?): String? {
        if (string1 == null || string1.isEmpty()) return null
        try {
            var parsedUri: Uri = Uri.parse(string1)
            when (parsedUri.scheme) {
                "tg" -> {
                    val url: String = parsedUri.toString()
                    if (url.startsWith("tg:resolve") || url.startsWith("tg://resolve")) {
                        val data: String = url.replace("tg:resolve", "tg://telegram.org")
                            .replace("tg://resolve", "tg://telegram.org")
                        parsedUri = Uri.parse(data)
                        val username = parsedUri.getQueryParameter("domain")
                        return username ?: parsedUri.getQueryParameter("phone")?.let {
                            if (it.startsWith("+")) it.substring(1) else it
                        }
                    }
                }
                "http", "https" -> {
                    // The host is lowercased with Locale.ROOT, so the comparisons below ignore
                    // case and the device locale.
                    val host = parsedUri.host?.lowercase(Locale.ROOT) ?: return null
                    // A host matching LaunchActivity.PREFIX_T_ME_PATTERN is rebuilt as a t.me URL
                    // from the pattern's first group, so its path is then handled like a t.me
                    // link.
                    val matcher: Matcher = LaunchActivity.PREFIX_T_ME_PATTERN!!.matcher(host)
                    val isLink = matcher.find()
                    if (host == "telegram.me" || host == "t.me" || host == "telegram.dog" || isLink) {
                        if (isLink) {
                            val newUrl = "https://t.me/${matcher.group(1)}" +
                                if (TextUtils.isEmpty(parsedUri.path)) "" else parsedUri.path +
                                    if (TextUtils.isEmpty(parsedUri.query)) "" else "?" + parsedUri.query
                            parsedUri = Uri.parse(newUrl)
                        }

                        val path = parsedUri.path
                        // A path of just "/" carries no name, so the length must exceed 1.
                        if (path != null && path.length > 1) {
                            val username = path.substring(1)
                            // Boost links return the second path segment, so /boost/foo gives foo,
                            // or null when there is no second segment.
                            if (username.equals("boost", true) || username.startsWith("boost/")) {
                                parsedUri.getQueryParameter("c")
                                return if (parsedUri.pathSegments.size >= 2) {
                                    parsedUri.pathSegments[1]
                                } else {
                                    null
                                }
                            }
                            // A +-prefixed path returns its digits only when the remainder after
                            // removing the plus signs is numeric, so /+12345 gives 12345. Any
                            // other + link ends as null.
                            if (username.startsWith("+")) {
                                val invite = username.replace("+", "")
                                if (AndroidUtilities.isNumeric(invite)) {
                                    return invite
                                }
                            } else {
                                if (username.isEmpty()) return null
                                // The segments are copied so a leading "s" can be removed; /s/name
                                // yields name. Otherwise the first segment is the result, so
                                // /name/123 gives name.
                                val segments = ArrayList(parsedUri.pathSegments)
                                if (segments.isNotEmpty() && "s" == segments[0]) {
                                    segments.removeAt(0)
                                }
                                if (segments.isNotEmpty()) {
                                    return segments[0]
                                }
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
        return null
    }

    @JvmStatic
    fun getPriority(): Int = 1

    @JvmStatic
    fun launchBotStartByUsername(
        accountId: Int,
        username: String?,
        result: LoadCallback
    ): Job? {
        // Returns null without calling the callback for a null or empty username. Otherwise the
        // returned Job runs on the IO dispatcher.
        if (username.isNullOrEmpty()) return null
        return GlobalScope.launch(Dispatchers.IO) {
            var error: Throwable? = null
            var userId: Any? = null
            try {
                withContext(Dispatchers.Main) {
                    result.onStart()
                }
                // The username is first parsed as a link, so a bare name with no scheme parses to
                // null and is reported as an error.
                val botUsername = parseUsernameFromLink(username)
                    ?: throw NullPointerException("no bot find")
                // Suspends until UserBotCallback resumes. A failure passed to that resume is
                // thrown here and caught below.
                userId = resolveUsername(accountId, botUsername)
            } catch (t: Throwable) {
                error = t
            }

            // Any error, including one thrown by onStart, is delivered as onResult(null, error),
            // and onEnd follows on the main thread.
            withContext(Dispatchers.Main) {
                if (error == null) {
                    result.onResult(userId, null)
                } else {
                    result.onResult(null, error)
                }
                result.onEnd()
            }
        }
    }

    @JvmStatic
    fun launchBotStartById(
        accountId: Int,
        botUserId: Long?,
        result: LoadCallback
    ): Job? {
        // No lookup is made. The result is the id paired with false, the same shape
        // resolveUsername yields for a bot.
        if (botUserId == null) return null
        return GlobalScope.launch(Dispatchers.IO) {
            var error: Throwable? = null
            var userId: Any? = null
            try {
                withContext(Dispatchers.Main) { result.onStart() }
                userId = Pair(botUserId, false)
            } catch (t: Throwable) {
                error = t
            }

            withContext(Dispatchers.Main) {
                if (error == null) {
                    result.onResult(userId, null)
                } else {
                    result.onResult(null, error)
                }
                result.onEnd()
            }
        }
    }

    // Resolves the username on the UI thread; yields (userId, false) for bots, null otherwise.
    private suspend fun resolveUsername(accountId: Int, username: String): Any? =
        suspendCancellableCoroutine { cont ->
            AndroidUtilities.runOnUIThread {
                // The resolver is called on the UI thread, and the coroutine stays suspended until
                // the callback resumes it.
                MessagesController.getInstance(accountId).userNameResolver.resolve(
                    username,
                    null,
                    UserBotCallback(cont, accountId)::run
                )
            }
        }

    private class UserBotCallback(
        private val cont: CancellableContinuation<Any?>,
        private val accountId: Int
    ) : Utilities.Callback<Long> {

        override fun run(botUserId: Long?) {
            resume(botUserId)
        }

        private fun resume(botUserId: Long?) {
            // A null id resumes with a RuntimeException, which the caller reports as an error
            // instead of a null result.
            if (botUserId == null) {
                cont.resumeWith(Result.failure(RuntimeException("no bot id found")))
                return
            }
            // The id is looked up through MessagesController for the same account. A user not
            // returned there resumes with null, just like a non-bot.
            val botUser: TLRPC.User? = MessagesController.getInstance(accountId).getUser(botUserId)
            if (botUser == null || !botUser.bot) {
                cont.resumeWith(Result.success(null))
                return
            }

            cont.resumeWith(Result.success(Pair(botUserId, false)))
        }
    }
}
