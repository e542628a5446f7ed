/*
 * Keeps one category's downloads in a list sorted in descending order by watch time, file size or
 * date, and presents them as adapter rows: the node itself as a header, then the items, then an
 * optional placeholder. add and remove return row positions that already count the header row.
 * add, remove and removeAll keep fileSize equal to the total size of the items in the list. sort
 * reorders the whole list when the sort type changes, and later adds insert items in that new
 * order.
 */
package com.lanmerex.download

import com.lanmerex.TmExApp.adapter.category.CategoryNode
import java.util.Collections
import java.util.LinkedList

class ItemsNode(
    type: Int,
    extra: Int,
    private var sortType: Int,
    val title: String,
) : CategoryNode<Any>(type) {

    /**
     * When true, size() and get() add one placeholder row after the items, so a node with no items
     * still shows its header and that placeholder.
     */
    var emptyObjectNeed = false

    var fileSize = 0L
        private set

    private val list = LinkedList<DownloadInfo>()

    // Header row plus the items, plus an empty placeholder row when needed
    override fun size(): Int {
        var size = if (emptyObjectNeed) {
            list.size + 1
        } else list.size
        // The header row is counted only when at least one other row exists, so a node with no
        // items and no placeholder gives zero rows.
        if (size > 0) {
            size++
        }
        return size
    }

    /**
     * Only nodes whose type is 0 store assignments; for any other type the value stays true.
     */
    var currentAllPause: Boolean = true
        set(value) {
            if (type == 0) {
                field = value
            }
        }

    /**
     * For type 0 this is false as soon as any item reports download state 1; other types return
     * true without looking at the items.
     */
    val isAllPause: Boolean
        get() {
            if (type == 0) {
                list.forEach {
                    if (it.downloadState() == 1) {
                        return false
                    }
                }
            }
            return true
        }

    fun sizeOfDownloadInfo(): Int {
        return list.size
    }

    private val placeEmptyData = Empty()

    /**
     * Row 0 is this node as the header, and row list.size + 1 is the placeholder when it is
     * enabled; any other row i maps to item i - 1.
     */
    override fun get(index: Int): Any {
        if (index == 0) return this
        if (emptyObjectNeed) {
            if (index == list.size + 1) {
                return placeEmptyData
            }
        }
        return list[index - 1]
    }

    val fileCount: Int
        get() = list.size

    /**
     * Inserts the item in descending order of the current sort key and returns its row position,
     * or -1 if it is already present. The new item goes before the first item whose key is not
     * greater, so it comes before equal keys: with watch times [9, 5, 2] and sortType 139, adding
     * 5 stops at index 1, inserts there and returns 2.
     */
    fun add(downloadInfo: DownloadInfo): Int { return if (list.contains(downloadInfo)) {
        -1
    } else {
        fileSize += downloadInfo.fileSize
        val listIterator = list.listIterator()
        while (listIterator.hasNext()) {
            val index = listIterator.nextIndex()
            val info = listIterator.next()
            when (sortType) {
                139 -> {
                    if (info.watchTime > downloadInfo.watchTime) {
                        continue
                    }
                    // Step back over the item just returned, so that add() places the new item
                    // before it.
                    listIterator.previous()
                    listIterator.add(downloadInfo)
                }
                140 -> {
                    if (info.fileSize > downloadInfo.fileSize) {
                        continue
                    }
                    listIterator.previous()
                    listIterator.add(downloadInfo)
                }
                else -> {
                    if (info.date > downloadInfo.date) {
                        continue
                    }
                    listIterator.previous()
                    listIterator.add(downloadInfo)
                }
            }
            return index + 1
        }
        // Every existing key was greater, so the item is appended and its position is the old size
        // plus one.
        val size = list.size
        list.add(downloadInfo)
        size + 1
    } }

    /**
     * Row position, counting the header; an item not in the list gives 0.
     */
    fun indexOf(downloadInfo: DownloadInfo): Int = list.indexOf(downloadInfo) + 1

    /**
     * Returns the removed item's row position, or -1 if the item was absent, in which case
     * fileSize is unchanged.
     */
    fun remove(downloadInfo: DownloadInfo): Int {
        var info = list.indexOf(downloadInfo)
        if (info >= 0) {
            list.removeAt(info)
            fileSize -= downloadInfo.fileSize
            info++
        }
        return info
    }

    fun removeAll(downloadInfo: List<DownloadInfo>): Boolean {
        if (list.removeAll(downloadInfo)) {
            // The total is recomputed from the remaining items rather than reduced, so arguments
            // that were never in the list do not change it.
            fileSize = 0
            list.forEach {
                fileSize += it.fileSize
            }
            return true
        }
        return false
    }

    /**
     * Returns false without sorting when the type is unchanged. Otherwise the sort is descending
     * with the same key mapping as add: 139 uses watch time, 140 uses file size and any other
     * value uses date.
     */
    fun sort(sortType: Int): Boolean {
        if (sortType == this.sortType) return false
        this.sortType = sortType
        when (sortType) {
            139 -> {
                if (list.size > 1) {
                    list.sortByDescending { it.watchTime }
                }
            }
            140 -> {
                if (list.size > 1) {
                    list.sortByDescending { it.fileSize }
                }
            }
            else -> {
                if (list.size > 1) {
                    list.sortByDescending { it.date }
                }
            }
        }

        return true
    }

    /**
     * A read-only view, not a copy, so it shows later adds and removals.
     */
    val listView: List<DownloadInfo>
        get() = Collections.unmodifiableList(list)

    /**
     * Marker type for the placeholder row that get() returns.
     */
    class Empty
}
