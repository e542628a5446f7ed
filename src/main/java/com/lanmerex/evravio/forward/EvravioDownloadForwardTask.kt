/*
 * Room entity holding one row per forward task, keyed by taskKey, with an Int status code and two
 * counters stored as columns.
 */
package com.lanmerex.evravio.forward

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * EVRAVIO 转发任务。
 *
 * 相关类：
 * - [EvravioDownloadForwardTaskItem] 单文件任务
 */
@Entity(tableName = "evravio_download_forward_task")
internal data class EvravioDownloadForwardTask(
    @PrimaryKey
    val taskKey: String,
    var status: Int,
    var retryCount: Int,
    var pendingForwardCount: Int
) {
    /**
     * Codes for status: 0 to 3, one per state, stored as a plain Int column that Room does not
     * check against this list.
     */
    companion object {
        const val STATUS_DOWNLOADING = 0
        const val STATUS_FORWARDING = 1
        const val STATUS_WAITING_BOT_REPLY = 2
        const val STATUS_FAILED = 3
    }
}
