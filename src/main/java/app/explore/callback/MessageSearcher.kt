/*
 * Searches one dialog's messages by media type over the Telegram connection and keeps the videos
 * in a FeedVideoRepository. searchMessage turns the callback-based sendRequest into a suspend
 * call. It builds a messages.search request and passes the response to the media data controller.
 * It then resumes with the message list or with an exception. loadVideoMessage calls it, moves the
 * stored FeedVideoHold to the returned id range, and saves only the messages whose holder reports
 * a video. Every request is bound to this instance's classGuid, which processLoadedMedia also
 * receives.
 */
package app.explore.callback

import app.disk.api.connectionsManager
import app.disk.api.currentMessagesController
import app.disk.api.mediaDataController
import app.disk.api.toFeedVideoData
import app.disk.api.toMessageHolder
import app.disk.api.currentUserConfig
import app.feed.data.FeedVideoRepository
import com.lanmerex.feed.FeedVideoHold
import com.lanmerex.tlog.TLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLRPC

class MessageSearcher {

    companion object{
        fun createRepository():FeedVideoRepository{
            return FeedVideoRepository()
        }
    }

    private var classGuid = ConnectionsManager.generateClassGuid()

    private val repositoryLazy = lazy { createRepository() }

    /**
     * The repository is created on first use, inside loadVideoMessage.
     */
    private val repository by repositoryLazy




    suspend fun searchMessage(
        dialogId: Long,
        limit: Int,
        maxId: Int,
        minId: Int,
        filterIndex: Int,
        topMsgId: Long
    ): List<TLRPC.Message> {
        return suspendCoroutine { cont ->
//            对于media类型
            TLog.d(
                "myl",
                "dialogId:$dialogId max_id:$maxId min_id:$minId"
            )
            val req = TLRPC.TL_messages_search()
            req.limit = limit
            // A nonzero minId takes priority over maxId and sets a negative add_offset equal to
            // limit. For example, minId 500 with limit 20 gives offset_id 500 and add_offset -20.
            // Otherwise the search starts at maxId with no added offset.
            if (minId != 0) {
                req.offset_id = minId
                req.add_offset = -limit
            } else {
                req.offset_id = maxId
            }
            // Any filterIndex outside 0..7 leaves req.filter unset.
            when (filterIndex) {
                0 -> req.filter = TLRPC.TL_inputMessagesFilterPhotoVideo()
                1 -> req.filter = TLRPC.TL_inputMessagesFilterDocument()
                2 -> req.filter = TLRPC.TL_inputMessagesFilterRoundVoice()
                3 -> req.filter = TLRPC.TL_inputMessagesFilterUrl()
                4 -> req.filter = TLRPC.TL_inputMessagesFilterMusic()
                5 -> req.filter = TLRPC.TL_inputMessagesFilterGif()
                6 -> req.filter = TLRPC.TL_inputMessagesFilterPhotos()
                7 -> req.filter = TLRPC.TL_inputMessagesFilterVideo()
            }
            req.q = ""
            req.peer = currentMessagesController.getInputPeer(dialogId)
            // A nonzero topMsgId narrows the search. In the user's own dialog it is sent as a peer
            // through saved_peer_id with flag 4. Elsewhere it is sent through top_msg_id with flag
            // 2, truncated to Int.
            if (topMsgId != 0L) {
                if (dialogId == currentUserConfig.getClientUserId()) {
                    req.saved_peer_id = currentMessagesController.getInputPeer(topMsgId)
                    req.flags = req.flags or 4
                } else {
                    req.top_msg_id = topMsgId.toInt()
                    req.flags = req.flags or 2
                }
            }
            // Chat dialog ids are negated to get the chat id for the channel check, so dialog -100
            // is looked up as chat 100.
            val isChannel = DialogObject.isChatDialog(dialogId) && ChatObject.isChannel(-dialogId, UserConfig.selectedAccount)
            val route = connectionsManager.sendRequest(
                req,
                RequestDelegate { response, error ->
                    if (error == null) {
                        val res = response as? TLRPC.messages_Messages
                        res?.let {
                            // Deleted messages are removed before the size checks below, so they
                            // do not count toward a page.
                            currentMessagesController.removeDeletedMessagesFromArray(dialogId, it.messages)
                            var topReached = false
                            // When paging from minId, a page of one message or none sets
                            // topReached. When paging from maxId, only an empty page does.
                            if (minId != 0) {
                                if (it.messages.size <= 1) {
                                    topReached = true
                                }
                            } else {
                                if (it.messages.size == 0) {
                                    topReached = true
                                }
                            }
                            mediaDataController.processLoadedMedia(
                                it,
                                dialogId,
                                limit,
                                maxId,
                                minId,
                                filterIndex,
                                topMsgId,
                                0,
                                classGuid,
                                isChannel,
                                topReached,
                                0
                            )
                        }

                        // A response that is not messages_Messages still resumes with an empty
                        // list, not with an error.
                        notifyResult(cont,res?.messages ?: listOf())
                    } else {
                        // Server errors resume the coroutine with an Exception that carries
                        // error.text.
                        notifyError(Exception(error.text), cont)
                    }
                }
            )
            // Ties the request to classGuid so it is handled together with this instance's other
            // requests.
            connectionsManager.bindRequestToGuid(route, classGuid)
        }
    }
    
    /**
     * Suspends on searchMessage, then updates the hold and stores the video entries. Its paging
     * arguments match searchMessage, with topMsgId defaulting to 0.
     */
    suspend fun loadVideoMessage(
        dialogId: Long,
        limit: Int,
        maxId: Int,
        minId: Int,
        filterIndex: Int,
        topMsgId: Long = 0L
    ) {
        val result = searchMessage(dialogId, limit, maxId, minId, filterIndex, topMsgId)
        val tempList = mutableListOf<com.lanmerex.feed.FeedVideoData>()
        TLog.d(
            "myl",
            "load from server result size:${result.size} dialogId:$dialogId max_id:$maxId min_id:$minId"
        )
        val hold = repository.getVideoHold(dialogId)
        // An empty result leaves the stored hold unchanged.
        if(result.isNotEmpty()) {
            // An existing hold keeps its other fields and only moves startId to the last message's
            // id. Without one, a new hold is built from dialogId, the first id and the last id.
            val newHold = hold?.copy(start = result.last().id) ?: FeedVideoHold(dialogId,result.first().id,result.last().id)
            repository.saveVideoHold(newHold)
        }
        result.forEach {
            val messageHolder = it.toMessageHolder()
            if (messageHolder.isVideo()) {
                tempList.add(messageHolder.toFeedVideoData())
            }
        }

        // Nothing is saved when no message in the page is a video.
        if(tempList.isEmpty()) {
            return
        }

        repository.saveVideos(tempList)

    }

    /**
     * A second resume on the same continuation throws. The catch prints it so it does not escape
     * the network callback.
     */
    private fun notifyResult(cont: Continuation<List<TLRPC.Message>>, list: List<TLRPC.Message>) {
        try {
            cont.resume(list)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Same guard as notifyResult, for the failure path.
     */
    private fun notifyError(e: Throwable, cont: Continuation<List<TLRPC.Message>>) {
        try {
            cont.resumeWithException(e)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
