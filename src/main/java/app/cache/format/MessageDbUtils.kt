/*
 * Helpers that turn cached messages and downloads into localized titles and timestamped file
 * names, and rebuild one stored message from the local database. loadMessage formats messageQuery
 * with a message id and dialog id, deserializes the data blob of each matching row, then overlays
 * per-row columns onto the object. Column indices in loadMessage follow the SELECT order of
 * messageQuery, so the two must change together. Every native buffer read from the cursor is
 * returned with reuse once read.
 */
package app.cache.format

import com.lanmerex.download.DownloadInfo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.telegram.messenger.AccountInstance
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageCustomParamsHelper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

/**
 * Columns by index: 0 read_state, 1 data, 2 send_state, 3 mid, 4 date, 5 random_id, 6 replydata, 7
 * media, 8 ttl, 9 mention, 10 imp, 11 forwards, 12 replies_data, 13 custom_params, 14 uid, 15
 * group_id.
 */
const val messageQuery =
    "SELECT m.read_state, m.data,  m.send_state, m.mid, m.date, r.random_id, m.replydata, m.media, m.ttl, m.mention,m.imp, m.forwards, m.replies_data, m.custom_params, m.uid, m.group_id FROM messages_v2 as m LEFT JOIN randoms_v2 as r ON r.mid = m.mid AND r.uid = m.uid WHERE m.mid = %d AND m.uid = %d"

/**
 * Checks run in a fixed order, so music and voice win over the mp4 test. Example: a non-gif
 * "video/mp4" document gives the video title, an "image/jpeg" one the picture title. With no
 * document the mime is empty, so only type 1 yields the picture title.
 */
fun MessageObject.getMessageTitle(): String {
    val mime =
        if(getDocument() != null) getDocument().mime_type
        else ""

    if (isMusic()) {
        return LocaleController.getString("TitleMusic", R.string.TitleMusic)
    }
    if (isVoice()) {
        return LocaleController.getString("TitleVoice", R.string.TitleVoice)
    }
    if (!isNewGif() && mime.contains("/mp4")) {
        return LocaleController.getString("TitleVideo", R.string.TitleVideo)
    }
    if (type == 1 || mime.contains("/png") || mime.contains(
            "/jpg"
        ) || mime.contains("/jpeg")
    ) {
        return LocaleController.getString("TitlePicture", R.string.TitlePicture)
    }

    return LocaleController.getString("TitleFile", R.string.TitleFile)
}

/**
 * uDate is milliseconds since the epoch, formatted in the default time zone, giving the localized
 * gif label, an underscore and a 14-digit timestamp.
 */
fun buildGifFileName(uDate: Long) = with(SimpleDateFormat("yyyyMMddHHmmss").format(
    Date(uDate)
)) {
    LocaleController.getString("AttachGif", R.string.AttachGif) + "_$this"
}

fun buildVideoFileName(uDate: Long) = with(SimpleDateFormat("yyyyMMddHHmmss").format(
    Date(uDate)
)) {
    LocaleController.getString("AttachVideo", R.string.AttachVideo) + "_$this"
}

/**
 * Maps mediaType values 6, 7, 2 and 1 to the music, voice, video and picture titles; any other
 * value gets the generic file title.
 */
fun DownloadInfo.getDownloadTitle(): String {
    return when {
        mediaType() == 6 -> {
           LocaleController.getString("TitleMusic", R.string.TitleMusic)
        }
        mediaType() == 7 -> {
            LocaleController.getString("TitleVoice", R.string.TitleVoice)
        }
        mediaType() == 2 -> {
            LocaleController.getString("TitleVideo", R.string.TitleVideo)
        }
        mediaType() == 1 -> {
            LocaleController.getString("TitlePicture", R.string.TitlePicture)
        }
        else -> {
            LocaleController.getString("TitleFile", R.string.TitleFile)
        }
    }
}

fun loadMessage(messageId: Int, userId: Long): TLRPC.Message? {
    // Locale.US keeps the %d digits ASCII whatever the device locale is.
    val sql =  String.format(Locale.US, "" + messageQuery, messageId, userId)
    var result:TLRPC.Message? = null
    val messageStorage = AccountInstance.getInstance(UserConfig.selectedAccount).messagesStorage
    val db = messageStorage.database
    val clientUserId = messageStorage.userConfig.clientUserId
    // If the query yields no cursor or no row, result stays null; with several rows, each
    // deserialized row replaces the previous one.
    db.queryFinalized(sql)?.let { cursor ->
        try {
        while (cursor.next()) {
            val data = cursor.byteBufferValue(1)
            val dialogId = cursor.longValue(14)
            val groupedId = cursor.longValue(15)
            if (data != null) {
                try {
                    // The leading int32 of the blob is read as the constructor that selects the
                    // message type.
                    val message = TLRPC.Message.TLdeserialize(
                        data,
                        data.readInt32(false),
                        false
                    )

                    message.apply {
                        send_state = cursor.intValue(2)
                        id = cursor.longValue(3).toInt()
                        // A positive id with a send_state other than 0 or 3 is reset to 0, e.g. id
                        // 5 with state 1 becomes 0.
                        if (id > 0 && send_state != 0 && send_state != 3) {
                            send_state = 0
                        }
                        // Reads further from the same buffer, so it must follow TLdeserialize and
                        // precede data.reuse.
                        readAttachPath(data, clientUserId)
                        MessageObject.setUnreadFlags(
                            this,
                            cursor.intValue(0)
                        )
                        date = cursor.intValue(4)
                        this.dialog_id = dialogId
                        grouped_id = groupedId
                        // Views and forwards are overlaid only when the flags carry the views bit.
                        if (flags and TLRPC.MESSAGE_FLAG_HAS_VIEWS != 0) {
                            views = cursor.intValue(7)
                            forwards = cursor.intValue(11)
                        }
                        val replyData = cursor.byteBufferValue(12)
                        if (replyData != null) {
                            try {
                                val replies = TLRPC.MessageReplies.TLdeserialize(
                                    replyData,
                                    replyData.readInt32(false),
                                    false
                                )
                                if (replies != null) {
                                    this.replies = replies
                                }
                            } finally {
                                replyData.reuse()
                            }
                        }
                        // The stored ttl fills in only for dialogs that are not encrypted and only
                        // when the message has none of its own.
                        if (!DialogObject.isEncryptedDialog(dialogId) && ttl == 0) {
                            ttl = cursor.intValue(8)
                        }
                        if (cursor.intValue(9) != 0) {
                            mentioned = true
                        }
                        // The lowest bit is tested first: 3 or 1 gives 0, 2 gives 2, and 0 leaves
                        // stickerVerified unchanged.
                        cursor.intValue(10).also {
                            when {
                                it and 0x00000001 != 0 -> stickerVerified = 0
                                it and 0x00000002 != 0 -> stickerVerified = 2
                            }
                        }

                        val localData = cursor.byteBufferValue(13)
                        if (localData != null) {
                            try {
                                MessageCustomParamsHelper.readLocalParams(this, localData)
                            } finally {
                                localData.reuse()
                            }
                        }
                        // random_id comes from the joined randoms row, which may be absent, hence
                        // the null check.
                        if (DialogObject.isEncryptedDialog(dialogId) && !cursor.isNull(5)) {
                            random_id = cursor.longValue(5)
                        }
                        // For secret media the destroy date is looked up in enc_tasks_v4; on error
                        // it is handed to checkSQLException and destroyTime keeps its deserialized
                        // value.
                        if (MessageObject.isSecretMedia(this)) {
                            try {
                                val cursorTimer = db.queryFinalized(
                                    String.format(
                                        Locale.US,
                                        "SELECT date FROM enc_tasks_v4 WHERE mid = %d AND uid = %d AND media = 1",
                                        id,
                                        MessageObject.getDialogId(this)
                                    )
                                )
                                if (cursorTimer.next()) {
                                    destroyTime = cursorTimer.intValue(0)
                                }
                                cursorTimer.dispose()
                            } catch (e: Exception) {
                                messageStorage.checkSQLException(e)
                            }

                        }
                        result = this
                    }
                } finally {
                    data.reuse()
                }
            }
        }
        } finally {
            cursor.dispose()
        }
    }

    return result
}
