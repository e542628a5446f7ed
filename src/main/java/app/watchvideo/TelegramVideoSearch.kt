/*
 * Searches one Telegram dialog for photo and video messages and returns one page of wrapped
 * messages. load checks its arguments, builds the search request and passes it to executeSearch.
 * executeSearch turns the callback-based network call into a suspending call that has a timeout
 * and can be cancelled. The users and chats in the reply are written to storage, and on the main
 * dispatcher to the controller. After that, wrapMessages builds message objects on the default
 * dispatcher.
 */
package app.watchvideo

import androidx.collection.LongSparseArray
import dispatch.DispatcherSet
import com.lanmerex.watchvideo.WatchVideoTelegramDataException
import java.util.Collections
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLoader
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class TelegramVideoSearch(
    private val accountId: Int,
    private val dispatchers: DispatcherSet,
) : TelegramVideoSource {
    override suspend fun load(dialogId: Long, query: String, offsetId: Int, addOffset: Int, limit: Int): WatchVideoTelegramPage {
        // A limit outside 1..80 throws IllegalArgumentException before any lookup or network work.
        require(limit in 1..80) { "Search limit must be between 1 and 80" }
        if (dialogId == 0L) {
            throw WatchVideoTelegramDataException("Dialog does not have a valid Telegram peer")
        }
        val messagesController = MessagesController.getInstance(accountId)
        val request = TLRPC.TL_messages_search().apply {
            peer = messagesController.getInputPeer(dialogId)
            this.q = query.trim()
            filter = TLRPC.TL_inputMessagesFilterPhotoVideo()
            min_date = 0
            max_date = 0
            offset_id = offsetId
            add_offset = addOffset
            this.limit = limit
            max_id = 0
            min_id = 0
            hash = 0L
        }
        // A zero dialog id is rejected above, and an empty input peer is rejected here, so no
        // request is ever sent without a target.
        if (request.peer is TLRPC.TL_inputPeerEmpty) {
            throw WatchVideoTelegramDataException("Dialog does not have a valid Telegram peer")
        }
        val response = executeSearch(request)
        MessagesStorage.getInstance(accountId).putUsersAndChats(response.users, response.chats, true, true)
        // Controller updates run on the main immediate dispatcher, and load resumes only after
        // they finish.
        withContext(dispatchers.mainImmediate) {
            messagesController.putUsers(response.users, false)
            messagesController.putChats(response.chats, false)
        }
        ImageLoader.saveMessagesThumbs(response.messages)
        val rawCount = response.messages.size
        // This is the id of the last message in reply order, or null when the page is empty.
        val nextOffsetId = response.messages.lastOrNull()?.id
        // Only slice and channel replies carry a server count; other reply types give null.
        val totalCount = if (response is TLRPC.TL_messages_messagesSlice || response is TLRPC.TL_messages_channelMessages) {
            response.count
        } else {
            null
        }
        // Wrapping and the media-existence check run on the default dispatcher, and callers
        // receive an unmodifiable list.
        return withContext(dispatchers.default) {
            val messages = wrapMessages(response)
            FileLoader.getInstance(accountId).checkMediaExistance(messages)
            WatchVideoTelegramPage(
                Collections.unmodifiableList(messages),
                rawCount,
                nextOffsetId,
                totalCount,
            )
        }
    }

    private suspend fun executeSearch(request: TLRPC.TL_messages_search): TLRPC.messages_Messages {
        // After 30,000 ms the block yields null, which becomes an exception whose second argument
        // is true.
        val response = withTimeoutOrNull(30_000L) {
            suspendCancellableCoroutine<Pair<TLObject?, TLRPC.TL_error?>> { continuation ->
                val connectionsManager = ConnectionsManager.getInstance(accountId)
                val requestId = connectionsManager.sendRequest(
                    request,
                    RequestDelegate { rawResponse, error ->
                        if (continuation.isActive) {
                            continuation.resume(rawResponse to error)
                        }
                    },
                    2,
                )
                // Cancellation, including the timeout, also cancels the pending network request.
                continuation.invokeOnCancellation {
                    connectionsManager.cancelRequest(requestId, true)
                }
            }
        } ?: throw WatchVideoTelegramDataException("Telegram video search timed out", true)
        val rawResponse = response.first
        // Any TL error fails the search, even when a response object came with it.
        if (response.second != null) {
            throw WatchVideoTelegramDataException("Telegram video search failed")
        }
        if (rawResponse is TLRPC.TL_messages_messagesNotModified) {
            throw WatchVideoTelegramDataException("Telegram video search response was not modified")
        }
        // Any reply that is not a messages_Messages, null included, throws.
        return rawResponse as? TLRPC.messages_Messages
            ?: throw WatchVideoTelegramDataException("Unexpected Telegram video search response")
    }

    /**
     * Indexes users and chats by id for the MessageObject constructor; for duplicate ids the last
     * one put wins, and message order is kept.
     */
    private fun wrapMessages(response: TLRPC.messages_Messages): ArrayList<MessageObject> {
        val usersById = LongSparseArray<TLRPC.User>(response.users.size).apply {
            response.users.forEach { put(it.id, it) }
        }
        val chatsById = LongSparseArray<TLRPC.Chat>(response.chats.size).apply {
            response.chats.forEach { put(it.id, it) }
        }
        return ArrayList<MessageObject>(response.messages.size).apply {
            response.messages.forEach {
                add(MessageObject(accountId, it, usersById, chatsById, false, false))
            }
        }
    }
}
