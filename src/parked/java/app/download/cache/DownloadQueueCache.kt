/*
 * Holds download records in two name-keyed maps (attached and pending) and three ordered lists
 * (primary, secondary, ready). The lists skip additions whose documentId is already present, while
 * the maps are keyed by an attach file name that the caller supplies. Name lookups check the maps
 * first, then run the ResultHandler over list elements. setPending and setAttached move a name
 * between the two maps, and promote moves a record from secondary into primary and drops its name
 * from both maps. The class has no locking of its own, and every getter returns a copy.
 */
package app.download.cache

import com.lanmerex.download.DownloadInfo
import resolver.ResultHandler

class DownloadQueueCache {
    /**
     * linkedMapOf keeps insertion order, so getAttachedValues lists records in the order their
     * names were first attached.
     */
    private val attachedByName = linkedMapOf<String, DownloadInfo>()
    private val pendingByName = linkedMapOf<String, DownloadInfo>()
    private val primaryList = arrayListOf<DownloadInfo>()
    private val secondaryList = arrayListOf<DownloadInfo>()
    private val readyList = arrayListOf<DownloadInfo>()

    fun clear() {
        attachedByName.clear()
        pendingByName.clear()
        primaryList.clear()
        secondaryList.clear()
        readyList.clear()
    }

    /**
     * Duplicates are judged by documentId, not equality, so a second record with the same
     * documentId is ignored even if its other fields differ.
     */
    fun addToPrimary(info: DownloadInfo) {
        if (primaryList.none { it.documentId == info.documentId }) {
            primaryList.add(info)
        }
    }

    fun addToSecondary(info: DownloadInfo) {
        if (secondaryList.none { it.documentId == info.documentId }) {
            secondaryList.add(info)
        }
    }

    fun addToReady(info: DownloadInfo) {
        if (readyList.none { it.documentId == info.documentId }) {
            readyList.add(info)
        }
    }

    fun getAttachedValues(): List<DownloadInfo> = attachedByName.values.toList()

    fun getPrimary(): List<DownloadInfo> = primaryList.toList()

    fun getSecondary(): List<DownloadInfo> = secondaryList.toList()

    fun getReady(): List<DownloadInfo> = readyList.toList()

    /**
     * Returns the ready items and empties the list in one call.
     */
    fun drainReady(): List<DownloadInfo> {
        val result = readyList.toList()
        readyList.clear()
        return result
    }

    /**
     * The search order is attached, pending, primary, secondary, then ready, and the first hit
     * wins. attachResolver is invoked per list element, so cost grows with list length.
     */
    fun findInfo(attachFileName: String, attachResolver: ResultHandler): DownloadInfo? {
        attachedByName[attachFileName]?.let { return it }
        pendingByName[attachFileName]?.let { return it }
        primaryList.firstOrNull { attachResolver(it) == attachFileName }?.let { return it }
        secondaryList.firstOrNull { attachResolver(it) == attachFileName }?.let { return it }
        return readyList.firstOrNull { attachResolver(it) == attachFileName }
    }

    fun findInSecondary(attachFileName: String, attachResolver: ResultHandler): DownloadInfo? {
        attachedByName[attachFileName]?.let { return it }
        pendingByName[attachFileName]?.let { return it }
        return secondaryList.firstOrNull { attachResolver(it) == attachFileName }
    }

    fun getPendingByName(attachFileName: String): DownloadInfo? = pendingByName[attachFileName]

    fun getAttachedByName(attachFileName: String): DownloadInfo? = attachedByName[attachFileName]

    /**
     * Only primaryList is checked, so a documentId held only in secondary or ready returns false.
     */
    fun containsDocumentId(documentId: Long): Boolean = primaryList.any { it.documentId == documentId }

    fun containsPendingName(attachFileName: String): Boolean = pendingByName.containsKey(attachFileName)

    /**
     * Removing the name from attached first keeps each name in at most one of the two maps.
     */
    fun setPending(attachFileName: String, info: DownloadInfo) {
        attachedByName.remove(attachFileName)
        pendingByName[attachFileName] = info
    }

    fun setAttached(attachFileName: String, info: DownloadInfo) {
        pendingByName.remove(attachFileName)
        attachedByName[attachFileName] = info
    }

    /**
     * The index to counts positions after the removal. Moving 0 to 2 in [A, B, C] gives [B, C, A],
     * and an out-of-range index throws IndexOutOfBoundsException.
     */
    fun moveReady(from: Int, to: Int) {
        val moved = readyList.removeAt(from)
        readyList.add(to, moved)
    }

    fun removeByName(attachFileName: String?) {
        if (attachFileName == null) {
            return
        }
        attachedByName.remove(attachFileName)
        pendingByName.remove(attachFileName)
    }

    /**
     * addToPrimary keeps any existing primary entry with the same documentId. Secondary entries
     * are removed by documentId, not by equality.
     */
    fun promote(info: DownloadInfo, attachFileName: String) {
        addToPrimary(info)
        secondaryList.removeAll { it.documentId == info.documentId }
        pendingByName.remove(attachFileName)
        attachedByName.remove(attachFileName)
    }

    /**
     * Takes the head of the list, so records leave in the order they were added or arranged by
     * moveReady.
     */
    fun pollReady(): DownloadInfo? {
        if (readyList.isEmpty()) {
            return null
        }
        return readyList.removeAt(0)
    }

    /**
     * Lists drop records by equality and only the first occurrence in each, unlike promote, which
     * matches by documentId. A null name skips the map removal.
     */
    fun removeInfo(info: DownloadInfo, attachFileName: String?) {
        removeByName(attachFileName)
        primaryList.remove(info)
        secondaryList.remove(info)
        readyList.remove(info)
    }

    fun attachedCount(): Int = attachedByName.size

    fun removeFromReady(info: DownloadInfo): Boolean = readyList.remove(info)

    /**
     * The replace methods bypass the documentId check, so duplicates in items are kept.
     */
    fun replacePrimary(items: List<DownloadInfo>) {
        primaryList.clear()
        primaryList.addAll(items)
    }

    fun replaceReady(items: List<DownloadInfo>) {
        readyList.clear()
        readyList.addAll(items)
    }

    fun replaceSecondary(items: List<DownloadInfo>) {
        secondaryList.clear()
        secondaryList.addAll(items)
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the ready list.
     */
    fun getReadyAt(index: Int): DownloadInfo = readyList[index]

    fun isReadyEmpty(): Boolean = readyList.isEmpty()
}
