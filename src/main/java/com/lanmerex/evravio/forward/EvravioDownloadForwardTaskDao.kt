/*
 * Room queries over the task table and its item table, which are linked by taskKey. The two tables
 * are read and written through these methods. The @Transaction default methods group writes that
 * touch both tables, so a task and its items are inserted or deleted together or not at all.
 */
package com.lanmerex.evravio.forward

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

/**
 * 转发任务 DAO。
 */
@Dao
internal interface EvravioDownloadForwardTaskDao {

    /**
     * With REPLACE, a row with the same taskKey is deleted and the new row inserted, so this works
     * as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateTask(task: EvravioDownloadForwardTask)

    @Update
    fun updateTask(task: EvravioDownloadForwardTask)

    @Query("SELECT * FROM evravio_download_forward_task")
    fun queryAllTasks(): List<EvravioDownloadForwardTask>

    @Query("SELECT * FROM evravio_download_forward_task WHERE taskKey = :taskKey LIMIT 1")
    fun queryTask(taskKey: String): EvravioDownloadForwardTask?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateItems(items: List<EvravioDownloadForwardTaskItem>)

    @Update
    fun updateItem(item: EvravioDownloadForwardTaskItem)

    /**
     * Items come back sorted by messageOrder, so their order does not depend on the order they
     * were inserted.
     */
    @Query("SELECT * FROM evravio_download_forward_task_item WHERE taskKey = :taskKey ORDER BY messageOrder ASC")
    fun queryTaskItems(taskKey: String): List<EvravioDownloadForwardTaskItem>

    /**
     * May return items from several tasks, because attachFileName is not part of the key.
     */
    @Query("SELECT * FROM evravio_download_forward_task_item WHERE attachFileName = :attachFileName")
    fun queryItemsByAttachFileName(attachFileName: String): List<EvravioDownloadForwardTaskItem>

    @Transaction
    fun replaceTask(task: EvravioDownloadForwardTask, items: List<EvravioDownloadForwardTaskItem>) {
        // Item rows of the task are cleared first, since REPLACE only overwrites rows with
        // matching keys and would leave items that are missing from the new list.
        deleteTaskItems(task.taskKey)
        insertOrUpdateTask(task)
        insertOrUpdateItems(items)
    }

    @Query("DELETE FROM evravio_download_forward_task_item WHERE taskKey = :taskKey")
    fun deleteTaskItems(taskKey: String)

    @Query("DELETE FROM evravio_download_forward_task_item WHERE itemKey IN (:itemKeys)")
    fun deleteItems(itemKeys: List<String>)

    @Query("DELETE FROM evravio_download_forward_task_item")
    fun deleteAllTaskItems()

    @Query("DELETE FROM evravio_download_forward_task WHERE taskKey = :taskKey")
    fun deleteTask(taskKey: String)

    @Query("DELETE FROM evravio_download_forward_task")
    fun deleteAllTasks()

    @Transaction
    fun deleteTaskBundle(taskKey: String) {
        deleteTaskItems(taskKey)
        deleteTask(taskKey)
    }

    @Transaction
    fun deleteAllTaskBundles() {
        deleteAllTaskItems()
        deleteAllTasks()
    }
}
