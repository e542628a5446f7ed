/*
 * Tracks download records in memory: two maps keyed by attachment file name hold active and
 * inactive entries, and three lists hold pending, ready and queued records, each skipping a repeat
 * documentId on add. Name lookups hit the maps by key, then scan lists through a caller-given
 * resolver; markActive and markInactive move an entry between maps, and the queue is consumed from
 * its front.
 */
package app.cache.format

import com.lanmerex.download.DownloadInfo

internal class DownloadQueue {

    /**
     * An entry sits in at most one map, since markActive and markInactive each remove it from the
     * other.
     */
    private val activeByName = mutableMapOf<String, DownloadInfo>()
    private val inactiveByName = mutableMapOf<String, DownloadInfo>()
    private val pendingList = mutableListOf<DownloadInfo>()
    private val readyList = mutableListOf<DownloadInfo>()
    private val queue = mutableListOf<DownloadInfo>()

    fun clearAll() {
        activeByName.clear()
        inactiveByName.clear()
        pendingList.clear()
        readyList.clear()
        queue.clear()
    }

    fun addPending(downloadInfo: DownloadInfo) {
        if (pendingList.none { it.documentId == downloadInfo.documentId }) {
            pendingList.add(downloadInfo)
        }
    }

    fun addReady(downloadInfo: DownloadInfo) {
        if (readyList.none { it.documentId == downloadInfo.documentId }) {
            readyList.add(downloadInfo)
        }
    }

    fun addQueued(downloadInfo: DownloadInfo) {
        if (queue.none { it.documentId == downloadInfo.documentId }) {
            queue.add(downloadInfo)
        }
    }

    fun getFinishedDownloads(): List<DownloadInfo> = activeByName.values.toList()

    fun getPendingList(): List<DownloadInfo> = pendingList.toList()

    fun getReadyList(): List<DownloadInfo> = readyList.toList()

    fun getQueue(): List<DownloadInfo> = queue.toList()

    /**
     * Snapshots then empties the queue.
     */
    fun drainQueue(): List<DownloadInfo> {
        val drained = queue.toList()
        queue.clear()
        return drained
    }

    fun findDownloadByResolver(
        attachFileName: String,
        attachResolver: (DownloadInfo) -> String?
    ): DownloadInfo? {
        // Lists are scanned with the resolver, so the first match wins in the order active,
        // inactive, pending, ready, queue.
        return activeByName[attachFileName]
            ?: inactiveByName[attachFileName]
            ?: pendingList.firstOrNull { attachResolver.invoke(it) == attachFileName }
            ?: readyList.firstOrNull { attachResolver.invoke(it) == attachFileName }
            ?: queue.firstOrNull { attachResolver.invoke(it) == attachFileName }
    }

    fun findReadyByResolver(
        attachFileName: String,
        attachResolver: (DownloadInfo) -> String?
    ): DownloadInfo? {
        return activeByName[attachFileName]
            ?: inactiveByName[attachFileName]
            ?: readyList.firstOrNull { attachResolver.invoke(it) == attachFileName }
    }

    fun getInactiveByName(attachFileName: String): DownloadInfo? = inactiveByName[attachFileName]

    fun getActiveByName(attachFileName: String): DownloadInfo? = activeByName[attachFileName]

    fun containsDocument(documentId: Long): Boolean {
        return pendingList.any { it.documentId == documentId }
    }

    fun containsInactive(attachFileName: String): Boolean {
        return inactiveByName.containsKey(attachFileName)
    }

    fun markInactive(
        attachFileName: String,
        downloadInfo: DownloadInfo
    ) {
        activeByName.remove(attachFileName)
        inactiveByName[attachFileName] = downloadInfo
    }

    fun markActive(attachFileName: String, downloadInfo: DownloadInfo) {
        inactiveByName.remove(attachFileName)
        activeByName[attachFileName] = downloadInfo
    }

    /**
     * toIndex counts after removal: moving 0 to 2 in [a,b,c,d] gives [b,c,a,d]; bad indices throw.
     */
    fun moveQueueItem(fromIndex: Int, toIndex: Int) {
        val movedItem = queue.removeAt(fromIndex)
        queue.add(toIndex, movedItem)
    }

    /**
     * A null name is ignored; lists are untouched.
     */
    fun removeByName(attachFileName: String?) {
        val name = attachFileName ?: return
        activeByName.remove(name)
        inactiveByName.remove(name)
    }

    /**
     * Returns the record to pending unless its documentId is already there, drops ready entries
     * with that documentId and clears the name from both maps; queued entries stay.
     */
    fun replaceDownload(downloadInfo: DownloadInfo, attachFileName: String) {
        addPending(downloadInfo)
        readyList.removeAll {
            it.documentId == downloadInfo.documentId
        }
        inactiveByName.remove(attachFileName)
        activeByName.remove(attachFileName)
    }

    /**
     * Gives null when empty instead of throwing; taking from the front keeps insertion order.
     */
    fun takeFirstQueued(): DownloadInfo? {
        return if (queue.isEmpty()) {
            null
        } else {
            queue.removeAt(0)
        }
    }

    /**
     * List removals match by equality, unlike the documentId check on add.
     */
    fun removeDownload(downloadInfo: DownloadInfo, attachFileName: String?) {
        removeByName(attachFileName)
        pendingList.remove(downloadInfo)
        readyList.remove(downloadInfo)
        queue.remove(downloadInfo)
    }

    fun activeCount(): Int = activeByName.size

    fun removeFromQueue(downloadInfo: DownloadInfo): Boolean = queue.remove(downloadInfo)

    /**
     * Replaces the contents wholesale, bypassing the documentId check of addPending.
     */
    fun setPendingList(list: List<DownloadInfo>) {
        pendingList.clear()
        pendingList.addAll(list)
    }

    fun setQueue(list: List<DownloadInfo>) {
        queue.clear()
        queue.addAll(list)
    }

    fun setReadyList(list: List<DownloadInfo>) {
        readyList.clear()
        readyList.addAll(list)
    }

    /**
     * Throws for an index outside 0 until getQueueSize().
     */
    fun getQueuedAt(index: Int): DownloadInfo = queue[index]

    fun isQueueEmpty(): Boolean = queue.isEmpty()

    fun getQueueSize(): Int = queue.size
}
