/*
 * What Room would generate for EvravioDownloadForwardTaskDao: the forward tasks and their items in
 * the tables evravio_download_forward_task and evravio_download_forward_task_item of the timeline
 * database (TimelineDatabase_Impl creates them). REPLACE inserts work as upserts; the @Transaction
 * methods run their two steps in one transaction.
 */
package com.lanmerex.evravio.forward

import android.database.Cursor
import androidx.room.RoomDatabase

internal class EvravioDownloadForwardTaskDao_Impl(private val db: RoomDatabase) : EvravioDownloadForwardTaskDao {

    private val writable get() = db.openHelper.writableDatabase

    private fun <T> read(sql: String, args: Array<Any?>, row: (Cursor) -> T): List<T> {
        db.query(sql, args).use { c ->
            val list = ArrayList<T>(c.count)
            while (c.moveToNext()) list.add(row(c))
            return list
        }
    }

    private fun task(c: Cursor) = EvravioDownloadForwardTask(
        c.getString(c.getColumnIndexOrThrow("taskKey")),
        c.getInt(c.getColumnIndexOrThrow("status")),
        c.getInt(c.getColumnIndexOrThrow("retryCount")),
        c.getInt(c.getColumnIndexOrThrow("pendingForwardCount"))
    )

    private fun item(c: Cursor) = EvravioDownloadForwardTaskItem(
        c.getString(c.getColumnIndexOrThrow("itemKey")),
        c.getString(c.getColumnIndexOrThrow("taskKey")),
        c.getString(c.getColumnIndexOrThrow("messageKey")),
        c.getLong(c.getColumnIndexOrThrow("documentId")),
        c.getString(c.getColumnIndexOrThrow("attachFileName")),
        c.getString(c.getColumnIndexOrThrow("localPath")),
        c.getInt(c.getColumnIndexOrThrow("status")),
        c.getBlob(c.getColumnIndexOrThrow("messageData")),
        c.getInt(c.getColumnIndexOrThrow("messageHash")),
        c.getInt(c.getColumnIndexOrThrow("messageOrder"))
    )

    private fun taskArgs(t: EvravioDownloadForwardTask) = arrayOf<Any?>(t.taskKey, t.status, t.retryCount, t.pendingForwardCount)

    private fun itemArgs(i: EvravioDownloadForwardTaskItem) = arrayOf<Any?>(
        i.itemKey, i.taskKey, i.messageKey, i.documentId, i.attachFileName, i.localPath, i.status,
        i.messageData, i.messageHash, i.messageOrder
    )

    override fun insertOrUpdateTask(task: EvravioDownloadForwardTask) {
        writable.execSQL(
            "INSERT OR REPLACE INTO `evravio_download_forward_task` (`taskKey`,`status`,`retryCount`,`pendingForwardCount`) VALUES (?,?,?,?)",
            taskArgs(task)
        )
    }

    override fun updateTask(task: EvravioDownloadForwardTask) {
        writable.execSQL(
            "UPDATE OR ABORT `evravio_download_forward_task` SET `taskKey` = ?,`status` = ?,`retryCount` = ?,`pendingForwardCount` = ? WHERE `taskKey` = ?",
            taskArgs(task) + task.taskKey
        )
    }

    override fun queryAllTasks(): List<EvravioDownloadForwardTask> =
        read("SELECT * FROM evravio_download_forward_task", emptyArray(), ::task)

    override fun queryTask(taskKey: String): EvravioDownloadForwardTask? =
        read("SELECT * FROM evravio_download_forward_task WHERE taskKey = ? LIMIT 1", arrayOf(taskKey), ::task).firstOrNull()

    override fun insertOrUpdateItems(items: List<EvravioDownloadForwardTaskItem>) {
        db.runInTransaction {
            for (i in items) {
                writable.execSQL(
                    "INSERT OR REPLACE INTO `evravio_download_forward_task_item` (`itemKey`,`taskKey`,`messageKey`,`documentId`,`attachFileName`,`localPath`,`status`,`messageData`,`messageHash`,`messageOrder`) VALUES (?,?,?,?,?,?,?,?,?,?)",
                    itemArgs(i)
                )
            }
        }
    }

    override fun updateItem(item: EvravioDownloadForwardTaskItem) {
        writable.execSQL(
            "UPDATE OR ABORT `evravio_download_forward_task_item` SET `itemKey` = ?,`taskKey` = ?,`messageKey` = ?,`documentId` = ?,`attachFileName` = ?,`localPath` = ?,`status` = ?,`messageData` = ?,`messageHash` = ?,`messageOrder` = ? WHERE `itemKey` = ?",
            itemArgs(item) + item.itemKey
        )
    }

    override fun queryTaskItems(taskKey: String): List<EvravioDownloadForwardTaskItem> =
        read("SELECT * FROM evravio_download_forward_task_item WHERE taskKey = ? ORDER BY messageOrder ASC", arrayOf(taskKey), ::item)

    override fun queryItemsByAttachFileName(attachFileName: String): List<EvravioDownloadForwardTaskItem> =
        read("SELECT * FROM evravio_download_forward_task_item WHERE attachFileName = ?", arrayOf(attachFileName), ::item)

    override fun replaceTask(task: EvravioDownloadForwardTask, items: List<EvravioDownloadForwardTaskItem>) {
        db.runInTransaction { super.replaceTask(task, items) }
    }

    override fun deleteTaskItems(taskKey: String) {
        writable.execSQL("DELETE FROM evravio_download_forward_task_item WHERE taskKey = ?", arrayOf<Any?>(taskKey))
    }

    override fun deleteItems(itemKeys: List<String>) {
        if (itemKeys.isEmpty()) return
        val marks = itemKeys.joinToString(",") { "?" }
        writable.execSQL("DELETE FROM evravio_download_forward_task_item WHERE itemKey IN ($marks)", itemKeys.toTypedArray<Any?>())
    }

    override fun deleteAllTaskItems() {
        writable.execSQL("DELETE FROM evravio_download_forward_task_item")
    }

    override fun deleteTask(taskKey: String) {
        writable.execSQL("DELETE FROM evravio_download_forward_task WHERE taskKey = ?", arrayOf<Any?>(taskKey))
    }

    override fun deleteAllTasks() {
        writable.execSQL("DELETE FROM evravio_download_forward_task")
    }

    override fun deleteTaskBundle(taskKey: String) {
        db.runInTransaction { super.deleteTaskBundle(taskKey) }
    }

    override fun deleteAllTaskBundles() {
        db.runInTransaction { super.deleteAllTaskBundles() }
    }
}
