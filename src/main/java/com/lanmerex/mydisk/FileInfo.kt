/*
 * Describes one stored file record, with its message kept in data as Base64 bytes.
 * buildMessageObject decodes those bytes once into a MessageObject for the selected account. It
 * then calls buildMessageObjectDownload, which looks up a download record by file id and sets
 * isDownload from it. Both derived fields live outside the constructor, so they are left out of
 * copy, toString and the component functions. Equality and hashing use fid alone.
 */
package com.lanmerex.mydisk

import app.build.Base64Utils
import app.cache.format.MessageByteConverter
import app.db.migration.TimelineDatabaseHolder
import app.disk.api.getFileId
import com.lanmerex.bean.ImgSt
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig

data class FileInfo(
    val fid: String? = "",
    val msgId: Int,
    val groupId: Long,
    val unitToken: Long,
    val title: String,
    val imgUrl: ImgSt?,
    val description: String,
    val filename: String,
    val link: String,
    val author: String?,
    var data: String?,
    val msgType: Int = 0,
    val ct: Long?,
    val stat: Int = 0,
    val sortIdx: Long = 0,
) {
    /**
     * The backing field is marked transient, so serializers that honour the Java modifier skip it.
     * It is recomputed rather than stored.
     */
    @Transient
    var isDownload: Boolean = false

    /**
     * Requires messageObject to be set already; otherwise isDownload is reset to false. Any
     * exception during the lookup also leaves it false.
     */
    fun buildMessageObjectDownload() {
        try {
            if (null == messageObject) {
                isDownload = false
                return
            }
            // When no file id can be obtained, 0 is used as the key for the lookup.
            val fileId = messageObject?.getFileId() ?: 0L
            val info = TimelineDatabaseHolder.instance.getDefaultDatabase()
                .downloadInfoDao().queryByDocumentId(fileId)
            isDownload = info?.isDownloaded() ?: false
        } catch (e: Throwable) {
            isDownload = false
        }
    }

    /**
     * With download set to true, an existing message only has its download state queried again. A
     * first decode always queries it.
     */
    fun buildMessageObject(download: Boolean = false) {
        if (messageObject == null) {
            // decode the stored message only once, checked again under the lock
            synchronized(this) {
                if (messageObject == null) {
                    // A null data or undecodable bytes are swallowed here, leaving messageObject
                    // null, so a later call tries the decode again.
                    kotlin.runCatching {
                        messageObject = MessageObject(
                            UserConfig.selectedAccount,
                            MessageByteConverter.toFileOwner(Base64Utils.decode(data!!)),
                            null as MessageObject?,
                            false,
                            false
                        )
                        buildMessageObjectDownload()
                    }
                }
            }
        } else {
            if (download) {
                buildMessageObjectDownload()
            }
        }
    }

    @Transient
    var messageObject: MessageObject? = null

    override fun equals(other: Any?): Boolean {
        return if (other is FileInfo) {
            // Records match on fid alone. Two records left at the default empty fid, or both with
            // a null fid, compare equal.
            other.fid == fid
        } else {
            // Comparison with any object that is not a FileInfo falls back to identity.
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // The hash comes from fid alone; a null fid hashes to 0.
        return fid?.hashCode() ?: 0
    }
}
