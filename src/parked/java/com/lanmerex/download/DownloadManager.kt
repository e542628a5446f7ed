/*
 * Groups the download manager's work into small suspend task objects, each called like a function,
 * that read or change download records through the manager's downloadInfoDao. It also holds a
 * listener that starts or stops downloads when the app changes foreground state. Deletion comes in
 * layers: DeleteDownloadTask switches to the probe state's dispatcher and runs DeleteFileTask,
 * which removes the file, then the record, then the recent-play entry. DeleteDocumentTask removes
 * only the record.
 */
package com.lanmerex.download

import app.cache.format.DownloadDiagnostics
import app.ids.NetworkProbeManager
import app.recentplay.RecentPlayManager
import com.lanmerex.maze.UserInForegroundHelp
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import utils.FileUtils
import org.telegram.messenger.FileLog
import org.telegram.ui.Components.ForegroundDetector

class DownloadManager {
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
            withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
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
                info.isDownloaded && File(info.filePath).isFile
            } catch (e: Exception) {
                FileLog.e(e)
                false
            }
        }
    }


    companion object {

        class ForegroundListener : ForegroundDetector.Listener {
            override fun onBecameForeground() {
                val index = UserInForegroundHelp.getForegroundAccount()
                // Only indices 0 through 9 are looked up. An index such as -1 starts nothing, and
                // a null slot is skipped.
                if (index in 0..9) { instances[index]?.startDownloading() }
            }
            override fun onBecameBackground() {
                val list = ArrayList<DownloadManager>()
                // Only non-null managers whose account key is active are paused. Their keys go
                // into an ordered set, so duplicate keys collapse. The diagnostic is posted before
                // stopAll is called on each manager.
                instances.forEach { if (it != null && isAccountActive(getAccountKey(it))) list.add(it) }
                val set = LinkedHashSet<String>()
                list.forEach { set.add(getAccountKey(it)) }
                DownloadDiagnostics.postPauseBackground(set)
                list.forEach { it.stopAll() }
            }
        }
    }
}
