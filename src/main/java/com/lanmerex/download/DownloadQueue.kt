/*
 * Holds one section of a sectioned list of downloads. Row 0 is the section header, downloads fill
 * rows 1 to n, and an optional placeholder row follows them. Downloads stay in descending order of
 * a key chosen by the sort mode: mode 139 uses watchTime, 140 uses fileSize, and any other value
 * uses date. insertSorted keeps that order on each insert, and setSortMode re-sorts when the mode
 * changes. Insert and remove return row positions that account for the header row. They also keep
 * totalSize equal to the summed fileSize of the held items.
 */
package com.lanmerex.download

import java.util.Collections
import java.util.Comparator
import java.util.LinkedList
import section.Section

class DownloadQueue(
    sectionId: Int,
    @JvmField val category: Int,
    sortMode: Int,
    val label: String?
) : Section(sectionId) {

    private val downloads = LinkedList<DownloadInfo>()
    private val extraItem = Placeholder()

    /**
     * Only insertSorted and removeDownload change this value.
     */
    var totalSize = 0L
        private set

    /**
     * When true, the row after the last download is extraItem.
     */
    var hasExtraItem = false

    private var sortMode: Int = sortMode

    @get:JvmName("isNotifyEnabled")
    var notifyEnabled = true
        set(value) {
            // Only the section with id 0 accepts a change of this flag
            if (sectionId == 0) {
                field = value
            }
        }

    val count2: Int
        get() = downloads.size

    /**
     * Returns false while any download in section 0 reports state 1.
     */
    fun isIdle(): Boolean {
        // Only section 0 is checked for items in state 1
        if (sectionId != 0) {
            return true
        }
        for (item in downloads) {
            if (item.downloadState() == 1) {
                return false
            }
        }
        return true
    }

    /**
     * indexOf gives -1 for an absent item, so the result is 0, the header row's position.
     */
    fun positionOf(item: DownloadInfo): Int = 1 + downloads.indexOf(item)

    // Position 0 is the header row, so a non-empty section adds one row
    override fun getOwnCount(): Int {
        // For example, 3 downloads plus the extra item give 4 rows plus the header, so 5. No
        // downloads and no extra item give 0, with no header. The extra item alone gives 2.
        val totalCount = if (hasExtraItem) downloads.size + 1 else downloads.size
        return if (totalCount > 0) totalCount + 1 else totalCount
    }

    override fun getOwnItem(index: Int): Any = when {
        index == 0 -> this
        // With 3 downloads and the extra item, index 4 is the placeholder and indexes 1 to 3 map
        // to downloads 0 to 2.
        hasExtraItem && index == downloads.size + 1 -> extraItem
        else -> downloads[index - 1]
    }

    // Inserts in descending order of the current sort key; returns the row position or -1 if already present
    fun insertSorted(item: DownloadInfo): Int {
        // A duplicate, judged by DownloadInfo equality, leaves both the list and totalSize
        // unchanged.
        if (downloads.contains(item)) return -1

        totalSize += item.fileSize
        val iterator = downloads.listIterator()
        // The new item goes before the first existing item whose key is not larger, so it lands
        // ahead of equal keys. For example, inserting date 5 into dates [9,5,2] places it at index
        // 1 and returns row 2.
        while (iterator.hasNext()) {
            val index = iterator.nextIndex()
            val existing = iterator.next()
            when (sortMode) {
                139 -> {
                    if (existing.watchTime <= item.watchTime) {
                        iterator.previous()
                        iterator.add(item)
                        return index + 1
                    }
                }

                140 -> {
                    if (existing.fileSize <= item.fileSize) {
                        iterator.previous()
                        iterator.add(item)
                        return index + 1
                    }
                }

                else -> {
                    if (existing.date <= item.date) {
                        iterator.previous()
                        iterator.add(item)
                        return index + 1
                    }
                }
            }
        }

        // Reached when every existing key is larger, or the list is empty. The item is appended,
        // and its row is the old size plus 1.
        val position = downloads.size
        downloads.add(item)
        return position + 1
    }

    fun removeDownload(item: DownloadInfo): Int {
        val index = downloads.indexOf(item)
        // totalSize drops only when the item was found. The -1 for a missing item passes through
        // unchanged.
        if (index >= 0) {
            downloads.removeAt(index)
            totalSize -= item.fileSize
            return index + 1
        }
        return index
    }

    fun setSortMode(mode: Int): Boolean {
        // Returns false and skips re-sorting when the mode is unchanged.
        if (mode == sortMode) return false

        sortMode = mode
        when (mode) {
            139 -> {
                if (downloads.size > 1) {
                    // The sort is stable, so items with equal keys keep their current relative
                    // order.
                    downloads.sortWith(WatchTimeComparator())
                }
            }

            140 -> {
                if (downloads.size > 1) {
                    downloads.sortWith(FileSizeComparator())
                }
            }

            else -> {
                if (downloads.size > 1) {
                    downloads.sortWith(DateComparator())
                }
            }
        }
        return true
    }

    /**
     * The returned list is a read-only view, so it reflects later inserts and removals.
     */
    fun getDownloads(): MutableList<DownloadInfo> = Collections.unmodifiableList(downloads)

    fun size(): Int = downloads.size

    private class DateComparator : Comparator<DownloadInfo> {
        override fun compare(lhs: DownloadInfo?, rhs: DownloadInfo?): Int {
            // The arguments are swapped to give descending order, newest date first. The other two
            // comparators do the same.
            return compareValues(rhs!!.date, lhs!!.date)
        }
    }

    private class FileSizeComparator : Comparator<DownloadInfo> {
        override fun compare(lhs: DownloadInfo?, rhs: DownloadInfo?): Int {
            return compareValues(rhs!!.fileSize, lhs!!.fileSize)
        }
    }

    private class WatchTimeComparator : Comparator<DownloadInfo> {
        override fun compare(lhs: DownloadInfo?, rhs: DownloadInfo?): Int {
            return compareValues(rhs!!.watchTime, lhs!!.watchTime)
        }
    }

    class Placeholder
}
