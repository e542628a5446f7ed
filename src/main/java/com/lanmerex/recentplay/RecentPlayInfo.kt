/*
 * Room row for recently played media, keyed by documentId, holding the play position, progress and
 * the downloaded and finished flags. On construction it rebuilds a MessageObject for the selected
 * account. It uses the stored blob when present and otherwise loads the message by messageId and
 * dialogId. It then seeds the seek position from progress.
 */
package com.lanmerex.recentplay

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.cache.format.MessageByteConverter
import app.cache.format.MessageDbUtils
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig

@Entity(tableName = "recent_play_info")
data class RecentPlayInfo(
	@PrimaryKey
	val documentId: Long,
	val fileName: String,
	var fileSize: Long,
	var durationMs: Long,
	@ColumnInfo(typeAffinity = ColumnInfo.BLOB)
	val messageData: ByteArray?,
	val hash: Int,
	var lastWatchTimeMs: Long,
	val messageId: Int,
	val dialogId: Long,
	var curWatchPosMs: Long,
	var progress: Float = 0f,
	var isDownloaded: Boolean,
	var isPlayFinished: Boolean
) {
	@Ignore
	var messageObject: MessageObject? = null

	init {
		//从blob中反序列化对象
		if (messageData != null) {
			MessageByteConverter.toFileOwner(messageData)?.let {
				messageObject = MessageObject(UserConfig.selectedAccount, it, false, false)
			}
		} else {
			MessageDbUtils.loadMessage(messageId, dialogId)?.let {
				messageObject = MessageObject(UserConfig.selectedAccount, it, false, false)
			}
		}
		// Because this runs in init, forceSeekTo gets the constructor's progress, and later
		// changes to progress don't reach the MessageObject.
		messageObject?.forceSeekTo = progress
	}


	override fun equals(other: Any?): Boolean {
		return if (this === other) {
			true
		} else if (other == null || other !is RecentPlayInfo) {
			false
		} else {
			// Identity is documentId alone, so rows for the same document are equal and hash alike
			// even with different positions or progress.
			this.documentId == other.documentId
		}
	}

	override fun hashCode(): Int {
		return this.documentId.hashCode()
	}
}
