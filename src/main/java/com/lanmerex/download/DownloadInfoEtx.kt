/*
 * Database and naming helpers for downloads: queryMessage rebuilds one stored message of the
 * selected account straight from its SQLite tables, and the other functions turn media codes or
 * MIME types into localized titles and build timestamped file names.
 */
package com.lanmerex.download

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.telegram.SQLite.SQLiteCursor
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageCustomParamsHelper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

/**
 * The readers below depend on this column order: 0 read_state, 1 data, 2 send_state, 3 mid, 4
 * date, 5 random_id, 8 ttl, 9 mention, 10 imp, 11 forwards, 12 replies_data, 13 custom_params, 14
 * uid, 15 group_id.
 */
private const val messageSelect = "SELECT m.read_state, m.data,  m.send_state, m.mid, m.date, r.random_id, m.replydata, m.media, m.ttl, m.mention,m.imp, m.forwards, m.replies_data, m.custom_params, m.uid, m.group_id FROM messages_v2 as m LEFT JOIN randoms_v2 as r ON r.mid = m.mid AND r.uid = m.uid WHERE m.mid = %d AND m.uid = %d"
/**
 * Returns null when the cursor is null, no row matches, or the row has no data blob; if several
 * rows match, the last one read wins.
 */
fun queryMessage(messageId: Int, uid: Long): TLRPC.Message? {
	val sql = String.format(Locale.US, "${messageSelect}", messageId, uid)
	val instance = AccountInstance.getInstance(UserConfig.selectedAccount)
	val database = instance.messagesStorage.database
	val cursor: SQLiteCursor? = database.queryFinalized(sql)
	var message: TLRPC.Message? = null
	val clientUserId = instance.messagesStorage.userConfig.clientUserId
	if (cursor != null) {
		while (cursor.next()) {
			var data = cursor.byteBufferValue(1)
			val dialog_id = cursor.longValue(14)
			val group_id = cursor.longValue(15)
			if (data != null) {
				// The first int in the blob is the constructor id that picks the message subtype;
				// the cursor columns read next overwrite fields the blob may already hold.
				message = TLRPC.Message.TLdeserialize(data, data.readInt32(false), false)
				message.send_state = cursor.intValue(2)
				message.id = cursor.longValue(3).toInt()
				val id = message.id
				// A positive id whose send_state is neither 0 nor 3 is reset to 0, e.g. id 5 with
				// send_state 1 ends as 0.
				if (id > 0 && message.send_state != 0 && message.send_state != 3) {
					message.send_state = 0
				}
				message.readAttachPath(data, clientUserId)
				data.reuse()
				MessageObject.setUnreadFlags(message, cursor.intValue(0))
				message.date = cursor.intValue(4)
				message.dialog_id = dialog_id
				message.grouped_id = group_id
				if (message.flags and 0x400 > 0) {
					message.views = cursor.intValue(7)
					message.forwards = cursor.intValue(11)
				}
				data = cursor.byteBufferValue(12)
				if (data != null) {
					val reply = TLRPC.MessageReplies.TLdeserialize(data, data.readInt32(false), false)
					if (reply != null) message.replies = reply
					data.reuse()
				}
				// Outside encrypted dialogs, the ttl column is used only when the blob left ttl at
				// 0.
				if (!DialogObject.isEncryptedDialog(dialog_id) && message.ttl == 0) {
					message.ttl = cursor.intValue(8)
				}
				if (cursor.intValue(9) != 0) {
					message.mentioned = true
				}
				val imp = cursor.intValue(10)
				// Bit 1 takes priority over bit 2: imp 3 gives stickerVerified 0, imp 2 gives 2,
				// and imp 0 leaves it unchanged.
				if (imp and 1 != 0) {
					message.stickerVerified = 0
				} else if (imp and 2 != 0) {
					message.stickerVerified = 2
				}
				data = cursor.byteBufferValue(13)
				if (data != null) {
					MessageCustomParamsHelper.readLocalParams(message, data)
					data.reuse()
				}
				if (DialogObject.isEncryptedDialog(dialog_id) && !cursor.isNull(5)) {
					message.random_id = cursor.longValue(5)
				}
				// A failure in this second lookup is passed to checkSQLException, and the message
				// is still returned without destroyTime.
				if (MessageObject.isSecretMedia(message)) {
					try {
						val cursor1: SQLiteCursor = database.queryFinalized(String.format(Locale.US, "SELECT date FROM enc_tasks_v4 WHERE mid = %d AND uid = %d AND media = 1", message.id, MessageObject.getDialogId(message)))
						if (cursor1.next()) {
							message.destroyTime = cursor1.intValue(0)
						}
						cursor1.dispose()
					} catch (e: Exception) {
						instance.messagesStorage.checkSQLException(e)
					}
				}
			}
		}
		cursor.dispose()
	}
	return message
}

/**
 * Codes 6, 7, 2 and 1 map to the music, voice, video and picture titles; any other code gets the
 * generic file title.
 */
fun DownloadInfo.mediaTypeName(): String = if (mediaType() == 6) LocaleController.getString("TitleMusic", R.string.TitleMusic)
else if (mediaType() == 7) LocaleController.getString("TitleVoice", R.string.TitleVoice)
else if (mediaType() == 2) LocaleController.getString("TitleVideo", R.string.TitleVideo)
else if (mediaType() == 1) LocaleController.getString("TitlePicture", R.string.TitlePicture)
else LocaleController.getString("TitleFile", R.string.TitleFile)

fun genGifFileName(timestamp: Long): String {
	val date = Date(timestamp)
	val dateStr = SimpleDateFormat("yyyyMMddHHmmss").format(date)
	return LocaleController.getString("AttachGif", R.string.AttachGif) + "_" + dateStr
}

fun genVideoFileName(timestamp: Long): String {
	val date = Date(timestamp)
	val dateStr = SimpleDateFormat("yyyyMMddHHmmss").format(date)
	return LocaleController.getString("AttachVideo", R.string.AttachVideo) + "_" + dateStr
}

fun MessageObject.fileTypeName(): String {
	val ext: String = document?.mime_type ?: ""
	// Order matters: music and voice win before the mp4 check, and a GIF with an mp4 MIME type is
	// labeled picture only when type is 1, otherwise file.
	return if (isMusic) LocaleController.getString("TitleMusic", R.string.TitleMusic)
	else if (isVoice) LocaleController.getString("TitleVoice", R.string.TitleVoice)
	else if (!isNewGif && ext.endsWith("/mp4")) LocaleController.getString("TitleVideo", R.string.TitleVideo)
	else if (type == 1 || ext.endsWith("/png") || ext.endsWith("/jpg") || ext.endsWith("/jpeg")) LocaleController.getString("TitlePicture", R.string.TitlePicture)
	else LocaleController.getString("TitleFile", R.string.TitleFile)
}
