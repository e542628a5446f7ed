/*
 * Reads the account's local Telegram SQLite cache to build a channel timeline. It finds the joined
 * channels that are not megagroups and keeps ChannelSettingManager's per-channel records in step
 * with them. It then pages messages from the subscribed channels, newest first. Each message row
 * is decoded into a TLRPC.Message, filled from the row's extra columns and wrapped as a
 * MessageObjectV2, then linked to its reply target and album siblings. queryInTimelineMessage
 * refreshes the settings before reading, while the date-based queries use the stored subscription
 * list as it is. Message queries return the number of rows read paired with the built list, and
 * the two can differ.
 */
package com.lanmerex.explore.timeline

import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import androidx.collection.LongSparseArray
import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.channel.ChannelSettingData
import com.lanmerex.channel.ChannelSettingManager
import java.util.Locale
import org.telegram.SQLite.SQLiteCursor
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageCustomParamsHelper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

/**
 * Every query goes through messagesStorage.database on the calling coroutine. messagesController
 * is used only for the mute check when building ChannelData.
 */
class TimeLineTgDbHelper(private val messagesStorage: MessagesStorage, private val messagesController: MessagesController) {
    /**
     * queryMessageInternal reads these columns by position, 0 for read_state through 15 for
     * group_id, so reordering or inserting columns shifts every index it uses. random_id comes
     * from a LEFT JOIN and is null for messages with no randoms_v2 row.
     */
    private val messageSelect =
        "SELECT m.read_state, m.data,  m.send_state, m.mid, m.date, r.random_id, m.replydata, m.media, m.ttl, m.mention,m.imp, m.forwards, m.replies_data, m.custom_params, m.uid, m.group_id FROM messages_v2 as m LEFT JOIN randoms_v2 as r ON r.mid = m.mid AND r.uid = m.uid"

    /**
     * Returns one summary per channel with cached messages: lowest and highest id, earliest and
     * latest date, and row count. Rows with negative mid are left out of every figure.
     */
    suspend fun queryChannelLocalInfo(): List<ChannelMIdResult> {
        //获取订阅的频道
        val channelIds = getChannelIds()
        // GROUP BY uid yields one row per dialog, so a channel with no cached non-negative
        // messages produces no entry at all.
        val queryString = "SELECT uid, MIN(mid) AS min_mid, MAX(mid) AS max_mid, MIN(date) AS min_date, MAX(date) AS max_date, COUNT(*) AS record_count FROM messages_v2 AS m WHERE m.is_channel != 0 AND m.is_channel IN (${channelIds.joinToString(",")}) AND mid >= 0 GROUP BY m.uid"
        return queryChannelLocalId(queryString)
    }

    private fun queryChannelLocalId(queryString: String): List<ChannelMIdResult> {
        val cursor = messagesStorage.database.queryFinalized(queryString)
        val result = mutableListOf<ChannelMIdResult>()
        if (cursor != null) {
            while (cursor.next()) {
                val channelId = cursor.longValue(0)
                val minMid = cursor.intValue(1)
                val maxMid = cursor.intValue(2)
                val minDate = cursor.intValue(3)
                val maxDate = cursor.intValue(4)
                val recordCount = cursor.intValue(5)
                // The constructor takes the maximums before the minimums, which is the reverse of
                // the column order read above.
                result.add(ChannelMIdResult(channelId, maxMid, maxDate, minMid, minDate, recordCount))

            }
            cursor.dispose()
        }
        return result
    }

    /**
     * Reconciles stored channel settings with the current channel list. Known channels get
     * isSubscribed and joinDate copied onto their ChannelData. New channels get a record whose
     * subscription flag is the account's "select_all_channel" preference, which defaults to true.
     * Records for channels that are gone are deleted. Any exception is logged and gives an empty
     * list, so callers cannot tell a failure from having no channels.
     */
    suspend fun getAllChannelAndUpdateSettings(): List<ChannelData> {
        try {
            //获取订阅的频道
            val channels = getChannels()
            //获取之前的数据
            val channelSettingsMap = ChannelSettingManager.getAllChannels().associateBy { it.channelId }
            // A plain list of the current chat ids, used below to find stale setting records.
            val set = mutableListOf<Long>()
            channels.forEach {
                set.add(it.chatId)
            }
            // The mapped list is discarded. The lambda changes each ChannelData in place, so the
            // returned channels list carries the copied values.
            channels.map { channelData ->
                val channelSettingData = channelSettingsMap[channelData.chatId]
                if (channelSettingData != null) {
                    channelData.subscribedInTimeline = channelSettingData.isSubscribed
                    channelData.joinDate = channelSettingData.joinDate
                } else {
                    // The preference is read again for each new channel.
                    val selectAll = MessagesController.getMainSettings(UserConfig.selectedAccount).getBoolean("select_all_channel", true)
                    ChannelSettingManager.insertOrUpdate(ChannelSettingData(channelData.chatId, selectAll))
                }
                channelData
            }
            // Settings are re-read after the inserts above, so new records are checked too; each
            // one matches a current chat id and is kept.
            ChannelSettingManager.getAllChannels().forEach {
                if (!set.contains(it.channelId)) {
                    //需要把这一条删除掉
                    ChannelSettingManager.deleteChannel(it.channelId)
                }
            }


            return channels
        } catch (e: Exception) {
            FileLog.e(e)
            return emptyList()
        }
    }

    /**
     * With no query, channelSelect is used. Its INNER JOIN keeps only chats that have a dialog
     * row, ordered by that dialog's date, newest first. A row is kept only if it decodes to a
     * TL_channel that is not a megagroup and ChatObject.isNotInChat is false.
     */
    private suspend fun getChannels(query: String? = null): MutableList<ChannelData> {
        val result = ArrayList<ChannelData>()
        val database = messagesStorage.database
        var querySql = query
        if (querySql.isNullOrEmpty()) {
            querySql = channelSelect
        }
        querySql = String.format(Locale.US, querySql)
        val cursor = database.queryFinalized(querySql)
        while (cursor.next()) {
            try {
                val did = cursor.longValue(0)
                val data = cursor.byteBufferValue(1)
                if (data != null) {
                    val chat = TLRPC.Chat.TLdeserialize(data, data.readInt32(false), false, true)
                    val isChannel = chat is TLRPC.TL_channel
                    val isNotInChat = ChatObject.isNotInChat(chat)
                    // Channel dialogs are keyed by the negated chat id, so -chat.id is the dialog
                    // id passed to the mute check.
                    val isMuted = messagesController.isDialogMuted(-chat.id, 0)
                    // The buffer is released once the chat is decoded, before the filter below
                    // runs.
                    data.reuse()
                    if (!chat.megagroup && isChannel && !isNotInChat) {
                        result.add(
                            ChannelData(did,chat, isMuted)
                        )
                    }
                }
            } catch (e: Exception) {
                // A failing row is reported to MessagesStorage and the loop moves on to the next
                // row.
                messagesStorage.checkSQLException(e)
            }
        }
        cursor.dispose()
        return result
    }

    private val channelSelect = "SELECT m.uid, m.data, r.date FROM chats as m INNER JOIN dialogs as r ON r.did = -m.uid ORDER BY r.date DESC"
    /**
     * Turns the rows of a messageSelect query into wrappers. With sort, service messages (action
     * != null) are skipped, and only the first album member read for each grouped_id enters the
     * result. The rest are attached to it after the loop. count counts every row read, including
     * skipped ones and rows with no data, so callers can advance an offset by it. With isNest, a
     * page ending in an album is re-read by date range so the album is complete.
     */
    private suspend fun queryMessageInternal(sort: Boolean = true, query: String, isNest: Boolean = false): Pair<Int, List<MessageObjectV2>> {
        val result = mutableListOf<MessageObjectV2>()
        val userId = messagesStorage.userConfig.clientUserId
        val database = messagesStorage.database
        // Pending replies by id: reply dialog id, then replied message id, then the wrappers
        // waiting for it. dialogReplyMessagesIds holds the ids to fetch per dialog. Both are
        // filled by addReplyMessages and consumed by loadReplyMessages.
        var replyMessageObjects: LongSparseArray<SparseArray<ArrayList<MessageObjectV2>>> = LongSparseArray()
        var dialogReplyMessagesIds: LongSparseArray<ArrayList<Int>> = LongSparseArray()
        // Messages whose reply points at a random id rather than a message id are collected here,
        // one list per random id.
        var replyMessageRandomOwners: LongSparseArray<ArrayList<TLRPC.Message>> = LongSparseArray()
        var dialogsReplyMessagesIds: MutableList<Long> = mutableListOf()
        val cursor = database.queryFinalized(query)
        val groupedMessages = mutableMapOf<Long, MutableList<MessageObjectV2>>()
        var count = 0
        if (cursor != null) {
            while (cursor.next()) {
                val data = cursor.byteBufferValue(1)
                // Incremented before the null-data check, so rows without data still count.
                count++
                val dialogId = cursor.longValue(14)
                val groupId = cursor.longValue(15)
                if (data != null) {
                    val message: TLRPC.Message =
                        TLRPC.Message.TLdeserialize(data, data.readInt32(false), false)
                    // The buffer has to be released before skipping, because the normal path
                    // releases it further down.
                    if (sort && message.action != null) { data.reuse(); continue }
                    message.send_state = cursor.intValue(2)
                    message.id = cursor.longValue(3).toInt()
                    // A message with a positive id is treated as sent unless its stored state is 0
                    // or 3. For example, id 500 with stored state 1 is reset to 0.
                    if (message.id > 0 && message.send_state != 0 && message.send_state != 3) {
                        message.send_state = 0
                    }
                    // The attach path is stored after the TL object in the same buffer, so it must
                    // be read before the buffer is reused.
                    message.readAttachPath(data, userId)
                    data.reuse()
                    MessageObject.setUnreadFlags(message, cursor.intValue(0))
                    message.date = cursor.intValue(4)
                    message.dialog_id = dialogId

                    message.grouped_id = groupId
                    // Views and forwards are taken from columns 7 and 11 only when the message
                    // carries the views flag; otherwise the decoded values stay.
                    if ((message.flags and TLRPC.MESSAGE_FLAG_HAS_VIEWS) != 0) {
                        message.views = cursor.intValue(7)
                        message.forwards = cursor.intValue(11)
                    }
                    //读取 message的replies
                    val repliesData = cursor.byteBufferValue(12)
                    if (repliesData != null) {
                        val replies = TLRPC.MessageReplies.TLdeserialize(repliesData, repliesData.readInt32(false), false)
                        if (replies != null) {
                            message.replies = replies
                        }
                        repliesData.reuse()
                    }
                    // The row's ttl fills the message only in non-encrypted dialogs and only when
                    // the decoded message has no ttl of its own.
                    if (!DialogObject.isEncryptedDialog(dialogId)) {
                        if (message.ttl == 0) {
                            message.ttl = cursor.intValue(8)
                        }
                    }
                    if (cursor.intValue(9) != 0) message.mentioned = true
                    val imp: Int = cursor.intValue(10)
                    // Bit 1 takes precedence over bit 2: imp = 3 gives stickerVerified 0, imp = 2
                    // gives 2, and imp = 0 leaves the field untouched.
                    if ((imp and 1) != 0) {
                        message.stickerVerified = 0
                    } else if ((imp and 2) != 0) {
                        message.stickerVerified = 2
                    }
                    val customParams = cursor.byteBufferValue(13)
                    if (customParams != null) {
                        MessageCustomParamsHelper.readLocalParams(message, customParams)
                        customParams.reuse()
                    }
                    //以上属性对于MessageObject所有
                    val messageObjectV2 = toMessageObjectV2(message)

                    // The first wrapper seen for a grouped_id is created together with its group
                    // list, and it is the only one added to the result. Because rows arrive newest
                    // first, that is the album's newest member.
                    if (sort) {
                        if (message.grouped_id != 0L) {
                            if (groupedMessages[message.grouped_id] == null) {
                                groupedMessages[message.grouped_id] = mutableListOf(messageObjectV2)
                                //为什么要以第一个对象为key，不应该是以第n个来吗？
                                result.add(messageObjectV2)
                            } else {
                                groupedMessages[message.grouped_id]?.add(messageObjectV2)
                            }
                        } else {
                            result.add(messageObjectV2)
                        }
                    } else {
                        result.add(messageObjectV2)
                    }

                    // The reply target comes from the stored replydata column if present.
                    // Otherwise it is queued for a batch lookup, by message id when there is one,
                    // or by random id.
                    if (message.reply_to != null && (message.reply_to.reply_to_msg_id != 0 || message.reply_to.reply_to_random_id != 0L)) {
                        if (!cursor.isNull(6)) {
                            val replyData = cursor.byteBufferValue(6)
                            if (replyData != null) {
                                val replyMessage = TLRPC.Message.TLdeserialize(replyData, replyData.readInt32(false), false)
                                replyMessage.readAttachPath(replyData, userId)
                                message.replyMessage = replyMessage
                                replyData.reuse()
                                messageObjectV2.replyMessageObject = toMessageObjectV2(replyMessage)
                            }
                        }
                        // Still null when column 6 was null or empty, which is the only case that
                        // needs a lookup.
                        if (message.replyMessage == null) {
                            if (message.reply_to.reply_to_msg_id != 0) {
                                addReplyMessages(messageObjectV2, replyMessageObjects, dialogReplyMessagesIds)
                            } else {
                                var messages = replyMessageRandomOwners[message.reply_to.reply_to_random_id]
                                if (messages == null) {
                                    messages = ArrayList()
                                    replyMessageRandomOwners.put(message.reply_to.reply_to_random_id, messages)
                                }
                                if (!dialogsReplyMessagesIds.contains(message.reply_to.reply_to_random_id)) {
                                    dialogsReplyMessagesIds.add(message.reply_to.reply_to_random_id)
                                }
                                messages.add(message)
                            }
                        }
                    }

                    // random_id is only filled for encrypted dialogs. Elsewhere the joined value
                    // is ignored.
                    if (DialogObject.isEncryptedDialog(dialogId) && !cursor.isNull(5)) {
                        message.random_id = cursor.longValue(5)
                    }
                    // Secret media takes its destroy time from the matching media task. A failure
                    // here is reported and the message is kept without one.
                    if (MessageObject.isSecretMedia(message)) {
                        try {
                            val encryptedQuery = String.format(Locale.US, "SELECT date FROM enc_tasks_v4 WHERE mid = %d AND uid = %d AND media = 1", message.id, MessageObject.getDialogId(message))
                            var cursor1 = database.queryFinalized(encryptedQuery)
                            if (cursor1.next()) {
                                message.destroyTime = cursor1.intValue(0)
                            }
                            cursor1.dispose()
                        } catch (e: java.lang.Exception) {
                            messagesStorage.checkSQLException(e)
                        }
                    }
                }
            }
        }
        // Runs after the cursor loop, so each dialog costs one IN query. scheduled is false, so
        // only messages_v2 is searched.
        loadReplyMessages(replyMessageObjects, dialogReplyMessagesIds, null, null, false)
        // Each album is ordered by ascending id and handed to its first-read member. For example,
        // members read as ids 12, 10, 11 give wrapper 12 the list 10, 11, 12.
        groupedMessages.forEach {
            val sortedMessages = it.value.sortedWith { o1, o2 -> o1.messageOwner.id.compareTo(o2.messageOwner.id) }
            it.value.first().setGroupList(sortedMessages)
        }
        if (cursor != null) {
            cursor.dispose()
        }
        // Rows are date-descending, so the last entry is the oldest. If it belongs to an album
        // that the LIMIT may have cut, the page is replaced by all messages from 10 seconds before
        // it to 10 seconds after the newest entry, with no limit. The count then comes from that
        // query. isNest is false on that call, so it does not nest again.
        if (isNest && result.isNotEmpty()) {
            val endMessage = result[result.size - 1]
            val startMessage = result[0]
            if (endMessage.messageOwner.grouped_id != 0L) {
                Log.d("myl", "grouped_id:${endMessage.messageOwner.grouped_id} start date:${endMessage.messageOwner.date} end date:${startMessage.messageOwner.date}")
                return queryInTimelineMessageByDateRange(endMessage.messageOwner.date - 10, startMessage.messageOwner.date + 10)
            }
        }
        return count to result
    }

    /**
     * Applies the same channel filter as getChannels, but over every row of chats without the
     * dialog join. It reads the id from column 0 and the serialized chat from column 2 of that
     * table.
     */
    private suspend fun getChannelIds(): MutableList<Long> {
        val result = ArrayList<Long>()
        val database = messagesStorage.database
        var querySql = String.format(Locale.US, "SELECT * FROM chats")
        val cursor = database.queryFinalized(querySql)
        while (cursor.next()) {
            try {
                val id = cursor.longValue(0)
                val data = cursor.byteBufferValue(2)
                if (data != null) {
                    val chat = TLRPC.Chat.TLdeserialize(data, data.readInt32(false), false, true)
                    val isChannel = chat is TLRPC.TL_channel
                    data.reuse()
                    val isNotInChat = ChatObject.isNotInChat(chat)
                    if (!chat.megagroup && isChannel && !isNotInChat) {
                        result.add(id)
                    }
                }
            } catch (e: Exception) {
                messagesStorage.checkSQLException(e)
            }
        }
        cursor.dispose()
        return result
    }

    suspend fun getSubscribedChannelIds(): MutableList<Long> {
        return ChannelSettingManager.getSubscribedChannelIds()
    }

    suspend fun updateSubscribedChannels() {
        getAllChannelAndUpdateSettings()
    }

    /**
     * Refreshes settings before every page, then reads subscribed channels newest first. date is
     * an inclusive upper bound. For example, limit 20 with offset 40 returns rows 41 to 60 of the
     * ordering, before album folding and service-message skipping.
     */
    suspend fun queryInTimelineMessage(offset: Int, limit: Int, date: Int?): Pair<Int, List<MessageObjectV2>> {
        getAllChannelAndUpdateSettings()
        val subscribedChannels = getSubscribedChannelIds()
        var selectQuery = if (date != null) "$messageSelect WHERE m.is_channel != 0 AND m.is_channel IN (${subscribedChannels.joinToString(",")}) AND m.date <= $date ORDER BY m.date DESC LIMIT %d OFFSET %d" else "$messageSelect WHERE m.is_channel != 0 AND m.is_channel IN (${subscribedChannels.joinToString(",")}) ORDER BY m.date DESC LIMIT %d OFFSET %d"
        selectQuery = String.format(Locale.US, "$selectQuery", limit, offset)
        return queryMessageInternal(query = selectQuery, isNest = true)
    }

    /**
     * Returns messages strictly newer than date from subscribed channels, with no ORDER BY and no
     * limit, so the order is whatever SQLite yields.
     */
    suspend fun queryInTimelineMessageByDate(date: Int): Pair<Int, List<MessageObjectV2>> {
        val subscribedChannels = getSubscribedChannelIds()
        var selectQuery = "$messageSelect WHERE m.is_channel != 0 AND m.is_channel IN (${subscribedChannels.joinToString(",")}) AND m.date > $date"
        selectQuery = String.format(Locale.US, selectQuery)
        return queryMessageInternal(query = selectQuery)
    }

    /**
     * Both ends of the range are inclusive; results are newest first and unlimited.
     */
    private suspend fun queryInTimelineMessageByDateRange(startDate: Int, endDate: Int): Pair<Int, List<MessageObjectV2>> {
        val subscribedChannels = getSubscribedChannelIds()
        var selectQuery = "$messageSelect WHERE m.is_channel != 0 AND m.is_channel IN (${subscribedChannels.joinToString(",")}) AND m.date >= $startDate AND m.date <= $endDate ORDER BY m.date DESC"
        selectQuery = String.format(Locale.US, selectQuery)
        return queryMessageInternal(query = selectQuery)
    }

    /**
     * A new wrapper is made on each call, so two callers never share one.
     */
    private fun toMessageObjectV2(message: TLRPC.Message): MessageObjectV2 {
        return MessageObjectV2(messagesStorage.accountInstance.currentAccount, message)
    }

    /**
     * Files a wrapper under the dialog its reply points to and the replied message id. A message
     * id enters the fetch list only when its first waiter is registered, so several replies to one
     * message cause one lookup.
     */
    private fun addReplyMessages(messageObject: MessageObjectV2, replyMessageRandomOwners: LongSparseArray<SparseArray<ArrayList<MessageObjectV2>>>, dialogReplyMessageIds: LongSparseArray<ArrayList<Int>>) {
        val message = messageObject.messageOwner
        val dialogId: Long = MessageObject.getReplyToDialogId(message)
        var sparseArray = replyMessageRandomOwners[dialogId]
        var replyMessages = dialogReplyMessageIds[dialogId]
        if (sparseArray == null) {
            sparseArray = SparseArray()
            replyMessageRandomOwners.put(dialogId, sparseArray)
        }
        if (replyMessages == null) {
            replyMessages = ArrayList()
            dialogReplyMessageIds.put(dialogId, replyMessages)
        }
        var messages = sparseArray[message.reply_to.reply_to_msg_id]
        if (messages == null) {
            messages = ArrayList()
            sparseArray.put(message.reply_to.reply_to_msg_id, messages)
            if (!replyMessages.contains(message.reply_to.reply_to_msg_id)) {
                replyMessages.add(message.reply_to.reply_to_msg_id)
            }
        }
        messages.add(messageObject)
    }

    /**
     * For each dialog, fetches all collected reply ids with one IN query and gives every waiting
     * wrapper its own new wrapper of the found message. Ids with no row leave replyMessageObject
     * as it was. A second pass over scheduled_messages_v2 runs only when scheduled is true. On any
     * error the cursor is disposed and the error is rethrown to the caller.
     */
    private fun loadReplyMessages(replyMessageRandomOwners: LongSparseArray<SparseArray<ArrayList<MessageObjectV2>>>, dialogReplyMessageIds: LongSparseArray<ArrayList<Int>>, result: ArrayList<Long>?, replyMessageIds: ArrayList<Long>?, scheduled: Boolean) {
        if (replyMessageRandomOwners.isEmpty()) {
            return
        }

        val size = replyMessageRandomOwners.size()
        for (a in 0 until size) {
            val dialogId = replyMessageRandomOwners.keyAt(a)
            val sparseArray = replyMessageRandomOwners.valueAt(a)
            val replyMessages = dialogReplyMessageIds.get(dialogId)
            var cursor: SQLiteCursor? = null

            if (replyMessages != null) {
                for (iter in 0..1) {
                    if (iter == 1 && !scheduled) {
                        continue
                    }
                    try {
                        val database = messagesStorage.database

                        val query = if (iter == 1) {
                            String.format(Locale.US, "SELECT data, mid, date, uid FROM scheduled_messages_v2 WHERE mid IN(%s) AND uid = %d", TextUtils.join(",", replyMessages), dialogId)
                        } else {
                            String.format(Locale.US, "SELECT data, mid, date, uid FROM messages_v2 WHERE mid IN(%s) AND uid = %d", TextUtils.join(",", replyMessages), dialogId)
                        }

                        cursor = database.queryFinalized(query)
                        val userId = messagesStorage.userConfig.clientUserId

                        while (cursor.next()) {
                            val data = cursor.byteBufferValue(0)
                            if (data != null) {
                                val message = TLRPC.Message.TLdeserialize(data, data.readInt32(false), false)
                                message.readAttachPath(data, userId)
                                data.reuse()
                                message.id = cursor.intValue(1)
                                message.date = cursor.intValue(2)
                                message.dialog_id = cursor.longValue(3)
                                // Matching uses the id from column 1, which was just written over
                                // the decoded id.
                                val arrayList = sparseArray[message.id]
                                if (arrayList != null) {
                                    for (ab in arrayList.indices) {
                                        val messageObject = arrayList[ab]
                                        messageObject.replyMessageObject = toMessageObjectV2(message)
                                        MessageObject.getDialogId(message)
                                    }
                                }
                            }
                        }
                        cursor.dispose()
                    } catch (c: Throwable) {
                        cursor?.dispose()
                        throw c
                    }
                }
                cursor?.dispose()
            }
        }
    }

}
