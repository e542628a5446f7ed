/*
 * Room entity for one file of a forward task. It links to its task by taskKey and holds the file's
 * local path, a status code and the raw message bytes.
 */
package com.lanmerex.evravio.forward

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 转发任务文件项。
 *
 * 相关类：
 * - [EvravioDownloadForwardTask] 任务主表
 * - [EvravioDownloadForwardTaskDao] Room 持久化
 */
@Entity(tableName = "evravio_download_forward_task_item")
internal data class EvravioDownloadForwardTaskItem(
    @PrimaryKey
    val itemKey: String,
    val taskKey: String,
    val messageKey: String,
    val documentId: Long,
    val attachFileName: String,
    var localPath: String,
    var status: Int,
    val messageData: ByteArray,
    val messageHash: Int,
    val messageOrder: Int
) {
    /**
     * Codes for status, separate from the task's own status codes even where the numbers match, as
     * FAILED is 3 in both.
     */
    companion object {
        const val STATUS_PENDING = 0
        const val STATUS_DOWNLOADING = 1
        const val STATUS_DOWNLOADED = 2
        const val STATUS_FAILED = 3
    }
}
