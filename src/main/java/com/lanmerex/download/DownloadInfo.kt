/*
 * Defines the Room row for one downloaded document, keyed by documentId, with runtime-only fields
 * that are not stored. Each construction, including Room loads, rebuilds a MessageObject from the
 * stored message bytes, or else from a database lookup by mid and dialogId. downloadState combines
 * the stored state with DownloadManager's pending check. mediaType sorts the file into a numeric
 * category using message flags and the MIME string.
 */
package com.lanmerex.download

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.cache.format.MessageByteConverter
import app.cache.format.MessageDbUtils
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

@Entity(tableName = "download_info")
@TypeConverters(MessageByteConverter::class)
data class DownloadInfo @JvmOverloads constructor(
    @PrimaryKey
    val documentId: Long,

    val fileName: String,

    var filePath: String,

    var fileSize: Long,

    var fileMime: String,

    var duration: Long, // 文件时长

    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    val messageData: ByteArray?,

    val hash: Int,

    var state: Int,

    val date: Long,

    var watchTime: Long,

    val mid: Int,

    val dialogId: Long,

    @ColumnInfo(defaultValue = "publicFolder")
    var privateFlag: String = "publicFolder",

    @ColumnInfo(name = "waitDownloadOrder", defaultValue = "-1")
    var waitDownloadOrder: Int = -1

){
    @Ignore
    var currentDownloadedSize: Long = 0

    @Ignore
    var messageObject: MessageObject? = null

    init {
        // Stored bytes take priority over the database lookup. Any exception leaves messageObject
        // null, so later checks fall back to the MIME string or report that nothing is
        // downloading.
        try {
            if (messageData != null){
                messageObject = MessageObject(UserConfig.selectedAccount,MessageByteConverter.toFileOwner(messageData),false,true)
            }else{
                val message: TLRPC.Message? = MessageDbUtils.loadMessage(mid,dialogId)
                messageObject = MessageObject(UserConfig.selectedAccount,message,false,true)
            }
        }catch (e:Exception){
            messageObject = null
        }

    }

    // 0 = not downloaded, 1 = downloading, 2 = finished
    fun downloadState():Int{
        // A stored state of 0 or 2 becomes 1 if the message is pending in DownloadManager and 0
        // otherwise. Any other stored value becomes 2, so stored 1 reports finished.
        return if (state == 0 || state == 2) {
            if (isDownloading()) {
                1
            } else {
                0
            }
        } else {
            2
        }
    }

    /**
     * Equality and hashCode use only documentId, replacing the generated data-class versions. Two
     * rows with the same id but a different state are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || other !is DownloadInfo) {
            return false
        }
        return documentId == other.documentId
    }

    override fun hashCode(): Int {
        return documentId.hashCode()
    }
    fun isDownloaded(): Boolean {
        return state == 1
    }

    /**
     * Without a MessageObject, nothing can be matched against DownloadManager, so this returns
     * false.
     */
    fun isDownloading(): Boolean {
        messageObject?.let {
            return DownloadManager.instance.isMessagePendingDownload(it)
        }
        return false
    }

    // 0 = unknown, 1 = image, 2 = video, 3 = excel, 4 = pdf, 5 = text, 6 = music, 7 = voice, 8 = powerpoint
    fun mediaType(useMimeOnly:Boolean = false):Int{
        // The checks run in the order music, voice, video, image and then exact MIME matches. For
        // example, a music message with "video/mp4" returns 6.
        val type: Int
        if (null != messageObject) {
            if (messageObject?.isMusic == true) {
                type = 6
            } else if (messageObject?.isVoice == true) {
                type = 7
            } else if (if (useMimeOnly) {
                    // messageObject is non-null in this branch, so isNewGif is read directly. GIFs
                    // stored as video MIME are not counted as video.
                    !messageObject?.isNewGif!! && fileMime.contains("video")
                } else {
                    messageObject?.isVideo == true || messageObject?.isRoundVideo == true
                }
            ) {
                type = 2
            } else {
                if (if (useMimeOnly) {
                        fileMime.contains("image")
                    } else {
                        messageObject?.type == 1
                    }
                ) {
                    type = 1
                } else {
                    // The MIME comparisons are exact, so "text/plain; charset=utf-8" falls through
                    // to 0.
                    if (fileMime == "application/vnd.ms-excel"
                        || fileMime == "application/vnd" + ".openxmlformats-officedocument.spreadsheetml.sheet"
                    ) {
                        type = 3
                    } else if (fileMime == "application/pdf") {
                        type = 4
                    } else if (fileMime == "text/plain") {
                        type = 5
                    } else if (fileMime == "application/vnd.ms-powerpoint"
                        || fileMime == "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                    ) {
                        type = 8
                    } else {
                        type = 0
                    }
                }
            }
        } else if (if (useMimeOnly) {
                fileMime.contains("image")
            } else {
                messageObject?.type == 1
            }
        ) {
            type = 1
        } else {
            if (fileMime == "application/vnd.ms-excel"
                || fileMime == "application/vnd" + ".openxmlformats-officedocument.spreadsheetml.sheet"
            ) {
                type = 3
            } else if (fileMime == "application/pdf") {
                type = 4
            } else if (fileMime == "text/plain") {
                type = 5
            } else if (fileMime == "application/vnd.ms-powerpoint"
                || fileMime == "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            ) {
                type = 8
            } else {
                type = 0
            }
        }
        return type
    }

    override fun toString(): String {
        // Only the name, state, id and queue order are printed; the message bytes and the paths
        // are left out.
        return "DownloadInfo: " + "fileName = " + fileName + " state = " + state + " documentId = " + documentId + " waitDownloadOrder = " + waitDownloadOrder
    }
}
