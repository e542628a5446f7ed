/*
 * Backfills older channel messages page by page and records each channel's backfill progress in a
 * Room table. checkPullChannelMessage refreshes subscribed channels through the Telegram database
 * helper and rebuilds per-channel progress rows. It carries each stored lastShowId over, saves the
 * rows, then chooses which channels to pull. For each chosen channel, getHistoryMessage sends a
 * messages.getHistory request and turns its callback into a suspend call with a 15 second timeout.
 * It then writes the new oldest id and count back to Room and passes the page to
 * MessagesController.
 */
package com.lanmerex.explore.timeline

import com.google.android.exoplayer2.util.Log
import com.lanmerex.channel.LocalChannelMsgInfo
import com.lanmerex.channel.TimelineDatabase
import com.lanmerex.channel.TimelineRoomDbProvider
import com.lanmerex.channel.getChannelId
import java.util.concurrent.TimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC

class TimeLineServerManager(
    private val connectionsManager: ConnectionsManager,
    private val messagesController: MessagesController,
    private val messagesStorage: MessagesStorage) {

    /**
     * Fetched from the provider on every access, not held in a field.
     */
    val timeLineRoomDb: TimelineDatabase
        get() {
            return TimelineRoomDbProvider.getDatabase()
        }

    private val timeLineTgDbHelper by lazy {
        TimeLineTgDbHelper(messagesStorage, messagesController)
    }

    /**
     * While true, a new checkPullChannelMessage call returns at once; it is cleared after the
     * try/catch, so a caught exception still frees it.
     */
    private var isRequest = false

    suspend fun checkPullChannelMessage(){
        if(isRequest){
            return
        }
        isRequest = true
        try {
            timeLineTgDbHelper.updateSubscribedChannels()
            val channelInfos = timeLineTgDbHelper.queryChannelLocalInfo()
            val localChannelMsgInfo = channelInfos.map {
                LocalChannelMsgInfo(
                    it.minMid,
                    it.uid,
                    it.minIdDate,
                    it.localMsgCount
                )
            }.toMutableList()
            val allLocalMsgInfo = timeLineRoomDb.localChannelMsgDao().getAll()
            // The new rows take lastShowId from the stored rows with the same messageV2UId, so
            // insertOrUpdateAll below keeps it.
            updateLastShowId(allLocalMsgInfo,localChannelMsgInfo)
            // Fewest local messages first; on the unsubscribed path only the first four are
            // pulled.
            val sort = filterActiveList(localChannelMsgInfo).sortedBy {
                it.localMsgCount
            }
            timeLineRoomDb.localChannelMsgDao().insertOrUpdateAll(localChannelMsgInfo)
            // Any subscribed row switches to the three-channel path, which reads its rows back
            // from Room rather than using sort.
            if(timeLineRoomDb.channelDao().getSubscribedChannels().isNotEmpty()){
                requestTop3RecentChannelMsg()
            }else{
                checkPullChannelMessageInternal(sort.take(4))
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
        isRequest = false

    }

    /**
     * Rows with no stored match keep their own lastShowId; if stored rows repeat an id, the later
     * one wins.
     */
    private fun updateLastShowId(allLocalMsgInfo: List<LocalChannelMsgInfo>, localChannelMsgInfo: MutableList<LocalChannelMsgInfo>) {
        val localMap = mutableMapOf<Long, LocalChannelMsgInfo>()
        allLocalMsgInfo.forEach {
            localMap[it.messageV2UId] = it
        }
        localChannelMsgInfo.forEach{
            val localInfo = localMap[it.messageV2UId]
            if(localInfo != null){
                it.lastShowId = localInfo.lastShowId
            }
        }
    }

    /**
     * Newest oldest-message date first, so channels whose backfill is shallowest by date are
     * pulled, three at most.
     */
    suspend fun requestTop3RecentChannelMsg(){
        checkPullChannelMessageInternal(getSubscribeLocalMsgList().sortedByDescending {
            it.minIdMsgDate
        }.take(3))
    }

    private fun filterActiveList(list: List<LocalChannelMsgInfo>): List<LocalChannelMsgInfo>{
        return list.filter {
            // && binds tighter than ||. Example: lastShowId 1200 and minMid 1050 give 150 and are
            // kept, while minMid 900 gives 300 and is dropped. With lastShowId -1, only channels
            // holding fewer than 200 local messages are kept.
            it.lastShowId != -1 && it.lastShowId - it.minMid < 200 || it.lastShowId == -1 && it.localMsgCount < 200
        }.filter{
            // A minMid of 1 or less leaves nothing older to request.
            it.minMid > 1
        }.toList()
    }

    private fun getSubscribeLocalMsgList(): List<LocalChannelMsgInfo>{

        // Active rows are kept only if getChannelId matches a channel row that is flagged
        // isSubscribed.
        val localList =  filterActiveList(timeLineRoomDb.localChannelMsgDao().getAll())
        val subscribedList = timeLineRoomDb.channelDao().getSubscribedChannels()
        return  localList.filter {
            subscribedList.any { channel ->
                channel.channelId == it.getChannelId() && channel.isSubscribed
            }
        }
    }

    /**
     * Channels are handled one after another, each suspending until its response, error or
     * timeout. A failure is printed and the loop moves on.
     */
    private suspend fun checkPullChannelMessageInternal(sort: List<LocalChannelMsgInfo>){
        sort.forEach {
            //如果本地信息第一条消息已经是1，则不需要再处理
            if(it.minMid != 1){
                // Caps the page at 50 and never asks for more than minMid. Example: minMid 30
                // gives limit 30 and offsetId 29, while minMid 120 gives limit 50 and offsetId
                // 119.
                val limit = if((it.minMid - 50) >= 0){
                    50
                }else{
                    it.minMid
                }
                val offsetId = it.minMid - 1
                try {
                    getHistoryMessage(
                        it.messageV2UId,
                        limit,
                        offsetId = offsetId,
                    )
                } catch (e: Throwable){
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getInputPeer(dialogId:Long): TLRPC.InputPeer{
        // Channel dialog ids are negative, so -1234 becomes channel id 1234. If neither the
        // controller nor storage knows the chat, access_hash is left unset.
        val chatId = -dialogId
        val chat = messagesController.getChat(chatId) ?: messagesStorage.getChat(chatId)
        val peer = TLRPC.TL_inputPeerChannel()
        peer.channel_id = chatId
        chat?.let {
            peer.access_hash = it.access_hash
        }
        return peer
    }

    private suspend fun getHistoryMessage(
        dialogId:Long, limit:Int, offsetDate:Int = 0, offsetId:Int
    )= suspendCoroutine<Unit> { continuation ->
            val classGuid = ConnectionsManager.generateClassGuid()
            // Timer: after 15000 ms it cancels the requests bound to classGuid and fails the call
            // with TimeoutException. The response callback cancels it first when it arrives in
            // time.
            val asyncJob: Deferred<Unit>? = GlobalScope.async {
                delay(15000)
                Log.d("myl","getHistoryMessage timeout!")
                connectionsManager.cancelRequestsForGuid(classGuid)
                safeResumeWithException(TimeoutException(), continuation)
            }
            val req = TLRPC.TL_messages_getHistory()
            val peerInfo = getInputPeer(dialogId)
            Log.d("myl","requestdialog id:$dialogId max_id:$offsetId peer chatid:${peerInfo.chat_id} channel_id:${peerInfo.channel_id}")
            req.peer = peerInfo
            req.add_offset = -1
            req.limit = limit
            req.offset_date = offsetDate
            req.offset_id = offsetId
            val requestId = connectionsManager.sendRequest(req) { response, error ->
                asyncJob?.cancel()
                if (response != null) {
                    val res = response as TLRPC.messages_Messages
                    if(res.messages.isNotEmpty()){
                        val lastMessage = res.messages.last()
                        // The last returned message becomes the stored minMid and date, and its
                        // count is added. Example: a stored count of 80 plus 50 messages gives
                        // 130. With no stored row, the count starts at 0 and lastShowId at -1.
                        val dbTimeLineInfo = timeLineRoomDb.localChannelMsgDao().queryByMessageV2UId(dialogId)
                        var lastMsgCount = dbTimeLineInfo?.localMsgCount ?: 0
                        val lastShowId = dbTimeLineInfo?.lastShowId ?: -1
                        lastMsgCount += res.messages.size
                        val timeLineInfo = LocalChannelMsgInfo(lastMessage.id,
                            dialogId,lastMessage.date, lastMsgCount, lastShowId
                        )
                        timeLineRoomDb.localChannelMsgDao().insertOrUpdate(timeLineInfo)
                        Log.d("myl","requestdialog response:$timeLineInfo")
                    }
                    // The only caller leaves offsetDate at 0, so setMax_id stays offsetId here.
                    var setMax_id = offsetId
                    if (offsetDate != 0 && res.messages.isNotEmpty()) {
                        setMax_id = res.messages[res.messages.size - 1].id
                        // Walks from the last element toward the first and stops at the first
                        // message dated after offsetDate.
                        for (a in res.messages.size - 1 downTo 0) {
                            val message = res.messages[a]
                            if (message.date > offsetDate) {
                                setMax_id = message.id
                                break
                            }
                        }
                    }
                    messagesController.processLoadedMessages(
                        res,
                        res.messages.size,
                        dialogId,
                        0,
                        limit,
                        setMax_id,
                        offsetDate,  //offset_date
                        false,
                        classGuid,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        0,
                        0,
                        1,
                        false,
                        0,
                        true,
                        false,
                        null
                    )
                    // Resumes only after processLoadedMessages has been handed the page.
                    safeResumeWithSuccess(continuation)
                }else if (error != null) {
                    Log.d("myl","requestdialog error:${error.text} dialogId:$dialogId")
                    safeResumeWithException(Exception(error.text), continuation)
                }
            }
            // Binding lets cancelRequestsForGuid in the timer reach this request.
            connectionsManager.bindRequestToGuid(requestId, classGuid)
        }

    /**
     * A continuation resumes once; if the timer and the response both fire, the second resume
     * throws, and the exception is printed so the later path has no effect.
     */
    private fun safeResumeWithSuccess(continuation: Continuation<Unit>){
        try {
            continuation.resumeWith(Result.success(Unit))
        }catch (throwable:Throwable){
            throwable.printStackTrace()
        }
    }

    private fun safeResumeWithException(throwable: Throwable,continuation: Continuation<Unit>){
        try {
            continuation.resumeWith(Result.failure(throwable))
        }catch (throwable:Throwable){
            throwable.printStackTrace()
        }
    }

    companion object {

    }
}
