/*
 * Builds a channel timeline from the local SQLite message store. Chat rows are deserialized and
 * filtered to non-megagroup channels the user is still in. Their subscription flags are kept in
 * step with ChannelRepository, and messages from subscribed channels are paged newest first
 * through queryMessageInternal. That method turns rows into ForwardMessageObjects, folds album
 * rows under the album's first message, and attaches replies, either from stored reply data or
 * through a batched lookup built by addReplyMessages and run by loadReplyMessages. Per-channel id
 * and date ranges, message holes and the raw chat list are also read here.
 */
package org.telegram.messenger.timeline

import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import androidx.collection.LongSparseArray
import com.lanmerex.channel.ChannelSettingData
import com.lanmerex.explore.bean.ChannelData
import com.lanmerex.explore.timeline.ChannelMIdResult
import com.lanmerex.explore.bean.MessageHole
import com.lanmerex.tlog.TLog
import org.telegram.SQLite.SQLiteCursor
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageCustomParamsHelper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.NativeByteBuffer
import org.telegram.tgnet.TLRPC
import app.db.migration.ChannelRepository
import app.tabs.ForwardMessageObject
import java.util.Locale

/**
 * Keeps no mutable state of its own, and every method opens and disposes its own cursors. The
 * subscription-based queries read ChannelRepository, so they only see channels that
 * getAllChannelAndUpdateSettings has already recorded.
 */
class TimeLineTgDbHelper(
    private val messagesStorage: MessagesStorage,
    private val messagesController: MessagesController
) {
    companion object {
        /**
         * Seconds added on each side of a page's date span when the page ends inside an album. For
         * example, page dates 1500..2000 are re-queried as 1490..2010.
         */
        private const val GROUP_BUFFER_TIME_S = 10
        /**
         * Seven days in seconds (604800), compared against dialog dates, which are stored in
         * seconds.
         */
        private const val ACTIVE_CHANNEL_TIME = 60 * 60 * 24 * 7
    }

    /**
     * queryMessageInternal reads these columns by position: 0 read_state, 1 data, 2 send_state, 3
     * mid, 4 date, 5 random_id, 6 replydata, 7 media, 8 ttl, 9 mention, 10 imp, 11 forwards, 12
     * replies_data, 13 custom_params, 14 uid, 15 group_id. The LEFT JOIN keeps messages that have
     * no randoms_v2 row, which leaves column 5 null.
     */
    private val messageSelect =
        "SELECT m.read_state, m.data,  m.send_state, m.mid, m.date, r.random_id, m.replydata, m.media, m.ttl, m.mention,m.imp, m.forwards, m.replies_data, m.custom_params, m.uid, m.group_id FROM messages_v2 as m LEFT JOIN randoms_v2 as r ON r.mid = m.mid AND r.uid = m.uid"
    /**
     * Chats are matched to dialogs through the negated chat id. The INNER JOIN drops chats without
     * a dialog row, and the results are ordered by most recent dialog date.
     */
    private val channelSelect = "SELECT m.uid, m.data, r.date FROM chats as m INNER JOIN dialogs as r ON r.did = -m.uid ORDER BY r.date DESC"

    /**
     * Columns are read by position in getChannelMessageHoles as uid, start, end.
     */
    private val selectMessageHole =
        "SELECT m.uid, m.start, m.end FROM messages_holes as m"


    /**
     * Files a message whose reply target was not stored inline, so each target is fetched once
     * later. replyMessages maps reply dialog to target id to the waiting messages, and
     * replyMessageIds holds the distinct target ids per dialog for the IN list. For example, two
     * messages in dialog -5 replying to 42 give one bucket for 42 holding both messages, and ids
     * [42].
     */
    private fun addReplyMessages(
        messageObject: ForwardMessageObject,
        replyMessages: LongSparseArray<SparseArray<ArrayList<ForwardMessageObject>>>,
        replyMessageIds: LongSparseArray<ArrayList<Int>>
    ) {
        val message = messageObject.messageOwner
        val dialogId = MessageObject.getReplyToDialogId(message)
        var sparseArray: SparseArray<ArrayList<ForwardMessageObject>>? = replyMessages[dialogId]
        var ids: ArrayList<Int>? = replyMessageIds[dialogId]
        if (sparseArray == null) {
            sparseArray = SparseArray<ArrayList<ForwardMessageObject>>()
            replyMessages.put(dialogId, sparseArray)
        }
        if (ids == null) {
            ids = ArrayList<Int>()
            replyMessageIds.put(dialogId, ids)
        }
        var messages = sparseArray[message.reply_to.reply_to_msg_id]
        if (messages == null) {
            messages = ArrayList<ForwardMessageObject>()
            sparseArray.put(message.reply_to.reply_to_msg_id, messages)
            // An id is only added when its bucket is first created, and the contains check also
            // stops duplicates, so the IN list holds no repeats.
            if (!ids.contains(message.reply_to.reply_to_msg_id)) {
                ids.add(message.reply_to.reply_to_msg_id)
            }
        }
        messages.add(messageObject)
    }

    /**
     * Returns channels whose dialog date falls within the last seven days. The cutoff is computed
     * at call time, for example now 1000000 gives date > 395200. Although the join is LEFT, the
     * WHERE condition on r.date still drops chats without a dialog row. Filtering is done by
     * getChannels.
     */
    private suspend fun getActiveChannelIds(): List<Long> {
        val activeChannelSql =
            "SELECT m.uid, m.data, r.date FROM chats as m LEFT JOIN dialogs as r ON r.did = -m.uid WHERE r.date > ${System.currentTimeMillis() / 1000 - ACTIVE_CHANNEL_TIME} ORDER BY r.date DESC"
        val list = mutableListOf<Long>()
        getChannels(activeChannelSql).forEach {
            list.add(it.chatId)
        }
        return list
    }

    /**
     * Scans every chats row without joining dialogs. It reads the id from the first column and the
     * serialized chat from the third, and keeps only non-megagroup channels the user has not left.
     */
    private suspend fun getChannelIds(): List<Long> {

        val list = mutableListOf<Long>()
        val cursor = messagesStorage.database.queryFinalized(
            String.format(
                Locale.US, "SELECT * FROM chats"
            )
        )
        while (cursor.next()) {
            try {
                val dialogId = cursor.longValue(0)
                val chatData = cursor.byteBufferValue(2)
                if (chatData != null) {
                    val chat = TLRPC.Chat.TLdeserialize(
                        chatData,
                        chatData.readInt32(false),
                        false,
                        true
                    )
                    val isChannel = chat is TLRPC.TL_channel

                    // The chat is fully deserialized by this point, so the buffer can be handed
                    // back before the checks below.
                    chatData.reuse()

                    val isNotInChat = ChatObject.isNotInChat(chat)
                    if (!chat.megagroup && isChannel && !isNotInChat) {
                       list.add(dialogId)
                    }
                }
            } catch (e: Exception) {
                // A row that fails to read or deserialize is handed to checkSQLException, and the
                // loop moves on to the next row.
                messagesStorage.checkSQLException(e)
            }
        }
        cursor.dispose()

        return list
    }
    
    /**
     * Merges the current channel list with the stored settings. A channel that has a record gets
     * its subscribedInTimeline and joinDate copied over. A channel without one is saved with the
     * "select_all_channel" main setting (default true), while its returned ChannelData keeps its
     * own defaults. Any exception is logged and an empty list is returned.
     */
    suspend fun getAllChannelAndUpdateSettings() : List<ChannelData> {
        try {
            val allChannels = getChannels()

            val localSettingChannels = ChannelRepository.getAllChannels()
            val mapSettingChannel = localSettingChannels.associateBy { it.channelId }
            val channelIds = allChannels.map { it.chatId }
            // The result of map is not kept. The work happens by mutating the ChannelData objects
            // in allChannels in place.
            allChannels.map { channel ->
                val channelSettingData = mapSettingChannel[channel.chatId]
                if (channelSettingData != null) {
                    channel.isSubscribedInTimeline = channelSettingData.isSubscribed
                    channel.joinDate = channelSettingData.joinDate
                } else {
                    val selectAll = MessagesController.getMainSettings(UserConfig.selectedAccount).getBoolean("select_all_channel", true)
                    val channelSettingData = ChannelSettingData(channel.chatId,selectAll)
                    ChannelRepository.saveChannel(channelSettingData)
                }
                channel
            }
            //回收无效的channelId
            ChannelRepository.getAllChannels().forEach {
                if (!channelIds.contains(it.channelId)) {
                    ChannelRepository.deleteChannel(it.channelId)
                }
            }
            return allChannels
        } catch (e: Exception) {
            FileLog.e(e)
            return emptyList()
        }
    }

    /**
     * Runs the given SQL, or channelSelect when sql is null or empty, and expects the id at column
     * 0 and the serialized chat at column 1. It applies the same channel filter as getChannelIds
     * and also records the mute state.
     */
    private suspend fun getChannels(
        sql: String? = null
    ): List<ChannelData> {
        val list = mutableListOf<ChannelData>()
        val cursor = messagesStorage.database.queryFinalized(
            String.format(
                Locale.US, if (sql.isNullOrEmpty()) channelSelect else sql
            )
        )
        while (cursor.next()) {
            try {
                val dialogId = cursor.longValue(0)
                val chatData = cursor.byteBufferValue(1)
                if (chatData != null) {
                    val chat: TLRPC.Chat = TLRPC.Chat.TLdeserialize(
                        chatData,
                        chatData.readInt32(false),
                        false,
                        true
                    )
                    var isChannel = chat is TLRPC.TL_channel

                    val isNotInChat = ChatObject.isNotInChat(chat)
                    // The mute lookup uses the negated chat id, the same dialog-id form used in
                    // the dialogs join.
                    val isMuted = messagesController.isDialogMuted(-chat.id, 0)
                    chatData.reuse()

                    if (!chat.megagroup && isChannel && !isNotInChat) {
                        list.add(
                            ChannelData(
                                dialogId,
                                chat,
                                isMuted
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                messagesStorage.checkSQLException(e)
            }
        }
        cursor.dispose()


        return list
    }

    /**
     * For each reply dialog, fetches all pending target ids with a single IN query on messages_v2.
     * A second query on scheduled_messages_v2 runs only when scheduled is true. Each stored target
     * is deserialized, given id, date and dialog from the row, and wrapped as replyMessageObject
     * on every message waiting for it. Targets not found leave those messages unchanged, and
     * usersToLoad and chatsToLoad are not read.
     */
    private fun loadReplyMessages(
        replyMessages: LongSparseArray<SparseArray<ArrayList<ForwardMessageObject>>>,
        replyMessageIds: LongSparseArray<ArrayList<Int>>,
        usersToLoad: ArrayList<Long>?,
        chatsToLoad: ArrayList<Long>?,
        scheduled: Boolean
    ) {
        if (replyMessages.isEmpty()) {
            return
        }
        val keys = replyMessages.size()
        for (a in 0 until keys) {
            // This key is the reply dialog id placed by addReplyMessages, and it becomes the uid
            // in the query.
            val messageId = replyMessages.keyAt(a)
            val sparseArray = replyMessages.valueAt(a)
            // addReplyMessages always fills both arrays for the same dialog, so this skip only
            // covers a mismatched map.
            val messageIds = replyMessageIds[messageId]?: continue
            var cursor: SQLiteCursor? = null
            try {
                val count = 2
                var queryIndex = 0
                while (queryIndex < count) {
                    // The only call in this file passes false, so only messages_v2 is read.
                    if (queryIndex == 1 && !scheduled) {
                        break
                    }
                    cursor = if (queryIndex == 1) {
                        messagesStorage.database.queryFinalized(
                            String.format(
                                Locale.US,
                                "SELECT data, mid, date, uid FROM scheduled_messages_v2 WHERE mid IN(%s) AND uid = %d",
                                TextUtils.join(",", messageIds),
                                messageId
                            )
                        )
                    } else {
                        messagesStorage.database.queryFinalized(
                            String.format(
                                Locale.US,
                                "SELECT data, mid, date, uid FROM messages_v2 WHERE mid IN(%s) AND uid = %d",
                                TextUtils.join(",", messageIds),
                                messageId
                            )
                        )
                    }



                    val clientUserId = messagesStorage.userConfig.clientUserId
                    while (cursor.next()) {
                        val data: NativeByteBuffer? = cursor.byteBufferValue(0)
                        if (data != null) {
                            val message2: TLRPC.Message =
                                TLRPC.Message.TLdeserialize(data, data.readInt32(false), false)
                            message2.readAttachPath(data, clientUserId)
                            data.reuse()
                            message2.id = cursor.intValue(1)
                            message2.date = cursor.intValue(2)
                            message2.dialog_id = cursor.longValue(3)
                            val objects = sparseArray[message2.id]
                            if (objects != null) {
                                for (messageObject in objects) {
                                    // A new wrapper is built for each waiting message, so messages
                                    // that reply to the same target do not share one object.
                                    messageObject.replyMessageObject = this.toMessageObjectV2(message2)
                                    MessageObject.getDialogId(message2)
                                }
                            }
                        }
                    }
                    // Each pass disposes its cursor before the next query replaces the variable.
                    cursor.dispose()
                    queryIndex++
                }


            } finally {
                cursor?.dispose()
            }
        }

    }
    /**
     * Expects six columns in this order: uid, min mid, max mid, min date, max date, count. Note
     * that ChannelMIdResult takes the max values before the min values. The cursor is disposed in
     * finally even when reading throws.
     */
    private fun queryChannelLocalId(sql: String): List<ChannelMIdResult> {
        val cursor: SQLiteCursor = messagesStorage.database.queryFinalized(sql)
        val result = mutableListOf<ChannelMIdResult>()
        try {
            while (cursor.next()) {
                val chatId = cursor.longValue(0)
                val minMid = cursor.intValue(1)
                val maxMid = cursor.intValue(2)
                val minDate = cursor.intValue(3)
                val maxDate = cursor.intValue(4)
                val recordCount = cursor.intValue(5)

                result.add(ChannelMIdResult(chatId,maxMid,maxDate,minMid,minDate,recordCount))
            }
        } finally {
            cursor.dispose()
        }
        return result
    }

    /**
     * Returns one summary row per channel. is_channel is matched against the ids from
     * getChannelIds, and mid >= 0 leaves negative message ids out of the min, max and count.
     */
    suspend fun queryChannelLocalInfo():List<ChannelMIdResult> {
        val channelIds = getChannelIds()
        return queryChannelLocalId(
            "SELECT uid, MIN(mid) AS min_mid, MAX(mid) AS max_mid, MIN(date) AS min_date, MAX(date) AS max_date, COUNT(*) AS record_count" +
                    " FROM messages_v2 AS m WHERE m.is_channel != 0 AND m.is_channel IN (${channelIds.joinToString(",")}) AND mid >= 0 GROUP BY m.uid"
        )
    }

    /**
     * Covers an inclusive date range with no LIMIT, so albums that straddle a page edge come back
     * whole. hasMoreField stays false, so this cannot trigger another re-query.
     */
    private suspend fun queryInTimelineMessageByDateRange(startDate: Int,endDate: Int,): Pair<Int, List<ForwardMessageObject>> {
        val channelIds = getSubscribedChannelIds()
        val sql = "$messageSelect WHERE m.is_channel != 0 AND m.is_channel IN (${channelIds.joinToString(",")}) AND m.date >= ${startDate} AND m.date <= ${endDate} ORDER BY m.date DESC"
        return queryMessageInternal(sql = String.format(Locale.US, sql))
    }

    /**
     * Syncs settings first, so newly joined channels appear under their default subscription.
     * offset fills LIMIT and totalCount fills OFFSET: totalCount 100 with offset 50 returns rows
     * 101 to 150. maxId is compared with m.date, so it acts as an upper date bound in seconds.
     */
    suspend fun queryInTimelineMessage(totalCount: Int = 0, offset: Int = 50,maxId: Int? = null): Pair<Int, List<ForwardMessageObject>> {
        getAllChannelAndUpdateSettings()
        val channelIds = getSubscribedChannelIds()
        val sql = if (maxId != null) {
            "$messageSelect WHERE m.is_channel != 0 AND m.is_channel IN (${channelIds.joinToString(",")}) AND m.date <= $maxId ORDER BY m.date DESC LIMIT %d OFFSET %d"
        } else {
            "$messageSelect WHERE m.is_channel != 0 AND m.is_channel IN (${channelIds.joinToString(",")}) ORDER BY m.date DESC LIMIT %d OFFSET %d"
        }
        // The format arguments follow placeholder order, LIMIT first and then OFFSET.
        return queryMessageInternal(sql = String.format(Locale.US, sql, offset, totalCount), hasMoreField = true)
    }
    /**
     * Returns messages strictly newer than date. There is no ORDER BY, so row order is whatever
     * SQLite yields.
     */
    suspend fun queryInTimelineMessageByDate( date: Int): Pair<Int, List<ForwardMessageObject>> {
        val channelIds = getSubscribedChannelIds()
        val sql = "$messageSelect WHERE m.is_channel != 0 AND m.is_channel IN (${channelIds.joinToString(",")}) AND m.date > $date"
        return queryMessageInternal(sql = String.format(Locale.US, sql))
    }

    /**
     * Returns the number of rows read and the built list. When onlyMobileMessage is true, service
     * messages are dropped and each album appears once through its first row. When hasMoreField is
     * set and the list ends on an album, the whole result is replaced by a date-range re-query.
     */
    suspend fun queryMessageInternal(onlyMobileMessage:Boolean = true,sql: String,hasMoreField:Boolean = false): Pair<Int, List<ForwardMessageObject>> {
        val messages = mutableListOf<ForwardMessageObject>()
        val clientUserId = messagesStorage.userConfig.clientUserId
        val cursor: SQLiteCursor? = messagesStorage.database.queryFinalized(sql)
        val replyMessages = LongSparseArray<SparseArray<ArrayList<ForwardMessageObject>>>()
        val replyMessageIds = LongSparseArray<ArrayList<Int>>()
        val threadMessageWithId = LongSparseArray<ArrayList<TLRPC.Message>>()
        val threadMessageRandomIds = mutableListOf<Long>()
        var allCount = 0

        // Insertion order keeps albums in first-seen order. The first row seen per group_id is the
        // one added to messages.
        val groupMessage:LinkedHashMap<Long,ArrayList<ForwardMessageObject>> = LinkedHashMap()
        if (cursor != null) {
            while (cursor.next()) {
                val queryData: NativeByteBuffer? = cursor.byteBufferValue(1)
                val dialogId = cursor.longValue(14)
                // The counter is incremented before the null-data and action filters, so allCount
                // counts raw rows, including skipped and folded ones.
                allCount++
                val group_id = cursor.longValue(15)
                if (queryData != null) {
                    val message: TLRPC.Message =
                        TLRPC.Message.TLdeserialize(queryData, queryData.readInt32(false), false)
                    // Service messages (those with an action) are skipped but still counted.
                    if (onlyMobileMessage && message.action != null) {
                        queryData.reuse()
                        continue
                    }
                    message.send_state = cursor.intValue(2)
                    message.id = cursor.longValue(3).toInt()
                    // Messages with a positive id and a stored send_state other than 0 or 3 are
                    // reset to 0.
                    if (message.id > 0 && message.send_state != 0 && message.send_state != 3) {
                        message.send_state = 0
                    }
                    message.readAttachPath(queryData, clientUserId)
                    queryData.reuse()
                    MessageObject.setUnreadFlags(message, cursor.intValue(0))
                    message.date = cursor.intValue(4)
                    message.dialog_id = dialogId
                    message.grouped_id = group_id

                    // Views and forwards are only read when the flag is set. Column 7, selected as
                    // m.media, is read as the view count.
                    if (message.flags and TLRPC.MESSAGE_FLAG_HAS_VIEWS != 0) {
                        message.views = cursor.intValue(7)
                        message.forwards = cursor.intValue(11)
                    }
                    var queryData2 = cursor.byteBufferValue(12)
                    if (queryData2 != null) {
                        val replies: TLRPC.MessageReplies? = TLRPC.MessageReplies.TLdeserialize(queryData2, queryData2.readInt32(false), false)
                        if (replies != null) {
                            message.replies = replies
                        }
                        queryData2.reuse()
                    }
                    // The stored ttl only fills messages in non-encrypted dialogs whose
                    // deserialized ttl is 0.
                    if (!DialogObject.isEncryptedDialog(dialogId) && message.ttl == 0) {
                        message.ttl = cursor.intValue(8)
                    }
                    if (cursor.intValue(9) != 0) {
                        message.mentioned = true
                    }
                    // Bit 1 wins over bit 2. For example, imp 3 gives stickerVerified 0, imp 2
                    // gives 2, and imp 0 leaves the value untouched.
                    val imp: Int = cursor.intValue(10)
                    if (imp and 1 != 0) {
                        message.stickerVerified = 0
                    } else if (imp and 2 != 0) {
                        message.stickerVerified = 2
                    }
                    queryData2 = cursor.byteBufferValue(13)
                    if (queryData2 != null) {
                        MessageCustomParamsHelper.readLocalParams(message, queryData2)
                        queryData2.reuse()
                    }
                    val messageObject = this.toMessageObjectV2(message)
                    if(onlyMobileMessage) {
                        // Example: rows for album 77 arrive date-descending with ids 12, 11, 10.
                        // Only 12 enters messages, and all three go into groupMessage for the
                        // child sorting done below.
                        if (group_id != 0L) {
                            if (groupMessage[message.grouped_id] == null) {
                                groupMessage[message.grouped_id] = arrayListOf(messageObject)
                                messages.add(messageObject)
                            } else {
                                //实现sql的group by
                                groupMessage[message.grouped_id]?.add(messageObject)
                            }
                        } else {
                            messages.add(messageObject)
                        }
                    } else {
                        messages.add(messageObject)
                    }
                    // Stored replydata is used first. Without it, replies by message id are queued
                    // through addReplyMessages, and replies known only by random id are grouped in
                    // threadMessageWithId and threadMessageRandomIds.
                    if (message.reply_to != null && (message.reply_to.reply_to_msg_id != 0 || message.reply_to.reply_to_random_id != 0L)) {
                        if (!cursor.isNull(6)) {
                            queryData2 = cursor.byteBufferValue(6)
                            if (queryData2 != null) {
                                message.replyMessage =
                                    TLRPC.Message.TLdeserialize(queryData2, queryData2.readInt32(false), false)
                                message.replyMessage.readAttachPath(queryData2, clientUserId)
                                queryData2.reuse()
                                messageObject.replyMessageObject = this.toMessageObjectV2(message.replyMessage)
                            }
                        }
                        if (message.replyMessage == null) {
                            if (message.reply_to.reply_to_msg_id != 0) {
                                addReplyMessages( messageObject, replyMessages, replyMessageIds)
                            } else {
                                var threadMessages = threadMessageWithId[message.reply_to.reply_to_random_id]
                                if (threadMessages == null) {
                                    threadMessages = ArrayList()
                                    threadMessageWithId.put(message.reply_to.reply_to_random_id, threadMessages)
                                }
                                if (!threadMessageRandomIds.contains(message.reply_to.reply_to_random_id)) {
                                    threadMessageRandomIds.add(message.reply_to.reply_to_random_id)
                                }
                                threadMessages.add(message)
                            }
                        }
                    }
                    // random_id is only taken for encrypted dialogs, and only when the joined
                    // randoms_v2 row exists.
                    if (DialogObject.isEncryptedDialog(dialogId) && !cursor.isNull(5)) {
                        message.random_id = cursor.longValue(5)
                    }
                    // destroyTime comes from the first matching enc_tasks_v4 row. A failure here
                    // goes to checkSQLException without stopping the outer loop.
                    if (MessageObject.isSecretMedia(message)) {
                        try {
                            val cursor2: SQLiteCursor = messagesStorage.database.queryFinalized(
                                String.format(
                                    Locale.US,
                                    "SELECT date FROM enc_tasks_v4 WHERE mid = %d AND uid = %d AND media = 1",
                                    message.id,
                                    MessageObject.getDialogId(message)
                                )
                            )
                            if (cursor2.next()) {
                                message.destroyTime = cursor2.intValue(0)
                            }
                            cursor2.dispose()
                        } catch (e: Exception) {
                            messagesStorage.checkSQLException(e)
                        }
                    }
                }
            }
        }
        // Runs after every row has been read, so each reply dialog is queried once for all its
        // targets.
        this.loadReplyMessages(
            replyMessages,
            replyMessageIds,
            null,
            null,
            false
        )

        // the first message of each album receives the whole album sorted by message id
        groupMessage.forEach {
            it.value.first().children = it.value.sortedWith(compareBy { groupItem -> groupItem.messageOwner.id }).toMutableList()
        }
        cursor?.dispose()
        // A page ending in an album may have had members cut off by LIMIT, so the whole span is
        // re-queried with the buffer added. For example, first date 2000 and last date 1500
        // re-query 1490..2010. The returned count then refers to that range, not to the page.
        if (hasMoreField && messages.isNotEmpty()) {
            val lastMessageObject = messages[messages.size - 1]
            val firstMessageObject = messages[0]
            if (lastMessageObject.messageOwner.grouped_id != 0L) {
                Log.d("dbg","grouped_id:${lastMessageObject.messageOwner.grouped_id} start date:${lastMessageObject.messageOwner.date} end date:${firstMessageObject.messageOwner.date}")
                return queryInTimelineMessageByDateRange(lastMessageObject.messageOwner.date - GROUP_BUFFER_TIME_S,firstMessageObject.messageOwner.date + GROUP_BUFFER_TIME_S)
            }
        }
        return Pair(allCount,messages)
    }

    /**
     * Wraps the message for the account that owns this storage.
     */
    private fun toMessageObjectV2(message: TLRPC.Message): ForwardMessageObject {
        return ForwardMessageObject(messagesStorage.accountInstance.currentAccount, message)
    }

    /**
     * Reads subscription state from ChannelRepository rather than SQLite, so it reflects the last
     * sync.
     */
    suspend fun getSubscribedChannelIds(): List<Long> {
        return ChannelRepository.getSubscribedChannelIds()
    }
    suspend fun updateSubscribedChannels() {
        getAllChannelAndUpdateSettings()
    }

    /**
     * Hole uids are negated before being compared with the positive channel ids from
     * getChannelIds. The MessageHole values keep the stored uid, and the list is ordered by hole
     * end, highest first.
     */
    suspend fun getChannelMessageHoles(): List<MessageHole> {
        val channelIds = getChannelIds()
        val messageHoleTemp = mutableListOf<MessageHole>()
        val cursor = messagesStorage.database.queryFinalized(
            String.format(
                Locale.US, "$selectMessageHole WHERE -m.uid IN (${channelIds.joinToString(",")}) ORDER BY m.end DESC"
            )
        )
        while (cursor.next()) {
            try {
                val dialogId: Long = cursor.longValue(0)
                val start: Int = cursor.intValue(1)
                val end: Int = cursor.intValue(2)
                messageHoleTemp.add(MessageHole(dialogId,start,end))
            } catch (e: Exception) {
                messagesStorage.checkSQLException(e)
            }
        }
        cursor.dispose()
        return messageHoleTemp


    }

    /**
     * Returns every chat in channelSelect order without any channel filter. A bad row is skipped,
     * while a failure outside the row loop is logged and returns null.
     */
    fun getAllChat(): List<TLRPC.Chat>? {
        try {
            val list = mutableListOf<TLRPC.Chat>()

            val cursor = messagesStorage.database.queryFinalized(
                String.format(
                    Locale.US, channelSelect
                )
            )
            while (cursor.next()) {
                try {
                    val queryData = cursor.byteBufferValue(1)
                    if (queryData != null) {
                        val chat = TLRPC.Chat.TLdeserialize(
                            queryData,
                            queryData.readInt32(false),
                            false,
                            true
                        )
                        queryData.reuse()
                        list.add(chat)
                    }
                } catch (e: Exception) {
                    messagesStorage.checkSQLException(e)
                }
            }
            cursor.dispose()
            return list
        } catch (e: Exception) {
            TLog.e(e.message)
            return null
        }
    }


}
