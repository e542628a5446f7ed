/*
 * Adapts the suspend-based repository to a callback-style EvravioForwardApi. Each lookup is
 * launched on a MainScope, the repository runs the query on the IO dispatcher, and the callback
 * then runs back on the main thread.
 */
package app.evravio.forward

import com.lanmerex.evravio.forward.EvravioDownloadForwardTask
import com.lanmerex.evravio.forward.EvravioDownloadForwardTaskItem
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.cache.format.MessageByteConverter
import app.disk.api.getDcId
import app.disk.api.getFileId
import app.ids.NetworkProbeManager
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import lanmerex.prefs.LanmerexPrefs
import java.io.File
import java.util.Collections

/**
 * currentAccount selects the DownloadManager and NotificationCenter instances used throughout, and
 * callback receives every ready and done signal.
 */
class EvravioForwardManager(
    private val currentAccount: Int,
    private val callback: ForwardCallback? = null
) : DownloadManager.DownloadListener {
    companion object {
        /**
         * The number of retries allowed after a failure before the task is finished with a done
         * notification.
         */
        private const val MAX_FORWARD_RETRY_COUNT = 3
    }

// EvravioForwardManager.kt declared the class as:
// class EvravioForwardManager(
//     private val repository: EvravioDownloadForwardRepository = EvravioDownloadForwardRepository()
// ) {

    /**
     * Coroutines launched here use the main dispatcher, so callbacks always reach the caller on
     * the main thread.
     */
    private val mainScope = MainScope()

    private val orderComparator = Comparator<EvravioDownloadForwardTaskItem> { o1, o2 ->
        compareValues(o1.messageOrder, o2.messageOrder)
    }
    private val forwardApi = object  : EvravioForwardApi{


        override fun loadTaskBundle(taskKey: String, callback: (EvravioDownloadForwardTask?) -> Unit) {
            mainScope.launch {
                // Hands only the task of the loaded bundle to the caller, or null when none exists
                callback(api.loadTaskBundle(taskKey)?.task)
            }
        }
    }

    /**
     * Returns the same api instance on every call, backed by this manager's scope and repository.
     */
    internal fun getApi():EvravioForwardApi{
        return forwardApi
    }

/*
 * Turns a request to forward a group of messages into a stored task with one item per message,
 * downloads the missing files, and reports the task ready through the callback once every item has
 * a local file. Public entry points and DownloadManager listener events each launch a coroutine on
 * one scope. Each one works under a single mutex: it reads the task bundle from the repository,
 * changes item and task statuses, and writes them back. In-memory state mirrors the stored data:
 * an attach-name index routes download events, pendingKeys marks re-queued tasks, and taskStatuses
 * feeds isTaskActive.
 */

    /**
     * onForwardReady receives the rebuilt MessageObjects sorted by messageOrder, each with
     * attachPath set to the item's local file.
     */
    interface ForwardCallback {
        fun onForwardReady(taskKey: String, messageObjects: List<MessageObject>)
        fun onForwardDone(taskKey: String)
    }

    /**
     * The in-memory form of one message before it is stored. messageOrder is its index in the
     * caller's list and later sorts the forwarded list, and messageData is the serialized message
     * that toMessageObjectItem rebuilds.
     */
    data class PendingTaskItem(
        val messageKey: String,
        val documentId: Long,
        val attachFileName: String,
        val messageData: ByteArray,
        val messageHash: Int,
        val messageOrder: Int
    )

    private val api = EvravioDownloadForwardRepository()

    /**
     * The DownloadManager is fetched on first use; the init block is the first caller, through
     * addGlobalListener.
     */
    private val databaseLazy = lazy { DownloadManager.getInstance(currentAccount) }
    private val mutex = Mutex()
    /**
     * Every launched coroutine runs on the dispatcher from NetworkProbeManager's state alias; work
     * inside mutex.withLock runs one block at a time whatever threads that dispatcher uses.
     */
    private val scope = CoroutineScope(Job() + NetworkProbeManager.getStateAlias().dispatcher)
    /**
     * Used by findTaskKeys to route download events. One attach name can map to several tasks when
     * the same file appears in several groups. Emptied entries are deleted, so a missing name
     * makes findTaskKeys fall back to a full scan.
     */
    private val attachNameToTaskKeys = LinkedHashMap<String, LinkedHashSet<String>>()
    /**
     * Holds task keys re-queued by enqueuePendingForwardTask. finishForwardTask reads it to choose
     * between notifyForwardDoneAsync and notifyForwardCancelledPrivate, and to decide when to drop
     * the key.
     */
    private val pendingKeys = LinkedHashSet<String>()
    /**
     * Only statuses 0, 1 and 2 are kept here, because updateTaskStatus removes a task whose status
     * is 3; a missing key therefore reads as inactive.
     */
    private val taskStatuses: MutableMap<String, Int> = Collections.synchronizedMap(LinkedHashMap<String, Int>())

    /**
     * Lets loadState replay stored tasks only once per instance.
     */
    var started = false

    /**
     * State updates are shown only while the account is in the foreground (AccountInstance2 calls
     * enableBulletins on resume and disableBulletins on pause); a task that changes meanwhile is
     * remembered and gets one update when the bulletins are enabled again.
     */
    private var bulletinsEnabled = false
    private val heldUpdates = LinkedHashSet<String>()

    init {
        getDatabase().addGlobalListener(this)
        // The listener is registered before the replay, and both take the same mutex, so download
        // events that arrive during the replay wait until it finishes.
        loadState()
    }

    fun getDatabase(): DownloadManager = databaseLazy.value

    /**
     * Stops download events and empties taskStatuses, so isTaskActive then returns false for every
     * key. The scope, the attach-name index and pendingKeys are left as they are.
     */
    fun release() {
        getDatabase().removeGlobalListener(this)
        taskStatuses.clear()
    }

    /**
     * A message is dropped silently when it has no file id, when getAttachFileName throws or
     * returns null, or when its owner cannot be serialized. messageOrder stays the index in the
     * input list, so gaps are possible: if the middle one of three messages has no file, the
     * orders are 0 and 2.
     */
    fun buildPendingItems(messageObjects: List<MessageObject>): List<PendingTaskItem> {
        return messageObjects.mapIndexedNotNull { index, messageObject ->
            val documentId = messageObject.getFileId() ?: return@mapIndexedNotNull null
            val attachFileName = runCatching { DownloadManager.getAttachFileName(messageObject) }.getOrNull()
                ?: return@mapIndexedNotNull null
            val messageData = MessageByteConverter.fromFileOwner(messageObject.messageOwner)
                ?: return@mapIndexedNotNull null
            PendingTaskItem(
                messageKey = messageKey(messageObject),
                documentId = documentId,
                attachFileName = attachFileName,
                messageData = messageData,
                messageHash = messageObject.getDcId() ?: -1,
                messageOrder = index
            )
        }
    }

    /**
     * Example: dialogId 100, id 5 and groupId 0 give "100_5_0". This key is the building block of
     * task keys and item keys.
     */
    fun messageKey(messageObject: MessageObject): String {
        return buildString {
            append(messageObject.dialogId)
            append("_")
            append(messageObject.id)
            append("_")
            append(messageObject.groupId)
        }
    }

    /**
     * onResult runs on the scope's dispatcher, not on the caller's thread, and receives null when
     * no bundle is stored under taskKey.
     */
    internal fun queryTask(taskKey: String, onResult: (EvravioDownloadForwardTask?) -> Unit) {
        scope.launch {
            val task = mutex.withLock { api.loadTaskBundle(taskKey)?.task }
            onResult(task)
        }
    }

    /**
     * Returns the key at once, before the stored state is read, and returns null only when no
     * message yields an item. Status 0 and the notification are published synchronously, so
     * observers see the task as active before the coroutine runs.
     */
    fun startTask(messageObjects: List<MessageObject>, retryOnly: Boolean): String? {
        val items = buildPendingItems(messageObjects)
        if (items.isEmpty()) return null
        // The same messages in the same order always give the same key, so a repeated request
        // finds the existing bundle. Example: "100_5_0" and "100_6_0" give "100_5_0|100_6_0".
        val taskKey = joinKeys(items.map { it.messageKey })
        taskStatuses[taskKey] = 0
        postStateUpdate(taskKey)

        scope.launch {
            mutex.withLock {
                val bundle = api.loadTaskBundle(taskKey)
                if (bundle == null) {
                    enqueueForwardAsync(taskKey, items)
                    return@withLock
                }
                updateTaskStatus(bundle.task)
                // A finished task is deleted and rebuilt from the freshly built items rather than
                // resumed.
                if (bundle.task.status == 3) {
                    api.deleteTask(taskKey)
                    enqueueForwardAsync(taskKey, items)
                    return@withLock
                }
                // With retryOnly, an existing unfinished task only has its status refreshed in
                // taskStatuses; it is neither forwarded nor counted again.
                if (!retryOnly) {
                    // An idle task is re-indexed and resumed without starting downloads, so the
                    // callback fires only if every file is already on disk.
                    if (bundle.task.status != 1 && bundle.task.status != 2) {
                        indexItemsAsync(bundle.items)
                        forwardItems(bundle.task, bundle.items, false)
                    } else {
                        // The task is busy: remember that another forward was requested
                        bundle.task.pendingForwardCount = bundle.task.pendingForwardCount + 1
                        api.updateTask(bundle.task)
                    }
                }
            }
        }

        return taskKey
    }

    /**
     * Only items with status 1 whose download DownloadManager still reports as running are
     * cancelled. Then every in-memory and stored trace of the task is removed and observers are
     * notified, but no callback fires.
     */
    fun cancelTaskAsync(taskKey: String) {
        scope.launch {
            mutex.withLock {
                val bundle = api.loadTaskBundle(taskKey) ?: return@withLock
                for (item in bundle.items) {
                    val messageObject = toMessageObjectItem(item)
                    if (messageObject == null || item.status != 1 || !getDatabase().isDownloading(messageObject)) {
                        continue
                    }
                    getDatabase().cancelDownload(messageObject)
                }
                pendingKeys.remove(taskKey)
                removeTaskFromIndex(taskKey)
                api.deleteTask(taskKey)
                taskStatuses.remove(taskKey)
                postStateUpdate(taskKey)
            }
        }
    }

    /**
     * Performs the same cleanup as cancelTaskAsync without touching downloads and without a
     * callback. The caller must already hold the mutex.
     */
    private suspend fun removeTask(taskKey: String) {
        pendingKeys.remove(taskKey)
        removeTaskFromIndex(taskKey)
        api.deleteTask(taskKey)
        taskStatuses.remove(taskKey)
        postStateUpdate(taskKey)
    }

    /**
     * The caller holds the mutex. Example: retryCount goes 0, 1, 2, 3 over three retries; a
     * failure that arrives at 3 finishes the task with notify true. Items with status 3 are reset
     * to 0 so that forwardItems queries them again, and its default startDownloads of true
     * restarts their downloads.
     */
    private suspend fun retryForward(taskKey: String) {
        val bundle = api.loadTaskBundle(taskKey) ?: return
        if (bundle.task.retryCount >= MAX_FORWARD_RETRY_COUNT) {
            TLog.e("EvraVio", "download before forward failed")
            finishForwardTask(bundle.task, pendingKeys.contains(taskKey), true)
            return
        }

        bundle.task.retryCount = bundle.task.retryCount + 1
        bundle.task.status = 0
        bundle.items.forEach {
            if (it.status == 3) {
                it.status = 0
            }
        }
        api.replaceTask(bundle.task, bundle.items)
        updateTaskStatus(bundle.task)
        postStateUpdate(taskKey)
        forwardItems(bundle.task, bundle.items)
    }

    /**
     * Removed items leave the attach-name index, but the task status is not recomputed and no
     * notification is posted. When no items remain, the whole task is dropped without a callback.
     */
    fun removeMessages(taskKey: String, messageKeys: Collection<String>) {
        if (messageKeys.isEmpty()) return
        scope.launch {
            mutex.withLock {
                val bundle = api.loadTaskBundle(taskKey) ?: return@withLock
                val removedItems = bundle.items.filter { it.messageKey in messageKeys }
                if (removedItems.isEmpty()) return@withLock

                // unregisterItemAsync removes the task key from the whole attach name, so a
                // remaining item of this task with the same name loses its index entry too.
                removedItems.forEach { unregisterItemAsync(it.taskKey, it.attachFileName) }
                val remainingItems = bundle.items.filter { it.messageKey !in messageKeys }
                if (remainingItems.isNotEmpty()) {
                    api.deleteItems(removedItems)
                } else {
                    pendingKeys.remove(taskKey)
                    api.deleteTask(taskKey)
                    taskStatuses.remove(taskKey)
                }
            }
        }
    }

    /**
     * On success with pendingForwardCount above 0, the forward runs again with the same items.
     * Example: a count of 2 yields two more onForwardReady calls before a third success deletes
     * the task. On failure, remove drops everything silently; otherwise the task is finished with
     * status 3 and kept in the store, so enqueuePendingForwardTask can re-queue it.
     */
    fun forwardTask(taskKey: String, success: Boolean, notify: Boolean = true, remove: Boolean = false) {
        scope.launch {
            mutex.withLock {
                val bundle = api.loadTaskBundle(taskKey) ?: return@withLock
                if (success) {
                    if (bundle.task.pendingForwardCount > 0) {
                        // Another forward was requested while this one ran: run it again
                        bundle.task.pendingForwardCount = bundle.task.pendingForwardCount - 1
                        bundle.task.status = 0
                        api.updateTask(bundle.task)
                        updateTaskStatus(bundle.task)
                        postStateUpdate(taskKey)
                        val messageObjects = toMessageObjectList(bundle.items)
                        if (messageObjects != null) {
                            callback?.onForwardReady(taskKey, messageObjects)
                        } else {
                            TLog.e("EvraVio", "download before forward failed")
                            finishForwardTask(bundle.task, pendingKeys.contains(taskKey), true)
                        }
                        return@withLock
                    }
                    pendingKeys.remove(taskKey)
                    removeTaskFromIndex(taskKey)
                    api.deleteTask(taskKey)
                    taskStatuses.remove(taskKey)
                    postStateUpdate(taskKey)
                    return@withLock
                }
                if (remove) {
                    removeTask(taskKey)
                } else {
                    finishForwardTask(bundle.task, pendingKeys.contains(taskKey), notify)
                }
            }
        }
    }

    /**
     * Status 1 makes startTask treat the task as busy and makes removeDeletedItems skip
     * forwarding; a finished task is never revived here.
     */
    fun startDownload(taskKey: String) {
        scope.launch {
            mutex.withLock {
                val bundle = api.loadTaskBundle(taskKey)
                if (bundle == null || bundle.task.status == 3) return@withLock
                bundle.task.status = 1
                api.updateTask(bundle.task)
                updateTaskStatus(bundle.task)
                postStateUpdate(taskKey)
            }
        }
    }

    /**
     * Status 2 likewise marks the task as busy; like startDownload, this does nothing for a
     * missing or finished task.
     */
    fun startForward(taskKey: String) {
        scope.launch {
            mutex.withLock {
                val bundle = api.loadTaskBundle(taskKey)
                if (bundle == null || bundle.task.status == 3) return@withLock
                bundle.task.status = 2
                api.updateTask(bundle.task)
                updateTaskStatus(bundle.task)
                postStateUpdate(taskKey)
            }
        }
    }

    /**
     * The item key is the task key, an underscore and the message key, for example
     * "100_5_0|100_6_0_100_5_0". forwardItems runs with startDownloads false, so only files
     * already on disk or recorded as finished downloads are picked up.
     */
    private suspend fun enqueueForwardAsync(taskKey: String, items: List<PendingTaskItem>) {
        val task = EvravioDownloadForwardTask(taskKey, 0, 0, 0)
        val list = items.map { item ->
            EvravioDownloadForwardTaskItem(
                taskKey + "_" + item.messageKey,
                taskKey,
                item.messageKey,
                item.documentId,
                item.attachFileName,
                "",
                0,
                item.messageData,
                item.messageHash,
                item.messageOrder
            )
        }

        api.replaceTask(task, list)
        updateTaskStatus(task)
        postStateUpdate(taskKey)
        indexItemsAsync(list)
        forwardItems(task, list, false)
    }

    /**
     * taskStatuses is set to 0 before the stored state is checked; the coroutine then restores the
     * stored status and re-queues only a task with status 3. Adding the key to pendingKeys makes a later finish call
     * notifyForwardDoneAsync and clear the key.
     */
    fun enqueuePendingForwardTask(taskKey: String) {
        taskStatuses[taskKey] = 0
        postStateUpdate(taskKey)

        scope.launch {
            mutex.withLock {
                val taskData = api.loadTaskBundle(taskKey)
                if (taskData == null) {
                    taskStatuses.remove(taskKey)
                    postStateUpdate(taskKey)
                    return@withLock
                }
                if (taskData.task.status != 3) {
                    updateTaskStatus(taskData.task)
                    postStateUpdate(taskKey)
                    return@withLock
                }

                pendingKeys.add(taskKey)
                taskData.task.status = 0
                taskData.items.forEach {
                    if (it.status == 3) {
                        it.status = 0
                    }
                }

                api.replaceTask(taskData.task, taskData.items)

                updateTaskStatus(taskData.task)
                postStateUpdate(taskKey)
                indexItemsAsync(taskData.items)
                forwardItems(taskData.task, taskData.items, false)
            }
        }
    }

    /**
     * For each task that contains the deleted file, the matching items are dropped. If none
     * remain, the task is removed without a callback. Otherwise a finished task is reopened to
     * status 0. If the task is not busy, the callback fires at once when every remaining file
     * exists; if not, forwardItems resumes with downloads started.
     */
    private suspend fun removeDeletedItems(downloadInfo: DownloadInfo) {
        val attachFileName = getAttachFileName3(downloadInfo)
        for (taskKey in findTaskKeys(attachFileName, downloadInfo.documentId)) {
            val bundle = api.loadTaskBundle(taskKey) ?: continue
            val removedItems = bundle.items.filter { matchesDownload(it, attachFileName, downloadInfo.documentId) }
            if (removedItems.isEmpty()) continue

            val remainingItems = bundle.items.filter { item -> removedItems.none { it.itemKey == item.itemKey } }
            removedItems.forEach { unregisterItemAsync(it.taskKey, it.attachFileName) }
            if (remainingItems.isEmpty()) {
                pendingKeys.remove(taskKey)
                api.deleteTask(taskKey)
                taskStatuses.remove(taskKey)
                continue
            }

            api.deleteItems(removedItems)
            val task = bundle.task
            if (task.status == 3) {
                task.status = 0
                api.updateTask(task)
            }
            updateTaskStatus(task)
            val allDownloaded = remainingItems.all {
                it.status == 2 && it.localPath.isNotEmpty() && File(it.localPath).exists()
            }
            if (task.status != 1 && task.status != 2) {
                if (allDownloaded) {
                    val messageObjects = toMessageObjectList(remainingItems)
                    if (messageObjects == null) {
                        TLog.e("EvraVio", "download before forward failed")
                        finishForwardTask(task, pendingKeys.contains(taskKey), true)
                    } else {
                        callback?.onForwardReady(taskKey, messageObjects)
                    }
                } else {
                    forwardItems(task, remainingItems)
                }
            }
            postStateUpdate(taskKey)
        }
    }

    /**
     * Items that are already downloaded keep status 2; every other matching item becomes 3, and
     * each affected task gets one retryForward call.
     */
    private suspend fun markItemsFailed(downloadInfo: DownloadInfo) {
        val attachFileName = getAttachFileName3(downloadInfo)
        for (taskKey in findTaskKeys(attachFileName, downloadInfo.documentId)) {
            val bundle = api.loadTaskBundle(taskKey) ?: continue
            var failed = false
            for (item in bundle.items) {
                if (!matchesDownload(item, attachFileName, downloadInfo.documentId) || item.status == 2) continue
                item.status = 3
                api.updateItem(item)
                failed = true
            }
            if (failed) {
                retryForward(taskKey)
            }
        }
    }

    /**
     * Every matching item not yet at status 2 takes the downloaded file path. When the last item
     * arrives, the callback gets the ordered messages, or an empty list if any message fails to
     * rebuild. This check does not test whether the files exist.
     */
    private suspend fun markItemsSucceeded(downloadInfo: DownloadInfo) {
        val attachFileName = getAttachFileName3(downloadInfo)
        val filePath = downloadInfo.filePath
        for (taskKey in findTaskKeys(attachFileName, downloadInfo.documentId)) {
            val bundle = api.loadTaskBundle(taskKey) ?: continue
            var updated = false
            for (item in bundle.items) {
                if (!matchesDownload(item, attachFileName, downloadInfo.documentId) || item.status == 2) continue
                item.localPath = filePath
                item.status = 2
                api.updateItem(item)
                updated = true
            }
            if (updated && bundle.items.all { it.status == 2 && it.localPath.isNotEmpty() }) {
                callback?.onForwardReady(taskKey, toMessageObjectList(bundle.items) ?: emptyList())
            }
        }
    }

    /**
     * Calls onForwardDone directly on the calling thread, with no coroutine.
     */
    fun notifyForwardDoneAsync(taskKey: String) {
        callback?.onForwardDone(taskKey)
    }

    /**
     * Sends the same onForwardDone signal as notifyForwardDoneAsync; finishForwardTask uses it for
     * tasks that are not pending.
     */
    private fun notifyForwardCancelledPrivate(taskKey: String) {
        callback?.onForwardDone(taskKey)
    }

    /**
     * Works per attach name: the task key is removed from the whole name's set, and the entry is
     * deleted once it is empty.
     */
    private fun unregisterItemAsync(taskKey: String, attachFileName: String) {
        val tasksForName = attachNameToTaskKeys[attachFileName] ?: return
        tasksForName.remove(taskKey)

        if (tasksForName.isEmpty()) {
            attachNameToTaskKeys.remove(attachFileName)
        }
    }

    /**
     * For each item, an existing local file is kept. A finished download record (state 1 with an
     * existing file) is reused. An item whose message cannot be rebuilt fails. Otherwise the item
     * is marked 1, but a new download starts only when startDownloads is true. Afterwards the
     * callback fires when every item is downloaded; otherwise any failure triggers one retry.
     */
    private suspend fun forwardItems(
        task: EvravioDownloadForwardTask,
        items: List<EvravioDownloadForwardTaskItem>,
        startDownloads: Boolean = true,
    ) {
        var failed = false
        for (item in items) {
            if (item.status == 2 && item.localPath.isNotEmpty() && File(item.localPath).exists()) continue

            // The DAO lookup runs on the IO dispatcher while the mutex is still held.
            val downloadInfo = withContext(Dispatchers.IO) {
                getDatabase().downloadInfoDao.queryByDocumentId(item.documentId)
            }
            if (downloadInfo != null && downloadInfo.state == 1 && downloadInfo.filePath.isNotEmpty()
                && File(downloadInfo.filePath).exists()
            ) {
                // Already downloaded earlier: reuse the file
                item.localPath = downloadInfo.filePath
                item.status = 2
                api.updateItem(item)
                continue
            }

            val messageObject = toMessageObjectItem(item)
            if (messageObject == null) {
                item.status = 3
                api.updateItem(item)
                failed = true
                continue
            }

            if (!getDatabase().isDownloading(messageObject)) {
                if (!startDownloads) continue
                item.status = 1
                api.updateItem(item)
                getDatabase().startDownload(
                    messageObject,
                    LanmerexPrefs.getStringPref("downloadPathType", "publicFolder"),
                    false
                )
            } else {
                item.status = 1
                api.updateItem(item)
            }
        }

        // The loop has already checked file existence for the items it handled, so this only tests
        // the status and the path.
        if (items.all { it.status == 2 && it.localPath.isNotEmpty() }) {
            val messageObjects = toMessageObjectList(items)
            if (messageObjects == null) {
                TLog.e("EvraVio", "download before forward failed")
                finishForwardTask(task, pendingKeys.contains(task.taskKey), true)
                return
            }
            callback?.onForwardReady(task.taskKey, messageObjects)
            return
        }

        if (failed) {
            retryForward(task.taskKey)
        }
    }

    /**
     * Every stored bundle, finished ones included, is indexed and passed to forwardItems without
     * starting downloads; updateTaskStatus leaves finished tasks out of taskStatuses.
     */
    private fun loadState() {
        if (started) return
        started = true
        scope.launch {
            mutex.withLock {
                api.loadAllTaskBundles().forEach { bundle ->
                    updateTaskStatus(bundle.task)
                    indexItemsAsync(bundle.items)
                    forwardItems(bundle.task, bundle.items, false)
                }
            }
        }
    }

    /**
     * Observers identify the task by the key in the second argument; the list is always empty and
     * the tag is fixed.
     */
    private fun postStateUpdate(taskKey: String) {
        if (holdStateUpdate(taskKey)) return
        NotificationCenter.getInstance(currentAccount).postNotificationName(
            NotificationCenter.evravioMessageStateUpdated,
            arrayListOf<Any>(),
            taskKey,
            "DOWNLOAD_TASK_CHANGED"
        )
    }

    private fun holdStateUpdate(taskKey: String): Boolean = synchronized(heldUpdates) {
        if (!bulletinsEnabled) heldUpdates.add(taskKey)
        !bulletinsEnabled
    }

    fun enableBulletins() {
        val keys = synchronized(heldUpdates) {
            bulletinsEnabled = true
            heldUpdates.toList().also { heldUpdates.clear() }
        }
        keys.forEach { postStateUpdate(it) }
    }

    fun disableBulletins() {
        synchronized(heldUpdates) { bulletinsEnabled = false }
    }

    /**
     * A task with status 3 is removed rather than stored, so taskStatuses only ever holds 0, 1 or
     * 2.
     */
    private fun updateTaskStatus(task: EvravioDownloadForwardTask) {
        if (task.status == 3) {
            taskStatuses.remove(task.taskKey)
            return
        }
        taskStatuses[task.taskKey] = task.status
    }

    /**
     * Unknown or released keys return false.
     */
    fun isTaskActive(taskKey: String): Boolean {
        return when (taskStatuses[taskKey]) {
            0, 1, 2 -> true

            else -> false
        }
    }

    /**
     * Registers each item's task key under its attach name; the set ignores duplicates, so
     * re-indexing the same task is harmless.
     */
    private fun indexItemsAsync(items: List<EvravioDownloadForwardTaskItem>) {
        items.forEach { item ->
            val tasks = attachNameToTaskKeys.getOrPut(item.attachFileName) { LinkedHashSet() }
            tasks.add(item.taskKey)
        }
    }

    /**
     * Scans every entry because the index is keyed by attach name only; emptied sets are removed
     * through the iterator to avoid concurrent modification.
     */
    private fun removeTaskFromIndex(taskKey: String) {
        val iterator = attachNameToTaskKeys.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.remove(taskKey)
            if (entry.value.isEmpty()) {
                iterator.remove()
            }
        }
    }

    /**
     * Sorting by messageOrder restores the caller's original order; if any single item fails to
     * rebuild, the result is null.
     */
    private fun toMessageObjectList(taskItems: List<EvravioDownloadForwardTaskItem>): List<MessageObject>? {
        val orderedItems = taskItems.sortedBy { it.messageOrder }
        return orderedItems.map { item ->
            toMessageObjectItem(item) ?: return null
        }
    }

    /**
     * attachPath is set to the item's local path so the rebuilt MessageObject refers to the
     * downloaded file. An exception is logged and gives null, and the inner return null exits the
     * whole function.
     */
    private fun toMessageObjectItem(item: EvravioDownloadForwardTaskItem): MessageObject? {
        return runCatching {
            val message = MessageByteConverter.toFileOwner(item.messageData)
                ?: return null
            message.attachPath = item.localPath
            MessageObject(currentAccount, message, false, false)
        }.getOrElse {
            FileLog.e(it)
            null
        }
    }

    /**
     * The separator "|" joins message keys, which themselves contain underscores.
     */
    fun joinKeys(messageKeys: List<String>): String {
        return messageKeys.joinToString("|")
    }

    /**
     * Returns null when the DownloadInfo has no messageObject or when the name lookup throws.
     */
    fun getAttachFileName3(downloadInfo: DownloadInfo): String? {
        val messageObject = downloadInfo.messageObject ?: return null
        return runCatching { DownloadManager.getAttachFileName(messageObject) }.getOrNull()
    }

    /**
     * Either field matching is enough; with a null attachFileName, only documentId is compared.
     */
    internal fun matchesDownload(
        item: EvravioDownloadForwardTaskItem,
        attachFileName: String?,
        documentId: Long
    ): Boolean {
        return item.documentId == documentId ||
                (attachFileName != null && item.attachFileName == attachFileName)
    }

    /**
     * An index hit returns only the tasks registered under that name, so tasks that match by
     * documentId alone are found only through the full scan. The scan runs only when the name is
     * null or not indexed.
     */
    private suspend fun findTaskKeys(attachFileName: String?, documentId: Long): List<String> {
        val indexedKeys = if (attachFileName != null) {
            attachNameToTaskKeys[attachFileName]?.toList() ?: emptyList()
        } else {
            emptyList()
        }
        if (indexedKeys.isNotEmpty()) return indexedKeys

        // Index has no entry: search all stored tasks
        return api.loadAllTaskBundles().mapNotNull { bundle ->
            if (bundle.items.any { matchesDownload(it, attachFileName, documentId) }) bundle.task.taskKey else null
        }
    }

    /**
     * The task is kept in the store with status 3 so it can be re-queued. With notify false, only
     * the pending mark is dropped. Otherwise a pending task gets notifyForwardDoneAsync and loses
     * its mark, and any other task gets notifyForwardCancelledPrivate.
     */
    private suspend fun finishForwardTask(
        task: EvravioDownloadForwardTask,
        wasPending: Boolean,
        notify: Boolean
    ) {
        task.status = 3
        api.updateTask(task)
        taskStatuses.remove(task.taskKey)
        postStateUpdate(task.taskKey)
        if (!notify) {
            pendingKeys.remove(task.taskKey)
            return
        }
        if (wasPending) {
            notifyForwardDoneAsync(task.taskKey)
            pendingKeys.remove(task.taskKey)
        } else {
            notifyForwardCancelledPrivate(task.taskKey)
        }
    }

    /**
     * Each listener event is queued behind the mutex, so events are applied one at a time in the
     * order they take the lock.
     */
    override fun onDeleteDownload(downloadInfo: DownloadInfo) {
        scope.launch {
            mutex.withLock {
                removeDeletedItems(downloadInfo)
            }
        }
    }

    /**
     * A failure reported with isRemove true is ignored entirely, so it does not count against the
     * retry limit.
     */
    override fun onDownloadFailed(
        downloadInfo: DownloadInfo,
        isRemove: Boolean
    ) {
        if (isRemove) return
        scope.launch {
            mutex.withLock {
                markItemsFailed(downloadInfo)
            }
        }
    }

    /**
     * Success is applied to every task that shares the file, not only to the one that started the
     * download.
     */
    override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
        scope.launch {
            mutex.withLock {
                markItemsSucceeded(downloadInfo)
            }
        }
    }
}
