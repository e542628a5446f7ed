/*
 * Stores how far each video has been watched, keyed by document id in a local database, and serves
 * the stored history back as flows. Player and WebView callbacks read the position and duration,
 * then pass them to savePlayRecord. That method works out progress and completion, then updates
 * the row for the document or builds a new row from message metadata. The launch helpers run this
 * on a caller-supplied scope without suspending the caller. Saving never trims, so history only
 * shrinks to the newest 300 rows when trimHistory is called.
 */
package app.recentplay

import app.cache.format.MessageByteConverter
import app.cache.format.MessageDbUtils
import app.db.migration.TimelineDatabaseHolder
import app.disk.api.getDcId
import app.disk.api.getFileId
import com.lanmerex.recentplay.RecentPlayInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.first
import org.telegram.messenger.MessageObject
import org.telegram.ui.Components.PhotoViewerWebView
import org.telegram.ui.Components.VideoPlayer
import lanmerex.prefs.LanmerexPrefs

/**
 * 播放记录管理器。
 *
 * 负责保存视频播放位置、判定播放完成状态、维护播放历史数据。
 * 历史记录上限为 [MAX_RECENT_PLAY_HISTORY] 条，超出部分由 [trimHistory] 裁剪。
 *
 * 播放进度的持久化逻辑分为三类入口：
 * - [playerProgress]：独立播放器回调
 * - [webViewProgress]：WebView 内嵌播放器回调
 * - [savePlayRecord]：通用底层保存方法
 */
object RecentPlayManager {

    /** 播放历史最大保留条数，超出后最旧的记录会被裁剪 */
    private const val MAX_RECENT_PLAY_HISTORY = 300

    /** 获取最近播放信息的 DAO 实例 */
    private val recentPlayInfoDao get() = TimelineDatabaseHolder.instance.getDefaultDatabase().recentPlayInfoDao()

    /** 获取下载信息的 DAO 实例 */
    private val downloadInfoDao get() = TimelineDatabaseHolder.instance.getDefaultDatabase().downloadInfoDao()

    /** 异步裁剪超出 [MAX_RECENT_PLAY_HISTORY] 的播放历史记录 */
    suspend fun trimHistory() {
        withContext(Dispatchers.IO) {
            // The code relies on allSortByTime listing the newest rows first, because it deletes
            // the tail of the list.
            val all = recentPlayInfoDao.allSortByTime
            if (all.size <= MAX_RECENT_PLAY_HISTORY) return@withContext
            // 保留最近的记录，删除超出的旧记录
            val toRemove = all.subList(MAX_RECENT_PLAY_HISTORY, all.size)
            // Example: with 350 rows, subList(300, 350) deletes the 50 rows after the first 300.
            recentPlayInfoDao.deleteList(toRemove)
        }
    }

    /** 清空所有播放记录 */
    suspend fun clearAll() {
        withContext(Dispatchers.IO) {
            recentPlayInfoDao.deleteAll()
        }
    }

    /** 删除指定 [infoList] 列表中的所有播放记录 */
    suspend fun deleteList(infoList: List<RecentPlayInfo>) {
        withContext(Dispatchers.IO) {
            recentPlayInfoDao.deleteList(infoList)
        }
    }

    /** 提供分页的播放历史视图 */
    fun topPlayHistoryFlow(limit: Int, offset: Int) = flow {
        // The query runs on the IO dispatcher, whatever dispatcher collects this cold flow.
        val all = withContext(Dispatchers.IO) { recentPlayInfoDao.queryTopNPlayHistory(limit, offset) }
        // A short page ends paging. With limit 20, offset 40 and 15 rows back, nextOffset is 55
        // and isEnd is true. A full page reports not-end even when no rows remain, so the next
        // request returns empty and only then ends.
        val isEnd = all.size < limit
        val nextOffset = offset + all.size
        emit(
            LoadRecentPlayResult(
                offset = nextOffset,
                recentPlayInfos = all,
                isEnd = isEnd
            )
        )
    }

    /** 提供分页的未完成播放视图 */
    fun topUnfinishedFlow(limit: Int, offset: Int) = flow {
        // This uses the same paging rule as topPlayHistoryFlow; the DAO query decides which rows
        // count as unfinished.
        val all = withContext(Dispatchers.IO) { recentPlayInfoDao.queryTopUnFinishedPlayHistory(limit, offset) }
        val isEnd = all.size < limit
        val nextOffset = offset + all.size
        emit(
            LoadRecentPlayResult(
                offset = nextOffset,
                recentPlayInfos = all,
                isEnd = isEnd
            )
        )
    }

    /** 通过消息 ID ([msgId]) 与对话 ID ([dialogId]) 查询播放记录 */
    fun recordFlowByMsgId(msgId: Int, dialogId: Long) = flow {
        // Each collection runs one lookup and emits its result once.
        val record = recentPlayInfoDao.queryByMsgIdAndDialogId(msgId, dialogId)
        emit(record)
    }

    /**
     * 保存播放进度记录。
     *
     * @param message   当前播放的消息对象
     * @param position  播放位置（毫秒）
     * @param duration  视频总时长（毫秒），小于等于 0 时跳过保存
     * @param isFinished 是否已完成观看，若进度超过 99% 也会被标记为完成
     */
    suspend fun savePlayRecord(
        message: MessageObject,
        position: Long,
        duration: Long,
        isFinished: Boolean
    ) {
        // When the no-history preference is on, nothing is recorded, and the method returns before
        // any database work.
        val isNoHistory = LanmerexPrefs.globalPrefs()
            .getBoolean("is_open_no_history", false)
        if (isNoHistory) return
        // This guard keeps the progress division below from dividing by zero or producing a
        // negative ratio.
        if (duration <= 0) return
        withContext(Dispatchers.IO) {
            // Without a file id the web page's id is the key (a web-page video with no document);
            // with neither, 0 is still used as the lookup and storage key.
            val documentId = message.getFileId() ?: MessageObject.getMedia(message.messageOwner)?.webpage?.id ?: 0L
            var record = recentPlayInfoDao.queryByDocumentId(documentId)
            val progress = position.toFloat() / duration
            // 进度超过 99% 视为播放完成
            val finished = if (progress >= 0.99) true else isFinished
            // The download row supplies both the downloaded flag and the preferred file name.
            val download = downloadInfoDao.queryByDocumentId(documentId)
            val downloaded = download?.isDownloaded() ?: false
            // An existing row keeps its name, size, duration and ids; only the watch fields and
            // the download flag are refreshed.
            if (record != null) {
                // 更新已有记录
                record.lastWatchTimeMs = System.currentTimeMillis()
                record.curWatchPosMs = position
                record.progress = progress
                record.isDownloaded = downloaded
                record.isPlayFinished = finished
            } else {
                // 创建新记录
                val fileSize = message.document?.size ?: 0L
                // A dcId of -1 is stored when the message has none.
                val dcId = message.getDcId() ?: -1
                val fileOwner = MessageByteConverter.fromFileOwner(message.messageOwner)
                val webPage = MessageObject.getMedia(message.messageOwner)?.webpage
                // 按优先级获取文件名：下载信息 > 消息文件名 > Web 页面标题 > 默认视频文件名
                val fullFileName = download?.fileName
                    ?: (if (!message.documentName.isNullOrEmpty()) {
                        message.documentName
                    } else if (webPage != null) {
                        // A null title falls through to the return below, so web-page videos
                        // without a title are never recorded.
                        webPage.title
                    } else {
                        // The fallback name is built from the current time, so it differs on every
                        // call.
                        MessageDbUtils.buildVideoFileName(System.currentTimeMillis())
                    })
                    // 文件名若无法确定则跳过保存，避免数据不完整
                    ?: return@withContext
                // msgId and dialogId are stored here so that recordFlowByMsgId can find this row
                // later.
                record = RecentPlayInfo(
                    documentId = documentId,
                    fileName = fullFileName,
                    fileSize = fileSize,
                    durationMs = duration,
                    messageData = fileOwner,
                    hash = dcId,
                    lastWatchTimeMs = System.currentTimeMillis(),
                    messageId = message.id,
                    dialogId = message.dialogId,
                    curWatchPosMs = position,
                    progress = progress,
                    isDownloaded = downloaded,
                    isPlayFinished = finished
                )
            }
            // Both branches reach this single write: the updated row or the new one.
            recentPlayInfoDao.insertOrUpdate(record)
        }
    }

    /**
     * 从网页播放视图更新播放进度。
     *
     * @param webView    WebView 播放器实例
     * @param message    当前播放的消息对象
     * @param isFinished 是否已播放完成
     */
    suspend fun webViewProgress(
        webView: PhotoViewerWebView,
        message: MessageObject?,
        isFinished: Boolean
    ) {
        message ?: return
        // On finish the position is forced to the full duration, so the stored progress becomes
        // exactly 1.0.
        val curPosition = if (isFinished) webView.videoDuration else webView.currentPosition
        val duration = webView.videoDuration
        if (duration <= 0) return
        savePlayRecord(
            message = message,
            position = curPosition.toLong(),
            duration = duration.toLong(),
            isFinished = isFinished
        )
    }

    /**
     * 启动 WebView 播放进度的持久化协程。
     * 若 [coroutine] 为 null 则不执行任何操作。
     */
    fun launchWebViewProgress(
        webView: PhotoViewerWebView,
        message: MessageObject?,
        isFinished: Boolean,
        coroutine: CoroutineScope?
    ) {
        // With a null scope the save is silently dropped; otherwise the save is cancelled along
        // with the scope.
        coroutine?.launch {
            webViewProgress(webView, message, isFinished)
        }
    }

    /**
     * 从独立播放器更新播放进度。
     *
     * @param player     VideoPlayer 实例
     * @param message    当前播放的消息对象
     * @param isFinished 是否已播放完成
     */
    suspend fun playerProgress(
        player: VideoPlayer,
        message: MessageObject?,
        isFinished: Boolean
    ) {
        message ?: return
        // This follows the same rule as webViewProgress: a finished playback stores the full
        // duration as the position.
        val curPosition = if (isFinished) player.duration else player.currentPosition
        val duration = player.duration
        if (duration <= 0) return
        savePlayRecord(
            message = message,
            position = curPosition,
            duration = duration,
            isFinished = isFinished
        )
    }

    /**
     * 启动播放器进度的持久化协程。
     * 若 [coroutine] 为 null 则不执行任何操作。
     */
    fun launchPlayerProgress(
        player: VideoPlayer,
        message: MessageObject?,
        isFinished: Boolean,
        coroutine: CoroutineScope?
    ) {
        coroutine?.launch {
            playerProgress(player, message, isFinished)
        }
    }

    /**
     * 更新指定文件的下载状态。
     *
     * @param documentId  文件的 Document ID
     * @param isDownloaded 是否已下载完成
     */
    suspend fun setDownloaded(documentId: Long, isDownloaded: Boolean) {
        // Only rows that already exist are changed; a file downloaded before it is played gets no
        // row here.
        withContext(Dispatchers.IO) {
            var record = recentPlayInfoDao.queryByDocumentId(documentId)
            if (record != null) {
                record.isDownloaded = isDownloaded
                recentPlayInfoDao.update(record)
            }
        }
    }

    /** Marks the document's play record as downloaded (or not); a document never played has none. */
    suspend fun setDocumentFlag(documentId: Long, isDownloaded: Boolean) = setDownloaded(documentId, isDownloaded)

    /**
     * Unlinks the play history from a deleted download: the record is dropped when [deleteRecord],
     * else it stays in the history marked as not downloaded.
     */
    suspend fun removeByDocumentId(documentId: Long, deleteRecord: Boolean) {
        withContext(Dispatchers.IO) {
            val record = recentPlayInfoDao.queryByDocumentId(documentId) ?: return@withContext
            if (deleteRecord) {
                recentPlayInfoDao.deleteList(listOf(record))
            } else {
                record.isDownloaded = false
                recentPlayInfoDao.update(record)
            }
        }
    }

    /** Deletes the given play records (the history screen's multi-select delete). */
    suspend fun deleteRecords(records: List<RecentPlayInfo>) = deleteList(records)

    /** Deletes every play record (the history screen's clear-all and no-history mode). */
    suspend fun clearAllRecords() = clearAll()

    /** One page of the play history, newest first (the drawer's last plays). */
    suspend fun getPlayHistoryList(limit: Int, offset: Int): LoadRecentPlayResult =
        topPlayHistoryFlow(limit, offset).first()

    /** One page of the plays not watched to the end, newest first. */
    suspend fun getPlayHistoryUnFinishedList(limit: Int, offset: Int): LoadRecentPlayResult =
        topUnfinishedFlow(limit, offset).first()

    /** The play record of one message ([msgId] in [dialogId]), or null when it was never played. */
    suspend fun queryInfoByMsgId(msgId: Int, dialogId: Long): RecentPlayInfo? = withContext(Dispatchers.IO) {
        recentPlayInfoDao.queryByMsgIdAndDialogId(msgId, dialogId)
    }
}
