/*
 * Fetches one page of a dialog's media messages from the server and stores the videos among them
 * as feed items. loadVideoPage awaits searchMessages, which wraps the callback-based sendRequest
 * in suspendCoroutine. The request callback passes the response to processLoadedMedia and then
 * resumes the coroutine with either the messages or a failure. loadVideoPage then updates the
 * dialog's FeedVideoHold paging bounds in FeedVideoStore and saves the video items there. Every
 * request from one loader is bound to the same classGuid.
 */
package com.lanmerex.explore.feed

import com.lanmerex.feed.FeedVideoHold
import com.lanmerex.tlog.TLog

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import feedstore.FeedVideoStore

import tgaccount.connectionsManager
import tgaccount.createMessageObject
import tgaccount.mediaDataController
import tgaccount.messagesController
import tgaccount.toFeedItem
import tgaccount.userConfig

import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class SearchMessagesLoader {

    /**
     * Generated once per loader instance. Every request is bound to it, and it is also passed to
     * processLoadedMedia.
     */
    private var classGuid = ConnectionsManager.generateClassGuid()

    companion object Companion {
        private object ManagerFactory : () -> FeedVideoStore {
            override fun invoke(): FeedVideoStore {
                return FeedVideoStore()
            }
        }
    }

    /**
     * This loader builds its own FeedVideoStore instance, separate from the one FeedRepository
     * creates. It is made the first time feedManager is read.
     */
    private val requestManager = lazy(ManagerFactory)

    private val feedManager
        get() = requestManager.value

    /**
     * Anything thrown while resuming, such as a second resume of the same continuation, is printed
     * here rather than escaping into the request callback.
     */
    private fun resumeWithList(cont: Continuation<List<TLRPC.Message>>, list: List<TLRPC.Message>) {
        try {
            cont.resumeWith(Result.success(list))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Works like resumeWithList but delivers a failure, so searchMessages throws e in the awaiting
     * coroutine.
     */
    private fun resumeWithError(e: Throwable, cont: Continuation<List<TLRPC.Message>>) {
        try {
            cont.resumeWith(Result.failure(e))
        } catch (inner: Throwable) {
            inner.printStackTrace()
        }
    }

    /**
     * A server error thrown by searchMessages propagates out of here before any hold or item is
     * saved.
     */
    suspend fun loadVideoPage(dialogId: Long, limit: Int, max_id: Int, min_id: Int, filter: Int, threadId: Long = 0L) {
        val messages = searchMessages(
            dialogId = dialogId,
            limit = limit,
            max_id = max_id,
            min_id = min_id,
            filter = filter,
            threadId = threadId
        )
        val result = ArrayList<FeedItem>()
        TLog.d("myl","load from server result size:${messages.size} dialogId:${dialogId} max_id:${max_id} min_id:${min_id}")
        // For messages with ids 120, 110, 100 in that order, an existing hold gets begin = 100.
        // With no hold yet, a new one is created with begin = 120 and forwardEnd = 100.
        var hold = feedManager.getVideoHold(dialogId)
        // An empty page leaves the stored hold untouched.
        if (messages.isNotEmpty()) {
            hold = hold?.copy(
                begin = messages.last().id,
            ) ?: FeedVideoHold(
                dialogId = dialogId,
                begin = messages.first().id,
                forwardEnd = messages.last().id
            )
            feedManager.saveVideoHold(hold)
        }

        // Only messages whose MessageObject is a video become FeedItems. Non-video messages still
        // count toward the hold update above.
        messages.forEach { message ->
            val obj = createMessageObject(message)
            if (obj.isVideo) {
                val video = obj.toFeedItem()
                result.add(video)
            }
        }
        // If no message in the page is a video, nothing is written to the store.
        if (result.isEmpty()) {
            return
        }
        feedManager.saveFeedItems(result)
    }

    suspend fun searchMessages(
        dialogId: Long,
        limit: Int,
        max_id: Int,
        min_id: Int,
        filter: Int,
        threadId: Long
    ): List<TLRPC.Message>{
        // The coroutine stays suspended until the request delegate resumes it exactly once, with
        // either the list or the error.
        return suspendCoroutine { cont ->
            TLog.d("myl","dialogId:${dialogId} max_id:${max_id} min_id:${min_id}")
            val req = TLRPC.TL_messages_search()
            req.limit = limit
            // With a min_id the page is read backwards from it, otherwise from max_id
            if (min_id != 0) {
                req.offset_id = min_id
                // For example, limit 20 and min_id 500 give offset_id 500 with add_offset -20, and
                // max_id is ignored.
                req.add_offset = -limit
            } else {
                req.offset_id = max_id
            }
            // Codes 0 to 7 select a filter. Any other value leaves req.filter as the request
            // object's default.
            when (filter) {
                0 -> {
                    req.filter = TLRPC.TL_inputMessagesFilterPhotoVideo()
                }

                1 -> {
                    req.filter = TLRPC.TL_inputMessagesFilterDocument()
                }

                2 -> {
                    req.filter = TLRPC.TL_inputMessagesFilterRoundVoice()
                }

                3 -> {
                    req.filter = TLRPC.TL_inputMessagesFilterUrl()
                }

                4 -> {
                    req.filter = TLRPC.TL_inputMessagesFilterMusic()
                }

                5 -> {
                    req.filter = TLRPC.TL_inputMessagesFilterGif()
                }

                6 -> {
                    req.filter = TLRPC.TL_inputMessagesFilterPhotos()
                }

                7 -> {
                    req.filter = TLRPC.TL_inputMessagesFilterVideo()
                }
            }
            // An empty query makes the search match every message that passes the filter.
            req.q = ""
            req.peer = messagesController().getInputPeer(dialogId)
            if (threadId != 0L) {
                // In the own dialog the thread id is a saved peer, elsewhere a topic message id
                if (dialogId == userConfig().clientUserId) {
                    req.saved_peer_id = messagesController().getInputPeer(threadId)
                    // The flag bits mark which optional field, saved_peer_id (4) or top_msg_id
                    // (2), is present in the request.
                    req.flags = req.flags or 4
                } else {
                    // Thread ids beyond the Int range are truncated by toInt.
                    req.top_msg_id = threadId.toInt()
                    req.flags = req.flags or 2
                }
            }

            // Chat dialog ids are negative, so negating one gives the chat id to test. The result
            // is true only for channels and is passed on to processLoadedMedia.
            var important = DialogObject.isChatDialog(dialogId) && ChatObject.isChannel(-dialogId, UserConfig.selectedAccount)
            val reqId = connectionsManager().sendRequest(req, object : RequestDelegate {
                override fun run(response: TLObject?, error: TLRPC.TL_error?) {
                    if (error == null) {
                        val res: TLRPC.messages_Messages? = response as? TLRPC.messages_Messages
                        if (res != null) {
                            // Deleted messages are stripped before the response reaches
                            // processLoadedMedia and the caller.
                            messagesController().removeDeletedMessagesFromArray(dialogId, res.messages)
                            // With min_id set, a page of one or zero messages counts as the end.
                            // Otherwise only an empty page does.
                            val isEnd = if (min_id != 0) {
                                res.messages.size <= 1
                            } else {
                                res.messages.size == 0
                            }
                            mediaDataController()
                                .processLoadedMedia(
                                    res,
                                    dialogId,
                                    limit,
                                    max_id,
                                    min_id,
                                    filter,
                                    threadId,
                                    0,
                                    classGuid,
                                    important,
                                    isEnd,
                                    0
                                )
                        }
                        // A successful response that is not messages_Messages resumes with an
                        // empty list.
                        val list = res?.messages ?: emptyList()
                        resumeWithList(cont, list)
                    } else {
                        // Only the server's error text is kept, wrapped in a plain Exception.
                        resumeWithError(Exception(error.text), cont)
                    }
                }
            })
            // Registers the request under classGuid, the same guid passed to processLoadedMedia.
            connectionsManager().bindRequestToGuid(reqId, classGuid)
        }
    }
}
