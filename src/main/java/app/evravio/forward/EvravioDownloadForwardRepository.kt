/*
 * Wraps the DAO of the default timeline database so that every read or write runs on the IO
 * dispatcher and can be awaited from any coroutine. Tasks are keyed by taskKey and are loaded
 * together with their items as a TaskBundle.
 */
package app.evravio.forward

import app.db.migration.TimelineDatabaseHolder
import com.lanmerex.evravio.forward.EvravioDownloadForwardTask
import com.lanmerex.evravio.forward.EvravioDownloadForwardTaskDao
import com.lanmerex.evravio.forward.EvravioDownloadForwardTaskItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EvravioDownloadForwardRepository {
    /**
     * Resolved lazily, so the default database is first fetched on the first repository call
     * rather than at construction.
     */
    private val dao: EvravioDownloadForwardTaskDao by lazy {
        TimelineDatabaseHolder.getDefaultDatabase().evravioDownloadForwardTaskDao()
    }

    suspend fun replaceTask(
        task: EvravioDownloadForwardTask,
        items: List<EvravioDownloadForwardTaskItem>,
    ) = withContext(Dispatchers.IO) {
        dao.replaceTask(task, items)
    }

    suspend fun deleteItems(items: List<EvravioDownloadForwardTaskItem>) {
        // An empty list returns before any dispatcher switch or DAO call.
        if (items.isEmpty()) {
            return
        }
        withContext(Dispatchers.IO) {
            dao.deleteItems(items.map { it.itemKey })
        }
    }

    suspend fun loadAllTaskBundles(): List<TaskBundle> = withContext(Dispatchers.IO) {
        // Runs one item query per task after the task query, so n tasks cost n+1 queries. Each
        // bundle holds the items queried by its own taskKey.
        dao.queryAllTasks().map {
            TaskBundle(
                task = it,
                items = dao.queryTaskItems(it.taskKey),
            )
        }
    }

    suspend fun deleteTask(taskKey: String) = withContext(Dispatchers.IO) {
        dao.deleteTaskBundle(taskKey)
    }

    suspend fun loadTaskBundle(taskKey: String): TaskBundle? = withContext(Dispatchers.IO) {
        // An unknown taskKey yields null without querying any items.
        val task = dao.queryTask(taskKey) ?: return@withContext null
        TaskBundle(
            task = task,
            items = dao.queryTaskItems(taskKey),
        )
    }

    suspend fun updateItem(item: EvravioDownloadForwardTaskItem) = withContext(Dispatchers.IO) {
        dao.updateItem(item)
    }

    suspend fun updateTask(task: EvravioDownloadForwardTask) = withContext(Dispatchers.IO) {
        dao.updateTask(task)
    }

    data class TaskBundle(
        val task: EvravioDownloadForwardTask,
        val items: List<EvravioDownloadForwardTaskItem>,
    )
}
