/*
 * Loads the newest messages of one dialog from Telegram and turns them into message objects. fetch
 * checks the limit and the peer and builds the request. It then hands the request to fetchHistory,
 * which suspends until the network callback arrives, the timeout expires or the caller is
 * cancelled. Users and chats from the response are written to storage and to the controller before
 * the messages are converted on the default dispatcher.
 */
package app.watchvideo

import androidx.collection.LongSparseArray
import dispatch.DispatcherSet
import com.lanmerex.watchvideo.WatchVideoHistoryDataException
import java.util.Collections
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

internal class HistoryLoader(
    private val currentAccount: Int,
    private val dispatchers: DispatcherSet,
) : Fetcher {
    override suspend fun fetch(dialogId: Long, limit: Int): List<MessageObject> {
        // The allowed range is 1 to 20, so a limit of 0 or 21 throws IllegalArgumentException
        // before any network work.
        require(limit in 1..MAX_HISTORY_LIMIT) { "History limit must be between 1 and $MAX_HISTORY_LIMIT" }
        if (dialogId == 0L) {
            throw WatchVideoHistoryDataException("Dialog does not have a valid Telegram peer")
        }

        val messagesController = MessagesController.getInstance(currentAccount)
        // With every offset and bound set to zero, the request reads backwards from the newest
        // message and returns at most `limit` messages.
        val request = TLRPC.TL_messages_getHistory().apply {
            peer = messagesController.getInputPeer(dialogId)
            offset_id = 0
            offset_date = 0
            add_offset = 0
            this.limit = limit
            max_id = 0
            min_id = 0
            hash = 0
        }
        // An empty input peer cannot address any chat, so it is rejected here instead of being
        // sent to the server.
        if (request.peer is TLRPC.TL_inputPeerEmpty) {
            throw WatchVideoHistoryDataException("Dialog does not have a valid Telegram peer")
        }
        val response = fetchHistory(request)
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(response.users, response.chats, true, true)
        // The controller maps are updated on the main dispatcher, while the storage write above
        // runs on the caller's context.
        withContext(dispatchers.mainImmediate) {
            messagesController.putUsers(response.users, false)
            messagesController.putChats(response.chats, false)
        }

        // Building message objects can be heavy, so it runs on the default dispatcher.
        return withContext(dispatchers.default) {
            response.toMessageObjects()
        }
    }

    /**
     * Sends the Telegram history request and exposes timeout/cancellation semantics.
     */
    private suspend fun fetchHistory(request: TLRPC.TL_messages_getHistory): TLRPC.messages_Messages {
        // On timeout withTimeoutOrNull cancels the inner coroutine, which runs the cancellation
        // handler and yields null; the null becomes the timeout exception.
        val response = withTimeoutOrNull(REQUEST_TIMEOUT_MS) {
            suspendCancellableCoroutine<Pair<TLObject?, TLRPC.TL_error?>> { continuation ->
                val connectionsManager = ConnectionsManager.getInstance(currentAccount)
                val requestId = connectionsManager.sendRequest(
                    request,
                    RequestDelegate { response, error ->
                        if (!continuation.isActive) {
                            // A callback arriving after timeout or cancellation is dropped rather
                            // than resuming a finished continuation.
                            return@RequestDelegate
                        }
                        continuation.resume(response to error)
                    },
                    ConnectionsManager.RequestFlagFailOnServerErrors,
                )
                // The handler is registered after sendRequest, so the request id it cancels is
                // always known.
                continuation.invokeOnCancellation {
                    connectionsManager.cancelRequest(requestId, true)
                }
            }
        }
            ?: throw WatchVideoHistoryDataException("Telegram history request timed out")

        val result = response.first
        // Any server error fails the fetch, even if a result object came back too.
        if (response.second != null) {
            throw WatchVideoHistoryDataException("Telegram history request failed")
        }
        // This case is checked before the cast below because it would otherwise pass as
        // messages_Messages.
        if (result is TLRPC.TL_messages_messagesNotModified) {
            throw WatchVideoHistoryDataException("Telegram history response was not modified")
        }
        // A null result or any other response type ends in an exception.
        return result as? TLRPC.messages_Messages
            ?: throw WatchVideoHistoryDataException("Unexpected Telegram history response")
    }

    /**
     * Converts Telegram's history response into an immutable list of message objects.
     */
    private fun TLRPC.messages_Messages.toMessageObjects(): List<MessageObject> {
        // If ids repeat, the later user or chat replaces the earlier one in the lookup table.
        val usersById = LongSparseArray<TLRPC.User>(users.size).apply {
            for (user in users) {
                put(user.id, user)
            }
        }
        val chatsById = LongSparseArray<TLRPC.Chat>(chats.size).apply {
            for (chat in chats) {
                put(chat.id, chat)
            }
        }
        // Messages keep the server's order, and callers cannot modify the returned list.
        return Collections.unmodifiableList(messages.map { message ->
            MessageObject(currentAccount, message, usersById, chatsById, false, false)
        })
    }

    private companion object {
        const val MAX_HISTORY_LIMIT = 20
        const val REQUEST_TIMEOUT_MS = 15_000L
    }
}
