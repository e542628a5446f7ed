/*
 * Loads a page of subscribed-channel timeline messages from the local database and records the
 * lowest message id shown per dialog into a Room table. It returns the page as a ChannelMsgResult.
 * limitMaxTime is set only by a page-0 call, so later pages depend on page 0 having been loaded
 * first. Page 0 also reads and then overwrites the "last_refresh_msg_time_s" setting to count
 * messages since the previous refresh.
 */
package com.lanmerex.explore.timeline

import com.google.android.exoplayer2.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager

class TimeLineMsgManager(
    private val messagesStorage: MessagesStorage,
    private val messagesController: MessagesController,
    private val connectionsManager: ConnectionsManager
) {
    companion object {
        private const val TAG = "myl"
    }

    private val timeLineTgDbHelper by lazy {
        TimeLineTgDbHelper(messagesStorage, messagesController)
    }

    internal val timeLineServerManager by lazy {
        TimeLineServerManager(connectionsManager, messagesController, messagesStorage)
    }

    /**
     * Null until a page-0 call returns messages; afterwards it holds that page's first message
     * date and is passed to every later page query.
     */
    private var limitMaxTime: Int? = null

    suspend fun getSubscribeChannelMessages(fromPage:Int = 0,pageSize:Int = 50):ChannelMsgResult{
        val startTime = System.currentTimeMillis()
        timeLineServerManager.requestTop3RecentChannelMsg()
        if (fromPage == 0){
            limitMaxTime = null
        }
       val data =  timeLineTgDbHelper.queryInTimelineMessage(fromPage, pageSize, limitMaxTime)


        // Messages are grouped by dialog_id so that the smallest message id of each dialog can be
        // stored as its lastShowId.
        val messageV2UIdListMap = data.second.groupBy { it.messageOwner.dialog_id }

        val minMegByOwner = mutableMapOf<Long, Int?>()
        messageV2UIdListMap.forEach { (dialogId, messageObjectV2) ->
            val min = messageObjectV2.minByOrNull { it.messageOwner.id }
            minMegByOwner[dialogId] = min?.messageOwner?.id
        }

        val localList = timeLineServerManager.timeLineRoomDb.localChannelMsgDao().queryByMessageV2UIds(messageV2UIdListMap.keys.toList()).toMutableList()
        localList.forEach {
            // Only rows already in the local table are updated, so dialogs without a row get no
            // entry inserted.
            minMegByOwner[it.messageV2UId]?.let { it1 ->
                it.lastShowId = it1
            }
        }
        timeLineServerManager.timeLineRoomDb.localChannelMsgDao().insertOrUpdateAll(localList)

        // A page whose dialogs have minimum ids 5 and 0 sums to 5 and is not the end, while an
        // empty page sums to 0 and gives isEnd true.
        val size = minMegByOwner.values.sumOf { it ?: 0 }
        val isEnd = size <= 0

        Log.d(TAG, "queryMessage isEnd:$isEnd remoteMsgCount:$size")


        val lastRefreshMsgTime = MessagesController.getMainSettings(UserConfig.selectedAccount).getInt("last_refresh_msg_time_s",0)
        var lastRefreshDateNotSeenMsgCount = 0
        if (lastRefreshMsgTime != 0 && fromPage == 0){
            // This runs before the setting is overwritten below, so the count uses the previous
            // refresh time.
            lastRefreshDateNotSeenMsgCount = timeLineTgDbHelper.queryInTimelineMessageByDate(lastRefreshMsgTime).second.size
        }

        if (fromPage == 0 && data.second.isNotEmpty()){
            MessagesController.getMainSettings(UserConfig.selectedAccount).edit().putInt("last_refresh_msg_time_s",data.second[0].messageOwner.date).apply()
        }
        // The deferred result is never awaited, so this request finishes independently of the
        // return.
        GlobalScope.async(Dispatchers.IO) {
                timeLineServerManager.requestTop3RecentChannelMsg()
            }
        val endTime = System.currentTimeMillis()
        val delayTime = endTime - startTime

        // keep the whole load at least 1.5 seconds long
        if (delayTime < 1500L){
            Log.d(TAG, "getSubscribeChannelMessages delayTime:$delayTime")
            // If 400 ms have elapsed, this waits a further 1100 ms.
            delay(1500L - delayTime)
        }

        // For example, a page count of 50 with fromPage 100 gives 150.
        val msgCount = data.first + fromPage
        val list = data.second
        if (list.isNotEmpty() && fromPage == 0){
            limitMaxTime = list[0].messageOwner.date
        }
        return ChannelMsgResult(msgCount, list,isEnd,lastRefreshDateNotSeenMsgCount)
    }

}
