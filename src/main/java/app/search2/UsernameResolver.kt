/*
 * Turns a username into a Telegram user or chat, from the cache or from the server, narrows the
 * result to bots, and for bots works out whether the chat with them is still empty.
 * resolveUsername validates the name and hands it to resolveUserOrChat. That method answers from
 * the MessagesController cache, or launches resolveUsernameRemote on the class's main-immediate
 * scope. resolveBotUsername then runs hasDialogHistory on top, and isBotHistoryEmpty when it is
 * needed. Network calls run inside cancellable coroutines capped at 15 seconds, and resolved users
 * and chats go to both memory and storage before the peer is looked up by id.
 */
package app.search2

import dispatch.DispatcherSet
import app.search2.ResolvedBotSearchService as ResolvedBot
import app.search2.CyvoVanPreflightResult as ResolvedBotSearchService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.telegram.SQLite.SQLiteCursor
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

/**
 * Resolves Telegram usernames (`@name`) to peers and bot entries.
 *
 * Flow:
 * 1. Validate the username format.
 * 2. Check [MessagesController] cache; if present return immediately.
 * 3. Call `contacts.resolveUsername` TL method asynchronously.
 * 4. Cache returned users/chats in MessagesController + MessagesStorage.
 * 5. Look up the resolved peer object by its peer id.
 */
class UsernameResolver(
    private val currentAccount: Int,
    private val dispatchers: DispatcherSet
) {

    /**
     * One Job parents every launch here, and its dispatcher makes callbacks from launched work run
     * on the main dispatcher, immediately when already on it.
     */
    private val scope = CoroutineScope(Job() + dispatchers.mainImmediate)

    fun logResolve(username: String, stage: String, reason: String, details: String) {
    }

    /** Basic Telegram username validation: 4-32 chars, alphanumeric + underscore. */
    fun isValidUsername(username: String): Boolean {
        // Checks run on the normalized form, so callers may pass raw input. For example, "abc"
        // fails on length, "_bot1" on the leading underscore, "1bot" on the leading digit, and
        // "my_bot" passes.
        val normalized = BotSearchHelper.normalizeUsername(username)
        if (normalized.length !in 4..32) return false
        if (normalized.startsWith('_') || normalized.endsWith('_')) return false
        var index = 0
        while (index < normalized.length) {
            val c = normalized[index]
            if (index == 0 && Character.isDigit(c)) return false
            if (!Character.isLetterOrDigit(c) && c != '_') return false
            index++
        }
        return true
    }

    /**
     * Reports (service, null) on success and (null, null) when the name is invalid or not a bot.
     * Reports (null, error) when a dialog or history lookup throws.
     */
    fun resolveBotUsername(username: String, onResolved: (ResolvedBotSearchService?, Throwable?) -> Unit) {
        resolveUsername(username) { bot ->
            if (bot == null) {
                onResolved(null, null)
                return@resolveUsername
            }
            // The dialog checks suspend, so they run on the scope rather than inside the resolve
            // callback.
            scope.launch {
                try {
                    val dialogState = hasDialogHistory(bot.dialogId)
                    // A bot with no known dialog counts as empty without a network call. A dialog
                    // with no top message or date is confirmed with one history fetch. Any other
                    // dialog is taken as having history.
                    val emptyHistory = if (!dialogState.exists) {
                        true
                    } else if (!dialogState.hasHistory) {
                        isBotHistoryEmpty(bot)
                    } else {
                        false
                    }
                    onResolved(ResolvedBotSearchService(bot, emptyHistory, !dialogState.exists), null)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    onResolved(null, error)
                }
            }
        }
    }

    suspend fun isBotHistoryEmpty(bot: ResolvedBot): Boolean {
        // A null result means the 15-second limit passed; it becomes an exception that
        // resolveBotUsername reports as an error.
        val response = withTimeoutOrNull(15_000) { // 15 seconds timeout
            suspendCancellableCoroutine<Pair<TLObject?, TLRPC.TL_error?>> { continuation ->
                val req = TLRPC.TL_messages_getHistory()
                req.peer = TLRPC.TL_inputPeerUser().apply {
                    user_id = bot.botUser.id
                    access_hash = bot.botUser.access_hash
                }
                req.offset_id = 0
                req.add_offset = 0
                // One message is enough to tell whether any history exists.
                req.limit = 1
                val requestId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, RequestDelegate { res, err ->
                    if (continuation.isActive) continuation.resume(res to err)
                }, ConnectionsManager.RequestFlagFailOnServerErrors)
                // When the timeout cancels the coroutine, the pending network request is cancelled
                // as well.
                continuation.invokeOnCancellation {
                    ConnectionsManager.getInstance(currentAccount).cancelRequest(requestId, true)
                }
            }
        } ?: throw RuntimeException("Bot history request timed out")
        val (res, error) = response
        if (error != null) {
            throw RuntimeException("error: ${error.text} ${error.code}")
        }
        val messages = res as? TLRPC.messages_Messages
            ?: throw RuntimeException("Unexpected bot history response")
        return messages.messages.isEmpty()
    }

    suspend fun hasDialogHistory(dialogId: Long): SearchDialogState {
        // The in-memory dialog is checked first, and it counts as having history when its top
        // message id or last message date is positive.
        MessagesController.getInstance(currentAccount).getDialog(dialogId)?.let { dialog ->
            return SearchDialogState(exists = true, hasHistory = dialog.top_message > 0 || dialog.last_message_date > 0, source = "memory")
        }
        return suspendCancellableCoroutine { continuation ->
            MessagesStorage.getInstance(currentAccount).getStorageQueue().postRunnable {
                var cursor: SQLiteCursor? = null
                val state = try {
                    val queried = MessagesStorage.getInstance(currentAccount).getDatabase()
                        .queryFinalized("SELECT last_mid, date FROM dialogs WHERE did = ?", dialogId)
                    cursor = queried
                    if (queried.next()) {
                        // Column 0 is last_mid and column 1 is date, mirroring the in-memory test.
                        // No row means no dialog exists.
                        SearchDialogState(exists = true, hasHistory = queried.intValue(0) > 0 || queried.intValue(1) > 0, source = "storage")
                    } else {
                        SearchDialogState(exists = false, hasHistory = false, source = "storage")
                    }
                } catch (error: Throwable) {
                    // On failure the cursor is still disposed even if resuming throws, and the
                    // runnable returns before the success path.
                    try {
                        if (continuation.isActive) continuation.resumeWithException(error)
                    } finally {
                        cursor?.dispose()
                    }
                    return@postRunnable
                }
                cursor?.dispose()
                if (continuation.isActive) continuation.resume(state)
            }
        }
    }

    /**
     * Finds the peer only after the response's users and chats have been put into
     * MessagesController, which resolveUsernameRemote does first.
     */
    fun getPeerObject(resolvedPeer: TLRPC.TL_contacts_resolvedPeer): org.telegram.tgnet.TLObject? {
        val peerId = MessageObject.getPeerId(resolvedPeer.peer)
        return MessagesController.getInstance(currentAccount).getUserOrChat(peerId)
    }

    /**
     * Resolve a public username into a [ResolvedBot] if it points to a bot.
     * Passes null if the username doesn't exist or doesn't belong to a bot.
     */
    fun resolveUsername(username: String, onResolved: (ResolvedBot?) -> Unit) {
        // Validating here keeps invalid names away from both the cache and the network.
        val normalized = BotSearchHelper.normalizeUsername(username)
        if (!isValidUsername(normalized)) {
            onResolved(null)
            return
        }

        resolveUserOrChat(normalized) { obj ->
            val user = obj as? TLRPC.User

            // Only users flagged as bots pass, so chats and ordinary users both give null.
            if (user != null && user.bot) {
                onResolved(ResolvedBot(normalized, user.id, user))
            } else {
                onResolved(null)
            }
        }
    }

    /**
     * Resolve a username into a [TLRPC.User] or [TLRPC.TL_chat]. Passes null if not found.
     */
    fun resolveUserOrChat(username: String, onResolved: (TLObject?) -> Unit) {
        val normalized = BotSearchHelper.normalizeUsername(username)

        // A cache hit answers on the caller's thread without launching anything.
        MessagesController.getInstance(currentAccount).getUserOrChat(normalized)?.let { userOrChat ->
            onResolved(userOrChat)
            return
        }

        scope.launch {
            // The raw username is passed only for logging, and the request uses the normalized
            // one. Every failure kind reaches the callback as a null object.
            val resolved = resolveUsernameRemote(username, normalized)
            onResolved(resolved.resolvedObject)
        }
    }

    suspend fun resolveUsernameRemote(username: String, normalizedUsername: String): SearchPeerLookupResult {
        // Unlike isBotHistoryEmpty, every failure here becomes a result with a failure kind and is
        // not thrown.
        val response = withTimeoutOrNull(15_000) { // 15 seconds timeout for the full network request
            suspendCancellableCoroutine<Pair<TLObject?, TLRPC.TL_error?>> { continuation ->
                val request = TLRPC.TL_contacts_resolveUsername()
                request.username = normalizedUsername
                val requestId = ConnectionsManager.getInstance(currentAccount).sendRequest(request, RequestDelegate { res, err ->
                    if (continuation.isActive) continuation.resume(res to err)
                }, ConnectionsManager.RequestFlagFailOnServerErrors)
                continuation.invokeOnCancellation {
                    ConnectionsManager.getInstance(currentAccount).cancelRequest(requestId, true)
                }
            }
        }
        if (response == null) {
            logResolve(username, normalizedUsername, "timeout", "timeoutMs=15000")
            return SearchPeerLookupResult(failure = SearchFailure.OTHER)
        }
        val (res, error) = response
        if (error != null) {
            val rawText = error.text ?: ""
            logResolve(username, normalizedUsername, "telegram_error", "code=${error.code} text=$rawText")
            // The text is matched without regard to case. FLOOD_WAIT_ needs an all-digit suffix
            // after the last underscore, so FLOOD_WAIT_30 maps to FLOOD_WAIT, while FLOOD_WAIT_ or
            // FLOOD_WAIT_X maps to OTHER.
            val failure = when {
                "USERNAME_INVALID".equals(rawText, ignoreCase = true) -> SearchFailure.USERNAME_INVALID
                rawText.startsWith("FLOOD_WAIT_", ignoreCase = true) &&
                    rawText.substringAfterLast('_').let { suffix ->
                        suffix.isNotEmpty() && suffix.all(Char::isDigit)
                    } -> SearchFailure.FLOOD_WAIT
                else -> SearchFailure.OTHER
            }
            return SearchPeerLookupResult(failure = failure)
        }
        // A successful reply of any other type is treated as a failure.
        val resolvedPeer = res as? TLRPC.TL_contacts_resolvedPeer
        if (resolvedPeer == null) {
            logResolve(username, normalizedUsername, "unexpected_response", "responseType=${res?.javaClass?.simpleName ?: "null"}")
            return SearchPeerLookupResult(failure = SearchFailure.OTHER)
        }
        // Caching must come before getPeerObject, which reads the peer back from
        // MessagesController by id. Storage gets the same users and chats.
        MessagesController.getInstance(currentAccount).putUsers(resolvedPeer.users, false)
        MessagesController.getInstance(currentAccount).putChats(resolvedPeer.chats, false)
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(resolvedPeer.users, resolvedPeer.chats, false, true)
        val resolvedObject = getPeerObject(resolvedPeer)
        // A missing object means the response's user and chat lists did not contain the peer it
        // pointed to.
        if (resolvedObject == null) {
            logResolve(username, normalizedUsername, "resolved_object_missing", "peerId=${MessageObject.getPeerId(resolvedPeer.peer)} userCount=${resolvedPeer.users.size} chatCount=${resolvedPeer.chats.size}")
            return SearchPeerLookupResult(failure = SearchFailure.OTHER)
        }
        return SearchPeerLookupResult(resolvedObject = resolvedObject)
    }
}
