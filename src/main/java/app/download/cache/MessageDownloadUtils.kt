/*
 * Helpers that give a message or a download record a localized category title, build time-stamped
 * names for GIF and video files, and read one message row back from the local database of the
 * selected account. titleForMessage tests the message kind in a fixed order, while
 * titleForDownload maps a numeric media type onto the same title strings. loadMessage formats
 * messageQuery with a message id and a dialog id, then deserializes the stored blob. It overlays
 * that result with other columns from the same row and returns the outer cursor and the native
 * buffers in finally blocks.
 */
package app.download.cache

import com.lanmerex.download.DownloadInfo
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageCustomParamsHelper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.NativeByteBuffer
import org.telegram.tgnet.TLRPC
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The order of the checks matters. Music and voice are tested before any mime suffix, so an audio
 * file with an mp4 mime still gets the music title. A non-GIF with an "/mp4" mime is a video, and
 * type 1 or a png/jpg/jpeg mime is a picture. Anything else gets the generic file title.
 */
fun MessageObject.titleForMessage(): String {
    // A message without a document gets an empty mime, which matches no suffix test, so only the
    // flags and the type decide its title.
    val mime = if (getDocument() != null) getDocument().mime_type else ""
    if (isMusic) {
        return LocaleController.getString("TitleMusic", R.string.TitleMusic)
    }
    if (isVoice) {
        return LocaleController.getString("TitleVoice", R.string.TitleVoice)
    }
    // isNewGif is excluded so that animations stored as mp4 are not titled as video.
    if (!isNewGif && mime.endsWith("/mp4")) {
        return LocaleController.getString("TitleVideo", R.string.TitleVideo)
    }
    if (type == 1 ||
        mime.endsWith("/png") ||
        mime.endsWith("/jpg") ||
        mime.endsWith("/jpeg")
    ) {
        return LocaleController.getString("TitlePicture", R.string.TitlePicture)
    }
    return LocaleController.getString("TitleFile", R.string.TitleFile)
}

/**
 * The formatter is built per call with the default locale and time zone, so the name is the
 * localized GIF word, "_" and a 14-digit stamp of year, month, day, hour, minute and second.
 */
fun gifFileName(timeMs: Long): String {
    val date = Date(timeMs)
    val nameFormat = SimpleDateFormat("yyyyMMddHHmmss")
    val name = nameFormat.format(date)
    return "${LocaleController.getString("AttachGif", R.string.AttachGif)}_$name"
}

/**
 * Same scheme as gifFileName with the video word, so two calls within the same second give equal
 * names.
 */
fun videoFileName(timeMs: Long): String {
    val date = Date(timeMs)
    val nameFormat = SimpleDateFormat("yyyyMMddHHmmss")
    val name = nameFormat.format(date)
    return "${LocaleController.getString("AttachVideo", R.string.AttachVideo)}_$name"
}

/**
 * Media types 6, 7, 2 and 1 map to the music, voice, video and picture titles. Any other value, 0
 * included, gets the generic file title.
 */
fun DownloadInfo.titleForDownload(): String {
    return when (mediaType()) {
        6 -> LocaleController.getString("TitleMusic", R.string.TitleMusic)
        7 -> LocaleController.getString("TitleVoice", R.string.TitleVoice)
        2 -> LocaleController.getString("TitleVideo", R.string.TitleVideo)
        1 -> LocaleController.getString("TitlePicture", R.string.TitlePicture)
        else -> LocaleController.getString("TitleFile", R.string.TitleFile)
    }
}

/**
 * The second argument is compared with m.uid in the query. The result is null when the query
 * yields no cursor or no row. If several rows match, each pass overwrites message, so the last row
 * wins. The column indexes below follow the select list in messageQuery, so any change must touch
 * both.
 */
fun loadMessage(mid: Int, channelId: Long): TLRPC.Message? {
    // Locale.US keeps the %d digits in ASCII whatever the device locale is.
    val query = String.format(Locale.US, messageQuery, mid, channelId)
    val storage = AccountInstance.getInstance(UserConfig.selectedAccount).messagesStorage
    val db = storage.database
    val selfId = storage.userConfig.clientUserId
    var message: TLRPC.Message? = null
    val cursor = db.queryFinalized(query)
    if (cursor == null) {
        return null
    }
    var data: NativeByteBuffer? = null
    try {
    // Column 1 is m.data, column 14 is m.uid and column 15 is m.group_id.
    while (cursor.next()) {
        data = cursor.byteBufferValue(1)
        val dialogId = cursor.longValue(14)
        val groupId = cursor.longValue(15)
        if (data != null) {
            try {
                // The first int32 of the blob is the TL constructor id, which selects the concrete
                // Message subclass.
                message = TLRPC.Message.TLdeserialize(data, data.readInt32(false), false)
                message.send_state = cursor.intValue(2)
                message.id = cursor.longValue(3).toInt()
                // Only positive ids are normalized. For example, id 512 with send_state 1 becomes
                // 0, state 3 is kept, and a negative id keeps whatever state is stored.
                if (message.id > 0 &&
                    message.send_state != 0 &&
                    message.send_state != 3
                ) {
                    message.send_state = 0
                }
                // readAttachPath continues reading the same buffer after the message object, so it
                // must run before data is reused.
                message.readAttachPath(data, selfId)
                MessageObject.setUnreadFlags(message, cursor.intValue(0))
                message.date = cursor.intValue(4)
                message.dialog_id = dialogId
                message.grouped_id = groupId
                // views and forwards are only read when the views flag is set
                if ((message.flags and 0x400) != 0) {
                    message.views = cursor.intValue(7)
                    message.forwards = cursor.intValue(11)
                }
                // Column 12 is m.replies_data. Its buffer is returned in finally even if
                // deserialization throws, and a null result leaves message.replies as it was.
                var dataReplies: NativeByteBuffer? = cursor.byteBufferValue(12)
                if (dataReplies != null) {
                    try {
                        val replies = TLRPC.MessageReplies.TLdeserialize(
                            dataReplies,
                            dataReplies.readInt32(false),
                            false
                        )
                        if (replies != null) {
                            message.replies = replies
                        }
                    } finally {
                        dataReplies.reuse()
                    }
                }
                // The stored ttl in column 8 only fills in when the blob had none and the dialog
                // is not encrypted.
                if (!DialogObject.isEncryptedDialog(dialogId) && message.ttl == 0) {
                    message.ttl = cursor.intValue(8)
                }
                if (cursor.intValue(9) != 0) {
                    message.mentioned = true
                }
                // Column 10 is m.imp, and bit 1 takes precedence over bit 2. A value of 3 gives
                // stickerVerified 0, a value of 2 gives 2, and 0 leaves the field untouched.
                val mediaExists = cursor.intValue(10)
                if ((mediaExists and 1) != 0) {
                    message.stickerVerified = 0
                } else if ((mediaExists and 2) != 0) {
                    message.stickerVerified = 2
                }
                // The variable is reused for column 13, m.custom_params, which is read into the
                // message's local params.
                dataReplies = cursor.byteBufferValue(13)
                if (dataReplies != null) {
                    try {
                        MessageCustomParamsHelper.readLocalParams(message, dataReplies)
                    } finally {
                        dataReplies.reuse()
                    }
                }
                // Column 5 comes from the LEFT JOIN on randoms_v2, so it is null when no row
                // matches. It is applied only in encrypted dialogs.
                if (DialogObject.isEncryptedDialog(dialogId) && !cursor.isNull(5)) {
                    message.random_id = cursor.longValue(5)
                }
                // Secret media runs a second query for its destroy time. An exception there goes
                // to checkSQLException instead of aborting the load.
                if (MessageObject.isSecretMedia(message)) {
                    try {
                        val messageId = String.format(
                            Locale.US,
                            "SELECT date FROM enc_tasks_v4 WHERE mid = %d AND uid = %d AND media = 1",
                            message.id,
                            MessageObject.getDialogId(message)
                        )
                        val cursor2 = db.queryFinalized(messageId)
                        if (cursor2.next()) {
                            message.destroyTime = cursor2.intValue(0)
                        }
                        cursor2.dispose()
                    } catch (e: Exception) {
                        storage.checkSQLException(e)
                    }
                }
            } finally {
                // Each row's blob buffer is returned here, after every read from it has finished.
                data.reuse()
            }
        }
    }
    } finally {
        // The outer cursor is disposed even when deserialization throws, and the exception still
        // propagates to the caller.
        cursor.dispose()
    }
    return message
}

/**
 * The select order fixes the indexes used above: 0 read_state, 1 data, 2 send_state, 3 mid, 4
 * date, 5 random_id, 7 media, 8 ttl, 9 mention, 10 imp, 11 forwards, 12 replies_data, 13
 * custom_params.
 */
private const val messageQuery =
    "SELECT m.read_state, m.data,  m.send_state, m.mid, m.date, r.random_id, m.replydata, m.media, m.ttl, m.mention,m.imp, m.forwards, m.replies_data, m.custom_params, m.uid, m.group_id FROM messages_v2 as m LEFT JOIN randoms_v2 as r ON r.mid = m.mid AND r.uid = m.uid WHERE m.mid = %d AND m.uid = %d"
