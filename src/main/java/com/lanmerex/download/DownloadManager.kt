/*
 * Groups the download manager's work into small suspend task objects, each called like a function,
 * that read or change download records through the manager's downloadInfoDao. It also holds a
 * listener that starts or stops downloads when the app changes foreground state. Deletion comes in
 * layers: DeleteDownloadTask switches to the probe state's dispatcher and runs DeleteFileTask,
 * which removes the file, then the record, then the recent-play entry. DeleteDocumentTask removes
 * only the record.
 */
package com.lanmerex.download

import app.disk.api.getFileId
import app.disk.api.getFileName2
import app.disk.api.hasPhotoSize
import app.cache.format.MessageByteConverter
import app.cache.format.PlaySource
import app.db.migration.TimelineDatabaseHolder
import app.recentplay.RecentPlayManager
import app.ui2.PathSelectDialog
import com.lanmerex.setting.LanmerexSettings
import com.lanmerex.tlog.TLog
import java.io.File
import kotlin.jvm.internal.Ref
import lanmerex.prefs.LanmerexPrefs
import network.NetworkSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.telegram.messenger.FileLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.UserConfig
import org.telegram.ui.Components.ForegroundDetector
import org.telegram.ui.LaunchActivity
import utils.FileUtils

/**
 * 负责下载任务的生命周期管理与数据库持久化。
 */
class DownloadManager private constructor() {

    /**
     * Looks up the stored record and, when a listener is given, the bytes already downloaded.
     */
    class DownloadInfoQuery(
        private val manager: DownloadManager,
        private val documentId: Long,
        private val listener: DownloadListener?,
        private val fileLoader: FileLoader,
        private val fileName: String,
        private val messageObject: MessageObject
    ) {
        /**
         * Returns the stored record paired with a partial byte count. The count stays 0 when no
         * listener is given, when the record already has state 1, or when the telemetry lookup
         * throws, because the exception is only logged.
         */
        suspend fun run(): Pair<DownloadInfo?, Long> {
            val info = manager.downloadInfoDao.queryByDocumentId(documentId)
            var alreadyDownloadedBytes = 0L
            if (listener != null && (info == null || info.state != 1)) {
                try {
                    alreadyDownloadedBytes = fileLoader.getDownloadTelemetryPartialBytes(
                        fileName,
                        manager.telemetryKeyOf(messageObject)
                    )
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
            return info to alreadyDownloadedBytes
        }
    }

    /**
     * Writes whatever DownloadInfo the shared Ref holds when run is called, not when the task is
     * built.
     */
    class InsertDownloadInfo(private val manager: DownloadManager, private val tmp: Ref.ObjectRef<DownloadInfo>) {
        suspend fun run() {
            manager.downloadInfoDao.insertOrUpdate(tmp.element)
        }
    }

    class DocumentFlagTask(private val tmpInfo: DownloadInfo) {
        suspend fun run() {
            // Switches to the network state dispatcher before delegating to DocumentFlagUpdate,
            // which does not choose a dispatcher itself.
            withContext(Dispatchers.IO) {
                DocumentFlagUpdate(tmpInfo).run()
            }
        }
    }

    class DocumentFlagUpdate(private val tmpInfo: DownloadInfo) {
        suspend fun run() {
            // The flag is always set to true; nothing here clears it.
            RecentPlayManager.setDocumentFlag(tmpInfo.documentId, true)
        }
    }

    class WatchTimeUpdate(
        private val manager: DownloadManager,
        private val tmpInfo: DownloadInfo,
        private val watchTime: Long
    ) {
        suspend fun run() {
            manager.downloadInfoDao.updateWatchTimeByDocumentId(tmpInfo.documentId, watchTime)
        }
    }

    class DownloadStartTask(
        private val manager: DownloadManager,
        private val messageObject: MessageObject,
        private val attachFileName: String?,
        private val isGiftVip: Boolean,
        private val listener: DownloadListener?
    ) {
        suspend fun run() {
            // Without a file id no record can be keyed, so the task logs and returns without
            // touching the pending state.
            val documentId = messageObject.getFileId() ?: run {
                TLog.e("message id: ${messageObject.id} documentId is null!")
                return
            }
            val fileName = DownloadManager.companionFileName(messageObject)
            val fileLoader = FileLoader.getInstance(DownloadManager.accountIdOf(manager))
            val networkDispatcher = Dispatchers.IO
            // Only the DAO read and the telemetry lookup run on the network dispatcher; the rest
            // of run continues on the caller's context.
            val (tmpInfo, alreadyDownloadedBytes) = withContext(networkDispatcher) {
                DownloadInfoQuery(
                    manager,
                    documentId,
                    listener,
                    fileLoader,
                    fileName,
                    messageObject
                ).run()
            }
            // A stored record in state 1 ends the task after clearing the pending mark, so no
            // stats or queue changes happen.
            if (tmpInfo != null && tmpInfo.state == 1) {
                TLog.d("exit file attachFileName:${tmpInfo.messageObject?.getFileName2()}")
                manager.clearPending(messageObject)
                return
            }
            // Queue membership is checked before findOrCreate, so these checks reflect the queue
            // before this call can add to it.
            val isInDownloadList = manager.downloadQueue.downloadInfos().any { it.documentId == documentId }
            val originInfo = manager.findByDocumentId(fileName) ?: tmpInfo
            val downloadIfExist = manager.downloadQueue.findStatus(fileName)
            val dInfo = manager.findOrCreate(messageObject, attachFileName) ?: return
            // Speed is recorded only when the file is neither listed nor has a queue status, the
            // call is gift VIP, and there is either a prior record or a stats sample.
            if (!isInDownloadList && downloadIfExist == null) {
                val sample = manager.statsOf(manager).sampleOf(documentId)
                if (isGiftVip && (originInfo != null || sample != null)) {
                    manager.statsOf(manager).recordSpeed(
                        dInfo.fileSize,
                        alreadyDownloadedBytes,
                        sample
                    )
                }
            }
            // The premium argument is true only when downloadPremiumLevel exceeds 1, so level 2
            // passes true and level 1 passes false.
            if (listener != null && !isInDownloadList) {
                manager.statsOf(manager).recordStart(
                    fileName,
                    messageObject,
                    dInfo.fileSize,
                    listener,
                    MessagesController.getInstance(UserConfig.selectedAccount).downloadPremiumLevel > 1,
                    alreadyDownloadedBytes,
                    fileLoader.getDownloadTelemetryConcurrentCount(),
                    manager.downloadQueue.snapshotCount()
                )
            }
            // A record already in state 3 stops here, after diagnostics, so it is neither marked
            // active nor paused again.
            if (dInfo.state == 3) {
                return
            }
            manager.statsOf(manager).markActive(fileName)
            // Without a photo size, the pending mark is cleared and the record is paused with
            // state 3. If the message is not downloading, it is cancelled and then paused.
            // Otherwise completion tracking is dropped and the message is marked queued.
            if (!messageObject.hasPhotoSize()) {
                manager.clearPending(messageObject)
                manager.pauseDownload(dInfo, 3)
            } else if (!manager.isDownloading(messageObject)) {
                manager.cancelDownload(messageObject)
                manager.pauseDownload(dInfo, 3)
            } else {
                manager.markQueued(messageObject)
            }
        }
    }

    /**
     * 清理任务
     */
    class DeleteListTask(
        private val manager: DownloadManager,
        private val list: List<DownloadInfo>
    ) {
        suspend operator fun invoke() {
            manager.downloadInfoDao.deleteList(list)
        }
    }

    /**
     * 删除文件和记录
     */
    class DeleteDownloadTask(
        private val info: DownloadInfo,
        private val manager: DownloadManager,
    ) {
        suspend operator fun invoke() {
            // The whole delete runs on this dispatcher, so the file and database steps happen
            // there rather than in the caller's context.
            withContext(Dispatchers.IO) {
                DeleteFileTask(info, manager).invoke()
            }
        }
    }

    /**
     * 删除文件任务
     */
    class DeleteFileTask(
        private val info: DownloadInfo,
        private val manager: DownloadManager,
    ) {
        suspend operator fun invoke() {
            // The file, the record and the recent-play entry all come from this one info, removed
            // in that order; the false flag is passed to removeByDocumentId as it is.
            FileUtils.deleteFile(info.filePath)
            manager.downloadInfoDao.deleteByDocumentId(info.documentId)
            RecentPlayManager.removeByDocumentId(info.documentId,false)
        }
    }

    class DeleteDocumentTask(
        private val manager: DownloadManager,
        private val info: DownloadInfo
    ) {
        suspend operator fun invoke() {
            manager.downloadInfoDao.deleteByDocumentId(info.documentId)
        }
    }

    class AttachNameRef(private val receiver: DownloadManager) {
        fun resolveAttachName(info: DownloadInfo): String = receiver.resolveAttachFileName(info)
    }

    class AttachNameRefAlt(private val receiver: DownloadManager) {
        fun resolveAttachName(info: DownloadInfo): String = receiver.resolveAttachFileName(info)
    }

    /**
     * 收集下载列表
     */
    class CollectDownloadListsTask(private val manager: DownloadManager) {
        suspend operator fun invoke(): Triple<ArrayList<DownloadInfo>, ArrayList<DownloadInfo>, ArrayList<DownloadInfo>> {
            // prepareLists must finish before the three queries. Entries whose messageObject is
            // null are dropped from each list, so a list can be shorter than what the dao
            // returned, or empty. The triple's order is downloaded, not downloaded, waiting.
            prepareLists(manager)
            val downloaded = ArrayList<DownloadInfo>()
            val undownloaded = ArrayList<DownloadInfo>()
            val waiting = ArrayList<DownloadInfo>()
            manager.downloadInfoDao.getDownloadedList().forEach {
                if (it.messageObject != null) downloaded.add(it)
            }
            manager.downloadInfoDao.getUnDownloadList().forEach {
                if (it.messageObject != null) undownloaded.add(it)
            }
            manager.downloadInfoDao.getWaitDownloadList().forEach {
                if (it.messageObject != null) waiting.add(it)
            }
            return Triple(downloaded, undownloaded, waiting)
        }
    }

    /**
     * 插入DownloadInfo
     */
    class InsertInfoTask(
        private val manager: DownloadManager,
        private val infoRef: Ref.ObjectRef<DownloadInfo>
    ) {
        suspend operator fun invoke() {
            // infoRef.element is read when the task is invoked, so the record written is whatever
            // the ref holds at that moment, not when the task was built.
            manager.downloadInfoDao.insertOrUpdate(infoRef.element)
        }
    }

    class InsertListTask(
        private val manager: DownloadManager,
        private val list: List<DownloadInfo>
    ) {
        suspend operator fun invoke() {
            manager.downloadInfoDao.insertOrUpdate(list)
        }
    }

    class IsFileDownloadedTask(
        private val action: () -> DownloadInfo?
    ) {
        suspend operator fun invoke(): Boolean {
            return try {
                // A null from action means there is no record, so the result is false. True needs
                // both the downloaded flag and an existing regular file: a flagged record whose
                // file was deleted gives false. Any exception is logged and also reported as
                // false.
                val info = action() ?: return false
                info.isDownloaded() && File(info.filePath).isFile
            } catch (e: Exception) {
                FileLog.e(e)
                false
            }
        }
    }


    /** The account this manager downloads for; set once by [getInstance]. */
    private var account = 0

    /** Background work (database reads and writes) runs here, off the main thread. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Attach file names of messages handed to [startDownload] whose start has not settled yet. */
    private val pending = java.util.Collections.synchronizedSet(LinkedHashSet<String>())

    /** Downloads running in FileLoader and those waiting for a free slot, by attach file name. */
    internal val downloadQueue = TaskQueue()

    private val stats = DownloadStats()

    private val listeners = DownloadListenerRegistry()

    /** The download_info table of this account's database. */
    val downloadInfoDao: DownloadInfoDao
        get() = TimelineDatabaseHolder.getDatabaseForUser(UserConfig.getInstance(account).getClientUserId()).downloadInfoDao()

    /** Finished downloads, newest first (filled by [refreshLists], kept as downloads finish). */
    val finishedList = ArrayList<DownloadInfo>()

    /** Unfinished records (not downloaded, stopped) as [refreshLists] read them, and those paused since. */
    private val unfinishedList = java.util.concurrent.CopyOnWriteArrayList<DownloadInfo>()

    /** The downloads page's "Downloading": records running or waiting in the queue, then the paused ones. */
    val downloadingList: List<DownloadInfo>
        get() = (downloadQueue.downloadInfos() + unfinishedList).distinct()

    /** Records waiting for a free slot, in queue order. */
    val waitingList: List<DownloadInfo>
        get() = downloadQueue.waitingInfos()

    /** Where downloads chosen for the public folder go: the device's Downloads folder, in the app's own subfolder. */
    fun getPublicDownloadDir(): File =
        File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "Lanmerex")

    /** Where downloads chosen for the secret folder go: the app's private files, which other apps and the gallery don't see. */
    fun getAppDownloadDir(): File = File(ApplicationLoader.applicationContext.filesDir, "download")

    /** The wait queue shown by WaitDownloadFragment: records waiting for a free slot, in the order they will start. */
    val waitDownloadList: List<DownloadInfo>
        get() = downloadQueue.waitingInfos()

    /** Reorders the wait queue: the record at [from] of [waitDownloadList] moves to [to]. */
    fun swapWaitOrder(from: Int, to: Int) = downloadQueue.moveWaiting(from, to)

    private val observer = NotificationCenter.NotificationCenterDelegate { id, _, args ->
        val fileName = args[0] as String
        if (id == NotificationCenter.fileLoaded) {
            onFileLoaded(fileName, args[1] as File)
        } else if (id == NotificationCenter.fileLoadFailed) {
            onFileFailed(fileName)
        } else if (id == NotificationCenter.fileLoadProgressChanged) {
            downloadQueue.find(fileName)?.let { it.currentDownloadedSize = args[1] as Long; listeners.dispatchProgress(fileName, it) }
        }
    }

    private fun attach() {
        AndroidUtilities.runOnUIThread {
            NotificationCenter.getInstance(account).addObserver(observer, NotificationCenter.fileLoaded)
            NotificationCenter.getInstance(account).addObserver(observer, NotificationCenter.fileLoadFailed)
            NotificationCenter.getInstance(account).addObserver(observer, NotificationCenter.fileLoadProgressChanged)
        }
    }

    fun addGlobalListener(listener: DownloadListener) = listeners.addGlobalListener(listener)

    fun removeGlobalListener(listener: DownloadListener) = listeners.removeGlobalListener(listener)

    fun addListener(messageObject: MessageObject, listener: DownloadListener) =
        listeners.addListener(getAttachFileName(messageObject), listener)

    fun removeListener(listener: DownloadListener) = listeners.removeListener(listener)

    /** True from [startDownload] until the download finishes, fails or is paused. */
    fun isMessagePendingDownload(messageObject: MessageObject): Boolean {
        val name = getAttachFileName(messageObject)
        return pending.contains(name) || downloadQueue.findStatus(name) != null
    }

    /** True while FileLoader is loading the message's file. */
    fun isDownloading(messageObject: MessageObject): Boolean =
        FileLoader.getInstance(account).isLoadingFile(getAttachFileName(messageObject))

    internal fun clearPending(messageObject: MessageObject) {
        pending.remove(getAttachFileName(messageObject))
    }

    internal fun telemetryKeyOf(messageObject: MessageObject): String =
        FileLoader.getInstance(account).getPathToMessage(messageObject.messageOwner).path

    internal fun statsOf(manager: DownloadManager): DownloadStats = manager.stats

    internal fun resolveAttachFileName(info: DownloadInfo): String =
        info.messageObject?.let { getAttachFileName(it) } ?: info.fileName

    /** The record the queue holds for this attach file name. */
    internal fun findByDocumentId(attachFileName: String): DownloadInfo? = downloadQueue.find(attachFileName)

    /**
     * The queue's record, else the stored one, else a new record (state 0, not yet stored) built
     * from the message's document.
     */
    internal fun findOrCreate(messageObject: MessageObject, attachFileName: String?): DownloadInfo? {
        val name = attachFileName ?: getAttachFileName(messageObject)
        downloadQueue.find(name)?.let { return it }
        val documentId = messageObject.getFileId() ?: return null
        downloadInfoDao.queryByDocumentId(documentId)?.let { it.messageObject = it.messageObject ?: messageObject; return it }
        val document = messageObject.document
        return DownloadInfo(
            documentId = documentId,
            fileName = FileLoader.getDocumentFileName(document).ifEmpty { name },
            filePath = FileLoader.getInstance(account).getPathToMessage(messageObject.messageOwner).path,
            fileSize = messageObject.size,
            fileMime = document?.mime_type ?: "",
            duration = (messageObject.duration * 1000).toLong(),
            messageData = MessageByteConverter.fromFileOwner(messageObject.messageOwner),
            hash = messageObject.messageOwner.hashCode(),
            state = 0,
            date = System.currentTimeMillis(),
            watchTime = 0,
            mid = messageObject.id,
            dialogId = messageObject.dialogId,
            privateFlag = "publicFolder"
        ).also { it.messageObject = messageObject }
    }

    /**
     * Queues the message's file for download: the record is stored with state 0 and FileLoader
     * starts it as soon as fewer than [MAX_RUNNING] downloads run. [path] is the download path type
     * ("publicFolder" or "privateFolder") kept with the record. An already downloaded file is left alone.
     */
    @JvmOverloads
    fun startDownload(messageObject: MessageObject, path: String, isGiftVip: Boolean, listener: DownloadListener? = null) {
        val name = getAttachFileName(messageObject)
        if (name.isEmpty() || !pending.add(name)) {
            return
        }
        listener?.let { listeners.addListener(name, it) }
        scope.launch {
            val info = findOrCreate(messageObject, name)
            if (info == null || info.state == 1 && File(info.filePath).isFile) {
                pending.remove(name)
                return@launch
            }
            val isNew = downloadInfoDao.queryByDocumentId(info.documentId) == null
            info.state = 0
            info.privateFlag = path
            downloadInfoDao.insertOrUpdate(info)
            downloadInfoDao.updatePrivateFlag(info.documentId, path)
            if (isNew) {
                AndroidUtilities.runOnUIThread { listeners.dispatchNew(info) }
            }
            stats.recordStart(name, messageObject, info.fileSize, listener, isGiftVip, 0, FileLoader.getInstance(account).getDownloadTelemetryConcurrentCount(), downloadQueue.snapshotCount())
            downloadQueue.enqueue(name, info)
            pending.remove(name)
            pump()
        }
    }

    /** Starts waiting downloads while slots are free. */
    private fun pump() {
        while (true) {
            val (name, info) = downloadQueue.nextToRun(MAX_RUNNING) ?: return
            val messageObject = info.messageObject ?: continue
            stats.markActive(name)
            FileLoader.getInstance(account).loadFile(messageObject.document, messageObject, 0, 0)
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.waitDownload2Download)
            }
        }
    }

    /** True when the message's file is already in its place on disk. */
    fun isMessageDownloaded(messageObject: MessageObject): Boolean {
        val file = FileLoader.getInstance(account).getPathToMessage(messageObject.messageOwner)
        return file.isFile && file.length() > 0
    }

    /**
     * Queues every message of [list] that has a file and is not downloaded yet, to the chosen download path.
     * While the settings ask each time ("no_ask" off), the folder dialog asks first and its Confirm queues them.
     */
    @JvmOverloads
    fun downloadMessages(list: List<MessageObject>, folderType: String? = null) {
        val activity = LaunchActivity.instance
        if (folderType == null && !LanmerexPrefs.getBooleanPref("no_ask", false) && activity != null) {
            PathSelectDialog.Builder(activity).setConfirmListener { _, type, _ -> downloadMessages(list, type) }.create().show()
            return
        }
        val path = folderType ?: LanmerexPrefs.getStringPref("downloadPathType", "publicFolder")
        list.filter { it.getFileId() != null && !isMessageDownloaded(it) }.forEach { startDownload(it, path, false) }
    }

    /** Marks a started message as running in the queue (FileLoader already loads it). */
    internal fun markQueued(messageObject: MessageObject) {
        val name = getAttachFileName(messageObject)
        pending.remove(name)
        downloadQueue.find(name)?.let { downloadQueue.markRunning(name) }
    }

    /**
     * Stops loading the message's file in FileLoader. True when FileLoader was loading it, that is
     * when a download was actually cancelled.
     */
    fun cancelDownload(messageObject: MessageObject): Boolean {
        val wasLoading = isDownloading(messageObject)
        messageObject.document?.let { FileLoader.getInstance(account).cancelLoadFile(it) }
        return wasLoading
    }

    /**
     * Hands the message's file to [source]. For the player, FileLoader starts loading it now
     * (outside the download queue, so no download record is made), unless it is already on
     * disk; [onAttached] (the screen's playback report task, if any) runs on the UI thread.
     */
    fun attachPlayer(messageObject: MessageObject, source: PlaySource, onAttached: Runnable?) {
        val document = messageObject.document ?: return
        if (source == PlaySource.PLAYER && !isMessageDownloaded(messageObject)) {
            FileLoader.getInstance(account).loadFile(document, messageObject, 1, 0)
        }
        onAttached?.let { AndroidUtilities.runOnUIThread(it) }
    }

    /**
     * Takes the record out of the queue, stops its file and stores [state] (2 paused while it was
     * downloading, so [startDownloading] resumes it; 0 paused by the user: listed as not downloaded, with its start button);
     * the listeners get update 2 (paused: the page's "Downloading" header reads its label again), and
     * the downloads page's wait-queue row reads the queue again.
     */
    fun pauseDownload(info: DownloadInfo, state: Int) {
        val name = resolveAttachFileName(info)
        downloadQueue.remove(name)
        pending.remove(name)
        info.messageObject?.let { cancelDownload(it) }
        info.state = state
        unfinishedList.addIfAbsent(info)
        scope.launch {
            downloadInfoDao.update(info)
            pump()
        }
        AndroidUtilities.runOnUIThread {
            listeners.dispatchInfoUpdate(name, info, 2)
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.waitDownloadDelete)
        }
    }

    /**
     * The wait queue's delete button (WaitDownloadFragment through DownloadController2): takes the
     * record out of the wait queue; it stays in the downloads list, paused by the user (state 0).
     */
    fun enqueue(info: DownloadInfo) {
        pauseDownload(info, 0)
    }

    /** Pauses every running and waiting download with state 2 (resumed by [startDownloading]). */
    fun stopAll() {
        downloadQueue.downloadInfos().forEach { pauseDownload(it, 2) }
        dispatchState(true)
    }

    /** Pauses every running and waiting download as the user's pause (state 0). */
    fun pauseAll() {
        downloadQueue.downloadInfos().forEach { pauseDownload(it, 0) }
    }

    /**
     * Resumes the records that [stopAll] paused (state 2) and reads [finishedList] again (the
     * downloads page calls it when it opens); the state listeners then reload their lists.
     */
    fun startDownloading() {
        dispatchState(false)
        scope.launch {
            val stopped = withFolders(downloadInfoDao.all.filter { it.state == 2 })
            // as ResumeDownloadHelper: only over a network whose "go on downloading" switch is on
            if (LanmerexSettings.instance.isWifiContinueDownload && NetworkSettings.isWifiOpen || LanmerexSettings.instance.netContinueDownload && NetworkSettings.isFlowOpen) {
                stopped.forEach { info -> info.messageObject?.let { startDownload(it, info.privateFlag, false) } }
            }
            refreshLists()
            dispatchState(true)
        }
    }

    /** Deletes the file (the folder's copy and the loaded one) and its record (and its play-history entry); the state listeners then reload their lists (their headers' counts). */
    fun deleteDownload(info: DownloadInfo) {
        pauseDownloadIfQueued(info)
        scope.launch {
            DeleteDownloadTask(info, this@DownloadManager).invoke()
            // the loaded file the folder's copy was made from goes too, so the chat can download it again
            info.messageObject?.let { FileLoader.getInstance(account).getPathToMessage(it.messageOwner).delete() }
            AndroidUtilities.runOnUIThread {
                finishedList.remove(info)
                unfinishedList.remove(info)
                listeners.dispatchDeleted(info)
                dispatchState(true)
            }
        }
    }

    private fun pauseDownloadIfQueued(info: DownloadInfo) {
        val name = resolveAttachFileName(info)
        if (downloadQueue.find(name) != null) {
            downloadQueue.remove(name)
            info.messageObject?.let { cancelDownload(it) }
            scope.launch { pump() }
        }
    }

    /** Reloads [finishedList] and the unfinished records from the database; returns downloaded, not downloaded and waiting lists. */
    suspend fun refreshLists(): Triple<ArrayList<DownloadInfo>, ArrayList<DownloadInfo>, ArrayList<DownloadInfo>> {
        val lists = CollectDownloadListsTask(this).invoke()
        listOf(lists.first, lists.second, lists.third).forEach { withFolders(it) }
        withContext(Dispatchers.Main) {
            finishedList.clear()
            finishedList.addAll(lists.first.sortedByDescending { it.date })
            unfinishedList.clear()
            unfinishedList.addAll(lists.second + lists.third)
        }
        return lists
    }

    /** [list] with each record's stored download folder, which the generated DAO's reads leave at its default. */
    private fun withFolders(list: List<DownloadInfo>) = list.onEach { it.privateFlag = downloadInfoDao.queryPrivateFlag(it.documentId) ?: it.privateFlag }

    private fun onFileLoaded(name: String, file: File) {
        val info = downloadQueue.find(name) ?: return
        downloadQueue.remove(name)
        stats.recordSpeed(info.fileSize, 0, stats.finish(name, info.documentId, info.fileSize))
        info.state = 1
        info.filePath = file.path
        info.currentDownloadedSize = info.fileSize
        finishedList.add(0, info)
        unfinishedList.remove(info)
        scope.launch {
            info.filePath = placeInFolder(file, info).path
            downloadInfoDao.update(info)
            RecentPlayManager.setDownloaded(info.documentId, true)
            pump()
        }
        listeners.dispatchSuccess(name, info)
    }

    /** A copy of the loaded [file] in the folder the record was downloaded for (the file itself when it can't be copied). */
    private fun placeInFolder(file: File, info: DownloadInfo): File = runCatching {
        val dir = if (info.privateFlag == "secretFolder") getAppDownloadDir() else getPublicDownloadDir()
        val target = File(dir, info.fileName).let { if (it.exists()) File(dir, "${info.documentId}_${info.fileName}") else it }
        file.copyTo(target, true)
    }.getOrElse { FileLog.e(it); file }

    private fun onFileFailed(name: String) {
        val info = downloadQueue.find(name) ?: return
        downloadQueue.remove(name)
        stats.finish(name, info.documentId, 0)
        unfinishedList.addIfAbsent(info)
        scope.launch { pump() }
        listeners.dispatchFailed(name, info, true)
    }

    /** Callbacks about downloads; every method is optional. */
    interface DownloadListener {
        fun onNewDownload(info: DownloadInfo) {}
        fun onDownloadInfoUpdate(info: DownloadInfo, update: Int) {}
        fun onDeleteDownload(info: DownloadInfo) {}
        fun onDownloadFailed(info: DownloadInfo, network: Boolean) {}
        fun onDownloadProgressUpdate(info: DownloadInfo) {}
        fun onDownloadSuccess(info: DownloadInfo) {}
    }

    /** Running and waiting downloads by attach file name, in the order they were queued. */
    internal class TaskQueue {
        private val entries = LinkedHashMap<String, DownloadInfo>()
        private val running = HashSet<String>()

        @Synchronized fun enqueue(name: String, info: DownloadInfo) {
            entries[name] = info
        }

        @Synchronized fun find(name: String): DownloadInfo? = entries[name]

        /** 1 running, 0 waiting, null not queued. */
        @Synchronized fun findStatus(name: String): Int? = if (!entries.containsKey(name)) null else if (running.contains(name)) 1 else 0

        @Synchronized fun downloadInfos(): List<DownloadInfo> = ArrayList(entries.values)

        @Synchronized fun waitingInfos(): List<DownloadInfo> = entries.filterKeys { !running.contains(it) }.values.toList()

        @Synchronized fun snapshotCount(): Int = entries.size

        @Synchronized fun markRunning(name: String) {
            if (entries.containsKey(name)) running.add(name)
        }

        @Synchronized fun remove(name: String) {
            entries.remove(name)
            running.remove(name)
        }

        /**
         * Moves the waiting entry at [from] to [to] (positions among the waiting entries only), so
         * it starts before or after the others; running entries keep their places.
         */
        @Synchronized fun moveWaiting(from: Int, to: Int) {
            val waiting = entries.entries.filter { !running.contains(it.key) }.map { it.key to it.value }.toMutableList()
            if (from !in waiting.indices || to !in waiting.indices || from == to) return
            waiting.add(to, waiting.removeAt(from))
            val runningEntries = entries.entries.filter { running.contains(it.key) }.map { it.key to it.value }
            entries.clear()
            runningEntries.forEach { entries[it.first] = it.second }
            waiting.forEach { entries[it.first] = it.second }
        }

        /** The first waiting entry, marked running, when fewer than [max] run. */
        @Synchronized fun nextToRun(max: Int): Pair<String, DownloadInfo>? {
            if (running.size >= max) return null
            val next = entries.entries.firstOrNull { !running.contains(it.key) } ?: return null
            running.add(next.key)
            return next.key to next.value
        }
    }

    /** Start times and measured speeds of downloads, kept for the download sheets' estimates. */
    internal class DownloadStats {
        class Sample(val bytesPerSecond: Long)

        private val startedAt = HashMap<String, Long>()
        private val samples = HashMap<Long, Sample>()

        @Volatile var lastSpeed = 0L
            private set

        @Synchronized fun sampleOf(documentId: Long): Sample? = samples[documentId]

        @Synchronized fun markActive(name: String) {
            startedAt[name] = System.currentTimeMillis()
        }

        @Synchronized fun recordStart(name: String, messageObject: MessageObject, size: Long, listener: DownloadListener?,
                                      premium: Boolean, alreadyDownloaded: Long, concurrent: Int, queued: Int) {
            startedAt.putIfAbsent(name, System.currentTimeMillis())
            FileLog.d("download start $name msg=${messageObject.id} size=$size done=$alreadyDownloaded premium=$premium running=$concurrent queued=$queued")
        }

        /** Ends the measure of [name]; a download of [size] bytes keeps its speed for [documentId]. */
        @Synchronized fun finish(name: String, documentId: Long, size: Long): Sample? {
            val start = startedAt.remove(name) ?: return null
            val elapsed = System.currentTimeMillis() - start
            if (size <= 0) return samples[documentId]
            return Sample(size * 1000 / maxOf(elapsed, 1)).also { samples[documentId] = it }
        }

        @Synchronized fun recordSpeed(size: Long, alreadyDownloaded: Long, sample: Sample?) {
            if (sample != null) {
                lastSpeed = if (sample.bytesPerSecond > 0) sample.bytesPerSecond else lastSpeed
            }
            FileLog.d("download speed size=$size done=$alreadyDownloaded speed=$lastSpeed")
        }
    }

    /** Hears when the manager pauses all its downloads (paused true) or resumes them (false). */
    fun interface StateListener {
        fun onStateChanged(paused: Boolean)
    }

    private val stateListeners = java.util.concurrent.CopyOnWriteArrayList<StateListener>()

    fun addStateListener(listener: StateListener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener)
    }

    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    private fun dispatchState(paused: Boolean) {
        AndroidUtilities.runOnUIThread { stateListeners.forEach { it.onStateChanged(paused) } }
    }

    /**
     * The downloads page reports that it was opened from [entry] ("settings", or "download_limit"
     * when a download limit sent the user there). True means the report settles the visit: a page
     * opened because of the limit must not start the stopped downloads again.
     */
    fun reportDownloadPageView(entry: String): Boolean {
        FileLog.d("downloads page opened from $entry")
        return entry == "download_limit"
    }

    /** The downloads page's delete action on its selection: each record is deleted with its file. */
    fun forward(list: ArrayList<DownloadInfo>) {
        list.forEach { deleteDownload(it) }
    }

    companion object {

        /** Downloads that run in FileLoader at once; the rest wait in the queue. */
        const val MAX_RUNNING = 3

        private val instances = arrayOfNulls<DownloadManager>(10)

        @JvmStatic
        fun getInstance(account: Int): DownloadManager {
            synchronized(instances) {
                return instances[account] ?: DownloadManager().also {
                    it.account = account
                    instances[account] = it
                    it.attach()
                }
            }
        }

        /** The manager of the selected account. */
        @JvmStatic
        fun getInstance(): DownloadManager = getInstance(UserConfig.selectedAccount)

        @get:JvmName("selectedAccountInstance")
        val instance: DownloadManager get() = getInstance(UserConfig.selectedAccount)

        @JvmStatic
        @get:JvmName("selectedInstanceValue")
        val selectedInstance: DownloadManager get() = getInstance(UserConfig.selectedAccount)

        /** The selected account's manager (the form DownloadPathSettingActivity and the download lists call). */
        fun getSelectedInstance(): DownloadManager = getInstance(UserConfig.selectedAccount)

        @JvmStatic
        val currentAccountInstance: DownloadManager get() = getInstance(UserConfig.selectedAccount)

        /** Pauses the managers' downloads when the app goes to the background and resumes them on return. */
        @JvmStatic
        fun initialize() {
            synchronized(instances) {
                if (foregroundListener != null) return
                val detector = ForegroundDetector.getInstance() ?: return
                foregroundListener = ForegroundListener().also { detector.addListener(it) }
            }
        }

        private var foregroundListener: ForegroundListener? = null

        /** Writes the queue's records, so that the list queries read their current state. */
        suspend fun prepareLists(manager: DownloadManager) {
            manager.downloadQueue.downloadInfos().forEach {
                manager.downloadInfoDao.insertOrUpdate(it)
                manager.downloadInfoDao.updatePrivateFlag(it.documentId, it.privateFlag)
            }
        }

        @JvmStatic
        fun getAttachFileName(messageObject: MessageObject): String =
            FileLoader.getAttachFileName(messageObject.document ?: MessageObject.getMedia(messageObject.messageOwner))

        fun companionFileName(messageObject: MessageObject): String = getAttachFileName(messageObject)

        fun accountIdOf(manager: DownloadManager): Int = manager.account

        fun getAccountKey(manager: DownloadManager): String = manager.account.toString()

        /** An account key stands for a signed-in account. */
        fun isAccountActive(key: String): Boolean {
            val account = key.toIntOrNull() ?: return false
            return account in 0 until UserConfig.MAX_ACCOUNT_COUNT && UserConfig.getInstance(account).isClientActivated
        }

        class ForegroundListener : ForegroundDetector.Listener {
            override fun onBecameForeground() {
                // Every non-null manager whose account key is active resumes, the same set that
                // onBecameBackground stops.
                instances.forEach { if (it != null && isAccountActive(getAccountKey(it))) it.startDownloading() }
            }
            override fun onBecameBackground() {
                val list = ArrayList<DownloadManager>()
                // Only non-null managers whose account key is active are paused. Their keys go
                // into an ordered set, so duplicate keys collapse. The diagnostic is posted before
                // stopAll is called on each manager.
                instances.forEach { if (it != null && isAccountActive(getAccountKey(it))) list.add(it) }
                val set = LinkedHashSet<String>()
                list.forEach { set.add(getAccountKey(it)) }
                list.forEach { it.stopAll() }
            }
        }
    }

    /** A download row's pause button (DownloadFileViewHolder): the user's pause (state 0). */
    fun stopDownload(info: DownloadInfo) = pauseDownload(info, 0)

    /** The music row's pause button (DownloadAudioViewHolder): the user's pause (state 0). */
    fun pauseDownload(info: DownloadInfo) = pauseDownload(info, 0)

    /** A download row's start button: queues the record's message again, to the path it was saved for. */
    fun startDownload(info: DownloadInfo, isGiftVip: Boolean) {
        info.messageObject?.let { startDownload(it, info.privateFlag, isGiftVip) }
    }

    /**
     * A tap on a download row (DownloadFragment): the record's recent-play entry is flagged as a
     * document the user has on disk.
     */
    fun markClicked(info: DownloadInfo) {
        scope.launch { DocumentFlagTask(info).run() }
    }

    /**
     * The row's file was really opened or played (DownloadFragment): its watchTime becomes now, which
     * the "recently watched" order (139) sorts by; listeners get update 1 so that list re-sorts.
     */
    fun markOpened(info: DownloadInfo) {
        info.watchTime = System.currentTimeMillis()
        scope.launch { WatchTimeUpdate(this@DownloadManager, info, info.watchTime).run() }
        listeners.dispatchInfoUpdate(resolveAttachFileName(info), info, 1)
    }

    /** A paused row tapped again (DownloadFragment): queues it as [startDownload] does. */
    fun resumeDownload(info: DownloadInfo, isGiftVip: Boolean) = startDownload(info, isGiftVip)

    /** The section header's "resume all": every record of [list] is queued again. */
    fun resumeDownloads(list: List<DownloadInfo>) {
        ArrayList(list).forEach { resumeDownload(it, false) }
    }

    /** The section header's "pause all": every record of [list] gets the user's pause (state 0). */
    fun pauseDownloads(list: List<DownloadInfo>) {
        ArrayList(list).forEach { pauseDownload(it, 0) }
    }

    /** A listener of every download of the account (the drawer's download icon and summary). */
    interface GlobalDownloadListener : DownloadListener

    fun registerGlobalListener(listener: GlobalDownloadListener) = addGlobalListener(listener)

    fun unregisterGlobalListener(listener: GlobalDownloadListener) = removeGlobalListener(listener)

    /**
     * The stored records, read on an IO thread even when asked from the main thread (the drawer
     * reads its counts while it is shown).
     */
    private fun storedInfos(): List<DownloadInfo> = runBlocking(Dispatchers.IO) { downloadInfoDao.all }

    /** Every finished download (stored state 1). */
    val allFinishDownload: List<DownloadInfo>
        get() = storedInfos().filter { it.isDownloaded() }

    /** The downloads running or waiting in the queue now. */
    val allDownloading: List<DownloadInfo>
        get() = downloadQueue.downloadInfos()

    /** Every download not finished: queued, stopped (2) or paused by the user (0). */
    val allUnDownload: List<DownloadInfo>
        get() = storedInfos().filter { !it.isDownloaded() }

    /** How many unfinished downloads are paused (stopped or paused by the user) and not queued. */
    val pauseCount: Int
        get() {
            val queued = downloadQueue.downloadInfos().map { it.documentId }.toSet()
            return storedInfos().count { (it.state == 0 || it.state == 2) && it.documentId !in queued }
        }

    /** The folder new downloads go to: the public or the app's own folder, as DownloadPathSettingActivity stored it. */
    val destFileDir: String
        get() = (if (LanmerexPrefs.getStringPref("downloadPathType", "publicFolder") == "secretFolder") getAppDownloadDir() else getPublicDownloadDir()).absolutePath
}

/** Stores every record of [list] (insert or replace). */
private fun DownloadInfoDao.insertOrUpdate(list: List<DownloadInfo>) = list.forEach { insertOrUpdate(it) }

/** Records stopped while downloading (state 2), which wait to be resumed. */
private fun DownloadInfoDao.getWaitDownloadList(): List<DownloadInfo> = all.filter { it.state == 2 }

private fun DownloadInfoDao.updateWatchTimeByDocumentId(documentId: Long, watchTime: Long) = updateWatchByDocumentId(documentId, watchTime)
