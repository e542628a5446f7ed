/*
 * Builds one page of the channel timeline. It asks the server manager for recent channel messages,
 * reads a page from the local database and stores a last shown id for each channel in the Room
 * store. It also counts new messages since the saved refresh time and returns a ChannelMsgResult.
 * The lazily created helper and server manager are shared across calls. lastMessageDate carries
 * the first page's newest date into later pages, so offset 0 must be queried before further pages.
 */
package app.translate.timeline

import app.tabs.ForwardMessageObject
import com.lanmerex.explore.bean.ChannelMsgResult
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.messenger.timeline.TimeLineServerManager
import org.telegram.messenger.timeline.TimeLineTgDbHelper
import org.telegram.tgnet.ConnectionsManager

class TimelineMsgRepository(
    private val messagesStorage: MessagesStorage,
    private val messagesController: MessagesController,
    private val connectionsManager: ConnectionsManager
) {

    private val tgDbHelper by lazy {
        TimeLineTgDbHelper(messagesStorage, messagesController)
    }

    @get:JvmName("lazyServerManager")
    private val serverManager by lazy {
        TimeLineServerManager(connectionsManager, messagesController, messagesStorage)
    }

    /**
     * Null until a first page returns messages; each offset-0 call resets it, then sets it to that
     * page's first message date, which later page queries receive.
     */
    private var lastMessageDate: Int? = null

    suspend fun queryChannelMessages(offset: Int = 0, pageSize: Int = 50): ChannelMsgResult {
        val startTime = System.currentTimeMillis()
        getServerManager().requestTop3RecentChannelMsg() //请求新的消息

        //查询对应的local消息
        if (offset == 0) {
            lastMessageDate = null
        }
        val dbResult = getDbHelper().queryInTimelineMessage(offset, pageSize, lastMessageDate)

        val messages = dbResult.second
        // Groups the page's messages by dialog id, and LinkedHashMap keeps channels in order of
        // first appearance.
        val messageMap = LinkedHashMap<Long, MutableList<ForwardMessageObject>>()
        messages.forEach {
            messageMap.getOrPut(it.messageOwner.dialog_id) {
                mutableListOf()
            }.add(it)
        }
        // Per channel, the smallest message id on this page, e.g. ids 12, 9 and 15 give 9.
        val lastMessageIdForChannel = messageMap.mapValues {
            //message id中目前看是正序，message id 就是第一条的id
            it.value.minByOrNull { obj -> obj.messageOwner.id }?.messageOwner?.id
        }

        //更新num
        val channelList = messageMap.keys.toList()
        val localChannelMsgDao = getServerManager().getTimeLineRoomDb().localChannelMsgDao()
        val localInfoList = localChannelMsgDao.queryByMessageV2UIds(channelList)
        // Only channels that already have a stored row get lastShowId updated; no rows are created
        // here.
        localInfoList.forEach { localInfo ->
            lastMessageIdForChannel[localInfo.messageV2UId]?.let {
                localInfo.lastShowId = it
            }
        }
        localChannelMsgDao.insertOrUpdateAll(localInfoList)

        // Null ids count as 0, so an empty page sums to 0 and isChannelMessagesEnd is true.
        val remoteMsgCount = lastMessageIdForChannel.values.sumOf { it ?: 0 }
        val isChannelMessagesEnd = remoteMsgCount <= 0
        TLog.d(
            "myl",
            "queryMessage isEnd:${isChannelMessagesEnd} remoteMsgCount:${remoteMsgCount}"
        )
        val lastRefreshTime = MessagesController.getMainSettings(UserConfig.selectedAccount)
            .getInt("last_refresh_msg_time_s", 0)


        // Counts new messages only on a first-page load, and only after a refresh time has been
        // saved.
        val newMsg = if (lastRefreshTime == 0 || offset != 0) {
            0
        } else {
            val newMessages = getDbHelper().queryInTimelineMessageByDate(lastRefreshTime)
            newMessages.second.size
        }
        //保存本次请求的时间
        if (offset == 0 && messages.isNotEmpty()) {
            MessagesController.getMainSettings(UserConfig.selectedAccount).edit()
                .putInt("last_refresh_msg_time_s", messages[0].messageOwner.date).apply()
        }
        //再次请求更新
        GlobalScope.launch(Dispatchers.IO) {
            getServerManager().requestTop3RecentChannelMsg()
        }

        val timeUse = System.currentTimeMillis() - startTime

        // Pads the call to at least 1.5 s, e.g. 400 ms of work waits another 1100 ms.
        if (timeUse < 1500L) { //最少1.5s
            delay(1500L - timeUse)
        }
        // Offset for the next call: the given offset plus the first value of the query result,
        // e.g. 50 + 50 gives 100.
        val result = offset + dbResult.first
        if (messages.isNotEmpty() && offset == 0) {
            lastMessageDate = messages[0].messageOwner.date
        }
        return ChannelMsgResult(
            result, messages, isChannelMessagesEnd, newMsg
        )
    }

    fun getServerManager(): TimeLineServerManager {
        return serverManager
    }

    fun getDbHelper(): TimeLineTgDbHelper {
        return tgDbHelper
    }

    companion object

}
