/*
 * Tops up locally cached channel history by fetching older messages from the server.
 * checkPullChannelMessage is the entry point: it runs at most once per 5 seconds and never
 * overlaps itself. It refreshes channel info through TimeLineTgDbHelper, carries lastShowId over
 * from the Room timeline database and saves the refreshed rows. It then pulls history for three
 * subscribed channels or four thinly cached ones. Each pull goes through getHistoryMessage, which
 * spaces requests 500 ms apart, times out after 15 seconds, and writes the results to
 * MessagesStorage and back into the channel's local info row.
 */
package org.telegram.messenger.timeline

import app.db.migration.negatedMessageId
import app.db.migration.TimelineDatabaseHolder
import com.lanmerex.channel.LocalChannelMsgInfo
import com.lanmerex.channel.TimelineDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import java.util.concurrent.TimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class TimeLineServerManager(
    private val connectionsManager: ConnectionsManager,
    private val messagesController: MessagesController,
    private val messagesStorage: MessagesStorage
    ) {

    private val timeLineTgDbHelper by lazy {
        TimeLineTgDbHelper(messagesStorage, messagesController)
    }

    /**
     * Time of the last accepted checkPullChannelMessage run, used for its 5-second throttle.
     */
    private var lastRequestTime = 0L

    /**
     * Set while a checkPullChannelMessage run is in progress, so a second call returns instead of
     * starting a parallel pass.
     */
    private var isRequest = false



    // 尝试填充未显示的频道消息，向更早的历史消息请求数据
    private suspend fun checkPullChannelMessageInternal(list: List<LocalChannelMsgInfo>) {
        for (info in list) {
            // A minMid of 1 leaves no lower id to request, so the channel is skipped.
            if (info.minMid == 1) continue
            try {
                // The limit never goes past minMid. For example, minMid 30 gives limit 30 and
                // offsetId 29, while minMid 120 gives limit 50 and offsetId 119.
                getHistoryMessage(
                    dialogId = info.messageV2UId,
                    limit = if (info.minMid - DEFAULT_REQUEST_COUNT < 0) info.minMid else DEFAULT_REQUEST_COUNT,
                    offsetId = info.minMid - 1,
                )
            } catch (th: Throwable) {
                // A failure or timeout for one channel is only printed, and the loop moves on to
                // the next channel.
                th.printStackTrace()
            }
        }
    }

    /**
     * Shared by every getHistoryMessage call, so history requests stay at least 500 ms apart
     * across all channels.
     */
    private var lastHistoryRequestTime = 0L

    private suspend fun getHistoryMessage(dialogId: Long, limit: Int, offsetDate: Int = 0, offsetId: Int) {

        val currentTime = System.currentTimeMillis()
        val timeDiff = currentTime - lastHistoryRequestTime

        // If the previous request went out 200 ms ago, the call waits 300 ms first.
        if (timeDiff < 500) {
            delay(500 - timeDiff)
        }
        lastHistoryRequestTime = System.currentTimeMillis()

        suspendCoroutine<Unit> { cont ->
            val guid = ConnectionsManager.generateClassGuid()
            // The timer cancels the request through its guid and resumes with TimeoutException.
            // Whichever of the timer or the callback resumes second is absorbed by the safe-resume
            // helpers.
            val timeOut = GlobalScope.launch {
                delay(REQUEST_TIME_OUT_MS)
                connectionsManager.cancelRequestsForGuid(guid)
                cont.safeResumeWithException(TimeoutException())
            }
            val req = TLRPC.TL_messages_getHistory().apply {
                peer = getInputPeer(dialogId)
                add_offset = -1
                this.limit = limit
                offset_date = offsetDate
                offset_id = offsetId
            }
            val reqId = connectionsManager.sendRequest(req) { res, error ->
                timeOut.cancel()
                res?.let { response ->
                    val msgs = (response as TLRPC.messages_Messages)
                    if (msgs.messages.isNotEmpty()) {
                        // getHistory lists messages newest first, so the last element is the
                        // oldest and becomes the row's new minMid.
                        val lastMsg = msgs.messages[msgs.messages.size - 1]
                        val channelMsg = getTimeLineRoomDb().localChannelMsgDao()
                            .queryByMessageV2UId(dialogId)
                        // With no stored row, the count starts at 0 and lastShowId is -1, the
                        // value filterActiveList treats as never shown.
                        val localMsgCount = channelMsg?.localMsgCount ?: 0
                        val lastShowId = channelMsg?.lastShowId ?: -1
                        val info = LocalChannelMsgInfo(lastMsg.id, dialogId, lastMsg.date, localMsgCount + msgs.messages.size, lastShowId)
                        getTimeLineRoomDb().localChannelMsgDao().insertOrUpdate(info)
                    }
                    // With an offsetDate, the scan runs from the oldest message upward and picks
                    // the first one newer than that date. For ids 10, 9, 8 with dates 300, 200,
                    // 100 and offsetDate 150, it picks 9. Calls in this class pass no offsetDate,
                    // so offsetId is used.
                    val fixId = if (offsetDate != 0) {
                        if (msgs.messages.isNotEmpty()) {
                            var ret = msgs.messages[msgs.messages.size - 1].id
                            for (i in msgs.messages.indices.reversed()) {
                                val msg = msgs.messages[i]
                                if (msg.date > offsetDate) {
                                    ret = msg.id
                                    break
                                }
                            }
                            ret
                        } else {
                            offsetId
                        }
                    } else {
                        offsetId
                    }
                    messagesStorage.putMessages(msgs, dialogId, 0, fixId, false, 0, 0L)
                    cont.safeResumeWithSuccess()
                } ?: error?.let {
                    cont.safeResumeWithException(Exception(it.text))
                }
            }

            // The binding is what lets cancelRequestsForGuid in the timeout job find this request.
            connectionsManager.bindRequestToGuid(reqId, guid)
        }
    }

    private fun getInputPeer(dialogId: Long): TLRPC.InputPeer {
        // Channel dialog ids are negative, so negating one gives the channel id. An unknown chat
        // leaves access_hash at 0.
        val messageId = -dialogId
        val chat = messagesController.getChat(messageId) ?: messagesStorage.getChat(messageId)
        return TLRPC.TL_inputPeerChannel().apply {
            channel_id = messageId
            access_hash = chat?.access_hash ?: 0
        }
    }


    /**
     * Keeps only the active rows whose negated id matches a channel that is marked subscribed.
     */
    private fun getSubscribeLocalMsgList(): List<LocalChannelMsgInfo> {
        val allLocalInfos = getTimeLineRoomDb().localChannelMsgDao().getAll().filterActiveList()
        val subscribedIds = getTimeLineRoomDb().channelDao().getSubscribedChannels()
        return allLocalInfos.filter {
            subscribedIds.any { db ->
                db.channelId == it.negatedMessageId() && db.isSubscribed
            }
        }
    }

    /**
     * Resuming a continuation a second time throws, so the race between the timeout and the
     * response is caught here.
     */
    private fun Continuation<Unit>.safeResumeWithException(exception: Throwable) {
        try {
            resumeWithException(exception)
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    private fun Continuation<Unit>.safeResumeWithSuccess() {
        try {
            resume(Unit)
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    // 过滤不需要主动填充的列表
    private fun List<LocalChannelMsgInfo>.filterActiveList() = filter {
        (if (it.lastShowId == -1) it.localMsgCount < LOCAL_CACHE_NO_SHOW_MSG_COUNT else (it.lastShowId - it.minMid) < LOCAL_CACHE_NO_SHOW_MSG_COUNT) && it.minMid > 1
    }

    /**
     * Freshly built rows have no lastShowId, so it is copied from the stored row with the same
     * messageV2UId.
     */
    private fun List<LocalChannelMsgInfo>.updateLastShowId(old: List<LocalChannelMsgInfo>) {
        val oldMap = old.associateBy { it.messageV2UId }
        for (new in this) {
            val oldInfo = oldMap[new.messageV2UId]
            if (oldInfo != null) {
                new.lastShowId = oldInfo.lastShowId
            }
        }
    }

    // 分批次拉取频道消息
    suspend fun checkPullChannelMessage() {

        val currentTime = System.currentTimeMillis()

        if (currentTime - lastRequestTime < 5000) {

            return

        }

        // The timestamp is updated before the isRequest check, so a call rejected as overlapping
        // still restarts the 5-second window.
        lastRequestTime = currentTime


        if (isRequest) {

            return

        }

        isRequest = true

        try {

            timeLineTgDbHelper.updateSubscribedChannels()
            val localMsgInfo = timeLineTgDbHelper.queryChannelLocalInfo()
                .map { LocalChannelMsgInfo(it.minMid, it.uid, it.minIdDate, it.localMsgCount) }
            localMsgInfo.updateLastShowId(getTimeLineRoomDb().localChannelMsgDao().getAll())
            // A row stays only if minMid is above 1 and fewer than 200 messages are cached below
            // what was shown. That means localMsgCount when lastShowId is -1, otherwise lastShowId
            // minus minMid; for example 500 − 350 = 150 keeps it. Rows with the smallest caches
            // come first.
            val list = localMsgInfo.filterActiveList().sortedBy { it.localMsgCount }

            // All refreshed rows are saved, not only the filtered ones.
            getTimeLineRoomDb().localChannelMsgDao().insertOrUpdateAll(localMsgInfo)

            if (getTimeLineRoomDb().channelDao().getSubscribedChannels().isNotEmpty()) {
                requestTop3RecentChannelMsg()
            } else {
                // This branch runs only when no channel is subscribed, and it fills the four
                // channels with the fewest cached messages.
                checkPullChannelMessageInternal(list.take(4))
            }

        } catch (th: Exception) {
            FileLog.e(th)
        }

        isRequest = false
    }

    fun getTimeLineRoomDb(): TimelineDatabase {

        return TimelineDatabaseHolder.instance.getDefaultDatabase()

    }

    suspend fun requestTop3RecentChannelMsg() {
        // Subscribed channels whose oldest cached message is most recent are pulled first.
        checkPullChannelMessageInternal(getSubscribeLocalMsgList().sortedByDescending { it.minIdMsgDate }
            .take(3))

    }

    companion object {
        private const val DEFAULT_REQUEST_COUNT = 50
        private const val REQUEST_TIME_OUT_MS = 15_000L
        private const val LOCAL_CACHE_NO_SHOW_MSG_COUNT = 200
    }
}
