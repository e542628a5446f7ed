/*
 * Small suspend task classes break the start of a download into steps that run on the dispatcher
 * from NetworkProbeManager's state alias. DownloadStartTask drives them: it resolves the file id,
 * reads the stored record and partial bytes, and stops early when that record is in state 1.
 * Otherwise it finds or creates the working record, records speed and start statistics, and then
 * pauses, cancels and pauses, or queues the message. The other tasks each do one DAO write or flag
 * update, sharing only the manager instance passed to them.
 */
package com.lanmerex.download

import app.cache.format.DownloadDiagnostics
import app.cache.format.DownloadListener
import app.disk.api.getFileId
import app.disk.api.getFileName2
import app.disk.api.hasPhotoSize
import app.ids.NetworkProbeManager
import app.recentplay.RecentPlayManager
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.withContext
import org.telegram.messenger.FileLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import kotlin.jvm.internal.Ref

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
            withContext(NetworkProbeManager.instance.getStateAlias().dispatcher()) {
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
            val networkDispatcher = NetworkProbeManager.instance.getStateAlias().dispatcher()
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
            DownloadDiagnostics.markStarted(DownloadManager.accountIdOf(manager), fileName, dInfo.fileSize)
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
                DownloadDiagnostics.untrackCompleted(DownloadManager.accountIdOf(manager), fileName)
                manager.markQueued(messageObject)
            }
        }
    }
}
